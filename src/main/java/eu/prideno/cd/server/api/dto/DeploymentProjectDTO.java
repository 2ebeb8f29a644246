package eu.prideno.cd.server.api.dto;

/**
 * One project of a deployment target; a null version means the project has no build.
 */
public class DeploymentProjectDTO {

    String displayName;
    String version;
    BuildInfoDTO buildInfo;

    public String getDisplayName() {
        return displayName;
    }

    public String getVersion() {
        return version;
    }

    public BuildInfoDTO getBuildInfo() {
        return buildInfo;
    }
}
