package eu.prideno.wwwsrv;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;

/**
 * One HTTP request and its response.
 */
public interface HttpExchange {

    void setViewObject(String name, Object obj);

    Object getViewObject(String name);

    Headers getRequestHeaders();

    Headers getResponseHeaders();

    URI getRequestURI();

    String getMethod();

    String getDocument();

    String getPeerInfo();

    Path getHttpContext();

    void close();

    InputStream getRequestBody();

    OutputStream getResponseBody();

    InetSocketAddress getRemoteAddress();

    InetSocketAddress getLocalAddress();

    String getProtocol();

    boolean isSent();

    /**
     * Sends the status line and the headers, without a body.
     */
    void sendResponse(int code, String status) throws IOException;

    /**
     * Sends a text body (UTF-8) of the given content type.
     */
    void sendResponse(int code, String status, String contentType, String body) throws IOException;

    /**
     * Sends length bytes of the stream; a GET answered 200 honours the Range header of the
     * request. With closeStream the stream is closed after sending.
     */
    void sendResponse(int code, String status, String contentType, long length, InputStream is, boolean closeStream)
            throws IOException;

    void setStatus(String status);

    BaseWebServer getWebServer();
}
