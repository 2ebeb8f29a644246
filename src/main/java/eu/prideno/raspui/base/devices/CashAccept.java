/*
 * Connects the coin change giver and the bill recycler to the application. Each device is built
 * from the implementation class named in the Device table and then engaged. Device callbacks
 * become container count updates in the device config, state records through DBHelper, and calls
 * on the current cash-in and payout listeners. The static fields are shared between calls: payOut
 * sets the listener, the requested sum, the outstanding container count and the per-container
 * dispense result, and the device callbacks read them later. When emulation is allowed, payOut and
 * startCashAccepting only update the status object, and the debug methods stand in for device
 * events on the event dispatch thread.
 */
package eu.prideno.raspui.base.devices;

import eu.prideno.common.logging.Log;
import eu.prideno.common.sdb.Record;
import eu.prideno.raspui.base.data.DBHelper;
import eu.prideno.raspui.base.data.DatabaseConfigSource;
import eu.prideno.raspui.base.debug.RaspuiStatus;
import eu.prideno.raspui.pays.devices.CashPayoutListener;
import eu.prideno.sdk.common.ConfigProvider;
import eu.prideno.sdk.common.Counter;
import eu.prideno.sdk.common.Currency;
import eu.prideno.sdk.common.EscrowResponse;
import eu.prideno.sdk.common.HardwareStateListener;
import eu.prideno.sdk.common.HardwareType;
import eu.prideno.sdk.common.LoggingHardwareStateListener;
import eu.prideno.sdk.common.StateRegister;
import eu.prideno.sdk.common.cash.BillRecycler;
import eu.prideno.sdk.common.cash.BillRecyclerListener;
import eu.prideno.sdk.common.cash.CashContainerManagement;
import eu.prideno.sdk.common.cash.ChangeGiver;
import eu.prideno.sdk.common.cash.ChangeGiverListener;
import eu.prideno.sdk.common.cash.DispenseCount;
import eu.prideno.sdk.common.cash.NullBillRecycler;
import eu.prideno.sdk.common.cash.NullChangeGiver;
import eu.prideno.sdk.common.ushm.db.CashContainer;
import eu.prideno.sdk.common.ushm.db.DeviceDbConfig;

