package dgs.kioskstarter.db;

import static org.junit.jupiter.api.Assertions.*;

import eu.prideno.common.sdb.client.SdbStandIn;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DBTest {

    @Test
    void dbConfSelectsSdbServer(@TempDir Path dir) throws Exception {
        Path conf = Path.of("db.conf");
        try (SdbStandIn sdb = new SdbStandIn(dir)) {
            Files.writeString(conf, "DBMS=Sdb\nHost=127.0.0.1\nPort=" + sdb.port + "\nCatalog=kiosk_sdb\n");
            DB.startDatabase();
            assertTrue(DB.getDB().getPropertyBool("com.ready"));
            assertEquals(1, DB.getDB().getPropertyInt("com.display"));
            assertTrue(Files.isDirectory(dir.resolve("kiosk_sdb")));
        } finally {
            Files.deleteIfExists(conf);
        }
    }
}
