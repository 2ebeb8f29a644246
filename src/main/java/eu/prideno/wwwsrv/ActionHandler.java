/*
 * Routes direct action requests to the server's action runner with the request's session,
 * answering 200 "OK" when the action sent no response itself. setServer must be called before
 * handle, since handle uses the server it stores.
 */
package eu.prideno.wwwsrv;

import eu.prideno.common.logging.Log;

import java.io.IOException;
import java.nio.charset.Charset;

/**
 * Action handler handles registered actions. These are direct action invocations
 * and can be called directly by Ajax.
 */
public class ActionHandler implements GenericHandler {

    String httpContext;
    Charset utf8 = Charset.forName("utf-8");
    private PathMap compatiblePathMap;
    BaseWebServer webServer;

    @Override
    public String getHttpContext() {
        return this.httpContext;
    }

    public ActionHandler(String httpContext){
        this.httpContext = httpContext;
    }


    @Override
    public void setCompatibleContexts(PathMap handlerPathMap) {
        this.compatiblePathMap = handlerPathMap;
    }

    @Override
    //Handler for action method call
    public void handle(BaseHttpExchange he) throws IOException {

        String path = he.getRequestURI().getPath();
        // The client address is logged as the text before its first colon.
        Log.debug("Action request " + he.getMethod() + " /" + path + " " + he.getRemoteAddress().toString().split(":")[0]);

        try{

        webServer.runActionHandler(path, he, BaseSession.getSession(he));

        // Skipped when the action already responded, so no second response is written.
        if (!he.isSent()) he.sendResponse(200, "OK");

        } catch (ErrorResult ex){
          // Hidden errors get only the status line with a zero length, then the body is closed.
          if (ex.isShowError()){
            webServer.getErrorHandlerIntf().handle(he, ex, ex.getCode(), ex.getStatus());
          } else {
            he.sendResponseHeaders(ex.getCode(), ex.getStatus(), 0L);
            he.getResponseBody().close();
          }
        }catch( Exception ex ){
          // Any other failure is reported through the error handler as 501.
          webServer.getErrorHandlerIntf().handle(he, ex, 501, "Internal server error");
        }
    }

    @Override
    public void setServer(BaseWebServer server) {
      this.webServer = server;
      // Resolve the "~/" prefix against the server's base address
      this.httpContext = httpContext.replaceFirst("~/", webServer.getAddrBase());
    }

}
