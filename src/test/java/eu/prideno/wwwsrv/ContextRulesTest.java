package eu.prideno.wwwsrv;

import static eu.prideno.wwwsrv.WebFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ContextRulesTest {

    @Test
    void addressBaseAndLongestContext() throws Exception {
        WebFixture web = new WebFixture();
        web.setAddrBase("/app/");
        web.start();
        assertTrue(body(web.post("/app/action/calc/add", "{\"a\":1,\"b\":1}")).contains("\"sum\": 2"));
        assertEquals("0123456789", body(web.get("/hello.txt")));
        assertEquals("0123456789", body(web.get("/app/deep/~/hello.txt")));
    }
}
