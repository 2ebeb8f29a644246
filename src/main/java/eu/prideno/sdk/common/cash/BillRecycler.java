package eu.prideno.sdk.common.cash;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Bill acceptor that can also pay bills out of its recycler containers. Results come back through
 * the BillRecyclerListener given to the driver's constructor
 * (int index, ConfigProvider, HardwareStateListener, BillRecyclerListener, boolean).
 */
public interface BillRecycler {

    void engage() throws IOException;

    void setAccepting(boolean accepting);

    /**
     * Pays out an amount (in hundredths) from the recycler containers.
     */
    void requestDispense(int value);

    /**
     * Pays out a number of bills per container.
     */
    void requestDispenseByNum(BillRecyclerDispense dispense);

    /**
     * A payout by number: container name to bill value and count, in the order added.
     */
    public static class BillRecyclerDispense {

        private final Map<String, DispenseCount> containers = new LinkedHashMap<>();

        public void addContainer(String name, int value, int count) {
            containers.put(name, new DispenseCount(value, count));
        }

        public boolean isEmpty() {
            return containers.isEmpty();
        }

        public Map<String, DispenseCount> getContainers() {
            return containers;
        }
    }
}
