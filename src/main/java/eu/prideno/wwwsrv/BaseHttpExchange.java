/*
 * Holds one HTTP connection. processRequest reads the request line and headers straight from the
 * socket and normalises the requested document under the server's address base. It then lets an
 * optional filter accept or reject the request and passes it to the handler that findStarting
 * returns for the document. Handlers read the body and write the response through the helpers
 * here, which send the status line and header block and record that a response went out. Unless
 * setLeaveOpen(true) was called, the socket is closed after processing, even when processing
 * fails.
 */
package eu.prideno.wwwsrv;

import eu.prideno.common.utils.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.TreeMap;

import javax.net.ssl.SSLSocket;

/**
 * Generic implementation of the {@link HttpExchange} interface
 * 
 *
 */
public abstract class BaseHttpExchange implements HttpExchange {

    /**
     * The connection socket
     */
    protected final Socket socket;
    protected final BaseWebServer webServer;

    /**
     * The headers that this server provides with the response
     */
    protected Headers responseHeaders = new Headers();
    /**
     * The headers sent by the client in the request
     */
    protected Headers requestHeaders = new Headers();

    /**
     * The URI of the request
     */
    protected URI requestUri;
    /**
     * The context matching the request
     */
    protected Path context;

    /**
     * Both streams are created in processRequest, so close and the body accessors depend on it
     * having run.
     */
    protected HttpInputStream inputStream;
    protected HttpOutputStream outputStream;

    /**
     * Status text used by the two-argument sendResponseHeaders; it is changed through setStatus.
     */
    protected String status = "OK";

    protected String method;
    protected String document;
    protected String protocol;

    protected BaseHttpExchange(BaseWebServer server, Socket socket) {
        webServer = server;
        this.socket = socket;
    }

    /**
     * Determines whether after request processing, the exchange should be closed
     * (default: yes)
     */
    boolean leaveOpen = false;

    /**
     * Determines whether after request processing, the exchange should be left
     * open; false by default
     * 
     * @param leaveOpen
     */
    public void setLeaveOpen(boolean leaveOpen) {
        this.leaveOpen = leaveOpen;
    }

