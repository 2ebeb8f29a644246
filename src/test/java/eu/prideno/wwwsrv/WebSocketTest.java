package eu.prideno.wwwsrv;

import static eu.prideno.wwwsrv.WebFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class WebSocketTest {

    @Test
    void upgradesAndHandsOverConversation() throws Exception {
        WebFixture web = new WebFixture().start();
        String answer = web.get("/ws/", "Upgrade: websocket", "Connection: Upgrade",
                "Sec-WebSocket-Key: dGhlIHNhbXBsZSBub25jZQ==");
        assertEquals(101, status(answer));
        assertEquals("s3pPLMBiTxaQ9kYGzzhZRbK+xOo=", header(answer, "Sec-WebSocket-Accept"));
        // the frame written by processConversation, then the end of the connection
        assertEquals("\u0081\u0002ok", body(answer));
        // an upgrade carrying Content-Length: 0: what the client sends after it still reaches the conversation (echoed)
        assertEquals("\u0081\u0002okhi", body(web.raw("GET /ws/ HTTP/1.1\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                + "Sec-WebSocket-Key: dGhlIHNhbXBsZSBub25jZQ==\r\nContent-Length: 0\r\n\r\nhi")));
    }
}
