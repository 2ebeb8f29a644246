package eu.prideno.cd.server.api.dto;

import eu.prideno.common.data.DateTime;

/**
 * A service session of an operator on the device.
 */
public class DeviceServiceDTO {

    int serviceId;
    String operator;
    boolean convoy;
    DateTime created;
    DateTime terminated;

    public void setServiceId(int serviceId) {
        this.serviceId = serviceId;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public void setConvoy(boolean convoy) {
        this.convoy = convoy;
    }

    public void setCreated(DateTime created) {
        this.created = created;
    }

    public void setTerminated(DateTime terminated) {
        this.terminated = terminated;
    }
}
