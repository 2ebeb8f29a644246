package eu.prideno.sdk.common.ushm.db;

import eu.prideno.common.sdb.Record;
import eu.prideno.common.sdb.client.SdbClientConnection;

import java.io.IOException;

/**
 * One row of table CashContainer: a physical container holding one denomination (Value). Every
 * change of its count is written to the row and logged as a CashFlow row, stamped with the
 * transaction and service set by setContext.
 */
public class CashContainer {

    private static String contextTransaction = null;
    private static String contextService = null;

    private final String id;
    private final String name;
    private int count;
    private int sum;
    private final int value;
    private final int priority;
    private final int hardwareIndex;

    CashContainer(Record record) {
        id = record.getValue("CashContainerId");
        name = record.getValue("Name");
        count = record.getInteger("Count");
        sum = record.getInteger("Sum");
        value = record.getInteger("Value");
        priority = record.getInteger("Priority");
        hardwareIndex = record.getInteger("HardwareIndex");
    }

    /**
     * Transaction and service ids (as text) stamped on the CashFlow rows written from now on;
     * null clears them.
     */
    public static void setContext(String transaction, String service) {
        contextTransaction = transaction;
        contextService = service;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    public int getValue() {
        return value;
    }

    public int getPriority() {
        return priority;
    }

    public int getHardwareIndex() {
        return hardwareIndex;
    }

    public void increaseState(int count, int sum) throws IOException {
        changeState(count, sum);
    }

    public void decreaseState(int count, int sum) throws IOException {
        changeState(-count, -sum);
    }

    /**
     * Sets the number of items held, e.g. after a device counted them; the sum follows from the
     * denomination.
     */
    public void setState(int count) throws IOException {
        int change = count - this.count;
        if (change != 0) {
            changeState(change, change * value);
        }
    }

    private void changeState(int change, int changeSum) throws IOException {
        SdbClientConnection db = DeviceDbSupport.getDb();
        db.update("CashContainer", id)
                .addValue("Count", count + change)
                .addValue("Sum", sum + changeSum)
                .execute();
        count += change;
        sum += changeSum;
        db.insert("CashFlow")
                .addValue("CashContainer", id)
                .addValue("Change", change)
                .addValue("Value", changeSum)
                .addValueIf("Transaction", contextTransaction, contextTransaction != null)
                .addValueIf("Service", contextService, contextService != null)
                .execute();
    }
}
