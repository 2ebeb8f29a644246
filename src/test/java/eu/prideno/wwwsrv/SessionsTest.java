package eu.prideno.wwwsrv;

import static eu.prideno.wwwsrv.WebFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class SessionsTest {

    @Test
    void registerValidateForget() {
        BaseSession s = new BaseSession();
        s.register();
        String id = s.getId();
        assertSame(s, Sessions.validateSession(id));
        s.register();
        assertEquals(id, s.getId());
        s.forget();
        assertNull(Sessions.validateSession(id));
    }

    @Test
    void cookieOfAnotherPortIsIgnored() throws Exception {
        WebFixture web = new WebFixture().start();
        String cookie = header(web.get("/action/auth/login/test"), "Set-Cookie");
        assertEquals("TestSession", body(web.get("/action/auth/who", "Cookie: a=1; " + cookie)));
        String foreign = cookie.replace("session_id_" + web.port, "session_id_" + (web.port + 1));
        assertEquals("none", body(web.get("/action/auth/who", "Cookie: " + foreign)));
    }
}
