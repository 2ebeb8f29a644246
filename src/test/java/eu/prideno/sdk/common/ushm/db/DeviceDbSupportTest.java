package eu.prideno.sdk.common.ushm.db;

import eu.prideno.common.sdb.client.PgTestDb;
import eu.prideno.common.data.DateTime;
import eu.prideno.common.sdb.Recordset;
import eu.prideno.common.sdb.client.SdbClientConnection;
import eu.prideno.common.sdb.client.SdbManagementSystem;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.*;

class DeviceDbSupportTest {

    static final String NAME = "dev_sdk_devicedbsupport";
    static SdbClientConnection db;

    @BeforeAll
    static void open() throws Exception {
        db = PgTestDb.fresh(NAME);
    }

    @AfterAll
    static void close() throws Exception {
        db.close();
        PgTestDb.drop(NAME);
    }

    @Test
    void tablesAndDeviceRowsIdempotent() throws Exception {
        DeviceDbSupport.checkSnapshot(db);
        try (SdbClientConnection second = new SdbClientConnection(SdbManagementSystem.Postgres, NAME, "127.0.0.1", 5432, "postgres", "postgres")) {
            DeviceDbSupport.checkSnapshot(second);
            Recordset devices = second.select("Device");
            assertEquals(List.of("eu.prideno.sdk.common.cash.BillRecycler", "eu.prideno.sdk.common.cash.ChangeGiver",
                    "eu.prideno.sdk.common.gpio.IntegratedGPIO"),
                    devices.stream().map(r -> r.getValue("Interface")).sorted().collect(Collectors.toList()));
            assertTrue(devices.stream().allMatch(r -> r.isNullOrEmpty("Implementation")));
            assertTrue(second.select("Alert").eof());
        } finally {
            DeviceDbSupport.checkSnapshot(db);
        }
    }

    @Test
    void snapshotOncePerDay() throws Exception {
        DeviceDbSupport.checkSnapshot(db);
        assertTrue(db.select("CashSnapshot").eof(), "no containers, no snapshot");
        TestDb.addContainer(db, "hopper1", 200, 2);
        TestDb.addContainer(db, "recycler1", 1000, 1);

        // the primary and the secondary sync check at the same moment
        Callable<Void> check = () -> {
            DeviceDbSupport.checkSnapshot(db);
            return null;
        };
        for (Future<Void> f : Executors.newFixedThreadPool(4).invokeAll(Collections.nCopies(4, check))) f.get();
        DeviceDbSupport.checkSnapshot(db);

        List<String> rows = db.select("CashSnapshot").stream()
                .map(r -> r.getValue("Name") + " " + r.getInteger("Count") + " " + r.getInteger("Sum") + " "
                        + r.getInteger("Value") + " " + r.getValue("Date"))
                .collect(Collectors.toList());
        String today = DateTime.getDateToString();
        assertEquals(List.of("hopper1 2 400 200 " + today, "recycler1 1 1000 1000 " + today), rows);
    }
}
