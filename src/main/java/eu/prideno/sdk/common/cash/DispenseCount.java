package eu.prideno.sdk.common.cash;

/**
 * One container of a payout by number: the value of one item, how many were requested and how
 * many were paid out (0 until a device reports).
 */
public class DispenseCount {

    private final int value;
    private final int requested;
    private int dispensed = 0;

    public DispenseCount(int value, int requested) {
        this.value = value;
        this.requested = requested;
    }

    public int getValue() {
        return value;
    }

    public int getRequested() {
        return requested;
    }

    public int getDispensed() {
        return dispensed;
    }

    public void setDispensed(int dispensed) {
        this.dispensed = dispensed;
    }
}