    void processRequest(PathMap handlerPathMap, RequestFilter requestFilter) throws IOException {
        try {
            String request = null;
            // Each request or header line may hold at most 2048 kept characters; a longer line
            // rejects the connection.
            byte[] data = new byte[2048];

            this.inputStream = new HttpInputStream(socket.getInputStream());
            this.outputStream = new HttpOutputStream(socket.getOutputStream());

            boolean firstLine = true;

            do {
                int bi = 0;
                byte b = 0;

                // Reads one byte at a time, keeping printable ASCII, until CR, LF, another control
                // character or a negative byte; the -1 that marks the end of the stream becomes a
                // negative byte, so the method returns without a response.
                do {
                    b = (byte) inputStream.read();
                    if (b != 13 && b != 10)
                        if (b >= 32 && b < 128) {
                            if (bi >= data.length)
                                throw new IOException("HTTP request line too long. Rejecting connection.");
                            data[bi++] = b;
                        }
                } while (!(b == 10 || b == 13 || b < 32 || b >= 128));
                if (b < 0)
                    return;

                // Other control characters, such as a tab or NUL, reject the connection.
                if (b != 10 && b != 13 && b < 32 || b >= 128)
                    throw new RuntimeException("Invalid character in the HTTP request. Rejecting connection.");

                // Skips the byte after the terminator, which is taken to be the LF of a CRLF pair.
                inputStream.read();

                String line = new String(data, 0, bi, StandardCharsets.US_ASCII);

                if (firstLine) {
                    firstLine = false;
                    request = line;
                } else {
                    // A header is split at the first ": "; a line without one is stored as a name
                    // with an empty value, and the blank line ending the block is stored under an
                    // empty key before the loop breaks.
                    int i = line.indexOf(": ");
                    String key = line;
                    String value = "";
                    if (i > 0) {
                        key = line.substring(0, i);
                        value = line.substring(i + 2, line.length());
                    }
                    requestHeaders.put(key, value);
                }
                if (bi == 0)
                    break;
            } while (true);

            // The request line needs two or three space-separated parts, as in "GET /page.gx
            // HTTP/1.1"; without a protocol, HTTP/1.0 is assumed and later echoed in the status
            // line.
            String[] requestParts = request.split(" ");

            if (requestParts.length < 2 || requestParts.length > 3)
                throw new IOException("Wrong request");

            this.method = requestParts[0];
            this.document = requestParts[1];

            if (requestParts.length > 2)
                this.protocol = requestParts[2];
            else
                this.protocol = "HTTP/1.0";

            // A document outside the address base is re-rooted under it, so handler lookup and
            // later base stripping see the base prefix.
            if (!document.startsWith(webServer.getAddrBase()))
                document = webServer.getAddrBase() + StringUtils.ensureStartsWith(document, "/").substring(1);

            // Everything after the last "~/" is re-rooted under the address base: with base
            // "/shop/", "/shop/a/~/b.gx" becomes "/shop/b.gx".
            if (document.contains("~/"))
                document = webServer.getAddrBase() + document.substring(document.lastIndexOf("~/") + 2);

            try {
                requestUri = new URI(document);
            } catch (URISyntaxException ex) {
                throw new IOException("URI parsing syntax error", ex);
            }

            // The filter must call accept(); otherwise the connection is closed here and no
            // handler runs, which also happens after rejectWithStatus or disconnect.
            if (requestFilter != null) {
                RequestFilterActionImpl action = new RequestFilterActionImpl();
                requestFilter.filterRequest(this, action);
                if (action.interruptExecution) {
                    close();
                    return;
                }
            }

            // The defaults are added only after the filter has run, so a rejection sent by the
            // filter goes out without them.
            setDefaultResponseHeaders();

            // A value that is not a number makes Long.parseLong throw NumberFormatException, and
            // the connection is then closed by the finally block.
            if (requestHeaders.containsKey("Content-length"))
                inputStream.setDataLength(Long.parseLong(requestHeaders.get("Content-length")));

            // When no handler is found, nothing is sent and the connection is simply closed.
            GenericHandler handler = handlerPathMap.findStarting(document);
            if (handler != null)
                handler.handle(this);

        } finally {
            if (!leaveOpen)
                close();
        }

    }

    /**
     * Names are compared case-insensitively, so "User" and "user" refer to the same view object.
     */
    TreeMap<String, Object> viewObjects = new TreeMap<>(String::compareToIgnoreCase);

    @Override
    public void setViewObject(String name, Object obj) {
        viewObjects.put(name, obj);
    }

    @Override
    public Object getViewObject(String name) {
        return viewObjects.get(name);
    }

    class RequestFilterActionImpl implements RequestFilterAction {

        /**
         * Starts as true, so a filter that never calls accept stops the request.
         */
        boolean interruptExecution = true;

        @Override
        public void accept() {
            interruptExecution = false;
        }

        @Override
        public void rejectWithStatus(int code, String reason) {
            try {
                // Sends the status line and headers with Content-length 0; a failure while sending
                // is ignored.
                BaseHttpExchange.this.sendResponseHeaders(code, reason, 0);
            } catch (IOException e) {
            }
        }

        @Override
        public void disconnect() {
        }

    }

    @Override
    public Headers getRequestHeaders() {
        return requestHeaders;
    }

    @Override
    public Headers getResponseHeaders() {
        return responseHeaders;
    }

    @Override
    public URI getRequestURI() {
        return requestUri;
    }

    @Override
    public String getMethod() {
        return method;
    }

    @Override
    public String getDocument() {
        return document;
    }