import java.awt.EventQueue;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class CashAccept {

    /**
     * Created in initBills; stays null if its construction throws.
     */
    private static BillRecycler billRecycler;
    /**
     * Created in initChangeGiver; stays null if its construction throws.
     */
    private static ChangeGiver changeGiver;
    /**
     * Receives stacked bills and coins; each startCashAccepting call replaces it, and
     * stopCashAccepting does not clear it.
     */
    private static CashAcceptListerner cashInListener;
    /**
     * Receives dispense and payout-complete events; each payOut call replaces it, so only the most
     * recent request is reported.
     */
    private static CashPayoutListener cashPayoutListener;

    /**
     * Extra listeners attached through attachCashAcceptorStateListener; each bill state or counter
     * change, and each emulated bill acceptor state change, is forwarded to them in attach order.
     */
    private static ArrayList<HardwareStateListener> billRecyclerStateListeners = new ArrayList<>();
    /**
     * Extra listeners attached through attachChangeGiverStateListener; they receive change giver
     * state and counter changes in attach order, and emulated changes from debugDeviceStatus.
     */
    private static ArrayList<HardwareStateListener> changeGiverStateListeners = new ArrayList<>();

    /**
     * Passed to the change giver constructor so the driver can read and write container counts. It
     * sees only containers whose lower-cased name starts with hopper or tube. refresh must run
     * before the index-based getters, because they read the list that refresh fills.
     */
    private static CashContainerManagement containerManagement = new CashContainerManagement() {

        @Override
        public int getContainerCount() {
            // returns only changegiver containers
            if (dbCash == null) {
                throw new RuntimeException("Cash devices config not loaded");
            }
            // Counts over dbCash directly instead of over the cached containers list.
            return (int) getChangeGiverContainers().count();
        }

        private Stream<CashContainer> getChangeGiverContainers() {
           // Prefix match on the lower-cased name, so for example Hopper1 and TUBE_A are kept,
           // while recycler or cashbox containers are dropped.
           return dbCash.getCashContainers().stream().filter(cc -> {
                String name = cc.getName().toLowerCase();
                return name.startsWith("hopper") || name.startsWith("tube");
            });
        }

        @Override
        public String getContainerName(int index) {
            if (dbCash == null) {
                throw new RuntimeException("Cash devices config not loaded");
            }
            // The index follows the order of the containers list built in refresh.
            return containers.get(index).getName();
        }

        @Override
        public int getContainerCount(String name) {
            if (dbCash == null) {
                throw new RuntimeException("Cash devices config not loaded");
            }
            return findContainer(name).getCount();
        }

        private CashContainer findContainer(String name) {
            // Case-insensitive match within the cached change giver containers; when names repeat,
            // the first one wins.
            CashContainer cnt = containers.stream().filter(cc -> cc.getName().equalsIgnoreCase(name)).findFirst().get();
            if(cnt == null) {
                throw new RuntimeException("Container not found");
            }
            return cnt;
        }

        @Override
        public void setContainerCount(String name, int value) {
            if (dbCash == null) {
                throw new RuntimeException("Cash devices config not loaded");
            }
            try {
                // setState writes the new count through CashContainer; its IOException is rethrown
                // unchecked so the driver sees the failure.
                findContainer(name).setState(value);
            } catch (IOException ex) {
                throw new RuntimeException("Cash state cannot be updated", ex);
            }
        }

        // Loaded by refresh; it is null until then, and each name-based method throws while it is
        // null.
        DeviceDbConfig dbCash = null;
        // Snapshot of the change giver containers taken in refresh; the index-based methods read
        // it without refreshing.
        List<CashContainer> containers = null;

        @Override
        public void refresh() {
            try {
                // Both fields are reassigned together on the event dispatch thread, and
                // invokeAndWait blocks the calling thread until they are set. getInstance(true) is
                // used here, while the stacking and dispensing paths call getInstance(false).
                EventQueue.invokeAndWait(() -> {
                    dbCash = DeviceDbConfig.getInstance(true);
                    containers = getChangeGiverContainers().collect(Collectors.toList());
                });
            } catch (Exception ex) {
                throw new RuntimeException("Container state cannot be updated", ex);
            }
        }

        @Override
        public int getContainerCount(int index) {
            return containers.get(index).getCount();
        }

        @Override
        public int getContainerValue(int index) {
            return containers.get(index).getValue();
        }

        @Override
        public int getContainerPriority(int index) {
            return containers.get(index).getPriority();
        }

        @Override
        public int getContainerHardwareIndex(int index) {
            return containers.get(index).getHardwareIndex();
        }
    };

    /**
     * Builds the change giver before the bill recycler; the bill recycler's dispensingByValueDone
     * hands any remainder to changeGiver.
     */
    static void initDevices() {
        initChangeGiver();
        initBills();
    }

    private static void initChangeGiver() {
        // Logs through the base class, stores each change giver state and counter under a
        // dev.change.<ident> key, then forwards the change to the attached listeners.
        LoggingHardwareStateListener hardwareStateListener = new LoggingHardwareStateListener() {
            @Override
            public void stateChanged(StateRegister register, boolean value) {
                super.stateChanged(register, value);
                DBHelper.setState("dev.change." + register.getIdent(), "change", value);
                changeGiverStateListeners.forEach(t -> t.stateChanged(register, value));
            }

            @Override
            public void counterChanged(Counter counter, int value) {
                super.counterChanged(counter, value);
                DBHelper.setState("dev.change." + counter.getIdent(), "change", value);
                if (changeGiverStateListeners != null) {
                    changeGiverStateListeners.forEach(t -> t.counterChanged(counter, value));
                }
            }
        };

        // Turns change giver events into container bookkeeping and payout reports.
        ChangeGiverListener changeGiverListener = new ChangeGiverListener() {

            @Override
            public void itemAdded(int index, int value, Currency currency, boolean recyclable, String targetHopperName) {
                Log.info("Change giver " + index + " stacked " + value + " " + currency.name());
                // targetHopperName decides which container count is raised.
                CashAccept.coinStacked(targetHopperName, value, index, currency);
            }

            // The arguments are passed in a different order: coinDispensed takes the container
            // before value and count.
            @Override
            public void itemRetreived(int index, int value, int count, Currency currency, String sourceHopperName) {
                // contains count of dispensed items
                coinDispensed(index, sourceHopperName, value, count, currency);
            }

            // Rejected coins are only ignored here.
            @Override
            public void itemRejected(int index) {
            }

            // Unlike the bill side, a change giver disengaged by an error records no error event.
            @Override
            public void disengagedByError(int index, String message) {
            }

            // Handles both payout modes. A by-number payout (count > 0) settles one container of
            // dispenseResult. A by-value payout (value > 0) reports the total requested and what
            // remained.
            @Override
            public void payoutComplete(int index, String container, int count, int countRemaining, int value, int valueRemaining) {
                // container is set when dispensed by number (count>0)
                // decrease the number of containers to dispense and complete the operation if it reaches zero
                int requestedValue = requestedSum;
                Log.info("Change giver " + index + " payout complete. Requested total: " + requestedValue + " Requested: " + value + " Remaining " + valueRemaining);
                if (count > 0) {
                    // The last container to finish triggers the map report. For example, a request
                    // over hopper1 and tube2 starts at 2, and the second completion brings it to
                    // 0.
                    containersToPayOut--;
                    // Stores what actually left the container: a count of 10 with 2 remaining
                    // records 8.
                    dispenseResult.get(container).setDispensed(count - countRemaining);
                    if (containersToPayOut == 0 && cashPayoutListener != null) {
                        cashPayoutListener.payoutComplete(dispenseResult);
                    }
                }
                // The report passes the originally requested total, not the value this device was
                // asked for. For example, 1500 is requested, the recycler leaves 300, and the
                // change giver is asked for 300; the report still says 1500 together with
                // valueRemaining.
                if (value > 0 && cashPayoutListener != null) {
                    cashPayoutListener.payoutComplete(requestedValue, valueRemaining);
                }
            }
        };

        try {
            // The Device row whose Interface column equals the ChangeGiver interface name supplies
            // the class to load.
            Record deviceRecord = DBHelper.getDB().select("Device", "Interface", ChangeGiver.class.getCanonicalName());
            String implClassName = deviceRecord.getValue("Implementation");
            Class implClass;
            
            // A missing, empty or literal null entry selects NullChangeGiver, so a device object
            // still exists.
            if (implClassName == null
                    || implClassName.isEmpty()
                    || implClassName.equalsIgnoreCase("null")) {
                Log.warning("No implementation declared for change giver. Device will be disabled");
                implClass = NullChangeGiver.class;
            } else {
                // Loaded through the system class loader, so the class must be on the application
                // class path.
                implClass = ClassLoader.getSystemClassLoader().loadClass(implClassName);
            }
            // Reflection needs a public constructor with exactly these parameter types in this
            // order; 0 is passed for the int and true for the boolean.
            changeGiver = (ChangeGiver) implClass.getConstructor(int.class, ConfigProvider.class, HardwareStateListener.class, ChangeGiverListener.class, boolean.class, CashContainerManagement.class)
                    .newInstance(0, DatabaseConfigSource.getInstance(), hardwareStateListener, changeGiverListener, true, containerManagement);
            Log.info("Resolved change giver class as " + implClassName);
            // engage is reached only when loading and construction succeed.
            changeGiver.engage();
        } catch (Exception ex) {
            // A failure before construction leaves changeGiver null; only this message is logged,
            // not the exception.
            Log.error("Error while selecting implementation for change giver. Expected an interface extending " + ChangeGiver.class.getCanonicalName() + " in the Device entity.");            
        }
    }

    /**
     * Lowers every container whose name matches, ignoring case, then notifies the payout listener.
     * Any exception, including the storage IOException, is only logged, so the device callback
     * returns normally.
     */
    private static void coinDispensed(int index, String container, int value, int count, Currency currency) {
        try {
            DeviceDbConfig ddc = DeviceDbConfig.getInstance(false);
            for (CashContainer cc : ddc.getCashContainers()) {
                if (cc.getName().equalsIgnoreCase(container)) {
                    // count items worth count * value in total leave the container; for example, 3
                    // coins of 200 lower it by 3 items and 600.
                    cc.decreaseState(count, count * value);
                }
            }
            if (cashPayoutListener != null) {
                cashPayoutListener.coinDispensed(index, container, value, count, currency);
            }
        } catch (Exception ex) {
            Log.error(ex);
        }
    }

    /**
     * For a recycler, the bill is matched by value across all recycler containers; billbox is
     * matched by its exact name.
     */
    private static void billDispensed(int index, String container, int value, Currency currency) {
        try {
            // A lower-case prefix test, so Recycler2 counts as a recycler.
            boolean recycler = container.toLowerCase().startsWith("recycler");
            DeviceDbConfig ddc = DeviceDbConfig.getInstance(false);
            for (CashContainer cc : ddc.getCashContainers()) {
                // For example, a 2000 bill from recycler1 lowers every recycler container whose
                // value is 2000, while a billbox payout lowers only the container named billbox.
                if ((recycler
                        && cc.getName().toLowerCase().startsWith("recycler")
                        && cc.getValue() == value) || (container.equalsIgnoreCase("billbox")
                        && cc.getName().equalsIgnoreCase("billbox"))) {
                    // Bills leave one at a time, so each call removes one item of the given value.
                    cc.decreaseState(1, value);
                }
            }
            if (cashPayoutListener != null) {
                cashPayoutListener.billDispensed(index, container, value, currency);
            }
        } catch (Exception ex) {
            Log.error(ex);
        }
    }

    private static void initBills() {
        // Same pattern as the change giver listener, using the dev.bill. key prefix and the bill
        // recycler listener list.
        LoggingHardwareStateListener hardwareStateListener = new LoggingHardwareStateListener() {
            @Override
            public void stateChanged(StateRegister register, boolean value) {
                super.stateChanged(register, value);
                DBHelper.setState("dev.bill." + register.getIdent(), "bill", value);
                billRecyclerStateListeners.forEach(t -> t.stateChanged(register, value));
            }

            @Override
            public void counterChanged(Counter counter, int value) {
                super.counterChanged(counter, value);
                DBHelper.setState("dev.bill." + counter.getIdent(), "bill", value);
                billRecyclerStateListeners.forEach(t -> t.counterChanged(counter, value));
            }
        };

        BillRecyclerListener billRecyclerListener = new BillRecyclerListener() {

            @Override
            public void billStacked(int index, String container, int value, Currency currency) {
                // value / 100 is integer division, so 2050 is logged as 20.
                Log.info("Acceptor " + index + " stacked " + value / 100 + " " + currency.name());
                CashAccept.billStacked(container, value, index, currency);
            }

            @Override
            public void billReturned(int index, String container, int value, Currency currency) {
                Log.info("Acceptor " + index + " returned " + value / 100 + " " + currency.name());
            }

            @Override
            public void billEscrow(int index, int value, Currency currency, EscrowResponse response) {
                Log.info("Acceptor " + index + " escrow " + value / 100 + " " + currency.name());
                // Every escrowed bill is stacked at once; no bill is returned from escrow here.
                response.escrowStack();
            }

            @Override
            public void disengagedByError(int index, String message) {
                Log.info("Acceptor " + index + " disengaged: " + message);
                // Recorded as an error event under a key built by Devices.getDeviceIdent, for
                // example device.billv0.err.disengaged for index 0.
                DBHelper.addEventError(Devices.getDeviceIdent("bill", index, "err.disengaged"), "Roz\u0142\u0105czono z powodu b\u0142\u0119du: " + message);
            }

            @Override
            public void billRejected(int index) {
                Log.info("Acceptor " + index + " bill rejected");
            }

            @Override
            public void dispensingByValueDone(int index, int valueRequested, int valueRemaining, Currency currency) {
                Log.info("Acceptor " + index + " dispensing done. remaining " + valueRemaining / 100);
                // A shortfall goes on to the change giver, whose payoutComplete then reports to
                // the listener. Only a bill payout with nothing remaining reports from here; for
                // example, 1500 requested with 300 left asks the change giver for 300.
                if (valueRemaining > 0) {
                    changeGiver.requestDispense(valueRemaining);
                } else if (cashPayoutListener != null) {
                    cashPayoutListener.payoutComplete(valueRequested, valueRemaining);
                }
            }

            @Override
            public void dispensingByNumberDone(int index, Map<String, DispenseCount> values, Currency currency) {
                Log.info("Acceptor " + index + " dispensing by number done");
                // Merges the recycler's per-container counts over the entries that payOut created,
                // and subtracts one for each container reported. For example, 3 declared
                // containers with 2 recycler entries leave 1 for the change giver.
                dispenseResult.putAll(values);
                containersToPayOut = containersToPayOut - values.size();
                if (containersToPayOut == 0 && cashPayoutListener != null) {
                    cashPayoutListener.payoutComplete(dispenseResult);
                }
            }

            @Override
            public void billRetreived(int index, String container, int value, Currency currency) {
                Log.info("Acceptor " + index + " retreived " + value / 100 + " " + currency.name());
                // Container counts are lowered and the payout listener is told, once per bill.
                CashAccept.billDispensed(index, container, value, currency);
            }

        };
        try {
            // Same lookup as for the change giver, keyed by the BillRecycler interface name.
            Record deviceRecord = DBHelper.getDB().select("Device", "Interface", BillRecycler.class.getCanonicalName());
            String implClassName = deviceRecord.getValue("Implementation");
            Class implClass;
            if (implClassName == null
                    || implClassName.isEmpty()
                    || implClassName.equalsIgnoreCase("null")) {
                Log.warning("No implementation declared for bill acceptor");
                Log.warning("Bill acceptor will not be available");
                implClass = NullBillRecycler.class;
            } else {
                implClass = ClassLoader.getSystemClassLoader().loadClass(implClassName);
            }

            // Unlike the change giver, this constructor takes no container management argument.
            billRecycler = (BillRecycler) implClass.getConstructor(int.class, ConfigProvider.class, HardwareStateListener.class, BillRecyclerListener.class, boolean.class)
                    .newInstance(0, DatabaseConfigSource.getInstance(), hardwareStateListener, billRecyclerListener, true);
            
            Log.info("Resolved bill recycler class as " + implClassName);
            billRecycler.engage();
        } catch (Exception ex) {
            // A failure before construction leaves billRecycler null; only this message is logged.
            Log.error("Error while selecting implementation for bill recycler. Expected an interface extending " + BillRecycler.class.getCanonicalName() + " in the Device entity.");
        }
    }

    /**
     * Debugger callnack for changing device status. Depending on device is will
     * call a proper listener. Currently supported devices: BillAcceptor,
     * ChangeGiver. Does nothing if emulation is not allowed.
     *
     * @param device type of device as listed in HardwareType
     * @param register state register
     * @param value state new value
     * @throws Exception if the update on the event dispatch thread fails
     */
    public static void debugDeviceStatus(HardwareType device, StateRegister register, boolean value) throws Exception {
        if (!RaspuiStatus.getInstance().isEmulationAllowed()) {
            return;
        }
        // The state is stored under dev.<status name>.<register ident>, the same key form the
        // device listeners use.
        EventQueue.invokeAndWait(() -> {
            DBHelper.setState("dev." + device.getDeviceStatusName() + "." + register.getIdent(), device.getDeviceStatusName(), value);

            // Only the two cash device types have listener lists; any other type just has its
            // state stored.
            switch (device) {
                case BillAcceptor:
                    billRecyclerStateListeners.forEach(t -> t.stateChanged(register, value));
                    break;
                case ChangeGiver:
                    changeGiverStateListeners.forEach(t -> t.stateChanged(register, value));
                    break;
                default:
                    // not a cash device
                    break;
            }
        });
    }

    /**
     * Running total of emulated payouts since the last payOut by sum; debugCashOperation adds to
     * it.
     */
    static int debugPayoutSum = 0;

    /**
     * Debugger callnack for finalizing cash operation after debugCashOperation
     * is complete. Does nothing if emulation is not allowed.
     *
     * @throws Exception if the update on the event dispatch thread fails
     */
    public static void debugCashOperationDone() throws Exception {
        if (!RaspuiStatus.getInstance().isEmulationAllowed()) {
            return;
        }
        EventQueue.invokeAndWait(() -> {
            if (cashPayoutListener != null) {
                // A requested amount of 0 marks a by-number request, as set by the map form of
                // payOut, so the collected dispenseResult is reported. Otherwise the remainder is
                // requestedSum - debugPayoutSum; for example, 1500 requested and 1200 emulated
                // reports 300 remaining.
                if (STATUS.getCashRequested() == 0 && dispenseResult != null) {
                    cashPayoutListener.payoutComplete(dispenseResult);
                } else {
                    cashPayoutListener.payoutComplete(requestedSum, requestedSum - debugPayoutSum);
                }
            }
            // Clears the emulated request, so the status no longer shows a payout in progress.
            STATUS.setAwaitingCashOut(false);
            STATUS.setDispenseContainers(null);
        });
    }

    /**
     * Debugger callback for cash operation. Does nothing if emulation is not
     * allowed.
     *
     * @param containerName name of container
     * @param value value of items in container
     * @param change number of items added or removed from the container. When
     * removing, provide a negative valiue
     * @param currency currency of bills/coins
     * @throws Exception if the update on the event dispatch thread fails
     */
    public static void debugCashOperation(String containerName, int value, int change, Currency currency) throws Exception {
        if (!RaspuiStatus.getInstance().isEmulationAllowed()) {
            return;
        }
        EventQueue.invokeAndWait(() -> {
            // top up
            if (change > 0) {
                // Top-ups are dropped when no cash-in listener is set, so container counts stay
                // unchanged as well.
                if (cashInListener != null) {
                    for (int i = 0; i < change; i++) {
                        // Values up to 500 are treated as coins and larger values as bills; for
                        // example, 200 goes to coinStacked and 1000 to billStacked. The loop
                        // counter is passed as the device index.
                        if (value <= 500) {
                            coinStacked(containerName, value, i, currency);
                        } else {
                            billStacked(containerName, value, i, currency);
                        }
                    }
                }
                // payout
            } else if (change < 0) {
                int count = -change;
                // For example, change -3 with value 200 adds 600.
                debugPayoutSum += count * value;
                DeviceDbConfig ddc = DeviceDbConfig.getInstance(false);
                for (CashContainer cc : ddc.getCashContainers()) {
                    if (cc.getName().equalsIgnoreCase(containerName)) {
                        try {
                            cc.decreaseState(count, count * value);
                        } catch (IOException ex) {
                            Log.error(ex);
                        }
                        // Adds to the by-number record only when a by-number request created
                        // dispenseResult and this container, keyed by its configured name, is part
                        // of it.
                        if (dispenseResult != null) {
                            DispenseCount dc = dispenseResult.get(cc.getName());
                            if (dc != null) {
                                dc.setDispensed(dc.getDispensed() + count);
                            }
                        }
                    }
                }
                if (cashPayoutListener != null) {
                    // The same 500 split as for top-ups: coins are reported in one call with the
                    // count, bills in one call per bill.
                    if (value <= 500) {
                        cashPayoutListener.coinDispensed(0, containerName, value, count, currency);
                    } else {
                        for (int i = 0; i < count; i++) {
                            cashPayoutListener.billDispensed(0, containerName, value, currency);
                        }
                    }
                }
            }
        });
    }

    /**
     * In emulation only the status flag is set and no device is enabled; the listener is stored in
     * both modes.
     */
    static void startCashAccepting(CashAcceptListerner deviceCashInListener) {
        cashInListener = deviceCashInListener;
        if (STATUS.isEmulationAllowed()) {
            STATUS.setCashAccepted(true);
            return;
        } else {
            if (billRecycler != null) {
                billRecycler.setAccepting(true);
            }
            if (changeGiver != null) {
                changeGiver.setAccepting(true);
            }
        }
    }

    /**
     * Disables whichever devices exist, then clears the flag in both modes.
     */
    static void stopCashAccepting() {
        if (billRecycler != null) {
            billRecycler.setAccepting(false);
        }
        if (changeGiver != null) {
            changeGiver.setAccepting(false);
        }
        STATUS.setCashAccepted(false);
    }

    /**
     * Set false by payOut by sum and true by payOut by declaration.
     */
    static boolean requestCompleted = false;
    /**
     * Total of the current request: the sum passed in, or for the map form the sum of value times
     * count.
     */
    static int requestedSum = 0;

    /**
     * Programmatic payout request by amoutn only.
     *
     * @param sum amount to payout
     * @param listener
     */
    public static void payOut(int sum, CashPayoutListener listener) {
        requestedSum = sum;
        cashPayoutListener = listener;
        requestCompleted = false;
        // In emulation the request only goes to the status, for the debug methods to settle.
        // Otherwise the whole sum goes to the bill recycler first, and its dispensingByValueDone
        // hands any remainder to the change giver.
        if (STATUS.isEmulationAllowed()) {
            debugPayoutSum = 0;
            STATUS.setAwaitingCashOut(true);
            STATUS.setCashRequested(sum);
        } else {
            billRecycler.requestDispense(sum);
        }
    }

    /**
     * Bills to the billbox are tracked per denomination, so billbox with value 2000 becomes
     * billbox.2000; the listener also receives that suffixed name.
     */
    private static void billStacked(String container, int value, int index, Currency currency) {
        if (container.toLowerCase().startsWith("billbox")) {
            container = container + "." + value;
        }
        boolean recycler = container.toLowerCase().startsWith("recycler");
        DeviceDbConfig ddc = DeviceDbConfig.getInstance(false);
        for (CashContainer cc : ddc.getCashContainers()) {
            // A recycler bill raises every recycler container with the same value; any other name
            // must match exactly, ignoring case.
            if ((recycler
                    && cc.getName().toLowerCase().startsWith("recycler")
                    && cc.getValue() == value) || (container.equalsIgnoreCase(cc.getName()))) {
                try {
                    // Adds one item of this value; a storage failure is logged and the loop goes
                    // on.
                    cc.increaseState(1, value);
                } catch (IOException ex) {
                    Log.error(ex);
                }
            }
        }
        if (cashInListener != null) {
            cashInListener.billStacked(index, container, value, currency);
        }
    }

    /**
     * Coins to a cashbox are tracked per value, so cashbox with 50 becomes cashbox.50; hoppers and
     * tubes keep their own name.
     */
    private static void coinStacked(String targetHopperName, int value, int index, Currency currency) {
        if (targetHopperName.toLowerCase().startsWith("cashbox")) {
            targetHopperName = targetHopperName + "." + value;
        }

        DeviceDbConfig ddc = DeviceDbConfig.getInstance(false);
        for (CashContainer cc : ddc.getCashContainers()) {
            if (cc.getName().equalsIgnoreCase(targetHopperName)) {
                try {
                    cc.increaseState(1, value);
                } catch (IOException ex) {
                    Log.error(ex);
                }
            }
        }
        if (cashInListener != null) {
            cashInListener.coinStacked(index, targetHopperName, value, currency);
        }
    }

    /**
     * Shared status object, used for the emulation flag and for publishing emulated requests.
     */
    private static final RaspuiStatus STATUS = RaspuiStatus.getInstance();

    /**
     * Containers in the current by-number payout that have not yet reported. payOut sets it to the
     * declaration size, and the completion callbacks of both devices count it down.
     */
    private static int containersToPayOut = 0;
    /**
     * Per-container dispense counts for the current by-number payout, keyed by container name;
     * each map payOut replaces it, and it is passed whole to the listener.
     */
    private static Map<String, DispenseCount> dispenseResult = null;

    /**
     * Programas recycler request to payout by given containers and numbers of
     * coins. Result is reported in cashPayoutListener. Example: Map<
     * CashContainer, number of items to dispense>
     *
     * @param declaration
     * @param listener
     */
    public static void payOut(Map<CashContainer, Integer> declaration, CashPayoutListener listener) {
        // Value times count per container, summed; for example, 2 of 500 plus 3 of 200 gives 1600.
        requestedSum = declaration.entrySet().stream().mapToInt(entry -> entry.getKey().getValue() * entry.getValue()).sum();
        requestCompleted = true;
        cashPayoutListener = listener;
        containersToPayOut = declaration.size();
        dispenseResult = new HashMap<>();

        if (STATUS.isEmulationAllowed()) {
            STATUS.setCashRequested(0); // request by number
            // Container names are joined with commas, for example hopper1,recycler1.
            STATUS.setDispenseContainers(String.join(",", declaration.keySet().stream().map(cc -> cc.getName()).collect(Collectors.toList())));
            STATUS.setAwaitingCashOut(true);
        } else {
            BillRecycler.BillRecyclerDispense billRecyclerDispense = new BillRecycler.BillRecyclerDispense();
            declaration.forEach((k, v) -> {
                // Each entry starts with the container value and the requested count; the
                // callbacks later fill in the number dispensed.
                dispenseResult.put(k.getName(), new DispenseCount(k.getValue(), v));
                // Recycler containers are grouped into one bill recycler request; the others go
                // one by one to the change giver.
                if (k.getName().toLowerCase().startsWith("recycler")) {
                    billRecyclerDispense.addContainer(k.getName(), k.getValue(), v);
                } else {
                    changeGiver.requestDispenseByNum(k.getName(), v);
                }
            });
            // The grouped request is sent only if at least one recycler container was declared.
            if (billRecycler != null
                    && !billRecyclerDispense.isEmpty()) {
                billRecycler.requestDispenseByNum(billRecyclerDispense);
            }
        }
    }

    /**
     * The same listener can be added more than once, and then it receives each event once per
     * addition.
     */
    static void attachCashAcceptorStateListener(HardwareStateListener stateListener) {
        billRecyclerStateListeners.add(stateListener);
    }

    /**
     * remove drops only the first matching entry, compared with equals.
     */
    static void dettachCashAcceptorStateListener(HardwareStateListener stateListener) {
        billRecyclerStateListeners.remove(stateListener);
    }

    /**
     * Duplicates are kept, as with the bill recycler list.
     */
    static void attachChangeGiverStateListener(HardwareStateListener stateListener) {
        changeGiverStateListeners.add(stateListener);
    }

    /**
     * Removes only the first matching entry.
     */
    static void dettachChangeGiverStateListener(HardwareStateListener stateListener) {
        changeGiverStateListeners.remove(stateListener);
    }
}
