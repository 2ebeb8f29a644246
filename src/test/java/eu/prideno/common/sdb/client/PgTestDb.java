package eu.prideno.common.sdb.client;

import eu.prideno.common.sdb.RecordsetDefaultValue;
import eu.prideno.common.sdb.RecordsetFieldType;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Test databases on the local PostgreSQL (127.0.0.1:5432, postgres/postgres).
 */
public class PgTestDb {

    public static Connection jdbc(String database) throws SQLException {
        return DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/" + database, "postgres", "postgres");
    }

    public static void drop(String database) throws SQLException {
        try (Connection c = jdbc("postgres"); Statement s = c.createStatement()) {
            s.execute("drop database if exists \"" + database + "\" with (force)");
        }
    }

    /** Drops the database and opens it anew as the program does. */
    public static SdbClientConnection fresh(String database) throws Exception {
        drop(database);
        return new SdbClientConnection(SdbManagementSystem.Postgres, database);
    }

    public static void close(SdbClientConnection db, String database) throws Exception {
        if (db != null && db.getSdbClient() != null) db.close();
        drop(database);
    }

    /** The expectations of DBHelper.init (DBHelper.java:23-57), until DBHelper compiles. */
    public static void kioskTables(SdbClientConnection db) throws IOException {
        db.expectTable("State").expectField("Class").expectField("Component").expectField("Value")
                .expectField("Visible", RecordsetFieldType.BooleanField)
                .expectField("LastChange", RecordsetFieldType.DateTimeField)
                .expectField("Created", RecordsetDefaultValue.DEFAULT_VALUE_CURRENT_DATETIME)
                .disownField("Uploaded").disownField("Changed").disownField("Name");
        db.expectTable("StateChange").expectReference("State").expectField("Class").expectField("Component")
                .expectField("NewValue").expectField("OldValue")
                .expectField("Created", RecordsetDefaultValue.DEFAULT_VALUE_CURRENT_DATETIME)
                .disownField("StateId");
        db.expectTable("PropertyChange").expectReference("Property").expectField("OldKey").expectField("NewKey")
                .expectField("OldValue").expectField("NewValue")
                .expectField("Created", RecordsetDefaultValue.DEFAULT_VALUE_CURRENT_DATETIME)
                .disownField("StateId");
        db.expectTable("Event").expectField("Class").expectField("Name", RecordsetFieldType.StringField)
                .expectField("Info", RecordsetFieldType.StringField)
                .expectField("Created", RecordsetDefaultValue.DEFAULT_VALUE_CURRENT_DATETIME)
                .expectField("Uploaded", RecordsetFieldType.StringField);
    }
}
