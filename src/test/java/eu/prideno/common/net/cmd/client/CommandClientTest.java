package eu.prideno.common.net.cmd.client;

import eu.prideno.common.sdb.DynamicRecordset;
import eu.prideno.common.sdb.Recordset;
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
            assertEquals("SDB stand-in 2020.01r02", client.getServerHelo());
            assertEquals("NotExisting", client.sendCommand("PDB", "x").getMessage());
            assertEquals("NOPE: Unknown command NOPE",
                    assertThrows(IOException.class, () -> client.sendCommand("NOPE").checkIfValidResponse()).getMessage());
            assertThrows(IOException.class, () -> client.sendCommand("SDB").checkIfValidResponse());
            CommandResponse created = client.sendCommand("CDB", "y");
            created.checkIfValidResponse();
            assertEquals("CDB: no recordset in the reply",
                    assertThrows(IOException.class, created::checkIfValidRecordsetResponse).getMessage());
            client.sendCommand("SDB", "y").checkIfValidResponse();
            CommandResponse tables = client.sendCommand("LTB");
            tables.checkIfValidRecordsetResponse();
            assertEquals(0, tables.getRecordset().getRowCount());
            client.sendCommand("CTB", "t").checkIfValidResponse();
            client.sendCommand("CFD", "t", "a").checkIfValidResponse();
            DynamicRecordset rows = new DynamicRecordset().addField("a");
            rows.addRow().addCell("p").addRow().addCell("q");
            CommandResponse inserted = client.sendCommand("INS", () -> client.getIo().writeRecordset(rows), "t");
            inserted.checkIfValidRecordsetResponse();
            Recordset rs = inserted.getRecordset();
            assertEquals(2, rs.getRowCount());
            assertEquals("1", rs.getValue("tId"));
            assertEquals("2", rs.getValue(rs.getFieldIndex("tId"), 1));

            CommandClient token = new CommandClient("127.0.0.1", stub.port, "token", "s");
            assertEquals("Authentication failed: Unsupported authentication method token",
                    assertThrows(IOException.class, token::connect).getMessage());
        }
    }
}
