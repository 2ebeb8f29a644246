package eu.prideno.wwwsrv;

import static eu.prideno.wwwsrv.WebFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class SecondHeaderBlockTest {

    @Test
    void failingActionAnswersOnce() throws Exception {
        String answer = new WebFixture().start().get("/action/calc/fail");
        assertEquals(500, status(answer));
        assertTrue(body(answer).contains("boom"), answer);
        assertEquals(1, answer.split("HTTP/1.1 ", -1).length - 1, answer);
    }
}
