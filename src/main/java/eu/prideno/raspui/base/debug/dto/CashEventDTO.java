package eu.prideno.raspui.base.debug.dto;

/**
 * One emulated cash movement from the debugger: the container name, the unit value in hundredths
 * and the count (above zero stacked into the device, below zero paid out), as passed on to
 * CashAccept.debugCashOperation.
 */
public class CashEventDTO {

    String container;
    int value;
    int count;

    public String getContainer() {
        return container;
    }

    public int getValue() {
        return value;
    }

    public int getCount() {
        return count;
    }
}
