package eu.prideno.common.sdb.client;

import dgs.kioskstarter.db.DBSchema;
import eu.prideno.common.data.DateTime;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class PgPropertiesTest {
    static final String DB = "dbt_pgproperties_test";
    static SdbClientConnection db;

    @BeforeAll
    static void open() throws Exception {
        db = PgTestDb.fresh(DB);
    }

    @AfterAll
    static void cleanUp() throws Exception {
        PgTestDb.close(db, DB);
    }

    static String modified(String key) {
        return db.executeQuery("select modified from property where key = ?", key).getValue("Modified");
    }

    @Test
    void typedGettersAndDefaults() throws Exception {
        DBSchema.initialise(db);
        assertTrue(db.getPropertyBool("com.ready"));
        assertEquals(1, db.getPropertyInt("com.display"));
        assertTrue(db.getPropertyDateTime("client.lastStartup").after(new DateTime("2020-01-01")));

        db.setProperty("k", "v");
        assertEquals("v", db.getPropertyStr("k"));
        assertEquals("", db.getPropertyStr("missing"));
        assertEquals(0, db.getPropertyInt("missing"));
        assertFalse(db.getPropertyBool("missing"));
        assertEquals(DateTime.PAST, db.getPropertyDateTime("missing"));

        String first = modified("k");
        Thread.sleep(20);
        db.setProperty("k", "v");
        assertEquals(first, modified("k"));
        db.setProperty("k", "w");
        assertNotEquals(first, modified("k"));
        assertEquals(1, db.executeQuery("select count(*) as n from property where key = 'k'").getInteger("n"));

        db.setProperty("k", "v");
        assertThrows(NumberFormatException.class, () -> db.getPropertyInt("k"));
    }
}
