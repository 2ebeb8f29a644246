package eu.prideno.common.sdb;

import eu.prideno.common.data.DateTime;
import eu.prideno.common.data.Money;
import eu.prideno.common.net.SocketIO;
import org.junit.jupiter.api.Test;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

class DynamicRecordsetTest {

    @Test
    void cellsAndConstructors() throws Exception {
        DateTime when = new DateTime("2024-05-01 10:11:12");
        DynamicRecordset rs = new DynamicRecordset();
        rs.addField("A").addField("B").addField("C").addField("D").addField("E");
        rs.addRow().addCell(true).addCell(new Money("1234.5")).addCell(when).addCell(7).addCell((String) null);
        assertEquals("t", rs.getValue("A"));
        assertEquals("1234.5", rs.getValue("B"));
        assertEquals(new Money("1234.5"), rs.getMoney("b"));
        assertEquals(when.toString(), rs.getValue("C"));
        assertEquals("7", rs.getValue("D"));
        assertNull(rs.getValue("E"));

        Map<String, String> row = new LinkedHashMap<>();
        row.put("E", "e1");
        row.put("A", "a1");
        DynamicRecordset one = new DynamicRecordset(row);
        assertEquals(1, one.getRowCount());
        assertEquals("E", one.getFieldName(0));

        DynamicRecordset both = new DynamicRecordset(rs, one);
        assertEquals(5, both.getFieldCount());
        assertEquals(2, both.getRowCount());
        String[][] data = both.getData();
        assertEquals("t", data[0][0]);
        assertEquals("a1", data[0][1]);
        assertEquals("e1", data[4][1]);
        assertNull(data[1][1]);

        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
             Socket client = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort());
             SocketIO out = new SocketIO(client);
             SocketIO in = new SocketIO(server.accept())) {
            out.writeRecordset(rs);
            Recordset read = in.readRecordset();
            assertEquals(5, read.getFieldCount());
            assertEquals("D", read.getFieldName(3));
            assertEquals(RecordsetFieldType.StringField, read.getFieldType(3));
            assertEquals("1234.5", read.getValue("B"));
            assertEquals("", read.getValue("E"));
        }
    }
}
