package eu.prideno.sdk.common.ushm.db;

import eu.prideno.common.data.DateTime;
import eu.prideno.common.sdb.Record;
import eu.prideno.common.sdb.Recordset;
import eu.prideno.common.sdb.RecordsetDefaultValue;
import eu.prideno.common.sdb.RecordsetFieldType;
import eu.prideno.common.sdb.client.SdbClientConnection;

import java.io.IOException;

/**
 * Database side of a device application: declares the device tables, seeds one Device row per
 * device interface and writes the daily cash snapshot. The connection last given to
 * checkSnapshot is the one CashContainer and DeviceDbConfig use.
 */
public class DeviceDbSupport {

    private static SdbClientConnection db = null;
    private static SdbClientConnection declaredFor = null;

    private static final String[] DEVICE_INTERFACES = {
        "eu.prideno.sdk.common.cash.BillRecycler",
        "eu.prideno.sdk.common.cash.ChangeGiver",
        "eu.prideno.sdk.common.gpio.IntegratedGPIO"
    };

    static SdbClientConnection getDb() {
        return db;
    }

    /**
     * Registers the connection, declares the tables (once per connection), adds the missing
     * Device rows and writes today's cash snapshot when there is none yet, as one locked step.
     */
    public static synchronized void checkSnapshot(SdbClientConnection db) throws IOException {
        DeviceDbSupport.db = db;
        if (declaredFor != db) {
            declareTables(db);
            declaredFor = db;
        }
        for (String deviceInterface : DEVICE_INTERFACES) {
            if (db.select("Device", "Interface", deviceInterface).eof()) {
                db.insert("Device")
                        .addValue("Interface", deviceInterface)
                        .addValueNull("Implementation")
                        .execute();
            }
        }
        String today = DateTime.getDateToString();
        if (db.select("CashSnapshot", "Date", today).eof()) {
            Recordset containers = db.select("CashContainer");
            for (Record container : (Iterable<Record>) containers::iterate) {
                db.insert("CashSnapshot")
                        .addValue("Name", container.getValue("Name"))
                        .addValue("Count", container.getInteger("Count"))
                        .addValue("Sum", container.getInteger("Sum"))
                        .addValue("Value", container.getInteger("Value"))
                        .addValue("Date", today)
                        .execute();
            }
        }
    }

