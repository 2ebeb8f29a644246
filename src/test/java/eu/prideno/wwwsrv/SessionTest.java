package eu.prideno.wwwsrv;

import static eu.prideno.wwwsrv.WebFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class SessionTest {

    @Test
    void loginCookieLogout() throws Exception {
        WebFixture web = new WebFixture().start();
        String login = web.get("/action/auth/login/test");
        String cookie = header(login, "Set-Cookie");
        assertTrue(cookie.startsWith("session_id_" + web.port + "="), login);
        String id = cookie.substring(cookie.indexOf('=') + 1);

        String page = web.get("/secure.gx", "Cookie: " + cookie);
        assertEquals(200, status(page));
        assertTrue(body(page).contains("session " + id), page);

        assertEquals(200, status(web.get("/action/auth/logout", "Cookie: " + cookie)));
        String after = web.get("/secure.gx", "Cookie: " + cookie);
        assertEquals(302, status(after));
        assertEquals("/public/Login.gx?go=%2Fsecure.gx", header(after, "Location"));
    }
}
