package eu.prideno.common.net.cmd.client;

import eu.prideno.common.sdb.client.SdbStandIn;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

class CommandClientTest {

    @Test
    void framingAndReplies(@TempDir Path dir) throws Exception {
        try (SdbStandIn stub = new SdbStandIn(dir); CommandClient client = new CommandClient("127.0.0.1", stub.port, "phrase", "s")) {
            client.connect();
            CommandResponse created = client.sendCommand("CDB", "y");
            assertEquals("CDB: no recordset in the reply",
                    assertThrows(IOException.class, created::checkIfValidRecordsetResponse).getMessage());

            CommandClient token = new CommandClient("127.0.0.1", stub.port, "token", "s");
            assertEquals("Authentication failed: Unsupported authentication method token",
                    assertThrows(IOException.class, token::connect).getMessage());
        }
    }
}
