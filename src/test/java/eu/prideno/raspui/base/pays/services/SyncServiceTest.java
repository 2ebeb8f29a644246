package eu.prideno.raspui.base.pays.services;

import com.google.gson.JsonObject;

import eu.prideno.common.data.DateTime;
import eu.prideno.common.sdb.client.SdbClientConnection;
import eu.prideno.common.services.ContinuousServices;
import eu.prideno.raspui.base.data.DBHelper;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInfo;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

class SyncServiceTest {

    @TempDir
    static Path dir;
    static SyncStandIn server;
    static SdbClientConnection db;
    String device;

    @BeforeAll
    static void startServer() throws Exception {
        server = new SyncStandIn(dir.resolve("sync-data"));
        db = SyncStandIn.deviceDb("svc_sync_test");
    }

    @AfterAll
    static void stopServer() {
        server.close();
    }

    @BeforeEach
    void freshDevice(TestInfo test) throws Exception {
        for (String table : new String[]{"TransactionCash", "TransactionChange", "CashFlow", "Transaction", "CashContainer", "CashSnapshot",
                "StateChange", "State", "Alert", "Report", "Operator"}) {
            db.executeCommand("delete from " + table);
        }
        device = "kiosk-" + test.getTestMethod().get().getName();
        db.setProperty("sync.enabled", true);
        db.setProperty("sync.id", device);
        db.setProperty("sync.url", server.url());
    }

    @AfterEach
    void stopServices() {
        ContinuousServices.stopAll();
    }

    SyncService provisioned() {
        SyncService service = new SyncService();
        HashMap<Class, Object> objects = new HashMap<>();
        objects.put(SdbClientConnection.class, db);
        service.provision(objects);
        return service;
    }

    int transaction(int cashIn, String payModel) throws Exception {
        return Integer.parseInt(db.insert("Transaction").addValue("CashIn", cashIn).addValue("PayModel", payModel).execute());
    }

    int offlineAlerts() throws Exception {
        return db.select("Alert", "Class, Component", "alert.sync.offline", "sync").getRowCount();
    }

    static List<Integer> ids(List<JsonObject> rows, String field) {
        return rows.stream().map(r -> r.get(field).getAsInt()).collect(Collectors.toList());
    }

    @Test
    void uploadsRowsAndResumesFromCursor() throws Exception {
        int first = transaction(1000, "Cash");
        int hopper = Integer.parseInt(db.insert("CashContainer").addValue("Name", "hopper1").addValue("Value", 100).execute());
        db.insert("CashFlow").addValue("CashContainer", hopper).addValue("Change", 2).addValue("Value", 100)
                .addValue("Transaction", first).execute();
        DBHelper.setState("door.open", "door", 1);
        SyncService service = new SyncService();
        ContinuousServices.start(service);
        SyncStandIn.run(service);

        List<JsonObject> transactions = server.rows(device, "transactions");
        assertEquals(1, transactions.size());
        assertEquals("Cash", transactions.get(0).get("payModel").getAsString());
        assertEquals(1000, transactions.get(0).get("cashIn").getAsInt());
        JsonObject flow = server.rows(device, "cashFlow").get(0);
        assertEquals("hopper1", flow.get("cashContainerName").getAsString());
        JsonObject door = server.rows(device, "stateChanges").get(0);
        assertEquals("door.open", door.get("stateClass").getAsString());
        assertEquals("", door.get("oldValue").getAsString());
        assertFalse(server.rows(device, "cashSnapshots").isEmpty());
        assertTrue(Files.readString(server.data.resolve(device).resolve("cashContainers.json")).contains("hopper1"));

        int second = transaction(500, "Card");
        SyncStandIn.run(service);
        assertEquals(List.of(first, second), ids(server.rows(device, "transactions"), "transactionId"));
    }

    @Test
    void unreachableServerAlertsOnceKeepsRows() throws Exception {
        db.setProperty("sync.url", "http://127.0.0.1:" + SyncStandIn.freePort() + "/api");
        transaction(700, "Cash");
        SyncService service = provisioned();
        service.execute();
        service.execute();
        assertEquals(1, offlineAlerts());
        assertFalse(Files.exists(server.data.resolve(device)));

        db.setProperty("sync.url", server.url());
        service.execute();
        assertEquals(1, server.rows(device, "transactions").size());
        assertEquals(1, server.rows(device, "alerts").size());
    }

