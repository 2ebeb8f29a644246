package eu.prideno.sdk.common.cash;

import eu.prideno.sdk.common.ConfigProvider;
import eu.prideno.sdk.common.HardwareStateListener;

/**
 * No coin device. Accepts nothing and pays nothing, but completes every payout at once.
 */
public class NullChangeGiver implements ChangeGiver {

    private final int index;
    private final ChangeGiverListener listener;

    public NullChangeGiver(int index, ConfigProvider config, HardwareStateListener stateListener, ChangeGiverListener listener, boolean flag, CashContainerManagement containers) {
        this.index = index;
        this.listener = listener;
    }

    @Override
    public void engage() {
    }

    @Override
    public void setAccepting(boolean accepting) {
    }

    @Override
    public void requestDispense(int value) {
        listener.payoutComplete(index, null, 0, 0, value, value);
    }

    @Override
    public void requestDispenseByNum(String containerName, int count) {
        listener.payoutComplete(index, containerName, count, count, 0, 0);
    }
}
