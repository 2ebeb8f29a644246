package eu.prideno.cd.server.api.dto;

import eu.prideno.common.data.DateTime;

/**
 * A movement of cash in or out of a cash container.
 */
public class DeviceCashFlowDTO {

    int cashFlowId;
    int cashContainer;
    String cashContainerName;
    int change;
    DateTime created;
    int service;
    int transaction;
    int value;

    public void setCashFlowId(int cashFlowId) {
        this.cashFlowId = cashFlowId;
    }

    public void setCashContainer(int cashContainer) {
        this.cashContainer = cashContainer;
    }

    public void setCashContainerName(String cashContainerName) {
        this.cashContainerName = cashContainerName;
    }

    public void setChange(int change) {
        this.change = change;
    }

    public void setCreated(DateTime created) {
        this.created = created;
    }

    public void setService(int service) {
        this.service = service;
    }

    public void setTransaction(int transaction) {
        this.transaction = transaction;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
