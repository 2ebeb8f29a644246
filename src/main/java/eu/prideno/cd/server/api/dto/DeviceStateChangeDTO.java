package eu.prideno.cd.server.api.dto;

import eu.prideno.common.data.DateTime;

/**
 * A change of a device state value.
 */
public class DeviceStateChangeDTO {

    int stateChangeId;
    int stateId;
    String stateClass;
    String component;
    String newValue;
    String oldValue;
    DateTime created;
    boolean visible;

    public void setStateChangeId(int stateChangeId) {
        this.stateChangeId = stateChangeId;
    }

    public void setStateId(int stateId) {
        this.stateId = stateId;
    }

    public void setStateClass(String stateClass) {
        this.stateClass = stateClass;
    }

    public void setComponent(String component) {
        this.component = component;
    }

    public void setNewValue(String newValue) {
        this.newValue = newValue;
    }

    public void setOldValue(String oldValue) {
        this.oldValue = oldValue;
    }

    public void setCreated(DateTime created) {
        this.created = created;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
