package eu.prideno.wwwsrv;

import com.google.gson.Gson;

import eu.prideno.common.files.StreamUtils;
import eu.prideno.common.files.StringList;
import eu.prideno.common.logging.Log;
import eu.prideno.common.net.SSLContext;
import eu.prideno.common.sdb.DatabaseConnection;
import eu.prideno.common.utils.StringUtils;
import eu.prideno.utils.GsonUtils;
import eu.prideno.wwwsrv.annotations.Action;
import eu.prideno.wwwsrv.annotations.Data;
import eu.prideno.wwwsrv.annotations.FlatTimeout;
import eu.prideno.wwwsrv.annotations.Fragment;
import eu.prideno.wwwsrv.annotations.JsonApiCall;
import eu.prideno.wwwsrv.annotations.JsonErrors;
import eu.prideno.wwwsrv.annotations.RedirectWhenNoSession;
import eu.prideno.wwwsrv.annotations.Route;
import eu.prideno.wwwsrv.annotations.SessionRequired;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.Executors;

public abstract class BaseWebServer {

    protected String cacheCrumb = UUID.randomUUID().toString();

    //---- envDefinition section -----------------------------------------------------------------
    //...variables/methods to be used and/or specific to the particular implementation/environment
    protected RequestFilter requestFilter;
    DatabaseConnection defaultDb = null;
    ErrorHandlerIntf errorHandler;

    protected abstract void defineRoutes(AddContext ac); //Add contexts and handlers to the server
    protected abstract ErrorHandlerIntf defineErrorHandler(); //Define a handler of app level errors

    protected abstract BaseHttpExchange createHttpExchange(Socket socket);

    public ErrorHandlerIntf getErrorHandlerIntf() {
        return errorHandler;
    }

    //---- request processing framework ----------------------------------------------------------
    //...variables and methods for request/response processing - that's framework specific
    List<Server> httpList = new ArrayList<>();
    TreeMap<String, CachedAction> sqlActionCacheByKey = new TreeMap<>(String::compareToIgnoreCase);
    /**
     * Lookups by hash ignore case, so a hash in upper or lower case finds the same action.
     */
    TreeMap<String, CachedAction> sqlActionCacheByHash = new TreeMap<>(String::compareToIgnoreCase);

    String storeSqlAction(String currentFile, StringList code, StringList message, String scope) {
        String key = currentFile + "::" + scope;
        String hash;

        // In design mode the action is rebuilt on every call so edited code and messages replace
        // the cached copy. The hash depends only on the key, so the returned URL stays the same
        // either way.
        if (!sqlActionCacheByKey.containsKey(key) || designMode) { //check if we need to store a new action
            CachedAction action = new CachedAction();
            action.setMessage(message);
            action.setPath(currentFile);
            action.setScope(scope);
            action.setCode(code);
            action.setKey(key);

            // The hash is the MD5 of "file::scope", so the same file and scope always map to the
            // same redirect URL, even across rebuilds.
            hash = StringUtils.calculateMD5(key);

            action.setHash(hash);

            sqlActionCacheByKey.put(key, action);
            sqlActionCacheByHash.put(hash, action);
        } else {
            hash = sqlActionCacheByKey.get(key).getHash(); //get the existing hash
        }

        // The result is a "~/"-relative URL such as "~/__saction/<hash>", which getCachedAction
        // resolves later.
        return "~/__saction/" + hash; //redirect url
    }

    CachedAction getCachedAction(String hash) {
        return sqlActionCacheByHash.get(hash);
    }

    //---- Web page processing (login) -----------------------------------------------------------
    //...variables and methods for web integration
    String defaultLoginPage = "public/Login.gx";
    boolean loggingRequests = true;  // Log web server requests

    String getDefaultLoginPage() {
        // With the defaults this gives "/public/Login.gx".
        return getAddrBase() + defaultLoginPage;
    }

    public void setDefaultLoginPage(String defaultLoginPage) {
        this.defaultLoginPage = defaultLoginPage;
    }

    public boolean isLoggingRequests() {
        return loggingRequests;
    }

    /**
     * Toggle the web server request logging feature
     * @param loggingRequests If true, web server requests will be logged
     */
    public void setLoggingRequests(boolean loggingRequests) {
        this.loggingRequests = loggingRequests;
    }

