package eu.prideno.common.sdb.client;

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
}
