package eu.prideno.cd.server.api.dto;

import eu.prideno.common.data.DateTime;

/**
 * An operation done during a service session.
 */
public class DeviceServiceOpDTO {

    int serviceOpId;
    int serviceId;
    String operation;
    DateTime created;

    public void setServiceOpId(int serviceOpId) {
        this.serviceOpId = serviceOpId;
    }

    public void setServiceId(int serviceId) {
        this.serviceId = serviceId;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public void setCreated(DateTime created) {
        this.created = created;
    }
}
