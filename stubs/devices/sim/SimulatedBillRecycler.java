/*
 * Stand-in for a bill recycler driver (the hardware is not here): a simulated device for tests
 * and runs, named in the Device table as Implementation "sim.SimulatedBillRecycler" for
 * Interface "eu.prideno.sdk.common.cash.BillRecycler". A bill is put in with insert(value);
 * payouts take bills from the "recycler*" containers as counted in the CashContainer table.
 * Answers come later, on the shared worker thread (DeviceWorker).
 */
package sim;

import eu.prideno.sdk.common.ConfigProvider;
import eu.prideno.sdk.common.Counter;
import eu.prideno.sdk.common.Currency;
import eu.prideno.sdk.common.HardwareStateListener;
import eu.prideno.sdk.common.StateRegister;
import eu.prideno.sdk.common.cash.BillRecycler;
import eu.prideno.sdk.common.cash.BillRecyclerListener;
import eu.prideno.sdk.common.cash.DispenseCount;
import eu.prideno.sdk.common.ushm.db.CashContainer;
import eu.prideno.sdk.common.ushm.db.DeviceDbConfig;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class SimulatedBillRecycler implements BillRecycler {

    private static volatile SimulatedBillRecycler last;

    private final int index;
    private final HardwareStateListener stateListener;
    private final BillRecyclerListener listener;
    private volatile boolean accepting = false;
    private int dispensed = 0;

    public SimulatedBillRecycler(int index, ConfigProvider config, HardwareStateListener stateListener, BillRecyclerListener listener, boolean flag) {
        this.index = index;
        this.stateListener = stateListener;
        this.listener = listener;
        last = this;
    }

    /**
     * A bill of the given value (in hundredths) is put into the last constructed recycler.
     */
    public static void insert(int value) {
        SimulatedBillRecycler device = last;
        DeviceWorker.later(() -> device.billInserted(value));
    }

    private void billInserted(int value) {
        if (!accepting) {
            listener.billRejected(index);
            return;
        }
        listener.billEscrow(index, value, Currency.PLN, () -> {
            String container = recyclers().stream()
                    .filter(cc -> cc.getValue() == value)
                    .map(CashContainer::getName)
                    .findFirst().orElse("billbox");
            listener.billStacked(index, container, value, Currency.PLN);
        });
    }

    private static List<CashContainer> recyclers() {
        return DeviceDbConfig.getInstance(false).getCashContainers().stream()
                .filter(cc -> cc.getName().toLowerCase().startsWith("recycler"))
                .collect(Collectors.toList());
    }

    @Override
    public void engage() {
        stateListener.stateChanged(StateRegister.Engaged, true);
    }

    @Override
    public void setAccepting(boolean accepting) {
        this.accepting = accepting;
        stateListener.stateChanged(StateRegister.Accepting, accepting);
    }

    @Override
    public void requestDispense(int value) {
        DeviceWorker.later(() -> {
            int remaining = value;
            List<CashContainer> containers = recyclers().stream()
                    .sorted(Comparator.comparingInt(CashContainer::getValue).reversed())
                    .collect(Collectors.toList());
            // counts as they are before paying: every bill reported lowers them
            int[] counts = containers.stream().mapToInt(CashContainer::getCount).toArray();
            for (int i = 0; i < containers.size(); i++) {
                CashContainer cc = containers.get(i);
                while (counts[i] > 0 && cc.getValue() > 0 && cc.getValue() <= remaining) {
                    listener.billRetreived(index, cc.getName(), cc.getValue(), Currency.PLN);
                    counts[i]--;
                    remaining -= cc.getValue();
                    dispensed++;
                }
            }
            stateListener.counterChanged(Counter.Dispensed, dispensed);
            listener.dispensingByValueDone(index, value, remaining, Currency.PLN);
        });
    }

    @Override
    public void requestDispenseByNum(BillRecyclerDispense dispense) {
        DeviceWorker.later(() -> {
            for (Map.Entry<String, DispenseCount> e : dispense.getContainers().entrySet()) {
                int count = recyclers().stream()
                        .filter(cc -> cc.getName().equalsIgnoreCase(e.getKey()))
                        .mapToInt(CashContainer::getCount)
                        .findFirst().orElse(0);
                int n = Math.min(e.getValue().getRequested(), count);
                for (int i = 0; i < n; i++) {
                    listener.billRetreived(index, e.getKey(), e.getValue().getValue(), Currency.PLN);
                }
                e.getValue().setDispensed(n);
                dispensed += n;
            }
            listener.dispensingByNumberDone(index, dispense.getContainers(), Currency.PLN);
        });
    }
}