    //---- Enumerating handler routes ------------------------------------------------------------
    //...code needed to retrieve classes
    protected abstract void listClasses(HandlerClassRepository classes) throws Exception;

//---- Registering handler routes -------------------------------------------------------------
//...code needed to organize routes efficiently
    class RouteElement {
        String name;
        boolean isParameter;
    }

    class CallEndpoint {
        Class<? extends BaseCodeHandler> handlerClass;
        Method method;
        HandlerType type;
        String route;
        int flatTimeoutMs = 0;
        Class<?>[] methodParamTypes;
        String redirectWithoutSession;
        Class<? extends BaseSession> sessionRequired;
        boolean throwsJsonErrors;
        Class apiRequestClass;
        Class apiResponseClass;
        int parameterCount;
        ArrayList<RouteElement> routeElements = new ArrayList<>();

        public CallEndpoint(Class<? extends BaseCodeHandler> handlerClass, HandlerType type, String route) {
            this.handlerClass = handlerClass;
            this.type = type;
            this.route = route;
            parse();
        }

        /**
         * A route like "user/{id}/edit" yields the elements user, id (parameter) and edit, so
         * parameterCount is 1. A leading "/" gives an empty first element, and String.split drops
         * trailing empty elements.
         */
        private void parse() {
            parameterCount = 0;
            String[] elements = route.split("/");
            for(String element: elements) {
                RouteElement re = new RouteElement();
                // A segment is a parameter only when it is wrapped in braces. The name keeps
                // whatever sits between them.
                re.isParameter = element.startsWith("{" ) && element.endsWith("}" );
                re.name = re.isParameter ? element.substring(1, element.length() - 1 ) : element;
                routeElements.add(re);
                if (re.isParameter) parameterCount++;
            }
        }
    }

    class RouteTreeNode {
        CallEndpoint endpoint = null;
        TreeMap<String, RouteTreeNode> children = null;
    }

    /**
     * All parameterized routes share this root. Each element is one tree level, and every
     * parameter segment is stored under the key "?".
     */
    RouteTreeNode baseParameterizedRouteNode = new RouteTreeNode();

    /**
     * Routes without parameters are kept here and checked before the tree. For those routes the
     * lookup is one case-insensitive map hit.
     */
    TreeMap<String, CallEndpoint> simpleRoutes = new TreeMap<>(String::compareToIgnoreCase);


//---- Web site to be designed/debugged in-place ---------------------------------------------------
    //...default value is false, override the value, if required
    boolean designMode = false;


    //---- The ".NET-like" application root
    //...to simplify designing, "~/" is handled as a path to the root. By default root is at "/".
    String addrBase = "/";

    public String getAddrBase() {
        return addrBase;
    }

    public void setAddrBase(String addrBase) {
        this.addrBase = addrBase;
    }

    public DatabaseConnection getDB() {
        return defaultDb;
    }

    public void setDefaultDb(DatabaseConnection defaultDb) {
        this.defaultDb = defaultDb;
    }



