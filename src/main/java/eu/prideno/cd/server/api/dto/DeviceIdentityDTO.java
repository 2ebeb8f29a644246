package eu.prideno.cd.server.api.dto;

/**
 * Identity of a device in requests to the management server.
 */
public class DeviceIdentityDTO {

    String identityString;

    public DeviceIdentityDTO(String identityString) {
        this.identityString = identityString;
    }
}
