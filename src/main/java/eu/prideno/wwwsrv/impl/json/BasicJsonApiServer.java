/*
 * Web server built around one BasicJsonApiHandler created in the constructor. addMethod
 * registrations forward to that handler, and defineRoutes mounts it. Errors reported by the base
 * server are sent as compact JSON, and each accepted socket is wrapped in a JreHttpExchange.
 */
package eu.prideno.wwwsrv.impl.json;

import com.google.gson.Gson;

import eu.prideno.wwwsrv.AddContext;
import eu.prideno.wwwsrv.BaseHttpExchange;
import eu.prideno.wwwsrv.BaseWebServer;
import eu.prideno.wwwsrv.ErrorHandlerIntf;
import eu.prideno.wwwsrv.HandlerClassRepository;
import eu.prideno.wwwsrv.impl.jre.JreHttpExchange;

import java.io.IOException;
import java.net.Socket;

public class BasicJsonApiServer extends BaseWebServer {

    /**
     * Plain Gson without pretty printing, unlike the handler's, so error bodies here are compact.
     */
    private static final Gson GSON = new Gson();
    private BasicJsonApiHandler handler;

    public BasicJsonApiServer() {
        handler = new BasicJsonApiHandler();
    }

    /**
     * The name is matched against the request path with all slashes removed.
     */
    public <T> void addMethod(String name, Class<T> requestClass, BasicJsonApiPostRunner<T> runner) {
        handler.add(name, requestClass, runner);
    }

    public <T> void addMethod(String name, BasicJsonApiGetRunner<T> runner) {
        handler.add(name, runner);
    }

    @Override
    protected void defineRoutes(AddContext ac) {
        ac.add(handler);
    }

    @Override
    protected ErrorHandlerIntf defineErrorHandler() {
        return new ErrorHandlerIntf() {
            @Override
            public void handle(BaseHttpExchange he, Exception ex, int code, String status) throws IOException {
                // The exception object itself is serialized with the code and status the base
                // server passes in.
                he.sendResponse(code, status, "text/json", GSON.toJson(ex));
            }

            @Override
            public void setServer(BaseWebServer server) {

            }
        };
    }

    @Override
    protected BaseHttpExchange createHttpExchange(Socket socket) {
        return new JreHttpExchange(this, socket);
    }

    @Override
    protected void listClasses(HandlerClassRepository classes) throws Exception {

    }
}
