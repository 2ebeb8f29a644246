/*
 * Serves a request by reducing its URL path to a restricted file name and then trying, in order,
 * compiled resources, cached "__saction/" actions, template files run through GxProcessor, the
 * favicon, and plain files copied with a known length. Subclasses supply the bytes through
 * getPubStream, getSrcStream and getCompiledStream. The webserver given to setServer supplies the
 * address base, cache crumb, database and error handler, so setServer must run before handle.
 * ErrorResult exceptions become a chosen status, and every other failure, including a missing
 * file, becomes a 503 page from the server's error handler.
 */
package eu.prideno.wwwsrv;

import eu.prideno.common.files.StringList;
import eu.prideno.common.logging.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

/**
 * Generic implementation of {@link ResourceHandler} for futher serving dynamic
 * content.
 * 
 *
 */
public abstract class BaseDynamicFileHandler extends ResourceHandler implements DocumentStreamProvider {
    /**
     * Dynamic content files extension. This is a requirement for processing files
     * by {@link GxProcessor} before delivering them to the client
     */
    public static final String DYNAMIC_FILE_EXTENSION = ".gx";

    /**
     * Whether requests for the favicon are logged
     */
    public static final boolean LOG_FAVICON = false;

    /**
     * Served when the request path is empty after normalisation; like any ".gx" name, it is then
     * looked up as "index.html".
     */
    public static final String DEFAULT_DOCUMENT = "index" + DYNAMIC_FILE_EXTENSION;

    /**
     * Default path for accessing compiled resources
     */
    private static final String COMPILED_RESOURCES_PATH = "compile/";

    private static final String FAVICON_ICO_PATH = "favicon.ico";

    HashMap<String, HashMap<String, String>> sqlFilePositions;

    /**
     * Set by setServer; handle and its helpers dereference it on every request.
     */
    BaseWebServer webServer;

    /**
     * Initializes the object with an HTTP context
     * 
     * @param httpContext The HTTP context for the handler
     */
    public BaseDynamicFileHandler(String httpContext) {
        super(httpContext);
    }

    /**
     * Generally, the webserver itself has no files added so it needs to obtain a
     * stream from this handler. The stream has to be prepared for collecting bytes
     * from the actual source. The webserver will only use the stream and close it
     * once the response is served.
     * 
     * @param filePath The file path to provide the stream for
     * @return The stream for the selected file
     */
    @Override
    public abstract InputStream getPubStream(String filePath);

    /**
     * Produces a stream for a given source that needs to be processed by the
     * {@link GxProcessor} program before serving to the client.
     * 
     * @param filePath The file path to provide the stream for
     * @return The given source stream for processing
     */
    @Override
    public abstract InputStream getSrcStream(String filePath);

    @Override
    public DocumentStreamProvider getCompatibleStreamProvider(String context) {
        // Returns the handler registered for the context only when it can also provide document
        // streams; returns null when no map is set, no handler is found, or the handler is of
        // another kind.
        if (compatiblePathMap == null)
            return null;
        GenericHandler stream_provider = compatiblePathMap.findStarting(context);
        if (stream_provider == null)
            return null;
        if (stream_provider instanceof DocumentStreamProvider)
            return (DocumentStreamProvider) stream_provider;
        return null;
    }

    /**
     * Generates a stream for a compiled resource. The stream should be prepared
     * for collecting the compiled data requested by the webserver.
     * 
     * @param filePath The file path to provide the stream for
     * @return The compiled source stream for processing
     */
    public abstract InputStream getCompiledStream(String filePath);

