package eu.prideno.wwwsrv;

import static eu.prideno.wwwsrv.WebFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class WebRoutesTest {

    @Test
    void actionAndJsonCall() throws Exception {
        WebFixture web = new WebFixture().start();
        String sum = web.post("/action/calc/add", "{\"a\":2,\"b\":3}");
        assertEquals(200, status(sum));
        assertEquals("text/json", header(sum, "Content-type"));
        assertTrue(body(sum).contains("\"sum\": 5"), sum);

        String ping = web.get("/action/calc/ping/7");
        assertEquals(200, status(ping));
        assertEquals(7, TestHandlers.Calc.lastPing);
    }
}
