package eu.prideno.raspui.base.pays.services;

import eu.prideno.common.sdb.client.SdbClientConnection;
import eu.prideno.common.sdb.client.SdbManagementSystem;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

/**
 * A new, empty PostgreSQL database for one test class.
 */
public class TestDb {

    public static SdbClientConnection fresh(String name) throws Exception {
        try (Connection c = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/postgres", "postgres", "postgres");
             Statement s = c.createStatement()) {
            s.execute("drop database if exists \"" + name + "\" with (force)");
        }
        return new SdbClientConnection(SdbManagementSystem.Postgres, name);
    }
}
