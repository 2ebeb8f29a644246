package eu.prideno.wwwsrv;

import static eu.prideno.wwwsrv.WebFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class RequestFilterTest {

    @Test
    void rejectsOrDropsUnlessAccepted() throws Exception {
        WebFixture web = new WebFixture();
        web.setRequestFilter((he, action) -> {
            if (he.getDocument().contains("reject"))
                action.rejectWithStatus(403, "Forbidden");
            else if (!he.getDocument().contains("drop"))
                action.accept();
        });
        web.start();
        String rejected = web.get("/reject");
        assertEquals(403, status(rejected));
        assertEquals("", body(rejected));
        assertEquals("", web.get("/drop"));
        assertEquals(200, status(web.get("/hello.txt")));
    }
}