    @Override
    public String getPeerInfo() {

        String peerInfo;

        try {
            // The X-Real-IP header is preferred over the socket address, and any part that fails
            // becomes "?"; the result reads as "<remote> -> <local>" followed by the TLS protocol
            // or "(http)".
            peerInfo = requestHeaders.get("X-Real-IP");
            if (peerInfo == null)
                peerInfo = socket.getRemoteSocketAddress() + "";
        } catch (Exception ex) {
            peerInfo = "?";
        }

        peerInfo += " -> ";

        try {
            peerInfo += socket.getLocalSocketAddress();
        } catch (Exception ex) {
            peerInfo += "?";
        }

        try {

            if (socket instanceof SSLSocket) {
                SSLSocket ssls = (SSLSocket) socket;
                peerInfo += " (" + ssls.getSession().getProtocol() + ")";
            } else
                peerInfo += " (http)";

        } catch (Exception ex) {
            peerInfo += "?";
        }

        return peerInfo;
    }

    @Override
    public Path getHttpContext() {
        return context;
    }

    @Override
    public void close() {
        // The socket is closed by try-with-resources after the input stream is force-closed and
        // the output is flushed; IOExceptions are ignored.
        try (socket) {
            inputStream.forceClose();
            outputStream.flush();
        } catch (IOException e) {
        }
    }

    @Override
    public InputStream getRequestBody() {
        return inputStream;
    }

    @Override
    public OutputStream getResponseBody() {
        return outputStream;
    }

    InetSocketAddress remoteAddress = null;
    InetSocketAddress localAddress = null;

    @Override
    public InetSocketAddress getRemoteAddress() {
        // Built once and cached; createUnresolved does no name lookup.
        if (remoteAddress == null) {
            remoteAddress = InetSocketAddress.createUnresolved(socket.getInetAddress().getHostAddress(),
                    socket.getPort());
        }
        return remoteAddress;
    }

    @Override
    public InetSocketAddress getLocalAddress() {
        if (localAddress == null) {
            localAddress = InetSocketAddress.createUnresolved(socket.getLocalAddress().getHostAddress(),
                    socket.getLocalPort());
        }
        return localAddress;
    }

    @Override
    public String getProtocol() {
        return protocol;
    }

    /**
     * The CR LF pair that ends the header block.
     */
    protected static byte[] headersEnd = new byte[] { 13, 10 };

    protected boolean sent = false;

    @Override
    public boolean isSent() {
        return sent;
    }

    @Override
    public void sendResponse(int code, String status) throws IOException {
        // A length of -1 leaves Content-length out of the headers.
        sendResponseHeaders(code, status, -1);
        sent = true;
    }

    protected void sendResponseHeaders(int code, long length) throws IOException {
        sendResponseHeaders(code, status, length);
    }

    protected void sendResponseHeaders(int code, String status, long length) throws IOException {
        // Content-length is set only for a non-negative length; the status line echoes the request
        // protocol, as in "HTTP/1.1 404 Not Found".
        if (length >= 0)
            responseHeaders.put("Content-length", Long.toString(length));

        outputStream.write((protocol + " " + String.valueOf(code) + " " + status + "\r\n")
                .getBytes(StandardCharsets.US_ASCII));

        // forEach cannot throw a checked exception, so a write failure is rethrown as a
        // RuntimeException.
        responseHeaders.forEach((k, v) -> {
            byte[] data = (k + ": " + v + "\r\n").getBytes(StandardCharsets.US_ASCII);
            try {
                outputStream.write(data);
            } catch (IOException ex) {
                throw new RuntimeException("Error while writing headers", ex);
            }
        });

        outputStream.write(headersEnd);

        // Set as soon as the headers are written; processGxContent checks isSent so that no second
        // response is written.
        sent = true;
    }

    @Override
    public void setStatus(String status) {
        this.status = status;
    }

    private void setDefaultResponseHeaders() {
        responseHeaders.put("Server", "dgwww/3");
        responseHeaders.put("Content-type", "text/html");
        responseHeaders.put("Accept-Ranges", "bytes");
    }

    @Override
    public BaseWebServer getWebServer() {
        return webServer;
    }

}
