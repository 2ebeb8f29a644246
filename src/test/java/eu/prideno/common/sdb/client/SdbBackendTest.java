package eu.prideno.common.sdb.client;

import eu.prideno.raspui.base.data.DBHelper;
import dgs.kioskstarter.db.DBSchema;
import eu.prideno.common.sdb.DatabaseTransaction;
import eu.prideno.common.sdb.Recordset;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.*;

/** The Sdb back end through SdbClientConnection against stubs/sdb/SdbServerStub.java. */
class SdbBackendTest {
    @TempDir
    static Path dir;
    static SdbStandIn stub;

    @BeforeAll
    static void start() throws Exception {
        stub = new SdbStandIn(dir);
    }

    @AfterAll
    static void stop() throws Exception {
        stub.close();
    }

    @Test
    void bootstrapCreatesAndSelects() throws Exception {
        List<String> fields = List.of("stateId", "Class", "Component", "Value", "Visible", "LastChange", "Created");
        try (SdbClientConnection db = stub.connect("boot")) {
            assertTrue(Files.isDirectory(dir.resolve("boot")));
            DBHelper.init(db);
            for (String t : List.of("state", "statechange", "propertychange", "event"))
                assertTrue(Files.exists(dir.resolve("boot/" + t + ".header")), t);
            assertEquals(fields, db.getSdbClient().listFields("state"));
        }
        try (SdbClientConnection db = stub.connect("boot")) {
            DBHelper.init(db);
            assertEquals(fields, db.getSdbClient().listFields("state"));
        }
    }

    @Test
    void propertiesSurviveRestart() throws Exception {
        try (SdbClientConnection db = stub.connect("props")) {
            DBSchema.initialise(db);
            assertTrue(db.getPropertyBool("com.ready"));
            assertEquals(1, db.getPropertyInt("com.display"));
            db.setProperty("com.display", 2);
            assertEquals(2, db.getPropertyInt("com.display"));
        }
        stub.stop();
        stub.start();
        try (SdbClientConnection db = stub.connect("props")) {
            assertEquals(2, db.getPropertyInt("com.display"));
            assertEquals(3, db.select("Property").getRowCount());
        }
    }

    @Test
    void selectMatchesAllFields() throws Exception {
        try (SdbClientConnection db = stub.connect("sel")) {
            db.expectTable("State").expectField("Class").expectField("Component");
            for (String[] row : new String[][]{{"door", "a"}, {"door", "b"}, {"lid", "a"}})
                db.insert("State").addValue("Class", row[0]).addValue("Component", row[1]).execute();
            String nullId = db.insert("State").addValue("Class", "door").addValueNull("Component").execute();
            Recordset rs = db.select("State", "Class, Component", "door", "a");
            assertEquals(1, rs.getRowCount());
            assertEquals("1", rs.getValue("StateId"));
            assertEquals(nullId, db.select("State", "Class, Component", "door", null).getValue("StateId"));
            assertEquals("3", db.update("State", 3).addValue("Class", "box").execute());
            assertEquals("box", db.select("State", 3).getValue("Class"));
        }
    }

    @Test
    void addFieldAfterDelete() throws Exception {
        try (SdbClientConnection db = stub.connect("add")) {
            db.expectTable("State").expectField("Class");
            db.insert("State").addValue("Class", "a").execute();
            db.insert("State").addValue("Class", "b").execute();
            db.delete("State", 1);
            db.expectTable("State").expectField("Extra");
            Recordset rs = db.select("State");
            assertEquals(1, rs.getRowCount());
            assertEquals("", rs.getValue("Extra"));
            assertEquals("3", db.insert("State").addValue("Class", "c").execute());
        }
    }

    @Test
    void defaultsAndReturnedIds() throws Exception {
        try (SdbClientConnection db = stub.connect("ids")) {
            db.addAlert("printer", "x", "No paper", AlertSeverity.Warning);
            Recordset alert = db.select("Alert");
            assertEquals("alert.x", alert.getValue("Class"));
            assertEquals("Warning", alert.getValue("Severity"));
            assertFalse(alert.getValue("Created").isEmpty());
            db.expectTable("Event").expectField("Class");
            assertEquals("1", db.insert("Event").addValue("Class", "a").execute());
            assertEquals("2", db.insert("Event").addValue("Class", "b").execute());
        }
        try (SdbClientConnection other = stub.connect("ids2")) {
            other.addAlert("printer", "y", "Jam", AlertSeverity.Warning);
            assertEquals("alert.y", other.select("Alert").getValue("Class"));
        }
        for (String name : List.of("ids", "ids2"))
            try (SdbClientConnection db = stub.connect(name)) {
                db.setProperty("k", name);
                assertEquals(name, db.getPropertyStr("k"));
            }
    }

    @Test
    void errorPaths() throws Exception {
        try (SdbClientConnection db = stub.connect("err")) {
            assertThrows(UnsupportedOperationException.class, () -> db.executeQuery("select 1"));
            assertEquals("GET: Table Nope does not exist", assertThrows(IOException.class, () -> db.select("Nope")).getMessage());
            db.expectTable("State").expectField("Class");
            db.insert("State").addValue("Class", "x").execute();
            assertEquals("GE3: Field 'Nope' not found.", assertThrows(IOException.class, () -> db.select("State", "Nope", "x")).getMessage());
            assertTrue(assertThrows(IOException.class, () -> db.update("State", "42").addValue("Class", "x").execute())
                    .getMessage().startsWith("UPD: Row not found"));
            DatabaseTransaction t = db.newTransaction();
            assertEquals("Rolling back is not implemented in SDB", assertThrows(RuntimeException.class, t::close).getMessage());
            assertTimeoutPreemptively(Duration.ofSeconds(5), () -> db.getSdbClient().listDatabases());
        }
    }

    @Test
    void listingWaitsForAnotherThreadsTransaction() throws Exception {
        SdbClientConnection db = stub.connect("tx");
        db.expectTable("State").expectField("Class");
        ExecutorService a = Executors.newSingleThreadExecutor();
        DatabaseTransaction t = a.submit(db::newTransaction).get();
        List<String> listed = new ArrayList<>();
        Thread b = new Thread(() -> assertDoesNotThrow(() -> db.getSdbClient().listDatabases().forEach(listed::add)));
        b.start();
        while (b.getState() != Thread.State.WAITING) Thread.sleep(10);
        assertEquals("1", a.submit(() -> db.insert("State").addValue("Class", "a").execute()).get(5, TimeUnit.SECONDS));
        a.submit(t::commit).get();
        b.join(5000);
        assertTrue(listed.contains("tx"));
        a.shutdown();
        db.close();
    }
}
