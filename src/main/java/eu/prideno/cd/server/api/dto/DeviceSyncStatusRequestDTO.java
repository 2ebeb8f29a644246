package eu.prideno.cd.server.api.dto;

/**
 * Request for the sync status (the server's cursors) of the calling device.
 */
public class DeviceSyncStatusRequestDTO extends DeviceBaseRequestDTO {
}
