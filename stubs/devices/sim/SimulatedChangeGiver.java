/*
 * Stand-in for a coin changer driver with hoppers/tubes (the hardware is not here): a simulated
 * device for tests and runs, named in the Device table as Implementation
 * "sim.SimulatedChangeGiver" for Interface "eu.prideno.sdk.common.cash.ChangeGiver". A coin is
 * put in with insert(value); payouts take coins from the containers the CashContainerManagement
 * gives it. Answers come later, on the shared worker thread (DeviceWorker).
 */
package sim;

import eu.prideno.sdk.common.ConfigProvider;
import eu.prideno.sdk.common.Counter;
import eu.prideno.sdk.common.Currency;
import eu.prideno.sdk.common.HardwareStateListener;
import eu.prideno.sdk.common.StateRegister;
import eu.prideno.sdk.common.cash.CashContainerManagement;
import eu.prideno.sdk.common.cash.ChangeGiver;
import eu.prideno.sdk.common.cash.ChangeGiverListener;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

public class SimulatedChangeGiver implements ChangeGiver {

    private static volatile SimulatedChangeGiver last;

    private final int index;
    private final HardwareStateListener stateListener;
    private final ChangeGiverListener listener;
    private final CashContainerManagement containers;
    private volatile boolean accepting = false;
    private int dispensed = 0;

    public SimulatedChangeGiver(int index, ConfigProvider config, HardwareStateListener stateListener, ChangeGiverListener listener, boolean flag, CashContainerManagement containers) {
        this.index = index;
        this.stateListener = stateListener;
        this.listener = listener;
        this.containers = containers;
        last = this;
    }

    /**
     * A coin of the given value (in hundredths) is put into the last constructed change giver.
     */
    public static void insert(int value) {
        SimulatedChangeGiver device = last;
        DeviceWorker.later(() -> device.coinInserted(value));
    }

    private void coinInserted(int value) {
        if (!accepting) {
            listener.itemRejected(index);
            return;
        }
        containers.refresh();
        String target = IntStream.range(0, containers.getContainerCount())
                .filter(i -> containers.getContainerValue(i) == value)
                .mapToObj(containers::getContainerName)
                .findFirst().orElse(null);
        if (target != null) {
            listener.itemAdded(index, value, Currency.PLN, true, target);
        } else {
            listener.itemAdded(index, value, Currency.PLN, false, "cashbox");
        }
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
            containers.refresh();
            List<Integer> order = IntStream.range(0, containers.getContainerCount()).boxed()
                    .sorted(Comparator.comparingInt((Integer i) -> -containers.getContainerValue(i))
                            .thenComparingInt(containers::getContainerPriority))
                    .collect(Collectors.toList());
            // counts as they are before paying: every payout reported lowers them
            int[] counts = order.stream().mapToInt(containers::getContainerCount).toArray();
            int remaining = value;
            for (int j = 0; j < order.size(); j++) {
                int coin = containers.getContainerValue(order.get(j));
                int k = coin > 0 ? Math.min(counts[j], remaining / coin) : 0;
                if (k > 0) {
                    listener.itemRetreived(index, coin, k, Currency.PLN, containers.getContainerName(order.get(j)));
                    remaining -= k * coin;
                    dispensed += k;
                }
            }
            stateListener.counterChanged(Counter.Dispensed, dispensed);
            listener.payoutComplete(index, null, 0, 0, value, remaining);
        });
    }

    @Override
    public void requestDispenseByNum(String containerName, int count) {
        DeviceWorker.later(() -> {
            containers.refresh();
            int k = Math.min(count, containers.getContainerCount(containerName));
            if (k > 0) {
                int coin = IntStream.range(0, containers.getContainerCount())
                        .filter(i -> containers.getContainerName(i).equalsIgnoreCase(containerName))
                        .map(containers::getContainerValue)
                        .findFirst().getAsInt();
                listener.itemRetreived(index, coin, k, Currency.PLN, containerName);
                dispensed += k;
            }
            listener.payoutComplete(index, containerName, count, count - k, 0, 0);
        });
    }
}
