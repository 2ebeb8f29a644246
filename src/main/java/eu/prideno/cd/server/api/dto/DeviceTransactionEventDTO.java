package eu.prideno.cd.server.api.dto;

import eu.prideno.common.data.DateTime;

/**
 * An event in the course of a transaction.
 */
public class DeviceTransactionEventDTO {

    int transactionEventId;
    int transactionId;
    String event;
    DateTime created;

    public void setTransactionEventId(int transactionEventId) {
        this.transactionEventId = transactionEventId;
    }

    public void setTransactionId(int transactionId) {
        this.transactionId = transactionId;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public void setCreated(DateTime created) {
        this.created = created;
    }
}
