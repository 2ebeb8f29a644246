package eu.prideno.common.sdb.client;

import eu.prideno.raspui.base.data.DBHelper;
import eu.prideno.common.sdb.RecordsetFieldType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class SdbListingsTest {

    @Test
    void serverInfoAndLists(@TempDir Path dir) throws Exception {
        try (SdbStandIn stub = new SdbStandIn(dir); SdbClientConnection db = stub.connect("kioskstarter")) {
            DBHelper.init(db);
            SdbClient client = db.getSdbClient();
            assertEquals("127.0.0.1:" + stub.port + " - SDB stand-in 2020.01r02", client.getServerInfo());
            assertEquals(List.of("kioskstarter"), client.listDatabases());
            assertEquals(List.of("event", "propertychange", "state", "statechange"), client.listTables());
            int fields = 0;
            for (SdbFieldMetadata field : client.listFieldMetadata("state")) {
                assertTrue(field.isNullable());
                assertEquals(RecordsetFieldType.StringField, field.getFieldType());
                fields++;
            }
            assertEquals(7, fields);
        }
        int closed;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            closed = socket.getLocalPort();
        }
        assertThrows(IOException.class, () -> new SdbClientConnection(SdbManagementSystem.Sdb, "x", "127.0.0.1", closed));
    }
}
