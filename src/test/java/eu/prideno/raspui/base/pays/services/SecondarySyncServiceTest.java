package eu.prideno.raspui.base.pays.services;

import eu.prideno.common.sdb.client.SdbClientConnection;
import eu.prideno.common.services.ContinuousServices;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

class SecondarySyncServiceTest {

    @TempDir
    static Path dir;

    @AfterAll
    static void stopServices() {
        ContinuousServices.stopAll();
    }

    @Test
    void usesSecsyncAndSyncIdFallback() throws Exception {
        try (SyncStandIn primary = new SyncStandIn(dir.resolve("primary"));
             SyncStandIn second = new SyncStandIn(dir.resolve("second"))) {
            SdbClientConnection db = SyncStandIn.deviceDb("svc_secsync_test");
            db.setProperty("sync.id", "kiosk-0001");
            db.setProperty("sync.url", primary.url());
            db.setProperty("secsync.url", second.url());
            db.insert("Transaction").addValue("CashIn", 1000).addValue("PayModel", "Cash").execute();
            SecondarySyncService service = new SecondarySyncService();
            ContinuousServices.start(service);
            SyncStandIn.run(service);
            assertFalse(Files.exists(second.data));

            db.setProperty("secsync.enabled", true);
            SyncStandIn.run(service);
            assertEquals(1, second.rows("kiosk-0001", "transactions").size());

            db.setProperty("secsync.id", "second-1");
            SyncStandIn.run(service);
            assertEquals(1, second.rows("second-1", "transactions").size());
            Files.writeString(second.data.resolve("second-1").resolve("pending.json"), "{\"propertyChanges\":[{\"newKey\":\"kiosk.greeting\",\"newValue\":\"Hello\"}]}");
            SyncStandIn.run(service);
            assertEquals("Hello", db.getPropertyStr("kiosk.greeting"));
            assertFalse(Files.exists(primary.data));
        }
    }
}
