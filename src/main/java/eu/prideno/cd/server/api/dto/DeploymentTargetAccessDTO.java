package eu.prideno.cd.server.api.dto;

import java.util.List;

/**
 * One deployment target a device may join, with its access key and the projects it installs.
 */
public class DeploymentTargetAccessDTO {

    String targetId;
    String displayName;
    String accessKey;
    List<DeploymentProjectDTO> projects;

    public String getTargetId() {
        return targetId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getAccessKey() {
        return accessKey;
    }

    public List<DeploymentProjectDTO> getProjects() {
        return projects;
    }
}
