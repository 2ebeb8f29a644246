package eu.prideno.wwwsrv;

import java.io.IOException;

/**
 * Answers a request that failed with the given HTTP code and status.
 */
public interface ErrorHandlerIntf {

    void handle(BaseHttpExchange he, Exception ex, int code, String status) throws IOException;

    void setServer(BaseWebServer server);
}
