package eu.prideno.cd.server.api.dto;

/**
 * The current state of a transaction changed since the last upload.
 */
public class DeviceTransactionChangeDTO {

    int transactionChangeId;
    DeviceTransactionDTO transaction;

    public void setTransactionChangeId(int transactionChangeId) {
        this.transactionChangeId = transactionChangeId;
    }

    public void setTransaction(DeviceTransactionDTO transaction) {
        this.transaction = transaction;
    }
}