    private static void declareTables(SdbClientConnection db) throws IOException {
        db.expectTable("Device")
                .expectField("Interface")
                .expectField("Implementation");

        db.expectTable("CashContainer")
                .expectField("Name")
                .expectField("Capacity", RecordsetFieldType.IntegerField)
                .expectField("Count", RecordsetFieldType.IntegerField)
                .expectField("Sum", RecordsetFieldType.IntegerField)
                .expectField("Value", RecordsetFieldType.IntegerField)
                .expectField("Priority", RecordsetFieldType.IntegerField)
                .expectField("HardwareIndex", RecordsetFieldType.IntegerField)
                .expectField("WebComponentIndex")
                .expectField("WebComponentClass");

        db.expectTable("CashSnapshot")
                .expectField("Name")
                .expectField("Count", RecordsetFieldType.IntegerField)
                .expectField("Sum", RecordsetFieldType.IntegerField)
                .expectField("Value", RecordsetFieldType.IntegerField)
                .expectField("Date");

        db.expectTable("Operator")
                .expectField("Name")
                .expectField("DisplayName")
                .expectField("Role")
                .expectField("Secret")
                .expectField("Deleted", RecordsetFieldType.DateTimeField);

        db.expectTable("Service")
                .expectReference("Operator")
                .expectField("Convoy", RecordsetFieldType.BooleanField)
                .expectField("Created", RecordsetDefaultValue.DEFAULT_VALUE_CURRENT_DATETIME)
                .expectField("Terminated", RecordsetFieldType.DateTimeField);

        db.expectTable("ProductMenu")
                .expectField("FileHash")
                .expectField("FilePath")
                .expectField("Created", RecordsetDefaultValue.DEFAULT_VALUE_CURRENT_DATETIME);

        db.expectTable("Transaction")
                .expectField("CashReported", RecordsetFieldType.IntegerField)
                .expectField("CashIn", RecordsetFieldType.IntegerField)
                .expectField("CardIn", RecordsetFieldType.IntegerField)
                .expectField("CashRequested", RecordsetFieldType.IntegerField)
                .expectField("CashOut", RecordsetFieldType.IntegerField)
                .expectReference("ProductMenu")
                .expectField("Created", RecordsetDefaultValue.DEFAULT_VALUE_CURRENT_DATETIME)
                .expectField("Terminated", RecordsetFieldType.DateTimeField)
                .expectField("TransactionType")
                .expectField("ClientData")
                .expectField("ProductData")
                .expectField("TerminalData")
                .expectField("Close")
                .expectField("BbStatus")
                .expectField("BbTransactionNo")
                .expectField("BbTransactionHash")
                .expectField("BbSent", RecordsetFieldType.DateTimeField)
                .expectField("PayModel");

        db.expectTable("TransactionChange")
                .expectReference("Transaction")
                .expectField("Created", RecordsetDefaultValue.DEFAULT_VALUE_CURRENT_DATETIME);

        db.expectTable("TransactionEvent")
                .expectReference("Transaction")
                .expectField("Event")
                .expectField("Created", RecordsetDefaultValue.DEFAULT_VALUE_CURRENT_DATETIME);

        expectCashTable(db, "TransactionCash", "Transaction");

        db.expectTable("ServiceOp")
                .expectReference("Service")
                .expectField("Operation")
                .expectField("Created", RecordsetDefaultValue.DEFAULT_VALUE_CURRENT_DATETIME);

        expectCashTable(db, "ServiceCash", "Service");

        db.expectTable("CashFlow")
                .expectReference("CashContainer")
                .expectField("Change", RecordsetFieldType.IntegerField)
                .expectField("Value", RecordsetFieldType.IntegerField)
                .expectReference("Transaction")
                .expectReference("Service")
                .expectField("Created", RecordsetDefaultValue.DEFAULT_VALUE_CURRENT_DATETIME);

        db.expectTable("Report")
                .expectReference("Transaction")
                .expectReference("Service")
                .expectField("Type")
                .expectField("Name")
                .expectField("Path")
                .expectField("SaveResult")
                .expectField("PrintResult")
                .expectField("Printer")
                .expectField("Created", RecordsetDefaultValue.DEFAULT_VALUE_CURRENT_DATETIME);

        db.expectTable("OperatorChange")
                .expectReference("Operator")
                .expectField("Name")
                .expectField("DisplayName")
                .expectField("Secret")
                .expectField("Role")
                .expectField("Created", RecordsetDefaultValue.DEFAULT_VALUE_CURRENT_DATETIME)
                .expectField("Deleted", RecordsetFieldType.DateTimeField);

        // Read by the sync before the first alert may have created it.
        db.expectTable("Alert")
                .expectField("Component")
                .expectField("Class")
                .expectField("Text")
                .expectField("Severity")
                .expectField("Created", RecordsetDefaultValue.DEFAULT_VALUE_CURRENT_DATETIME);
    }

    /**
     * TransactionCash and ServiceCash: the cash of one container moved in a transaction or a
     * service operation.
     */
    private static void expectCashTable(SdbClientConnection db, String table, String reference) throws IOException {
        db.expectTable(table)
                .expectReference(reference)
                .expectField("Name")
                .expectField("Value", RecordsetFieldType.IntegerField)
                .expectField("Currency")
                .expectField("SumBefore", RecordsetFieldType.IntegerField)
                .expectField("SumChange", RecordsetFieldType.IntegerField)
                .expectField("SumAdded", RecordsetFieldType.IntegerField)
                .expectField("SumGivenBack", RecordsetFieldType.IntegerField)
                .expectField("SumAfter", RecordsetFieldType.IntegerField)
                .expectField("CountBefore", RecordsetFieldType.IntegerField)
                .expectField("CountChange", RecordsetFieldType.IntegerField)
                .expectField("CountAdded", RecordsetFieldType.IntegerField)
                .expectField("CountGivenBack", RecordsetFieldType.IntegerField)
                .expectField("CountAfter", RecordsetFieldType.IntegerField)
                .expectField("Done", RecordsetFieldType.DateTimeField);
    }
}
