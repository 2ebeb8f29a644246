package eu.prideno.wwwsrv;

import static eu.prideno.wwwsrv.WebFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class StaticFilesTest {

    @Test
    void servesFileAndRange() throws Exception {
        WebFixture web = new WebFixture().start();
        String file = web.get("/hello.txt");
        assertEquals(200, status(file));
        assertEquals("text/plain", header(file, "Content-Type"));
        assertEquals("10", header(file, "Content-Length"));
        assertEquals("0123456789", body(file));

        String range = web.get("/compile/app.js", "Range: bytes=2-5");
        assertEquals(206, status(range));
        assertEquals("bytes 2-5/10", header(range, "Content-Range"));
        assertEquals("public, max-age=31536000", header(range, "Cache-Control"));
        assertEquals("2345", body(range));

        String missing = web.get("/missing.txt");
        assertEquals(503, status(missing));
        assertTrue(body(missing).contains("File not found: missing.txt"), missing);
    }
}
