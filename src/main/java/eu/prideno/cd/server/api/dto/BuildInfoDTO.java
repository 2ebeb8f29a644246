package eu.prideno.cd.server.api.dto;

/**
 * Identifies one build to install: its server id, code name and build number.
 */
public class BuildInfoDTO {

    int buildId;
    String codeName;
    int buildNumber;
    String displayName;
    String version;

    public int getBuildId() {
        return buildId;
    }

    public String getCodeName() {
        return codeName;
    }

    public int getBuildNumber() {
        return buildNumber;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getVersion() {
        return version;
    }
}
