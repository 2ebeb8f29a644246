package eu.prideno.cd.server.api.dto;

import eu.prideno.common.data.DateTime;

/**
 * An alert raised on the device.
 */
public class DeviceAlertDTO {

    int alertId;
    String component;
    String alertClass;
    String text;
    String severity;
    DateTime created;

    public void setAlertId(int alertId) {
        this.alertId = alertId;
    }

    public void setComponent(String component) {
        this.component = component;
    }

    public void setAlertClass(String alertClass) {
        this.alertClass = alertClass;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setSeverity(String severity) {
        this.severity = severity;
    }

    public void setCreated(DateTime created) {
        this.created = created;
    }
}