    @Test
    void operatorChangesFromServerApplied() throws Exception {
        Path pending = server.data.resolve(device).resolve("pending.json");
        Files.createDirectories(pending.getParent());
        String anna = "{\"operatorChangeId\":1,\"operatorId\":7,\"name\":\"anna\",\"displayName\":\"Anna\",\"role\":\"Cashier\",\"secret\":\"anna:x\",\"pendingChange\":\"%s\"}";
        Files.writeString(pending, "{\"operatorChanges\":[" + String.format(anna, "") + "],"
                + "\"propertyChanges\":[{\"propertyChangeId\":1,\"newKey\":\"kiosk.greeting\",\"newValue\":\"Hello\"}]}");
        SyncService service = provisioned();
        service.execute();
        assertEquals("anna", db.select("Operator", 7).getValue("Name"));
        assertEquals("Cashier", db.select("Operator", 7).getValue("Role"));
        assertNull(db.select("Operator", 7).getValue("Deleted"));
        assertFalse(Files.exists(pending));
        assertTrue(Files.exists(pending.resolveSibling("pending.sent.json")));
        assertEquals("Hello", db.getPropertyStr("kiosk.greeting"));

        Files.writeString(pending, "{\"operatorChanges\":[" + String.format(anna, "00000000-0000-0000-0000-000000000000") + "]}");
        service.execute();
        assertNotNull(db.select("Operator", 7).getDateTime("Deleted"));
    }

    @Test
    void stateChangesSendOldValueAndVisible() throws Exception {
        DBHelper.setState("door", "front", 0);
        DBHelper.setState("door", "front", 1);
        DBHelper.setState("dev.bill.engaged", "bill", 1);
        provisioned().execute();
        List<JsonObject> changes = server.rows(device, "stateChanges");
        assertEquals(2, changes.size());
        JsonObject change = changes.get(1);
        assertEquals("0", change.get("oldValue").getAsString());
        assertEquals("1", change.get("newValue").getAsString());
        assertTrue(change.get("visible").getAsBoolean());
    }

    @Test
    void cashRowsOnlyWhenDoneAndFilesAsBase64() throws Exception {
        int t = transaction(200, "Cash");
        db.insert("TransactionCash").addValue("Transaction", t).addValue("Name", "done").addValue("Done", DateTime.now()).execute();
        int open = Integer.parseInt(db.insert("TransactionCash").addValue("Transaction", t).addValue("Name", "open").execute());
        db.insert("TransactionCash").addValue("Transaction", t).addValue("Name", "later").addValue("Done", DateTime.now()).execute();
        Path file = dir.resolve("report.txt");
        Files.writeString(file, "receipt");
        db.insert("Report").addValue("Name", "r1").addValue("Path", file.toString()).execute();
        db.insert("Report").addValue("Name", "r2").addValue("Path", dir.resolve("missing.txt").toString()).execute();
        SyncService service = provisioned();
        service.execute();

        List<JsonObject> cash = server.rows(device, "transactionCash");
        assertEquals(1, cash.size());
        assertEquals("done", cash.get(0).get("name").getAsString());
        db.update("TransactionCash", open).addValue("Done", DateTime.now()).execute();
        service.execute();
        assertEquals(List.of("done", "open", "later"), server.rows(device, "transactionCash").stream()
                .map(r -> r.get("name").getAsString()).collect(Collectors.toList()));
        List<JsonObject> reports = server.rows(device, "reports");
        assertEquals(2, reports.size());
        assertEquals(Base64.getEncoder().encodeToString("receipt".getBytes()), reports.get(0).get("data").getAsString());
        assertNull(reports.get(1).get("data"));
    }

    @Test
    void moreThanOneBatchOfChangedTransactionsAllArrive() throws Exception {
        db.executeCommand("insert into Transaction (CashIn) select 100 from generate_series(1, 201)");
        // the first transaction's change comes last, so it carries the highest change id
        db.executeCommand("insert into TransactionChange (Transaction) select TransactionId from Transaction"
                + " order by TransactionId = (select min(TransactionId) from Transaction), TransactionId");
        SyncService service = provisioned();
        service.execute();
        service.execute();
        assertEquals(201, server.rows(device, "transactionChanges").stream()
                .map(r -> r.getAsJsonObject("transaction").get("transactionId")).distinct().count());
    }

    @Test
    void unknownPayModelFailsRun() throws Exception {
        int t = transaction(300, "Barter");
        SyncService service = provisioned();
        service.execute();
        assertTrue(server.rows(device, "transactions").isEmpty());
        assertEquals(1, offlineAlerts());

        db.update("Transaction", t).addValue("PayModel", "Card").execute();
        service.execute();
        assertEquals("Card", server.rows(device, "transactions").get(0).get("payModel").getAsString());
    }

    @Test
    void disabledDoesNothing() throws Exception {
        db.setProperty("sync.enabled", false);
        transaction(100, "Cash");
        provisioned().execute();
        assertFalse(Files.exists(server.data.resolve(device)));
        assertEquals(0, db.select("Alert").getRowCount());
    }
}
