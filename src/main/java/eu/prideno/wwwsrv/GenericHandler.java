package eu.prideno.wwwsrv;

import java.io.IOException;

/**
 * A handler serving the requests whose path starts with its HTTP context.
 */
public interface GenericHandler {

    String getHttpContext();

    void setServer(BaseWebServer server);

    void setCompatibleContexts(PathMap handlerPathMap);

    void handle(BaseHttpExchange he) throws IOException;
}
