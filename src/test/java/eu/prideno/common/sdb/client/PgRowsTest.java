package eu.prideno.common.sdb.client;

import eu.prideno.raspui.base.data.DBHelper;
import eu.prideno.common.data.DateTime;
import eu.prideno.common.sdb.DatabaseTransaction;
import eu.prideno.common.sdb.Recordset;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.IOException;

import static org.junit.jupiter.api.Assertions.*;

class PgRowsTest {
    static final String DB = "dbt_pgrows_test";
    static SdbClientConnection db;

    @BeforeAll
    static void open() throws Exception {
        db = PgTestDb.fresh(DB);
        DBHelper.init(db);
    }

    @AfterAll
    static void cleanUp() throws Exception {
        PgTestDb.close(db, DB);
    }

    @Test
    void insertSelectUpdateDelete() throws IOException {
        DateTime changed = new DateTime("2024-05-01 10:11:12");
        assertEquals("1", db.insert("State").addValue("Class", "door").addValue("Component", (String) null)
                .addValue("Visible", true).addValue("LastChange", changed).execute());
        assertEquals("2", db.insert("State").addValue("Class", "door").addValue("Component", "lid").execute());

        Recordset rs = db.select("State", "Class, Component", "door", null);
        assertEquals(1, rs.getRowCount());
        assertEquals(1, rs.getInteger("StateId"));
        assertTrue(rs.getBoolean("Visible"));
        assertEquals(changed, rs.getDateTime("LastChange"));
        assertNotNull(rs.getDateTime("Created"));
        assertEquals("2", db.select("State", "Class, Component", "door", "lid").getValue("StateId"));

        assertEquals("1", db.update("State", 1).addValue("Class", "lid").execute());
        assertEquals("lid", db.select("State", 1).getValue("Class"));
        assertEquals(2, db.select("State").getRowCount());

        db.delete("State", 2);
        assertEquals(1, db.getSdbClient().getTableLength("State"));
        db.delete("State", db.select("State"));
        assertEquals(0, db.getSdbClient().getTableLength("State"));
    }

    @Test
    void updateOfMissingIdInserts() throws IOException {
        db.expectTable("Operator").expectField("Name");
        assertEquals("42", db.insertOrUpdate("Operator", "42").addValue("Name", "x").execute());
        assertEquals("x", db.select("Operator", 42).getValue("Name"));
        assertEquals("43", db.insert("Operator").addValue("Name", "y").execute());
        assertEquals("42", db.insertOrUpdate("Operator", "42").addValue("Name", "z").execute());
        assertEquals(2, db.select("Operator").getRowCount());
        assertEquals("z", db.select("Operator", 42).getValue("Name"));
    }

    @Test
    void insertOnlyExistingTrimmedFields() throws IOException {
        db.expectTable("Part").expectField("Class").expectField("Component");
        String id = db.insertOrUpdate("Part", "Class, Component", "box", "z").execute();
        assertEquals("z", db.select("Part", id).getValue("Component"));
        id = db.insert("Part", true).addValue("Class", "lid").addValue("Nope", "x").execute();
        assertEquals("lid", db.select("Part", id).getValue("Class"));
    }

    @Test
    void tripleCountAndOperator() {
        RuntimeException ex = assertThrows(RuntimeException.class, () -> db.select("State", "Class, Component", "door"));
        assertEquals("Invalid count of values for select from table 'State'", ex.getMessage());
        IOException wrong = assertThrows(IOException.class, () -> db.getSdbClient().getSnapshot("state", "a", "eq"));
        assertEquals("Wrong arguments", wrong.getMessage());
    }

    @Test
    void transactionRollsBackOnClose() throws IOException {
        try (DatabaseTransaction tx = db.newTransaction()) {
            db.insert("Event").addValue("Class", "dropped").execute();
        }
        assertFalse(db.select("Event", "Class", "dropped").exists());
        try (DatabaseTransaction tx = db.newTransaction()) {
            db.insert("Event").addValue("Class", "kept").execute();
            tx.commit();
        }
        assertTrue(db.select("Event", "Class", "kept").exists());
    }
}