    @Override
    public void handle(BaseHttpExchange he) throws IOException {
        try {
            String path = he.getRequestURI().getPath();
            // Strips the address base: with a base of "/shop/", "/shop/page.gx" becomes "page.gx".
            path = path.replaceFirst(webServer.getAddrBase(), "");

            if (path.contains(webServer.getCacheCrumb()))
                path = path.replace(webServer.getCacheCrumb(), "");

            // Every character other than a letter, digit, underscore, dot, hyphen or slash becomes
            // "_", so "a b%20.gx" becomes "a_b_20.gx".
            path = path.replaceAll("[^\\w\\.\\-\\/]", "_");
            if (path.isEmpty())
                path = DEFAULT_DOCUMENT;

            // Favicon requests are skipped in the log while LOG_FAVICON is false; only the text
            // before the first colon of the remote address is logged.
            if ((LOG_FAVICON || !path.equalsIgnoreCase(FAVICON_ICO_PATH)) && webServer.isLoggingRequests())
                Log.debug("Dynamic content request " + he.getMethod() + " " + he.getDocument() + " "
                        + he.getRemoteAddress().toString().split(":")[0]);

            boolean isGx = path.endsWith(DYNAMIC_FILE_EXTENSION);

            // Templates are stored under ".html", so "page.gx" is looked up as "page.html" from
            // here on, while isGx keeps the request on the template path.
            if (isGx)
                path = path.substring(0, path.length() - DYNAMIC_FILE_EXTENSION.length()) + ".html";

            // Compiled resources and saction paths are answered before any public file is opened,
            // so a public file with the same path is never served for them.
            if (compiledResponse(path, he))
                return;

            if (sqlActionProcess(path, he))
                return;

            try (InputStream is = getPubStream(path)) {
                // A template that exists is processed; a ".gx" request with no file falls through
                // to the favicon check and then to the not-found error.
                if (isGx && is != null) {
                    StringList source = new StringList();
                    source.loadFromStream(is);
                    processGxContent(he, source, path);
                    return;
                }

                String cttype = MimeTab.getMime(path);

                if (knownResponse(path, he))
                    return;

                // This IOException is caught by the general handler below and answered as a 503 by
                // the error handler.
                if (is == null)
                    throw new IOException("File not found: " + path);

                he.getResponseHeaders().put("content-type", cttype);

                long size;

                // The Content-length comes from the stream itself when it is a ReadyInputStream,
                // otherwise from getStreamLength, which reads the file once and caches the byte
                // count per path.
                if (is instanceof ReadyInputStream)
                    size = ((ReadyInputStream) is).getLength();
                else
                    size = getStreamLength(path, false);

                he.sendResponseHeaders(200, size);

                try (OutputStream os = he.getResponseBody()) {
                    byte[] data = new byte[1024];
                    int br = 0;
                    // Copies in 1024-byte chunks until size bytes have been written, so size has
                    // to match what the stream actually holds.
                    for (long cd = 0; cd < size; cd += br) {
                        br = is.read(data, 0, 1024);
                        os.write(data, 0, br);
                    }
                }
            }
        } catch (ErrorResult ex) {
            // An ErrorResult chooses between a full rendered error page and a bare response with
            // its code, its status and an empty body.
            if (ex.isShowError()) {
                webServer.getErrorHandlerIntf().handle(he, ex, ex.getCode(), ex.getStatus());
            } else {
                he.sendResponseHeaders(ex.getCode(), ex.getStatus(), 0);
                he.getResponseBody().close();
            }
        } catch (Exception ex) {
            webServer.getErrorHandlerIntf().handle(he, ex, 503, "Internal server error");
        }

    }

