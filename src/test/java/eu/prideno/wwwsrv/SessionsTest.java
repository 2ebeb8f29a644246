package eu.prideno.wwwsrv;

import static eu.prideno.wwwsrv.WebFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class SessionsTest {

    @Test
    void cookieOfAnotherPortIsIgnored() throws Exception {
        WebFixture web = new WebFixture().start();
        String cookie = header(web.get("/action/auth/login/test"), "Set-Cookie");
        assertEquals("TestSession", body(web.get("/action/auth/who", "Cookie: a=1; " + cookie)));
        String foreign = cookie.replace("session_id_" + web.port, "session_id_" + (web.port + 1));
        assertEquals("none", body(web.get("/action/auth/who", "Cookie: " + foreign)));
    }
}
