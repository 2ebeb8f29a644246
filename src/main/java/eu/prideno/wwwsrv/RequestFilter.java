package eu.prideno.wwwsrv;

import java.io.IOException;

/**
 * Called for each request before it is handled. The filter must call
 * {@link RequestFilterAction#accept()} to let the request through, otherwise the connection is
 * closed.
 */
public interface RequestFilter {

    void filterRequest(BaseHttpExchange he, RequestFilterAction action) throws IOException;
}
