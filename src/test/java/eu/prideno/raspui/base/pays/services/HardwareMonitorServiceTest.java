package eu.prideno.raspui.base.pays.services;

import eu.prideno.common.sdb.client.SdbClientConnection;
import eu.prideno.common.services.ContinuousServices;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import static eu.prideno.raspui.base.data.DBHelper.getState;
import static org.junit.jupiter.api.Assertions.*;

class HardwareMonitorServiceTest {

    @AfterAll
    static void stopServices() {
        ContinuousServices.stopAll();
    }

    @Test
    void oneRunRecordsFigures() throws Exception {
        SdbClientConnection db = SyncStandIn.deviceDb("svc_hwmon_test");
        HardwareMonitorService service = new HardwareMonitorService();
        ContinuousServices.start(service);
        SyncStandIn.run(service);

        for (String component : new String[]{"disk", "db", "ram", "cpu", "os", "spooler"}) {
            assertEquals("1", getState("monitoring.enabled", component), component);
            assertEquals("1", getState("monitoring.operational", component), component);
        }
        assertEquals(db.executeQuery("SELECT setting FROM pg_settings WHERE name = 'max_connections'").getValue("setting"),
                getState("db.maxConnections", "postgres"));
        assertTrue(Integer.parseInt(getState("db.activeConnections", "postgres")) >= 1);
        assertTrue(Long.parseLong(getState("db.currentSize", "postgres")) > 0);
        assertTrue(Long.parseLong(getState("disk.size", "/")) > 0);
        assertEquals("" + Runtime.getRuntime().availableProcessors(), getState("cpu.count", null));
        assertEquals("Linux", getState("os.name", null));
        assertTrue(Long.parseLong(getState("mem.java.max", null)) > 0);
    }
}
