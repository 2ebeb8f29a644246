package eu.prideno.sdk.common.cash;

import java.io.IOException;

/**
 * Coin acceptor that pays out of its hoppers or tubes. Results come back through the
 * ChangeGiverListener given to the driver's constructor (int index, ConfigProvider,
 * HardwareStateListener, ChangeGiverListener, boolean, CashContainerManagement).
 */
public interface ChangeGiver {

    void engage() throws IOException;

    void setAccepting(boolean accepting);

    /**
     * Pays out an amount (in hundredths).
     */
    void requestDispense(int value);

    /**
     * Pays out a number of coins from one container.
     */
    void requestDispenseByNum(String containerName, int count);
}
