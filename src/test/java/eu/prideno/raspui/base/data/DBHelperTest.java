package eu.prideno.raspui.base.data;

import static org.junit.jupiter.api.Assertions.*;

import eu.prideno.common.sdb.Recordset;
import eu.prideno.common.sdb.client.AlertSeverity;
import eu.prideno.common.sdb.client.SdbClientConnection;
import eu.prideno.common.sdb.client.SdbManagementSystem;
import eu.prideno.raspui.base.RaspuiApplication;
import eu.prideno.raspui.base.Settings;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class DBHelperTest {

    static SdbClientConnection db;

    @BeforeAll
    static void open() throws Exception {
        db = new SdbClientConnection(SdbManagementSystem.Postgres, "shell_dbhelper_test", "127.0.0.1", 5432, "postgres", "postgres");
        DBHelper.init(db);
        RaspuiApplication.replaceDb(db);
        db.executeCommand("DELETE FROM StateChange");
        db.executeCommand("DELETE FROM State");
    }

    @Test
    void statesCountAndHistory() throws Exception {
        assertEquals(1, DBHelper.increaseState("test", "c1", 1));
        assertEquals(2, DBHelper.increaseState("test", "c1", 1));
        DBHelper.setState("test", "c1", "2");
        assertEquals("2", DBHelper.getState("test", "c1"));
        Recordset rs = db.select("StateChange", "Class, Component", "test", "c1");
        assertEquals(2, rs.getRowCount());
        assertEquals("", rs.getValue("OldValue"));
        assertEquals("1", rs.getValue("NewValue"));
        rs.next();
        assertEquals("1", rs.getValue("OldValue"));
        assertEquals("2", rs.getValue("NewValue"));
    }

    @Test
    void alertAndConfig() throws Exception {
        new AlertingException("jam", "printer", AlertSeverity.Error, "device");
        Recordset rs = db.select("Alert", "Component, Text", "printer", "jam");
        assertFalse(rs.eof());
        assertEquals("alert.device", rs.getValue("Class"));
        assertEquals("Error", rs.getValue("Severity"));

        db.setProperty("billbird.url", "http://127.0.0.1:8080/bb");
        assertEquals("http://127.0.0.1:8080/bb", DatabaseConfigSource.getInstance().getConfigValue("billbird.url"));
        assertEquals("http://127.0.0.1:8080/bb", Settings.getBillbirdUrl());
    }
}