    private void createRouteList() {
        simpleRoutes.clear();

        try {
            HandlerClassRepository classes = new HandlerClassRepository();
            listClasses(classes);

            classes.forEach((scope, codeHandlerClass) -> {

                Route routeAnnotation = codeHandlerClass.getAnnotation(Route.class);
                if (routeAnnotation == null) {
                    Log.warning("Handler " + codeHandlerClass.getCanonicalName() + " skipped due to lack of the Route annotation");
                    return;
                }

                String baseRoute = routeAnnotation.value();

                SessionRequired sessionRequiredAnnotation = codeHandlerClass.getAnnotation(SessionRequired.class);
                Class<? extends BaseSession> sessionRequired = null;
                if (sessionRequiredAnnotation != null)
                   sessionRequired = sessionRequiredAnnotation.value();

                RedirectWhenNoSession redirectWithoutSessionAnnotation = codeHandlerClass.getAnnotation(RedirectWhenNoSession.class);
                String redirectWithoutSession = null;
                if (redirectWithoutSessionAnnotation != null)
                    redirectWithoutSession = redirectWithoutSessionAnnotation.value();

                boolean throwsJsonErrors = codeHandlerClass.isAnnotationPresent(JsonErrors.class);

                Method [] methods = codeHandlerClass.getMethods();
                for (Method method : methods) {
                    HandlerType handlerType = null;
                    String declaredPath = "";
                    Action actionAnnotation = method.getAnnotation(Action.class);
                    JsonApiCall jsonApiAnnotation = method.getAnnotation(JsonApiCall.class);
                    Data dataAnnotation = method.getAnnotation(Data.class);
                    Fragment fragmentAnnotation = method.getAnnotation(Fragment.class);

                    if (actionAnnotation != null) {
                        handlerType = HandlerType.ActionHandler;
                        declaredPath = actionAnnotation.value();
                    } else if (jsonApiAnnotation != null) {
                        handlerType = HandlerType.JsonApiHandler;
                        declaredPath = jsonApiAnnotation.value();
                    } else if (dataAnnotation != null) {
                        handlerType = HandlerType.DataHandler;
                        declaredPath = dataAnnotation.value();
                    } else if (fragmentAnnotation != null) {
                        handlerType = HandlerType.FragmentHandler;
                        declaredPath = fragmentAnnotation.value();
                    }

                    if (handlerType != null) {
                        String methodName = method.getName();

                        // An empty annotation value means the method name becomes the last route
                        // segment.
                        if (declaredPath == null || declaredPath.isEmpty()) declaredPath = methodName;

                        String route = RouteUtils.join(scope, baseRoute, declaredPath);
                        CallEndpoint endpoint = new CallEndpoint(codeHandlerClass, handlerType, route);
                        int  parameterCount = endpoint.parameterCount;

                        switch (handlerType) {
                            case JsonApiHandler:
                                // These checks only log. The endpoint is still registered, and any
                                // mismatch surfaces when the method is invoked.
                                if (method.getParameterCount() > 1 + parameterCount) Log.error("Method for json handler \"" + route + "\" is expected to have none or one Request parameter and " + parameterCount + " route parameters");
                                break;
                            case FragmentHandler:
                                if (method.getParameterCount() != 1 + parameterCount || method.getParameterTypes()[0] != StringList.class) Log.error("Method for fragment handler \"" + route + "\" is expected to have one StringList parameter and " + parameterCount + " route parameters");
                                else
                                    if (method.getReturnType() != void.class) Log.error("Method for fragment handler \"" + route + "\" is not expected to return a value");
                                break;
                            default:
                                if (method.getParameterCount() != parameterCount) Log.error("Method for handler \"" + route + "\" is expected to have " + parameterCount + " route parameters");
                                else
                                    if (handlerType != HandlerType.JsonApiHandler && method.getReturnType() != void.class) Log.error("Method for handler \"" + route + "\" is not expected to return a value");
                                break;
                        }

                        endpoint.method = method;
                        FlatTimeout flatTimeoutAnnotation = method.getAnnotation(FlatTimeout.class);
                        if (flatTimeoutAnnotation != null) endpoint.flatTimeoutMs = flatTimeoutAnnotation.value();
                        endpoint.methodParamTypes = method.getParameterTypes();
                        endpoint.sessionRequired = sessionRequired;
                        endpoint.throwsJsonErrors = throwsJsonErrors || method.isAnnotationPresent(JsonErrors.class);
                        endpoint.redirectWithoutSession = redirectWithoutSession;

                        if (handlerType == HandlerType.JsonApiHandler) {
                            endpoint.apiRequestClass = null;
                            // A request body class is taken only when there is exactly one
                            // parameter beyond the route parameters, and it must be the first one.
                            if (method.getParameterCount() == endpoint.parameterCount + 1 )
                                endpoint.apiRequestClass = method.getParameterTypes()[0];
                            endpoint.apiResponseClass = method.getReturnType();
                            // A void method leaves apiResponseClass null, so runHandler sends only
                            // the status and no JSON body.
                            if (endpoint.apiResponseClass == void.class)
                                endpoint.apiResponseClass = null;
                        }

                        if (parameterCount == 0) {
                            // Likewise, a later method with the same route string, compared
                            // without regard to case, replaces the earlier one.
                            simpleRoutes.put(route, endpoint);

                        } else {
                            RouteTreeNode node = baseParameterizedRouteNode;
                            RouteTreeNode child = baseParameterizedRouteNode;
                            for (RouteElement routeElement: endpoint.routeElements) {
                                if (node.children == null)
                                    node.children = new TreeMap<>(String::compareToIgnoreCase);

                                // Parameter names are dropped here. Values are later bound to
                                // method parameters by position, not by name.
                                String key = routeElement.isParameter ? "?" : routeElement.name;
                                child = node.children.get(key);
                                if (child == null) {
                                    child = new RouteTreeNode();
                                    node.children.put(key, child);
                                }
                                node = child;
                            }
                            // A later method with the same tree path replaces the earlier endpoint
                            // at this node.
                            node.endpoint = endpoint;
                        }
                    }

                }


            });
        } catch (Exception ex) {
            // A failure while listing classes aborts the remaining registration but does not stop
            // server startup. It only logs.
            Log.error(ex);
        }



    }

