package eu.prideno.cd.server.api.dto;

import eu.prideno.common.data.DateTime;

/**
 * A change of a device property, sent by the device or by the server.
 */
public class DevicePropertyChangeDTO {

    int propertyChangeId;
    int propertyId;
    String oldKey;
    String newKey;
    String oldValue;
    String newValue;
    DateTime created;

    public void setPropertyChangeId(int propertyChangeId) {
        this.propertyChangeId = propertyChangeId;
    }

    public void setPropertyId(int propertyId) {
        this.propertyId = propertyId;
    }

    public void setOldKey(String oldKey) {
        this.oldKey = oldKey;
    }

    public String getNewKey() {
        return newKey;
    }

    public void setNewKey(String newKey) {
        this.newKey = newKey;
    }

    public void setOldValue(String oldValue) {
        this.oldValue = oldValue;
    }

    public String getNewValue() {
        return newValue;
    }

    public void setNewValue(String newValue) {
        this.newValue = newValue;
    }

    public void setCreated(DateTime created) {
        this.created = created;
    }
}
