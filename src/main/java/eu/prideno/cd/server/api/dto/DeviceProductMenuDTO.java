package eu.prideno.cd.server.api.dto;

import eu.prideno.common.data.DateTime;

/**
 * A product menu file used on the device.
 */
public class DeviceProductMenuDTO {

    int productMenuId;
    String hash;
    DateTime created;
    /**
     * The menu file, Base64 encoded; null when the file is missing.
     */
    String data;

    public void setProductMenuId(int productMenuId) {
        this.productMenuId = productMenuId;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public void setCreated(DateTime created) {
        this.created = created;
    }

    public void setData(String data) {
        this.data = data;
    }
}