    void showRoute(RouteTreeNode node, String path) {
        if (node.endpoint != null) {
            System.out.println("  " + path);
        }
        if (node.children != null) {
            // Children of the root are printed without a leading "/"; deeper levels are joined
            // with "/". Parameter levels print as "?".
            node.children.forEach((name, child) ->
                showRoute(child, (node == baseParameterizedRouteNode ? "" : path + "/") + name));
        }
    }




//---- Starting servers ----------------------------------------------------------------------------------------------
    /**
     * Set up the request filter to be called prior to processing each request.
     *
     * @param requestFilter A filter to be called prior to processing the requests
     * @throws java.lang.RuntimeException if the filter is attempted to be set up after a server is already started
     */
    public void setRequestFilter(RequestFilter requestFilter) {
        // The filter is passed to each server when it is built, so it has to be set before the
        // first start call.
        if (prepared)
            throw new RuntimeException("Can't set up the request filter. The server is already started...");
        this.requestFilter = requestFilter;
    }

    boolean prepared = false; //To ensure that the route list is created only on the first
                             // invocation among startHttp() methods

    //Perform all required operations before starting any listener
    private void prepare() {
        // The error handler is recreated on every start call, before the prepared check. Routes,
        // by contrast, are built only once.
        errorHandler = defineErrorHandler();
        errorHandler.setServer(this);

        if (prepared) return;
        prepared = true;
        createRouteList(); //Generate mapping of paths to classes
    }

    /**
     * Start an unencrypted listener at the specified port of all local addresses
     *
     * @param port TCP port to start listener at
     */
    public void startHttp(int port) throws IOException {
        startHttp(new InetSocketAddress(port));
    }

    /**
     * Start an unencrypted listener at the specified IP address and port
     *
     * @param address IP address and TCP port to start listener at
     */
    public void startHttp(InetSocketAddress address) throws IOException {
        Server srv = internalStartHttpOrHttps(false, address, null);
        srv.start();
    }

    private Server internalStartHttpOrHttps(boolean https, InetSocketAddress address, SSLContext sslc) throws IOException {
        prepare();
        Server http;

        if (https) {
            // Each listener gets its own pool of 8 worker threads.
            http = new HttpsServer(sslc, this, address, requestFilter, Executors.newFixedThreadPool(8));
        } else {
            http = new HttpServer(this, address, requestFilter, Executors.newFixedThreadPool(8));
        }
        httpList.add(http);

        AddContext ac = (handler) -> {
                http.createContext(handler.getHttpContext(), handler);
                handler.setServer(this);
        };

        // Contexts are defined again for each listener, because each Server instance keeps its own
        // contexts.
        defineRoutes(ac);

        Log.info((https ? "Secure web server" : "Web server") + " " + this.getClass().getName() + " listening on " + address);

        return http;
    }

    /**
     * Start an encrypted listener at the specified port of all local addresses
     *
     * @param port TCP port to start listener at
     * @param sslc Pre-set SSL parameters to secure the server socket with
     */
    public void startHttps(int port, SSLContext sslc) throws IOException {
        startHttps(new InetSocketAddress(port), sslc);
    }

    /**
     * Start an encrypted listener at the specified IP address and port
     *
     * @param address IP address and TCP port to start listener at
     * @param sslc Pre-set SSL parameters to secure the server socket with
     */
    public void startHttps(InetSocketAddress address, SSLContext sslc) throws IOException {
        Server srv = internalStartHttpOrHttps(true, address, sslc);
        srv.start();
    }

