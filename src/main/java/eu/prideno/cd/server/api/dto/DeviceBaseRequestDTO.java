/*
 * Request payload that holds only a device identity, with a plain getter and setter and no
 * validation.
 */
package eu.prideno.cd.server.api.dto;

public class DeviceBaseRequestDTO {

    DeviceIdentityDTO deviceIdentity;

    public DeviceIdentityDTO getDeviceIdentity() {
        return deviceIdentity;
    }

    public void setDeviceIdentity(DeviceIdentityDTO deviceIdentity) {
        this.deviceIdentity = deviceIdentity;
    }
}
