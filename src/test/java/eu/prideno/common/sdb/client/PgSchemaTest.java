package eu.prideno.common.sdb.client;

import eu.prideno.raspui.base.data.DBHelper;
import eu.prideno.common.sdb.Recordset;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class PgSchemaTest {
    static final String DB = "dbt_pgschema_test";
    static final String NEW_DB = "dbt_pgschema_new_test";
    static SdbClientConnection db;

    @BeforeAll
    static void open() throws Exception {
        db = PgTestDb.fresh(DB);
        DBHelper.init(db);
    }

    @AfterAll
    static void cleanUp() throws Exception {
        PgTestDb.close(db, DB);
        PgTestDb.drop(NEW_DB);
    }

    static List<String> columns() {
        Recordset rs = db.executeQuery("select table_name || '.' || column_name || ' ' || data_type"
                + " || case when column_default like 'nextval(%' then ' serial' else coalesce(' ' || column_default, '') end as c"
                + " from information_schema.columns where table_schema = 'public'"
                + " and table_name in ('state', 'statechange', 'propertychange', 'event') order by table_name, ordinal_position");
        List<String> list = new ArrayList<>();
        while (rs.read()) list.add(rs.getValue("c"));
        return list;
    }

    @Test
    void freshDatabaseGetsKioskTables() {
        assertEquals(List.of(
                "event.eventid integer serial", "event.class text", "event.name text", "event.info text",
                "event.created timestamp without time zone now()", "event.uploaded text",
                "propertychange.propertychangeid integer serial", "propertychange.property integer",
                "propertychange.oldkey text", "propertychange.newkey text", "propertychange.oldvalue text",
                "propertychange.newvalue text", "propertychange.created timestamp without time zone now()",
                "state.stateid integer serial", "state.class text", "state.component text", "state.value text",
                "state.visible boolean", "state.lastchange timestamp without time zone",
                "state.created timestamp without time zone now()",
                "statechange.statechangeid integer serial", "statechange.state integer", "statechange.class text",
                "statechange.component text", "statechange.newvalue text", "statechange.oldvalue text",
                "statechange.created timestamp without time zone now()"), columns());
        Recordset fk = db.executeQuery("select table_name || '.' || constraint_name as c from information_schema.table_constraints"
                + " where constraint_type = 'FOREIGN KEY' and table_schema = 'public'");
        assertEquals(1, fk.getRowCount());
        assertEquals("statechange.statechange_state_fkey", fk.getValue("c"));
        assertEquals(1, db.executeQuery("select count(*) as n from pg_database where datname = ?", DB).getInteger("n"));
    }

    @Test
    void expectationsAreIdempotent() throws IOException {
        List<String> before = columns();
        DBHelper.init(db);
        assertEquals(before, columns());

        db.expectTable("State").expectField("Uploaded");
        assertTrue(fields("state").contains("uploaded"));
        db.expectTable("State").disownField("Uploaded");
        assertFalse(fields("state").contains("uploaded"));

        String idx = "select count(*) as n from pg_indexes where indexname = 'state_class_idx'";
        db.expectTable("State").expectIndex("Class").expectIndex("Class");
        assertEquals(1, db.executeQuery(idx).getInteger("n"));
        db.expectTable("State").disownIndex("Class");
        assertEquals(0, db.executeQuery(idx).getInteger("n"));
    }

    static List<String> fields(String table) throws IOException {
        List<String> list = new ArrayList<>();
        db.getSdbClient().listFields(table).forEach(list::add);
        return list;
    }

    @Test
    void createdDatabaseIsSelected() throws Exception {
        PgTestDb.drop(NEW_DB);
        try (SdbClientConnection other = new SdbClientConnection(SdbManagementSystem.Postgres, NEW_DB)) {
            other.expectTable("T1");
        }
        assertTrue(hasTable(NEW_DB, "t1"));
        assertFalse(hasTable("postgres", "t1"));
    }

    static boolean hasTable(String database, String table) throws Exception {
        try (Connection c = PgTestDb.jdbc(database); PreparedStatement ps = c.prepareStatement("select to_regclass(?) is not null")) {
            ps.setString(1, "public." + table);
            ResultSet rs = ps.executeQuery();
            rs.next();
            return rs.getBoolean(1);
        }
    }

    @Test
    void wrongPasswordIsIOException() {
        IOException ex = assertThrows(IOException.class, () ->
                new SdbClientConnection(SdbManagementSystem.Postgres, DB, "127.0.0.1", 5432, "postgres", "nope"));
        assertTrue(ex.getMessage().startsWith("Cannot connect to PostgreSQL at 127.0.0.1:5432: "), ex.getMessage());
        assertTrue(ex.getMessage().contains("password authentication failed"), ex.getMessage());
    }
}
