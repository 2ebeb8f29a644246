package eu.prideno.common.files;

import static org.junit.jupiter.api.Assertions.*;

import java.io.*;
import java.nio.charset.StandardCharsets;
import org.junit.jupiter.api.Test;

class StreamUtilsTest {

    static ByteArrayInputStream in(String s) {
        return new ByteArrayInputStream(s.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    void copiesReadsAndLimits() throws Exception {
        ByteArrayInputStream is = new ByteArrayInputStream(new byte[10000]);
        StringOutputStream out = new StringOutputStream();
        StreamUtils.copyStream(is, out, 6000);
        assertEquals(6000, out.size());
        assertEquals(4000, is.available());
        out.reset();
        assertEquals("900150983cd24fb0d6963f7d28e17f72", StreamUtils.copyStreamWithMD5(in("abcdef"), out, 3));
        StreamUtils.copyStream(in("\u017e"), out, 10);
        assertEquals("abc\u017e", out.getString());
        assertEquals("\u017elu\u0165", StreamUtils.readToString(in("\u017elu\u0165"), 100));
        assertEquals("Input stream size limit exceeded", assertThrows(RuntimeException.class,
                () -> StreamUtils.readToString(new ByteArrayInputStream(new byte[150]), 100)).getMessage());
    }

    @Test
    void limitAbove2GB() throws Exception {
        long limit = (1L << 31) + 10, left[] = {limit + 5000}, copied[] = {0};
        InputStream zeros = new InputStream() { // hands out unfilled buffers, so no memory is touched
            public int read() { return left[0]-- > 0 ? 0 : -1; }
            public int read(byte[] b, int off, int len) { int r = (int) Math.min(len, left[0]); left[0] -= r; return r > 0 ? r : -1; }
        };
        StreamUtils.copyStream(zeros, new OutputStream() {
            public void write(int b) { copied[0]++; }
            public void write(byte[] b, int off, int len) { copied[0] += len; }
        }, limit);
        assertEquals(limit, copied[0]);
    }
}
