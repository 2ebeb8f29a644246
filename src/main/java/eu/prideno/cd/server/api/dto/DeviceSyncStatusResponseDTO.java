package eu.prideno.cd.server.api.dto;

import java.util.List;

/**
 * The server's highest row id per uploaded table, and its pending changes for the device.
 */
public class DeviceSyncStatusResponseDTO {

    /**
     * Highest id stored by the server per table; 0 when it holds none.
     */
    int lastTransaction;
    int lastTransactionChange;
    int lastCashFlow;
    int lastTransactionCash;
    int lastServiceCash;
    int lastTransactionEvent;
    int lastCashSnapshot;
    int lastService;
    int lastServiceOp;
    int lastStateChange;
    int lastAlert;
    int lastReport;
    int lastProductMenu;
    int lastPropertyChange;
    int lastOperatorChange;
    /**
     * Changes made on the server for this device; absent when there are none.
     */
    List<DevicePropertyChangeDTO> propertyChanges;
    List<DeviceOperatorChangeDTO> operatorChanges;

    public int getLastTransaction() {
        return lastTransaction;
    }

    public int getLastTransactionChange() {
        return lastTransactionChange;
    }

    public int getLastCashFlow() {
        return lastCashFlow;
    }

    public int getLastTransactionCash() {
        return lastTransactionCash;
    }

    public int getLastServiceCash() {
        return lastServiceCash;
    }

    public int getLastTransactionEvent() {
        return lastTransactionEvent;
    }

    public int getLastCashSnapshot() {
        return lastCashSnapshot;
    }

    public int getLastService() {
        return lastService;
    }

    public int getLastServiceOp() {
        return lastServiceOp;
    }

    public int getLastStateChange() {
        return lastStateChange;
    }

    public int getLastAlert() {
        return lastAlert;
    }

    public int getLastReport() {
        return lastReport;
    }

    public int getLastProductMenu() {
        return lastProductMenu;
    }

    public int getLastPropertyChange() {
        return lastPropertyChange;
    }

    public int getLastOperatorChange() {
        return lastOperatorChange;
    }

    public List<DevicePropertyChangeDTO> getPropertyChanges() {
        return propertyChanges;
    }

    public List<DeviceOperatorChangeDTO> getOperatorChanges() {
        return operatorChanges;
    }
}
