package eu.prideno.wwwsrv;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ByteRangeRequestTest {

    static String range(String header) {
        ByteRangeRequest r = ByteRangeRequest.prepare("GET", 2000, header, "text/plain");
        return r.getContenRange() + " " + r.getContentLengthToReport();
    }

    @Test
    void computesRanges() {
        assertEquals("bytes 0-199,1000-1099/2000 300", range("bytes=0-199,1000-1099"));
        assertEquals("bytes 1500-1999/2000 500", range("bytes=-500"));
        assertEquals("bytes 1999-1999/2000 1", range("bytes=5000-"));
        assertEquals("bytes 9-9/2000 1", range("bytes=9-4"));
        assertEquals("bytes 0-99,100-149/2000 150", range("bytes=0-99,50-149"));
        assertEquals("bytes 0-9/2000 10", range("bytes= 0-9"));
    }

    @Test
    void rejectsUnsupported() {
        assertNull(ByteRangeRequest.prepare("GET", 2000, "bytes=-0", null));
        assertNull(ByteRangeRequest.prepare("GET", 2000, "0-9", null));
        assertNull(ByteRangeRequest.prepare("GET", 2000, "bytes=9", null));
        assertNull(ByteRangeRequest.prepare("POST", 2000, "bytes=0-9", null));
        assertNull(ByteRangeRequest.prepare("GET", 0, "bytes=0-9", null));
        assertNull(ByteRangeRequest.prepare("GET", 2000, "bytes=0-9", "multipart/byteranges"));
    }
}
