package eu.prideno.common.mime;

import static eu.prideno.common.mime.MimeFormReaderTest.in;
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class MimeRulesTest {

    @Test
    void boundaryLengthSkipAndCompactDisposition() throws Exception {
        String body = "--b\r\nContent-Disposition: form-data;name=\"a\"\r\n\r\nleft unread\r\n"
                + "--b\r\nContent-Disposition: form-data; name=\"n\"\r\nContent-length: 3\r\n\r\nxyz\r\n--b--\r\n";
        List<String> seen = new ArrayList<>();
        new MimeFormReader(in(body), "b").forEach(p -> {
            try {
                seen.add(p.getName() + (p.getLength() < 0 ? "" : "=" + p.getContent() + "/" + p.getLength()));
            } catch (IOException ex) {
                throw new RuntimeException(ex);
            }
        });
        assertEquals(List.of("a", "n=xyz/3"), seen);
    }

    @Test
    void unreadLengthPartOnShortSkipsAndUnterminatedEnd() throws Exception {
        String body = "--b\r\nContent-Disposition: form-data; name=\"n\"\r\nContent-length: 7\r\n\r\na\r\n--zz\r\n"
                + "--b\r\nContent-Disposition: form-data; name=\"m\"\r\nContent-length: 1\r\n\r\n2\r\n--b--";
        List<String> names = new ArrayList<>();
        new MimeFormReader(new ByteArrayInputStream(body.getBytes(StandardCharsets.US_ASCII)) {
            @Override
            public synchronized long skip(long n) { // as a socket stream may, skips less than asked
                return super.skip(Math.min(n, 1));
            }
        }).forEach(p -> names.add(p.getName()));
        assertEquals(List.of("n", "m"), names);
    }

    @Test
    void rejectsForeignBoundaryAndLongLines() {
        String foreign = "--b\r\nContent-Disposition: form-data; name=\"a\"\r\nContent-length: 1\r\n\r\n1\r\n--other\r\n\r\n";
        RuntimeException ex = assertThrows(RuntimeException.class, () -> MimeFormReaderTest.read(new MimeFormReader(in(foreign))));
        assertEquals("Unrecognized boundary within the form", ex.getMessage());
        String longHeader = "--b\r\nX-Long: " + "x".repeat(1100) + "\r\n\r\n";
        assertThrows(IOException.class, () -> MimeFormReaderTest.read(new MimeFormReader(in(longHeader))));
    }
}
