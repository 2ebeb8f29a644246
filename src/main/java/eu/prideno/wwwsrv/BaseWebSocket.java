package eu.prideno.wwwsrv;

import eu.prideno.common.logging.Log;

import java.io.EOFException;
import java.io.IOException;
import java.net.SocketException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.Base64;

/**
 * Base class to develop WebSocket applications based on BaseWebServer. It
 * performs the WebSocket handshake on an HTTP upgrade request and then runs
 * each conversation in its own thread, passing a WebSocketConversation to the
 * implementing handler.
 */
public abstract class BaseWebSocket implements GenericHandler {

    private final String httpContext;

    public String getHttpContext() {
        return this.httpContext;
    }

    public BaseWebSocket(String httpContext) {
        this.httpContext = httpContext;
    }

    BaseWebServer webServer;

    /*
     * This method is invoked by the web server implementation.
     * 
     * @param handlerPathMap The map of handler paths provided by the web server
     */
    @Override
    public void setCompatibleContexts(PathMap handlerPathMap) {
        this.handlerPathMap = handlerPathMap;
    }

    private PathMap handlerPathMap;

    /**
     * The implementing handler returns the subprotocol name sent in the
     * Sec-WebSocket-Protocol response header, or null to omit the header.
     */
    protected abstract String getProtocolName();

    /**
     * This method is used by the implemented web server so user application rarely
     * has to use this method.
     */
    @Override
    public void setServer(BaseWebServer server) {
        this.webServer = server;
    }

    /**
     * This method is used by the implemented web server so user application rarely
     * has to use this method. The handler upgrades the HTTP connection to a
     * WebSocket. It sends HTTP 101 status (Switching Protocols) with the protocol
     * name obtained from getProtocolName, then creates a new thread and in this
     * thread it creates the WebSocketConversation of the request, calls
     * conversationStarted, processConversation and finally conversationClosed.
     */
    @Override
    public void handle(BaseHttpExchange he) throws IOException {
        Headers rh = he.getRequestHeaders();
        // Header lookup here compares the value case-insensitively, so "WebSocket" and "websocket"
        // are both accepted.
        if (rh == null || rh.get("Upgrade") == null || !rh.get("Upgrade").equalsIgnoreCase("websocket")) {
            he.sendResponse(400, "Websocket endpoint only");
            return;
        }
        BaseSession session = BaseSession.getSession(he);
        String secWebSocketKey = rh.get("Sec-WebSocket-Key");
        if (secWebSocketKey == null || secWebSocketKey.isEmpty()) {
            he.sendResponse(400, "Sec-WebSocket-Key header not set");
            return;
        }
        String secResponse;
        Headers resph = he.getResponseHeaders();
        try {
            MessageDigest c = MessageDigest.getInstance(WEBSOCKET_KEY_CIPHER);
            // RFC 6455 handshake: the accept value is Base64 of the SHA-1 of the client key joined
            // with the fixed GUID, so this string must not change.
            c.update((secWebSocketKey + WEBSOCKET_KEY_ADDITION).getBytes(WEBSOCKET_KEY_CHARSET));
            secResponse = Base64.getEncoder().encodeToString(c.digest());
        } catch (Exception ex) {
            he.sendResponse(500, "Cryptography support error");
            return;
        }
        resph.put("Upgrade", "websocket");
        resph.put("Connection", "Upgrade");
        resph.put("Sec-WebSocket-Accept", secResponse);
        String protocolName = getProtocolName();
        if (protocolName != null)
            resph.put("Sec-WebSocket-Protocol", protocolName);
        // Length -1 sends no body, as a 101 response must carry none; headers must all be set
        // before this call.
        he.sendResponseHeaders(101, "Switching Protocols", -1);
        he.setLeaveOpen(true);
        // The conversation runs on its own thread so handle returns at once; setLeaveOpen above
        // keeps the server from closing the socket once handle returns.
        new Thread(() -> {
            // The try-with-resources closes the conversation even if a callback throws;
            // conversationClosed runs first through the inner finally.
            try (WebSocketConversation conversation = new WebSocketConversation(he, he.socket, session)) {
                conversationStarted(conversation);
                try {
                    processConversation(conversation);
                } finally {
                    conversationClosed(conversation);
                }
            } catch (Exception ex) {
                // Termination frames, socket resets and end of stream are how peers normally
                // leave, so only other errors are logged.
                if (ex instanceof WebSocketConversation.WebSocketTerminatedException || ex instanceof SocketException
                        || ex instanceof EOFException) {
                    // Normal socket closing
                } else {
                    // Need attention
                    Log.warning("Internal websocket error", ex);
                }
            }
        }).start();
    }

    private static final String WEBSOCKET_KEY_ADDITION = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";

    private static final String WEBSOCKET_KEY_CIPHER = "SHA-1";

    private static final Charset WEBSOCKET_KEY_CHARSET = Charset.forName("utf-8");

    /**
     * Method to override in application. It is called in the conversation thread
     * and processes the WebSocket conversation; the conversation is closed when
     * this method returns.
     * 
     * @param conversation Specify the WebSocket conversation ready to send and
     *                     receiving messages
     */

    protected abstract void processConversation(WebSocketConversation conversation) throws IOException;

    /**
     * Method to override optionally in application. The default handler calls this
     * method in the conversation thread before processConversation.
     * 
     * @param cv The conversation object which passes over the message frames
     */

    protected void conversationStarted(WebSocketConversation cv) {
    }

    /**
     * Method to override optionally in application. The default handler calls this
     * method after processConversation ends. The default implementation closes the
     * HTTP exchange of the conversation.
     * 
     * @param cv The conversation object which passes over the message frames
     */
    protected void conversationClosed(WebSocketConversation cv) {
        // Overrides that skip this call leave the upgraded exchange open.
        cv.getHttpExchange().close();
    }

}
