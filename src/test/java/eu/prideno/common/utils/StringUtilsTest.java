package eu.prideno.common.utils;

import static org.junit.jupiter.api.Assertions.*;

import eu.prideno.common.files.FileUtils;
import eu.prideno.wwwsrv.ByteRangeRequest;
import java.io.*;
import org.junit.jupiter.api.Test;

class StringUtilsTest {

    static final String ABC = "900150983cd24fb0d6963f7d28e17f72";

    @Test
    void md5MatchesKnownValues() throws Exception {
        assertEquals(ABC, StringUtils.calculateMD5("abc"));
        File f = new File("md5.txt");
        try {
            assertEquals(ABC, FileUtils.writeStringGetMD5(f, "abc"));
            assertEquals(ABC, FileUtils.getMD5(f));
        } finally {
            f.delete();
        }
    }

    @Test
    void ensureAndSanitize() {
        assertEquals("/a", StringUtils.ensureStartsWith("a", "/"));
        assertEquals("/a", StringUtils.ensureStartsWith("/a", "/"));
        assertEquals("a/", StringUtils.ensureEndsWith("a/", "/"));
        assertEquals("a/", StringUtils.ensureEndsWith("a", "/"));
        assertEquals("bytes=0-9,20-*x", StringUtils.sanitizeToAlfanumeric("bytes= 0-9, 20-*;x", '-', ',', '=', '*'));
        assertEquals("a+b%26c%2F%C3%A4", StringUtils.encodeUrl("a b&c/ä"));
        assertEquals("00ff7f", StringUtils.bytesToHex(new byte[] {0, -1, 127}));
    }

    @Test
    void byteRangeThroughSanitizer() {
        ByteRangeRequest r = ByteRangeRequest.prepare("GET", 100, "bytes= 0-9", null);
        assertEquals(9, r.getTo(0));
        assertNull(ByteRangeRequest.prepare("GET", 100, "items=0-9", null));
    }
}
