package eu.prideno.common.sdb.client;

import eu.prideno.common.sdb.Recordset;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class PgAlertsTest {
    static final String DB = "dbt_pgalerts_test";
    static SdbClientConnection db;

    @BeforeAll
    static void open() throws Exception {
        db = PgTestDb.fresh(DB);
    }

    @AfterAll
    static void cleanUp() throws Exception {
        PgTestDb.close(db, DB);
    }

    @Test
    void alertRowAndIndex() throws Exception {
        db.addAlert("printer", "paperOut", "No paper", AlertSeverity.Warning);
        Recordset rs = db.select("Alert");
        assertEquals(1, rs.getRowCount());
        assertEquals("printer", rs.getValue("Component"));
        assertEquals("alert.paperOut", rs.getValue("Class"));
        assertEquals("No paper", rs.getValue("Text"));
        assertEquals("Warning", rs.getValue("Severity"));
        assertNotNull(rs.getDateTime("Created"));
        assertEquals(1, db.executeQuery("select count(*) as n from pg_indexes where indexname = 'alert_class_idx'").getInteger("n"));

        db.close();
        RuntimeException ex = assertThrows(RuntimeException.class,
                () -> db.addAlert("printer", "paperOut", "No paper", AlertSeverity.Warning));
        assertEquals("Error while writing alert to database. The alert will not be recorded", ex.getMessage());
    }
}
