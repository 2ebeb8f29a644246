/*
 * Wraps a connected socket in a simple wire protocol: text lines ended by LF then CR,
 * little-endian integers of 16, 32, 48 and 64 bits, UTF-8 strings with a 4-byte length prefix,
 * byte transfers with an 8-byte length prefix, and a recordset format built from those integers
 * and strings. All traffic goes through the socket's input and output streams, captured once in
 * the constructor, so both peers must call matching read and write methods in the same order. The
 * fixed-size integer codecs reuse scratch buffers held as instance fields, one set for reads and
 * one for writes. A main method runs a loopback round-trip test of the integer codecs.
 */
package eu.prideno.common.net;

import eu.prideno.common.files.StreamUtils;
import eu.prideno.common.logging.Log;
import eu.prideno.common.sdb.Recordset;
import eu.prideno.common.sdb.RecordsetField;
import eu.prideno.common.sdb.RecordsetFieldType;
import eu.prideno.common.sdb.StaticRecordset;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class SocketIO implements AutoCloseable {

    /**
     * Static, so one switch covers every instance; when true, each line read or written is logged
     * with a "<" or ">" prefix.
     */
    private static boolean debugOutput = false;

    Socket socket;
    public OutputStream outputStream;
    public InputStream inputStream;

    public static void setDebugOutput(boolean debugOutput) {
        SocketIO.debugOutput = debugOutput;
    }

    /**
     * Becomes true once per instance, when a CR arrives before any line content; from then on an
     * LF no longer ends a line and only a CR does.
     */
    boolean detectedCrNl = false;

    public SocketIO(Socket socket) throws IOException {
        this.socket = socket;
        outputStream = socket.getOutputStream();
        inputStream = socket.getInputStream();
    }

    public String readLine() throws IOException {

        try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
            int lastByte;
            // The loop ends on a CR, or on an LF while detectedCrNl is false, but only once at
            // least one content byte is buffered, so empty lines are never returned. Trace against
            // writeLine's "\n\r" ending: "abc\n\r" stops at the LF, and the leftover CR opens the
            // next call, sets detectedCrNl and is skipped; every later line then stops at its CR.
            do {
                lastByte = inputStream.read();

                if (lastByte < 0) {
                    // Thrown as an unchecked RuntimeException, not IOException, so handlers
                    // catching only IOException do not see a dropped connection here.
                    throw new RuntimeException("End of stream reached. Disconnected?");
                }

                if (lastByte != 0x0a && lastByte != 0x0d)
                    baos.write(lastByte);
                if (!detectedCrNl && lastByte == 0x0d && baos.size() == 0)
                    detectedCrNl = true;
            }
            while ((lastByte != 0x0a || detectedCrNl) && lastByte != 0x0d || baos.size() == 0);

            String res = new String(baos.toByteArray(), StandardCharsets.UTF_8);
            if (debugOutput) Log.debug("< " + res.replace("\n\r", ""));

            return res;
        }
    }

    public void writeLine(String string) throws IOException {
        // CR and LF are removed from the content so a value cannot split into two lines on the
        // reader's side; the line is then ended with LF followed by CR.
        String res = string.replace("\n", "").replace("\r", "");
        if (debugOutput) Log.debug("> " + res);
        outputStream.write(res.concat("\n\r").getBytes(StandardCharsets.UTF_8));
    }

    public void readBytes(byte[] b, int len) throws IOException {
        readBytes(b, len, null);
    }

    /**
     * Reads exactly len bytes into b, or throws at end of stream. Progress is reported in
     * thousandths before each read: for len 100000, after one 40960-byte read it reports 409. When
     * len is 0 the loop is skipped and only the final 1000 is reported.
     */
    public void readBytes(byte[] b, int len, DownloadProgress progress) throws IOException {
        int pos = 0;
        while (pos < len) {
            if (progress != null)
                progress.progress((int)(pos * 1000.0 / len));
            // Each read asks for at most 40 KiB, so progress is updated at least that often.
            int bytesRead = inputStream.read(b, pos, len - pos > 40*1024 ? 40*1024 : len - pos);
            if (bytesRead < 0)
                throw new RuntimeException("End of stream reached. Disconnected?");
            pos += bytesRead;
        }

        if (progress != null)
            progress.progress(1000);
    }


    /**
     * Scratch buffers reused by every call on this instance. The 48-bit buffers hold 8 bytes
     * because getLong and putLong always work on 8.
     */
    ByteBuffer intArr2r = ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN);
    ByteBuffer intArr6r = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
    byte[] intArr4r = new byte[4];
    byte[] intArr8r = new byte[8];
    ByteBuffer intArr2w = ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN);
    ByteBuffer intArr6w = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
    byte[] intArr4w = new byte[4];
    byte[] intArr8w = new byte[8];

    public int readInt() throws IOException {
        readBytes(intArr4r, 4);
        // Bytes are assembled low byte first, e.g. 01 02 00 00 gives 0x0201 = 513.
        return (Byte.toUnsignedInt(intArr4r[0]) | Byte.toUnsignedInt(intArr4r[1]) << 8 | Byte.toUnsignedInt(intArr4r[2]) << 16 | Byte.toUnsignedInt(intArr4r[3]) << 24);
    }

    public int readInt16() throws IOException {
        readBytes(intArr2r.array(), 2);
        // getShort advances the position, so without the rewind the next call would read past the
        // 2-byte buffer.
        intArr2r.rewind();
        return intArr2r.getShort();
    }

    public long readInt48() throws IOException {
        byte[] b = intArr6r.array();
        readBytes(b, 6);
        // Sign extension: if the top bit of the sixth byte is set, the two high bytes become 0xFF,
        // so six 0xFF bytes decode to -1 rather than 2^48 - 1.
        if (b[5]<0) {
            b[6] = (byte) 255;
            b[7] = (byte) 255;
        } else {
            b[6] = 0;
            b[7] = 0;
        }

        intArr6r.rewind();
        return intArr6r.getLong();
    }

    public long readLong() throws IOException {
        readBytes(intArr8r, 8);
        return (Byte.toUnsignedLong(intArr8r[0]) | Byte.toUnsignedLong(intArr8r[1]) << 8 | Byte.toUnsignedLong(intArr8r[2]) << 16 | Byte.toUnsignedLong(intArr8r[3]) << 24 |
                Byte.toUnsignedLong(intArr8r[4]) << 32 | Byte.toUnsignedLong(intArr8r[5]) << 40 | Byte.toUnsignedLong(intArr8r[6]) << 48 | Byte.toUnsignedLong(intArr8r[7]) << 56);
    }


    public void readFile(File file) throws IOException {
        // Expects the framing written by writeStream or writeFile: an 8-byte length, then that
        // many raw bytes.
        long length = readLong();
        try (FileOutputStream fos = new FileOutputStream(file)) {
            StreamUtils.copyStream(inputStream, fos, length);
        }
    }

    public void writeInt(int value) throws IOException {
        // Writes the low byte first, so 513 goes out as 01 02 00 00, the order readInt expects.
        intArr4w[0] = (byte) (value & 0xff);
        value>>=8;
        intArr4w[1] = (byte) (value & 0xff);
        value>>=8;
        intArr4w[2] = (byte) (value & 0xff);
        value>>=8;
        intArr4w[3] = (byte) (value & 0xff);

        writeBytes(intArr4w);
    }

    public void writeInt48(long value) throws IOException {
        // putLong writes little-endian from position 0, so the first 6 bytes are the low 48 bits
        // and the two high bytes are dropped; the rewind resets the position that the previous
        // putLong advanced.
        intArr6w.rewind();
        intArr6w.putLong(value);
        writeBytes(intArr6w.array(), 0, 6);
    }

    public void writeInt16(int value) throws IOException {
        intArr2w.rewind();
        // The cast keeps only the low 16 bits, so writeInt16(65535) sends FF FF and readInt16
        // returns -1.
        intArr2w.putShort((short)value);
        writeBytes(intArr2w.array(), 0 ,2);
    }


    public void writeLong(long value) throws IOException {
        intArr8w[0] = (byte) (value & 0xff);
        value>>=8;
        intArr8w[1] = (byte) (value & 0xff);
        value>>=8;
        intArr8w[2] = (byte) (value & 0xff);
        value>>=8;
        intArr8w[3] = (byte) (value & 0xff);
        value>>=8;
        intArr8w[4] = (byte) (value & 0xff);
        value>>=8;
        intArr8w[5] = (byte) (value & 0xff);
        value>>=8;
        intArr8w[6] = (byte) (value & 0xff);
        value>>=8;
        intArr8w[7] = (byte) (value & 0xff);


        //LE
        writeBytes(intArr8w);
    }

    public final String readString() throws IOException {
        // Only the negative-length check limits this variant.
        return readString(Integer.MAX_VALUE);
    }

    /**
     * Reads a 4-byte length, then that many UTF-8 bytes; throws IOException if the length is
     * negative or above maximumLength.
     */
    public String readString(int maximumLength) throws IOException {
        int sLen = readInt();
        if (sLen < 0)
            throw new IOException("Invalid string length");
        if (sLen > maximumLength)
            throw new IOException("Maximum string length exceeded");

        // The chunk buffer never exceeds 40 KiB, so memory grows only as data actually arrives: a
        // declared length of 100000 is read as 40960, 40960 and 18080 bytes. A length of 0 skips
        // the loop and returns "".
        int chunkSize = Math.min(sLen, 40 * 1024);
        byte[] chunk = new byte[chunkSize];
        try (ByteArrayOutputStream baos = new ByteArrayOutputStream(chunkSize)) {
            int remaining = sLen;
            while (remaining > 0) {
                int n = Math.min(remaining, chunkSize);
                readBytes(chunk, n);
                baos.write(chunk, 0, n);
                remaining -= n;
            }
            return new String(baos.toByteArray(), StandardCharsets.UTF_8);
        }
    }


    public void writeString(String str) throws IOException {
        // Null is sent as length 0, so the reader gets "" and cannot tell it from an empty string.
        if (str == null)
            str = "";

        byte[] buffer = str.getBytes(StandardCharsets.UTF_8);
        writeInt(buffer.length);
        writeBytes(buffer);
    }

    public Recordset readRecordset(DownloadProgress progress) throws IOException {
        int typeVersion;
        int columns;
        int firstValue = readInt();
        // The first int does double duty: below 65536 it is the column count of the version 1
        // format, otherwise it is 65536 plus the format version and the column count follows.
        // writeRecordset sends 65538, meaning version 2. A negative first int falls into version 1
        // and is rejected as a negative column count.
        if (firstValue < 65536) {
            typeVersion = 1;
            columns = firstValue;
        } else {
            typeVersion = firstValue - 65536;
            columns = readInt();
        }

        int rows = readInt();
        if (columns < 0 || rows < 0)
            throw new IOException("Invalid recordset size");
        String meta = readString();

        List<RecordsetField> fieldList = new ArrayList<>();

        for (int c = 0; c < columns; c++) {
            String fieldName = readString();
            RecordsetFieldType type = RecordsetFieldType.StringField;
            // Version 1 carries no types, so every field is a StringField; from version 2 each
            // name is followed by a type name, and valueOf throws IllegalArgumentException for a
            // name that RecordsetFieldType does not contain.
            if (typeVersion >= 2) {
                type = RecordsetFieldType.valueOf(readString());
            }
            fieldList.add(new RecordsetField(c, fieldName, type));
        }
        RecordsetField[] fields = fieldList.toArray(new RecordsetField[0]);

        List<String[]> rowList = new ArrayList<>();
        for (int r = 0; r < rows; r++) {
            if (progress != null)
                progress.progress((int)(1000.0 * r / rows));
            // With zero columns no rows are stored, so data ends up as new String[0][rows].
            if (columns > 0) {
                String[] row = new String[columns];
                for (int c = 0; c < columns; c++) {
                    row[c] = readString();
                }
                rowList.add(row);
            }
        }

        // Values arrive row by row and are transposed here into column-major order,
        // data[column][row], as passed to StaticRecordset.
        String[][] data = new String[columns][rows];
        for (int r = 0; r < rowList.size(); r++) {
            String[] row = rowList.get(r);
            for (int c = 0; c < columns; c++) {
                data[c][r] = row[c];
            }
        }

        if (progress != null)
            progress.progress(1000);

        return new StaticRecordset(fields, data, meta);
    }

    public Recordset readRecordset() throws IOException {
        return readRecordset(null);
    }


    public void writeRecordset(Recordset rs) throws IOException {
        int typeVersion = 2;

        // Always writes the version 2 layout, whose field types readRecordset reads back.
        writeInt(typeVersion + 65536);

        int cc = rs.getFieldCount();
        int rc = rs.getRowCount();
        writeInt(cc);
        writeInt(rc);
        writeString(rs.getMeta());

        for (int c = 0; c < cc; c++) {
            writeString(rs.getField(c).getName());
            writeString(rs.getField(c).getFieldType().name());
        }

        // Moves the recordset's position with first() and then next() once per row, so the
        // caller's position changes.
        rs.first();
        for (int r = 0; r < rc; r++) {
            for (int c = 0; c < cc; c++) {
                writeString(rs.getValue(c));
            }
            rs.next();
        }
    }

    @Override
    public void close() throws IOException {
        // The nested finally blocks attempt every close even if an earlier one throws; the first
        // exception is the one that propagates.
        try {
            outputStream.close();
        } finally {
            try {
                inputStream.close();
            } finally {
                socket.close();
            }
        }
    }

    public void writeBytes(byte[] bytes) throws IOException {
        outputStream.write(bytes);
    }

    public void writeBytes(byte[] bytes, int offset, int length) throws IOException {
        outputStream.write(bytes, offset, length);
    }

    public void writeStream(InputStream stream, long length) throws IOException {
        // Sends an 8-byte length prefix before the bytes, so length must equal the number of bytes
        // the stream supplies or the peer's framing goes out of step.
        writeLong(length);
        StreamUtils.copyStream(stream, outputStream, length);
    }

    public void writeFile(File file) throws IOException {
        try (FileInputStream fis = new FileInputStream(file)) {
            writeStream(fis, file.length());
        }
    }

    /**
     * Unlike readFile, this expects no length prefix: the caller supplies len and the bytes are
     * copied in chunks of at most 4096.
     */
    public void readToFile(String path, int len) throws IOException {
        int bytesRead;
        int toRead;
        int pos;

        byte[] buffer = new byte[4096];

        pos = 0;
        try (FileOutputStream fos = new FileOutputStream(path)) {
            while (pos < len) {
                toRead = 4096;
                if (toRead > len-pos)
                    toRead = len-pos;
                bytesRead = inputStream.read(buffer, 0, toRead);

                if (bytesRead < 0) throw new RuntimeException("End of stream reached. Disconnected?");
                fos.write(buffer, 0, bytesRead);
                pos += bytesRead;
            }
        }
    }


    public String getHostInfo() {
        return socket.getRemoteSocketAddress().toString();
    }

    public Socket getSocket() {
        return socket;
    }

    //TESTING
    static Socket testSocket;
    /**
     * Loopback self-test: the server side (a) writes each value and the client side (b) reads it
     * back; any mismatch throws IOException.
     */
    public static void main(String[] args) throws IOException {

        try {
            ServerSocket serverSocket = new ServerSocket(14582);
            new Thread(() -> {
                try {
                    Thread.sleep(100);
                    // The 100 ms delay gives the main thread time to reach the blocking accept.
                    testSocket = new Socket("127.0.0.1", 14582);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }).start();
            SocketIO a = new SocketIO(serverSocket.accept());
            SocketIO b = new SocketIO(testSocket);

            testInt(a, b, 0);
            testInt(a, b, -1);
            testInt(a, b, 1);
            testInt(a, b, 65535);
            testInt(a, b, -65536);
            testInt(a, b, Integer.MAX_VALUE);
            testInt(a, b, Integer.MIN_VALUE);

            testLong(a, b, 0);
            testLong(a, b, -1);
            testLong(a, b, 1);
            testLong(a, b, 0x7fffffffL);
            // The int literal 0x80000000 is already negative, so this tests -2147483648, not
            // 2147483648.
            testLong(a, b, (long)0x80000000);
            testLong(a, b, Long.MAX_VALUE);
            testLong(a, b, Long.MIN_VALUE);

            testInt16(a, b, 0);
            testInt16(a, b, -1);
            testInt16(a, b, 1);
            testInt16(a, b, -1111);
            testInt16(a, b, 1111);
            testInt16(a, b, 0x7fff);
            testInt16(a, b, (short)0x8000);

            testInt48(a, b, 0);
            testInt48(a, b, -1);
            testInt48(a, b, 1);
            testInt48(a, b, 0x7fffffffL);
            testInt48(a, b, (long)0x80000000);
            testInt48(a, b, 0xfffffffeL);
            // Equals -4294967296, which still fits in 48 signed bits and checks sign extension
            // with zero low bytes.
            testInt48(a, b, 0xffffffff00000000L);

            System.out.println("All ok");

        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            testSocket.close();
        }
    }
    private static void testLong(SocketIO a, SocketIO b, long value) throws IOException {
        a.writeLong(value);
        long v = b.readLong();
        if (v!=value)
            throw new IOException("Error while testing LONG " + value);
    }

    private static void testInt(SocketIO a, SocketIO b, int value) throws IOException {
        a.writeInt(value);
        long v = b.readInt();
        if (v!=value)
            throw new IOException("Error while testing INT " + value);
    }

    private static void testInt16(SocketIO a, SocketIO b, int value) throws IOException {
        a.writeInt16(value);
        long v = b.readInt16();
        if (v!=value)
            throw new IOException("Error while testing INT16 " + value);
    }

    private static void testInt48(SocketIO a, SocketIO b, long value) throws IOException {
        a.writeInt48(value);
        long v = b.readInt48();
        if (v!=value)
            throw new IOException("Error while testing INT48 " + value);
    }
}
