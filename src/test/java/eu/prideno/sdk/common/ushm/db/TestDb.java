package eu.prideno.sdk.common.ushm.db;

import eu.prideno.common.sdb.client.SdbClientConnection;
import eu.prideno.common.sdb.client.SdbManagementSystem;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

/** A fresh PostgreSQL database for one test class, dropped afterwards. */
final class TestDb {

    static SdbClientConnection open(String name) throws Exception {
        drop(name);
        return new SdbClientConnection(SdbManagementSystem.Postgres, name, "127.0.0.1", 5432, "postgres", "postgres");
    }

    static void drop(String name) throws Exception {
        try (Connection c = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/postgres", "postgres", "postgres");
             Statement s = c.createStatement()) {
            s.execute("drop database if exists \"" + name + "\" with (force)");
        }
    }

    static String addContainer(SdbClientConnection db, String name, int value, int count) throws Exception {
        return db.insert("CashContainer").addValue("Name", name).addValue("Value", value)
                .addValue("Count", count).addValue("Sum", count * value).execute();
    }
}
