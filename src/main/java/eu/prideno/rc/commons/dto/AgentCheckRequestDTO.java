/*
 * Carries the device identity string of an agent check request through a plain getter and setter.
 */
package eu.prideno.rc.commons.dto;

public class AgentCheckRequestDTO {

    private String deviceIdentityString;

    public String getDeviceIdentityString() {
        return deviceIdentityString;
    }

    public void setDeviceIdentityString(String deviceIdentityString) {
        this.deviceIdentityString = deviceIdentityString;
    }

    
}
