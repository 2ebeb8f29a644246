package eu.prideno.wwwsrv;

import static eu.prideno.wwwsrv.WebFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class WebSocketRulesTest {

    @Test
    void upgradeNeedsHeaderAndKey() throws Exception {
        WebFixture web = new WebFixture().start();
        assertTrue(web.get("/ws/").startsWith("HTTP/1.1 400 Websocket endpoint only"));
        assertEquals(400, status(web.get("/ws/", "Upgrade: websocket")));
    }
}