    /**
     * Start an encrypted listener at the specified port of all local addresses
     * without explicit SSL parameters.
     *
     * @param port TCP port to start listener at
     */
    public void startHttps(int port) throws IOException {
        startHttps(new InetSocketAddress(port), null);
    }

    /**
     * Start an encrypted listener at the specified IP address and port
     * without explicit SSL parameters.
     *
     * @param address IP address and TCP port to start listener at
     */
    public void startHttps(InetSocketAddress address) throws IOException {
        startHttps(address, null);
    }


    public void setDesignMode(boolean designMode) {
        // The src directory is resolved against the process working directory.
        File srcDir = new File("src");   //Design mode is only enabled when a src directory is present
        this.designMode = designMode && srcDir.exists() && srcDir.isDirectory();
    }


    public String getCacheCrumb() {
        return cacheCrumb;
    }

    /**
     * Set cache crumb to ensure that client always have the latest version of the files,
     * de facto copying path to files to a unique name space
     *
     * @param cacheCrumb A cache crumb to be used as a collection name
     */

    public void setCacheCrumb(String cacheCrumb) {
        // For example, "v1" becomes "__v1__". Null or empty disables the crumb.
        if (cacheCrumb == null || cacheCrumb.isEmpty()) this.cacheCrumb = ""; //There is no cacheCrumb
        else this.cacheCrumb = "__" + cacheCrumb + "__"; //Prepend and append a cache crumb name with __
    }



    void runFragmentHandler(String route, BaseHttpExchange bhe, BaseSession session, DataValues data, StringList output) {
        CallOfEndpoint coe = getEndpoint(route, bhe, session);
        // Lookup and session checks run before the type check. A 404, 302 or 403 from
        // validateEndpoint is thrown to the caller and is not handled by runHandler.
        if (coe.ce.type != HandlerType.FragmentHandler)
            throw new RuntimeException("The \"" + coe.ce.route + "\" handler is not a fragment handler");
        runHandler(route, coe, bhe, session, data, output);
    }

    void runDataHandler(String route, BaseHttpExchange bhe, BaseSession session, DataValues data) {
        CallOfEndpoint coe = getEndpoint(route, bhe, session);
        if (coe.ce.type != HandlerType.DataHandler)
            throw new RuntimeException("The \"" + coe.ce.route + "\" handler is not a data handler");
        runHandler(route, coe, bhe, session, data, null);
    }

    void runActionHandler(String route, BaseHttpExchange bhe, BaseSession session) {
        CallOfEndpoint coe = getEndpoint(route, bhe, session);
        switch (coe.ce.type) {
            case ActionHandler:
            case JsonApiHandler:
                runHandler(route, coe, bhe, session, null, null);
                break;
            default:
                throw new RuntimeException("The \"" + coe.ce.route + "\" handler is not an action handler");
        }
    }

    private static final Gson GSON = GsonUtils.newGson(true);

