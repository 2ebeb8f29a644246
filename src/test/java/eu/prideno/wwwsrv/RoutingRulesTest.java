package eu.prideno.wwwsrv;

import static eu.prideno.wwwsrv.WebFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class RoutingRulesTest {

    static WebFixture web;

    @BeforeAll
    static void start() throws Exception {
        web = new WebFixture().start();
    }

    static String cookie(String kind) throws Exception {
        return "Cookie: " + header(web.get("/action/auth/login/" + kind), "Set-Cookie");
    }

    @Test
    void lookup() throws Exception {
        assertEquals("lit w", body(web.get("/action/r/lit/w")));
        assertEquals("idW q", body(web.get("/action/r/q/w")));
        // the literal branch x is taken and dead-ends: no backtracking to {id}/y
        assertEquals(404, status(web.get("/action/r/x/y")));
        assertEquals(404, status(web.get("/action/r/x")));
        assertEquals("{\n  \"sum\": 3\n}", body(web.post("/action/CALC/ADD", "{\"a\":1,\"b\":2}")));
        String notInt = web.get("/action/calc/ping/abc");
        assertEquals(500, status(notInt));
        assertTrue(body(notInt).contains("<h1>500 500 Exception</h1>"), notInt);
        assertEquals(501, status(web.get("/action/page/rows")));
    }

    @Test
    void sessionRules() throws Exception {
        String redirect = web.get("/action/member/home");
        assertEquals(302, status(redirect));
        assertEquals("/login.gx", header(redirect, "Location"));
        assertEquals(403, status(web.get("/action/secret/get")));
        assertEquals(403, status(web.get("/action/secret/get", cookie("other"))));
        assertEquals(200, status(web.get("/action/secret/get", cookie("sub"))));
        assertEquals(401, status(web.get("/action/locked/run")));
        assertFalse(TestHandlers.Locked.ran);
    }

    @Test
    void flatTimeoutAndJsonErrors() throws Exception {
        long start = System.currentTimeMillis();
        assertEquals(400, status(web.get("/action/calc/bad")));
        assertTrue(System.currentTimeMillis() - start >= 300);
        start = System.currentTimeMillis();
        assertEquals(200, status(web.get("/action/calc/quick")));
        assertTrue(System.currentTimeMillis() - start < 300);

        String conflict = web.get("/action/calc/conflict");
        assertEquals(409, status(conflict));
        assertEquals("text/json", header(conflict, "Content-type"));
        assertTrue(body(conflict).contains("\"code\": 409"), conflict);
    }
}
