package eu.prideno.wwwsrv;

import static eu.prideno.wwwsrv.WebFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.InputStream;

import org.junit.jupiter.api.Test;

class ErrorPageTest {

    @Test
    void rendersErrorPageOr501() throws Exception {
        String notFound = new WebFixture().start().get("/action/calc/nothing");
        assertEquals(404, status(notFound));
        assertTrue(body(notFound).contains("<h1>404 404 Route action/calc/nothing not found</h1>"), notFound);

        WebFixture bare = new WebFixture() {
            @Override
            protected ErrorHandlerIntf defineErrorHandler() {
                return new Errors() {
                    @Override
                    protected InputStream getErrStream(String filePath) {
                        return null;
                    }
                };
            }
        };
        assertEquals(501, status(bare.start().get("/action/calc/nothing")));
    }
}