    private void runHandler(String route, CallOfEndpoint coe, BaseHttpExchange he, BaseSession session, DataValues data, StringList output) {
        long start = System.currentTimeMillis();
        try {
            CallEndpoint ce = coe.ce;
            try {
                // A fresh handler instance is created for every request, so handler fields never
                // carry over between calls.
                BaseCodeHandler handler = ce.handlerClass.newInstance();
                handler.init(route, data, he, this, session);
                // Authentication runs before beforeRequest. A rejected call gets a 401 and neither
                // the hook nor the method runs.
                if (!handler.authenticate()) {
                    he.sendResponse(401, "Authentication required");
                    Log.info("Rejecting unauthorized request to \"" + route + "\" handler " + handler.getClass().getCanonicalName());
                    return;
                }
                handler.beforeRequest();

                ArrayList<Object> arguments = new ArrayList<>();
                if (coe.parameters != null) {
                    // Route parameters bind to the last method parameters. For a JSON method (Req
                    // r, int id) with one route value, pi starts at 1, and the request object is
                    // later inserted at index 0.
                    int pi = ce.methodParamTypes.length - coe.parameters.size();
                    if (pi < 0)
                        throw new RuntimeException("Method has fewer parameters than declared in the action for \"" + coe.ce.route + "\"");
                    for (String param : coe.parameters) {
                        Class<?> methodParamType = ce.methodParamTypes[pi];
                        if (methodParamType == int.class) {
                            // A non-numeric value for an int parameter throws
                            // NumberFormatException, which ends up as a 500 through the catch
                            // below.
                            arguments.add(Integer.parseInt(param));
                        } else if (methodParamType == String.class) {
                            arguments.add(param);
                        } else {
                            throw new RuntimeException("Method argument type " + methodParamType + " is not supported for path \"" + coe.ce.route + "\"");
                        }
                        pi++;
                    }
                }

                switch (ce.type) {
                    case ActionHandler:
                    case DataHandler:
                        ce.method.invoke(handler, arguments.toArray());
                        break;
                    case JsonApiHandler:
                        Object response;
                        if (ce.apiRequestClass == null) {
                            response = ce.method.invoke(handler, arguments.toArray());
                        } else {
                            Object request;
                            try (InputStream is = he.getRequestBody()) {
                                // The limit is 64 * 1024 * 1024 = 67,108,864 bytes of request
                                // body.
                                String json = StreamUtils.readToString(is, 64 * 1024 * 1024); //Limit JSON to 64MB
                                request = GSON.fromJson(json, ce.apiRequestClass);
                            }
                            // The body object goes first, matching the index-0 position that
                            // registration requires for apiRequestClass.
                            arguments.add(0, request); //Insert new object as first parameter
                            response = ce.method.invoke(handler, arguments.toArray());
                        }
                        // A null return from a non-void method is answered like a void one, with
                        // status only.
                        if (ce.apiResponseClass != null && response != null) {
                            String responseJson = GSON.toJson(response);
                            he.sendResponse(handler.getResponseCode(), handler.getResponseStatus(), "text/json", responseJson); //Return non-standard text/json type
                        } else {
                            he.sendResponse(handler.getResponseCode(), handler.getResponseStatus());
                        }
                        break;
                    case FragmentHandler:
                        // The output list is always the first parameter of a fragment method, as
                        // checked during registration.
                        arguments.add(0, output); //Insert new object as first parameter
                        ce.method.invoke(handler, arguments.toArray());
                        break;
                }

                // afterRequest runs only when the method completed without throwing.
                handler.afterRequest();

            } catch (Exception e) {
                Exception ex = e;
                //Unwrap the exception thrown by the invoked handler method
                while (ex instanceof InvocationTargetException  && ex.getCause() != null && ex.getCause() instanceof Exception) {
                    ex = (Exception) ex.getCause();
                }
                //Flatten the timing of failures, except for results below 400
                if ((!(ex instanceof ErrorResult) || ((ErrorResult) ex).getCode() >= 400) && ce.flatTimeoutMs > 0) {
                    BaseCodeHandler.flatTimeout(start, ce.flatTimeoutMs);
                }

                if (ex instanceof ErrorResult) {
                    int code = ((ErrorResult) ex).getCode();
                    // A 302 relies on the Location header that validateEndpoint already set.
                    // Nothing is logged for it.
                    if (code == 302) {
                        try {
                            he.sendResponse(302, "Redirect");
                        } catch (IOException e1) { }
                        return;
                    }
                }

                // Expected client errors (ErrorResult below 500) are not logged. Only server-side
                // failures are.
                if (!(ex instanceof ErrorResult) || ((ErrorResult) ex).getCode() >= 500) {
                    Log.error("Processing exception \"" + ex.getClass().getSimpleName() + "\" in \"" + route + "\". " + ex.getMessage());
                }

                // With JsonErrors on the class or the method, the error is serialized as JSON and
                // the app error handler is bypassed.
                if (ce.throwsJsonErrors) {
                    try {
                        if (ex instanceof ErrorResult) {
                            ErrorResult er = (ErrorResult) ex;
                            he.sendResponse(er.getCode(), er.getStatus(), "text/json", GSON.toJson(ex)); //Use non-standard text/json format
                            return;
                        }
                        he.sendResponse(500, "Exception", "text/json", GSON.toJson(ex));
                        return;
                    } catch (Exception e1) {
                        return;
                    }
                }

                if (ex instanceof ErrorResult) {
                    try {
                        ErrorResult er = (ErrorResult) ex;
                        errorHandler.handle(he, ex, er.getCode(), er.getStatus());
                    } catch (Exception e1) { }
                } else {
                    try {
                        // Any other exception is reported as a 500.
                        errorHandler.handle(he, ex, 500, "Exception"); //Let EH handle any error. If it fails, we have tried
                    } catch (Exception e1) { }
                }


            }
        } finally {
            long end = System.currentTimeMillis();
            // The elapsed time includes any flat-timeout delay, so a flat timeout above 2000 ms
            // triggers this warning on each failure.
            if (end - start > 2000)
                Log.warning("A request to \"" + route + "\" have taken " + (end - start) + "ms to process");
        }
    }

