package eu.prideno.sdk.common.cash;

import eu.prideno.sdk.common.ConfigProvider;
import eu.prideno.sdk.common.Currency;
import eu.prideno.sdk.common.HardwareStateListener;

/**
 * No bill device. Accepts nothing and pays nothing, but answers every payout at once so that the
 * caller is not left waiting.
 */
public class NullBillRecycler implements BillRecycler {

    private final int index;
    private final BillRecyclerListener listener;

    public NullBillRecycler(int index, ConfigProvider config, HardwareStateListener stateListener, BillRecyclerListener listener, boolean flag) {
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
        listener.dispensingByValueDone(index, value, value, Currency.PLN);
    }

    @Override
    public void requestDispenseByNum(BillRecyclerDispense dispense) {
        listener.dispensingByNumberDone(index, dispense.getContainers(), Currency.PLN);
    }
}
