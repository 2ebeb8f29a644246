package eu.prideno.cd.server.api.dto;

import java.util.List;

/**
 * One upload of the device's new rows, one list per table.
 */
public class DeviceSyncDTO extends DeviceBaseRequestDTO {

    List<DeviceTransactionDTO> transactions;
    List<DeviceTransactionChangeDTO> transactionChanges;
    List<DeviceCashFlowDTO> cashFlow;
    List<DeviceTransactionCashDTO> transactionCash;
    List<DeviceServiceCashDTO> serviceCash;
    List<DeviceTransactionEventDTO> transactionEvents;
    /**
     * The whole CashContainer table; every other list holds only rows past the server's cursor.
     */
    List<DeviceCashContainerDTO> cashContainers;
    List<DeviceCashSnapshotDTO> cashSnapshots;
    List<DeviceServiceDTO> services;
    List<DeviceServiceOpDTO> serviceOps;
    List<DeviceStateChangeDTO> stateChanges;
    List<DeviceAlertDTO> alerts;
    List<DeviceReportDTO> reports;
    List<DeviceProductMenuDTO> productMenus;
    List<DevicePropertyChangeDTO> propertyChanges;
    List<DeviceOperatorChangeDTO> operatorChanges;

    public List<DeviceTransactionDTO> getTransactions() {
        return transactions;
    }

    public void setTransactions(List<DeviceTransactionDTO> transactions) {
        this.transactions = transactions;
    }

    public List<DeviceTransactionChangeDTO> getTransactionChanges() {
        return transactionChanges;
    }

    public void setTransactionChanges(List<DeviceTransactionChangeDTO> transactionChanges) {
        this.transactionChanges = transactionChanges;
    }

    public List<DeviceCashFlowDTO> getCashFlow() {
        return cashFlow;
    }

    public void setCashFlow(List<DeviceCashFlowDTO> cashFlow) {
        this.cashFlow = cashFlow;
    }

    public List<DeviceTransactionCashDTO> getTransactionCash() {
        return transactionCash;
    }

    public void setTransactionCash(List<DeviceTransactionCashDTO> transactionCash) {
        this.transactionCash = transactionCash;
    }

    public List<DeviceServiceCashDTO> getServiceCash() {
        return serviceCash;
    }

    public void setServiceCash(List<DeviceServiceCashDTO> serviceCash) {
        this.serviceCash = serviceCash;
    }

    public List<DeviceTransactionEventDTO> getTransactionEvents() {
        return transactionEvents;
    }

    public void setTransactionEvents(List<DeviceTransactionEventDTO> transactionEvents) {
        this.transactionEvents = transactionEvents;
    }

    public List<DeviceCashContainerDTO> getCashContainers() {
        return cashContainers;
    }

    public void setCashContainers(List<DeviceCashContainerDTO> cashContainers) {
        this.cashContainers = cashContainers;
    }

    public List<DeviceCashSnapshotDTO> getCashSnapshots() {
        return cashSnapshots;
    }

    public void setCashSnapshots(List<DeviceCashSnapshotDTO> cashSnapshots) {
        this.cashSnapshots = cashSnapshots;
    }

    public List<DeviceServiceDTO> getServices() {
        return services;
    }

    public void setServices(List<DeviceServiceDTO> services) {
        this.services = services;
    }

    public List<DeviceServiceOpDTO> getServiceOps() {
        return serviceOps;
    }

    public void setServiceOps(List<DeviceServiceOpDTO> serviceOps) {
        this.serviceOps = serviceOps;
    }

    public List<DeviceStateChangeDTO> getStateChanges() {
        return stateChanges;
    }

    public void setStateChanges(List<DeviceStateChangeDTO> stateChanges) {
        this.stateChanges = stateChanges;
    }

    public List<DeviceAlertDTO> getAlerts() {
        return alerts;
    }

    public void setAlerts(List<DeviceAlertDTO> alerts) {
        this.alerts = alerts;
    }

    public List<DeviceReportDTO> getReports() {
        return reports;
    }

    public void setReports(List<DeviceReportDTO> reports) {
        this.reports = reports;
    }

    public List<DeviceProductMenuDTO> getProductMenus() {
        return productMenus;
    }

    public void setProductMenus(List<DeviceProductMenuDTO> productMenus) {
        this.productMenus = productMenus;
    }

    public List<DevicePropertyChangeDTO> getPropertyChanges() {
        return propertyChanges;
    }

    public void setPropertyChanges(List<DevicePropertyChangeDTO> propertyChanges) {
        this.propertyChanges = propertyChanges;
    }

    public List<DeviceOperatorChangeDTO> getOperatorChanges() {
        return operatorChanges;
    }

    public void setOperatorChanges(List<DeviceOperatorChangeDTO> operatorChanges) {
        this.operatorChanges = operatorChanges;
    }
}