    /**
     * Builds DataValues from the session and the exchange, adds the starter data, and lets
     * GxProcessor write the page into output; the session's message dialog is reset afterwards.
     */
    private void processGxContent(BaseHttpExchange he, StringList source, String path) throws IOException, Exception {
        he.getResponseHeaders().put("content-type", "text/html");

        StringList output = new StringList();

        BaseSession session = BaseSession.getSession(he);

        DataValues data = new DataValues(session, he);

        provideStarterData(session, he, data);

        new GxProcessor(data, he, session, path, webServer.designMode).setDocumentNameForLogging(he.getDocument())
                .setDatabase(webServer.getDB()).setStreamProvider(this).process(source, output);

        if (session != null)
            session.resetMessageDialog();

        // The processor may already have answered itself; otherwise the page is buffered in memory
        // first, so the Content-length sent is exact.
        if (he.isSent())
            return;

        try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
            output.saveToStream(baos);

            he.sendResponseHeaders(200, baos.size());

            try (OutputStream os = he.getResponseBody()) {
                os.write(baos.toByteArray());
            }
        }
    }

    /**
     * Answers the favicon with a one-year public cache (31536000 seconds) and returns true; for
     * any other path it returns false, so handle carries on.
     */
    private boolean knownResponse(String path, BaseHttpExchange he) throws IOException {
        if (path.equalsIgnoreCase(FAVICON_ICO_PATH)) {
            he.getResponseHeaders().put("Cache-Control", "public, max-age=31536000");
            try (InputStream is = getPubStream(path)) {
                he.sendResponse(200, "OK", "image/vnd.microsoft.icon",
                        getResourceSize(is, path, this::getPubStream), is, false);
            }
            return true;
        }
        return false;
    }

    /**
     * Example: with context "/shop/res/" and base "/shop/", path "res/compile/app.js" gives full
     * path "/shop/res/compile/app.js", which starts with "/shop/res/compile/", so "app.js" is
     * requested from getCompiledStream.
     */
    private boolean compiledResponse(String path, BaseHttpExchange he) throws IOException {
        String compiledResourcePath = getHttpContext() + COMPILED_RESOURCES_PATH;
        String fullPath = webServer.getAddrBase() + path;
        if (fullPath.startsWith(compiledResourcePath)) {
            path = fullPath.substring(compiledResourcePath.length());
            String cttype = MimeTab.getMime(path);
            // Files without a specific MIME type are sent as text/plain rather than as an octet
            // stream.
            if (cttype.equals("application/x-octet-stream"))
                cttype = "text/plain";
            he.getResponseHeaders().put("Cache-Control", "public, max-age=31536000");

            try (InputStream is = getCompiledStream(path)) {
                // A ReadyInputStream carries the encoding of its precompiled bytes, which is
                // passed to the client as Content-Encoding.
                if (is instanceof ReadyInputStream) {
                    String ce = ((ReadyInputStream) is).getContentEncoding();
                    he.getResponseHeaders().put("Content-Encoding", ce);
                }
                he.sendResponse(200, "OK", cttype, getResourceSize(is, path, this::getCompiledStream), is, false);
            }
            return true;
        }
        return false;
    }

    /**
     * Fills the variables templates can read: cache crumb, document, method, protocol, session
     * class, each request header as "http:request:<name>", the raw query, and each query parameter
     * as "http:url:<name>".
     */
    private void provideStarterData(BaseSession session, BaseHttpExchange he, DataValues data) {
        if (webServer.designMode)
            data.put("debug-values:$$count", "0");

        data.put("http:server:cachecrumb", he.getWebServer().getCacheCrumb());

        data.put("http:document", he.getDocument());
        data.put("http:method", he.getMethod());
        data.put("http:protocol", he.getProtocol());

        if (session != null)
            data.put("http:session:class", session.getClass().getSimpleName());

        he.requestHeaders.forEach((k, v) -> {
            // Header names that are null or empty are skipped; BaseHttpExchange stores the blank
            // line ending the request headers under an empty key.
            if (!(k == null || k.isEmpty())) {
                data.put("http:request:" + k, v);
            }
        });

        String query = he.getRequestURI().getRawQuery();
        if (query != null) {
            data.put("http:query", query);

            // Example: query "a=1%202&b" gives http:url:a = "1 2" and http:url:b = ""; only values
            // are URL-decoded, while keys stay raw.
            String[] params = query.split("&");

            for (String param : params) {
                int eq = param.indexOf("=");
                if (eq == -1) {
                    data.put("http:url:" + param, "");
                    continue;
                }

                String key = param.substring(0, eq);
                String value = param.substring(eq + 1, param.length());

                try {
                    // URLDecoder also turns "+" into a space; UTF-8 is a charset every Java
                    // runtime must support, so the catch is not reached in practice.
                    value = URLDecoder.decode(value, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                }

                data.put("http:url:" + key, value);
            }
        }
    }

    @Override
    public void setServer(BaseWebServer server) {
        webServer = server;
        // Resolves "~/" in the handler context to the server's address base, so "~/res/" with base
        // "/shop/" becomes "/shop/res/".
        httpContext = httpContext.replaceFirst("~/", webServer.getAddrBase());
    }

    /**
     * Byte counts keyed by path and shared by concurrent requests, so every access is inside a
     * synchronized block.
     */
    final HashMap<String, Long> sizes = new HashMap<>();

    /**
     * Measures a stream by reading it to the end, using the source stream when src is true and the
     * public stream otherwise; the count is stored and reused for every later call with the same
     * path.
     */
    private long getStreamLength(String path, boolean src) throws IOException {
        Long l = null;
        synchronized (sizes) {
            l = sizes.get(path);
        }
        if (l == null)
            try (InputStream is = src ? getSrcStream(path) : getPubStream(path)) {

                byte[] dummyArray = new byte[1024];

                long s = 0;
                int r = 0;
                do {
                    r = is.read(dummyArray, 0, 1024);
                    if (r > 0)
                        s += r;
                } while (r > 0);
                l = s;
                synchronized (sizes) {
                    sizes.put(path, l);
                }
            }
        return l;
    }

    private boolean sqlActionProcess(String path, BaseHttpExchange he) throws Exception {
        if (!path.startsWith("__saction/"))
            return false;

        // "__saction/" is 10 characters long, so "__saction/ab12" yields the action hash "ab12".
        String actionHash = path.substring(10);

        CachedAction cachedAction = webServer.getCachedAction(actionHash);

        // An unknown hash gets a 404, and the method still returns true so that handle stops.
        if (cachedAction == null) {
            he.sendResponse(404, "Action not found");
            return true;
        }

        // The cached action's code is rendered exactly like a template file.
        processGxContent(he, cachedAction.getCode(), path);

        return true;
    }
}
