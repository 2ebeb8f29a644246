/*
 * Holds the reply to an agent check: a build name, a build number and a force-update flag, each
 * set and read through plain accessors with no validation. Until set, the number stays 0, the flag
 * false and the name null.
 */
package eu.prideno.rc.commons.dto;

public class AgentCheckResponseDTO {

    private String currentBuildName;
    private int currentBuildNumber;
    private boolean forceUpdate;

    public String getCurrentBuildName() {
        return currentBuildName;
    }

    public void setCurrentBuildName(String currentBuildName) {
        this.currentBuildName = currentBuildName;
    }

    public int getCurrentBuildNumber() {
        return currentBuildNumber;
    }

    public void setCurrentBuildNumber(int currentBuildNumber) {
        this.currentBuildNumber = currentBuildNumber;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }
    
}
