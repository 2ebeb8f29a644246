package eu.prideno.common.net;

import eu.prideno.common.sdb.DynamicRecordset;
import eu.prideno.common.sdb.Recordset;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Random;

import static org.junit.jupiter.api.Assertions.*;

class SocketIOTest {

    SocketIO a;
    SocketIO b;

    @BeforeEach
    void pair() throws IOException {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            a = new SocketIO(new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort()));
            b = new SocketIO(server.accept());
        }
    }

    @AfterEach
    void close() throws IOException {
        a.close();
        b.close();
    }

    @Test
    void framesNumbersStringsRecordsetsFiles(@TempDir Path dir) throws IOException {
        a.writeInt(0x01020304);
        byte[] wire = new byte[4];
        b.readBytes(wire, 4);
        assertArrayEquals(new byte[]{4, 3, 2, 1}, wire);
        for (int v : new int[]{0, -1, Integer.MAX_VALUE, Integer.MIN_VALUE}) {
            a.writeInt(v);
            assertEquals(v, b.readInt());
        }
        for (int v : new int[]{0, -1, Short.MAX_VALUE, Short.MIN_VALUE}) {
            a.writeInt16(v);
            assertEquals(v, b.readInt16());
        }
        for (long v : new long[]{0, -1, (1L << 47) - 1, -(1L << 47)}) {
            a.writeInt48(v);
            assertEquals(v, b.readInt48());
        }
        for (long v : new long[]{0, -1, Long.MAX_VALUE, Long.MIN_VALUE}) {
            a.writeLong(v);
            assertEquals(v, b.readLong());
        }

        a.writeString("");
        a.writeString(null);
        a.writeString("zażółć");
        assertEquals("", b.readString());
        assertEquals("", b.readString());
        assertEquals("zażółć", b.readString());

        DynamicRecordset rs = new DynamicRecordset().addField("Name").addField("Qty");
        rs.addRow().addCell("x").addCell("1");
        rs.addRow().addCell("y").addCell("2");
        a.writeRecordset(rs);
        Recordset got = b.readRecordset();
        assertEquals(2, got.getFieldCount());
        assertEquals(2, got.getRowCount());
        for (int c = 0; c < 2; c++) {
            assertEquals(rs.getFieldName(c), got.getFieldName(c));
            assertEquals(rs.getFieldType(c), got.getFieldType(c));
            for (int r = 0; r < 2; r++) {
                assertEquals(rs.getValue(c, r), got.getValue(c, r));
            }
        }

        byte[] bytes = new byte[20000];
        new Random(3).nextBytes(bytes);
        File src = dir.resolve("src.bin").toFile();
        File dst = dir.resolve("dst.bin").toFile();
        Files.write(src.toPath(), bytes);
        a.writeFile(src);
        b.readFile(dst);
        assertArrayEquals(bytes, Files.readAllBytes(dst.toPath()));
    }

    @Test
    void refusesOverlongStringAndReportsEnd() throws IOException {
        a.writeInt(-1);
        assertEquals("Invalid string length", assertThrows(IOException.class, () -> b.readString()).getMessage());
        a.writeString("abcde");
        assertEquals("Maximum string length exceeded", assertThrows(IOException.class, () -> b.readString(3)).getMessage());
        a.close();
        // five bytes of the refused string are left, a long needs eight
        assertEquals("End of stream reached. Disconnected?", assertThrows(RuntimeException.class, () -> b.readLong()).getMessage());
    }
}
