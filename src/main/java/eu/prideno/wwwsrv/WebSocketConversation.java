package eu.prideno.wwwsrv;

import java.io.IOException;
import java.net.Socket;

/**
 * An upgraded websocket connection. Frames go through the request body and response body streams
 * of its exchange.
 */
public class WebSocketConversation implements AutoCloseable {

    /**
     * The peer closed the conversation.
     */
    public static class WebSocketTerminatedException extends IOException {
    }

    private final BaseHttpExchange he;
    private final Socket socket;

    public WebSocketConversation(BaseHttpExchange he, Socket socket, BaseSession session) throws IOException {
        this.he = he;
        this.socket = socket;
        // The frames that follow the upgrade are not bounded by the request's Content-Length.
        he.inputStream.setDataLength(-1);
    }

    public BaseHttpExchange getHttpExchange() {
        return he;
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }
}