    class CallOfEndpoint {
        CallEndpoint ce;
        ArrayList<String> parameters;

        public CallOfEndpoint(CallEndpoint ce, ArrayList<String> parameters) {
            this.ce = ce;
            this.parameters = parameters;
        }
    }

    private CallOfEndpoint getEndpoint(String route, BaseHttpExchange he, BaseSession session) {
        // For example, with addrBase "/app/", "/app/user/5" becomes "user/5". Any leftover leading
        // "/" is removed next, so keys have no leading slash.
        if (addrBase != null && route.startsWith(addrBase))
            route = route.substring(addrBase.length());
        if (route.startsWith("/"))
            route = route.substring(1);

        CallOfEndpoint coe = getMostAppopriateEndpoint(route, he, session);
        validateEndpoint(coe, he, route, session);
        return coe;
    }

    private CallOfEndpoint getMostAppopriateEndpoint(String route, BaseHttpExchange he, BaseSession session) {
        // An exact parameterless route wins over any parameterized one.
        CallEndpoint ce = simpleRoutes.get(route);
        if (ce != null)
            return new CallOfEndpoint(ce, null);

        String[] elements = route.split("/");
        RouteTreeNode node = baseParameterizedRouteNode;
        ArrayList<String> parameters = new ArrayList<>();
        for (String element: elements) {
            RouteTreeNode newNode = null;
            if (node.children == null) return null; //There are no children to follow, we are not scanning
            // A literal child is preferred over the "?" parameter child. There is no backtracking:
            // if the literal branch dead-ends deeper, the lookup returns null even when the
            // parameter branch would have matched.
            newNode = node.children.get(element); //Look for the named child
            if (newNode == null) {                //When no path matches, see if there is a wildcard
                newNode = node.children.get("?");
                if (newNode == null) return null; //When no matching path and no wildcard, give up
                parameters.add(element);      //We have matched using the wildcard. Store it
            }
            node = newNode;
        }
        // A route that is only a prefix of a registered path does not match.
        if (node.endpoint == null) return null; //The path ends at an intermediate node without a handler
        return new CallOfEndpoint(node.endpoint, parameters);
    }


    //Check that a route was found and that the session requirements of the endpoint are met
    private void validateEndpoint(CallOfEndpoint coe, BaseHttpExchange he, String route, BaseSession session) throws ErrorResult {
        // The 404 check comes first, so the session rules below always have an endpoint.
        if (coe == null) {
            Log.info("Rejecting call from \"" + he.getPeerInfo() + "\" for \"" + route + "\", because no matching route was found");
            throw new ErrorResult(404, "Route " + route + " not found");
        }

        if (coe.ce.redirectWithoutSession != null && session == null) {
            // For example, "~/login" with addrBase "/app/" becomes "/app/login". The redirect
            // check runs before sessionRequired, so a missing session redirects rather than
            // returning 403.
            String location = coe.ce.redirectWithoutSession.replace("~/", he.getWebServer().getAddrBase());
            he.getResponseHeaders().put("Location", location);
            throw new ErrorResult(302, "Redirect", false);
        }

        if (coe.ce.sessionRequired != null) {
            if (session == null)
                throw new ErrorResult(403, "Authenticated session required");
            Class cls = session.getClass();
            // A session passes if its class is the required class or a subclass of it. Interfaces
            // are not considered.
            while(cls != null && coe.ce.sessionRequired != cls)
                cls = cls.getSuperclass();
            if (cls == null)
                throw new ErrorResult(403, "Wrong authenticated session type");
        }
    }
}
