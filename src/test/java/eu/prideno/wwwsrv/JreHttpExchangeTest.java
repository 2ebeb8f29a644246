package eu.prideno.wwwsrv;

import static eu.prideno.wwwsrv.WebFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class JreHttpExchangeTest {

    @Test
    void rangesAndBodyLength() throws Exception {
        WebFixture web = new WebFixture().start();
        String two = web.get("/compile/app.js", "Range: bytes=1-2,6-");
        assertEquals(206, status(two));
        assertEquals("bytes 1-2,6-9/10", header(two, "Content-Range"));
        assertEquals("126789", body(two));

        String post = web.raw("POST /compile/app.js HTTP/1.1\r\nRange: bytes=1-2\r\nContent-Length: 0\r\n\r\n");
        assertEquals(200, status(post));
        assertEquals("0123456789", body(post));

        // the body ends where content-LENGTH says, though the connection stays open
        String sum = web.raw("POST /action/calc/add HTTP/1.1\r\ncontent-LENGTH: 13\r\n\r\n{\"a\":4,\"b\":5}");
        assertTrue(body(sum).contains("\"sum\": 9"), sum);
    }
}
