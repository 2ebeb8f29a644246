/*
 * A single shared holder for the device's debug status flags, counters and process info, which
 * other code sets through synchronized setters. Each setter changes a field only when the new
 * value differs and then calls updateStatus on the registered RaspuiDebugServer, so the status
 * stream fires only on real changes. getAsJson serializes the whole StatusObject with Gson under
 * the same monitor, which gives connection threads a consistent snapshot.
 */
package eu.prideno.raspui.base.debug;

import com.google.gson.Gson;
import com.jezhumble.javasysmon.JavaSysMon;

import java.util.Objects;

public class RaspuiStatus {

    /**
     * Created eagerly when the class loads, so the constructor's process lookup runs once for the
     * shared instance.
     */
    private static final RaspuiStatus INSTANCE = new RaspuiStatus();

    public static RaspuiStatus getInstance() {
        return INSTANCE;
    }

    /**
     * Null until RaspuiDebugServer.startServer registers itself; until then changes are stored
     * without any notification.
     */
    private RaspuiDebugServer debugServer = null;
    private final StatusObject statusObject = new StatusObject();

    /* Supported statuses:
     * - idle - true when idle/waiting for user activity
     * - emulationAllowed - true if the emulation mode is allowed
     * - cashAccepted - true if the device is ready to accept cash
     * - awaitingCashOut - true if the device is waiting for user approval of cash transfer out of the device
     * - barcodesAccepted - true if the device is accepting barcodes
     * - dispenseContainers - string describing filling levels for all cash-out containers
     * - cashRequested - requested cash amount
     * - transactionId - Transaction ID for debugging purposes
     */

    class StatusObject {
        /**
         * The field names become the JSON keys in getAsJson. processId and osName are filled once
         * by the constructor and have no setters.
         */
        boolean idle;
        boolean emulationAllowed;
        boolean cashAccepted;
        boolean awaitingCashOut;
        boolean barcodesAccepted;
        boolean cardTerminalAccepted;
        boolean awaitingCardTerminal;
        long processId;
        String osName;
        /**
         * Null until set. Gson omits null fields by default, so this key is absent from the JSON
         * until a value arrives.
         */
        String dispenseContainers = null;
        int cashRequested = 0;
        int transactionId;
        int serviceId;
    }

    public RaspuiStatus() {
        // If JavaSysMon fails, the exception is ignored, leaving processId at 0 and osName null.
        try {
            JavaSysMon jsm = new JavaSysMon();
            statusObject.processId = jsm.currentPid();
            statusObject.osName = jsm.osName();
        } catch (Exception e) {

        }
    }

    public synchronized boolean isIdle() {
        return statusObject.idle;
    }

    public synchronized void setIdle(boolean idle) {
        // Equal values return without notifying. Repeated sets of the same value never bump the
        // stream counter, and neither does a first set that matches the default, such as false, 0
        // or null.
        if (statusObject.idle != idle) {
            statusObject.idle = idle;
            notifyDebugServer();
        }

    }

    public synchronized boolean isEmulationAllowed() {
        return statusObject.emulationAllowed;
    }

    public synchronized void setEmulationAllowed(boolean emulationAllowed) {
        if (statusObject.emulationAllowed != emulationAllowed) {
            statusObject.emulationAllowed = emulationAllowed;
            notifyDebugServer();
        }
    }

    public synchronized boolean isCashAccepted() {
        return statusObject.cashAccepted;
    }

    public synchronized void setCashAccepted(boolean cashAccepted) {
        if (statusObject.cashAccepted != cashAccepted) {
            statusObject.cashAccepted = cashAccepted;
            notifyDebugServer();
        }
    }

    public synchronized boolean isAwaitingCashOut() {
        return statusObject.awaitingCashOut;
    }

    public synchronized void setAwaitingCashOut(boolean awaitingCashOut) {
        if (statusObject.awaitingCashOut != awaitingCashOut) {
            statusObject.awaitingCashOut = awaitingCashOut;
            notifyDebugServer();
        }
    }

    public synchronized boolean isBarcodesAccepted() {
        return statusObject.barcodesAccepted;
    }

    public synchronized void setBarcodesAccepted(boolean barcodesAccepted) {
        if (statusObject.barcodesAccepted != barcodesAccepted) {
            statusObject.barcodesAccepted = barcodesAccepted;
            notifyDebugServer();
        }
    }

    public synchronized String getDispenseContainers() {
        return statusObject.dispenseContainers;
    }

    public synchronized void setDispenseContainers(String dispenseContainers) {
        // Objects.equals treats two nulls as equal and copes with a null current value.
        if (!Objects.equals(statusObject.dispenseContainers, dispenseContainers)) {
            statusObject.dispenseContainers = dispenseContainers;
            notifyDebugServer();
        }
    }

    public synchronized boolean isCardTerminalAccepted() {
        return statusObject.cardTerminalAccepted;
    }

    public synchronized void setCardTerminalAccepted(boolean cardTerminalAccepted) {
        if (statusObject.cardTerminalAccepted != cardTerminalAccepted) {
            statusObject.cardTerminalAccepted = cardTerminalAccepted;
            notifyDebugServer();
        }
    }

    public synchronized boolean isAwaitingCardTerminal() {
        return statusObject.awaitingCardTerminal;
    }

    public synchronized void setAwaitingCardTerminal(boolean awaitingCardTerminal) {
        if (statusObject.awaitingCardTerminal != awaitingCardTerminal) {
            statusObject.awaitingCardTerminal = awaitingCardTerminal;
            notifyDebugServer();
        }
    }

    public synchronized int getTransactionId() {
        return statusObject.transactionId;
    }

    public synchronized void setTransactionId(int transactionId) {
        if (statusObject.transactionId != transactionId) {
            statusObject.transactionId = transactionId;
            notifyDebugServer();
        }
    }

    public synchronized int getCashRequested() {
        return statusObject.cashRequested;
    }

    public synchronized void setCashRequested(int cashRequested) {
        if (statusObject.cashRequested != cashRequested) {
            statusObject.cashRequested = cashRequested;
            notifyDebugServer();
        }
    }

    public synchronized int getServiceId() {
        return statusObject.serviceId;
    }

    public synchronized void setServiceId(int serviceId) {
        if (statusObject.serviceId != serviceId) {
            statusObject.serviceId = serviceId;
            notifyDebugServer();
        }
    }

    /**
     * Shared by all calls; it is only used inside the synchronized getAsJson.
     */
    private static final Gson GSON = new Gson();

    /**
     * Synchronized with the setters, so the JSON never mixes fields from before and after a single
     * setter call.
     */
    public synchronized String getAsJson() {
        return GSON.toJson(statusObject);
    }

    /**
     * Package-private and called by RaspuiDebugServer.startServer. A later call replaces the
     * earlier server, so only the most recent one is notified.
     */
    void setServer(RaspuiDebugServer debugServer) {
        this.debugServer = debugServer;
    }

    /**
     * Called only from the synchronized setters, so it runs with this monitor held and then takes
     * the server's statusLock. The server never nests these two locks the other way.
     */
    private void notifyDebugServer() {
        if (debugServer != null) {
            debugServer.updateStatus();
        }
    }

}
