package eu.prideno.wwwsrv.impl.jre;

import eu.prideno.wwwsrv.BaseHttpExchange;
import eu.prideno.wwwsrv.BaseWebServer;
import eu.prideno.wwwsrv.ByteRangeRequest;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * HTTP exchange over a plain JRE socket.
 */
public class JreHttpExchange extends BaseHttpExchange {

    public JreHttpExchange(BaseWebServer server, Socket socket) {
        super(server, socket);
    }

    @Override
    public void sendResponse(int code, String status, String contentType, String body) throws IOException {
        byte[] data = body.getBytes(StandardCharsets.UTF_8);
        responseHeaders.put("Content-type", contentType);
        sendResponseHeaders(code, status, data.length);
        outputStream.write(data);
        outputStream.flush();
        sent = true;
    }

    /**
     * A GET answered 200 with a valid Range header gets 206 and the requested ranges, one after
     * another in one body.
     */
    @Override
    public void sendResponse(int code, String status, String contentType, long length, InputStream is,
            boolean closeStream) throws IOException {
        try {
            responseHeaders.put("Content-type", contentType);
            ByteRangeRequest brr = code == 200
                    ? ByteRangeRequest.prepare(method, length, requestHeaders.get("Range"), contentType)
                    : null;
            if (brr != null) {
                responseHeaders.put("Content-Range", brr.getContenRange());
                sendResponseHeaders(206, "Partial Content", brr.getContentLengthToReport());
                long position = 0;
                for (int i = 0; i < brr.getRangeCount(); i++) {
                    skip(is, brr.getFrom(i) - position);
                    long count = brr.getTo(i) - brr.getFrom(i) + 1;
                    copy(is, count);
                    position = brr.getTo(i) + 1;
                }
            } else {
                sendResponseHeaders(code, status, length);
                copy(is, length);
            }
            outputStream.flush();
            sent = true;
        } finally {
            if (closeStream)
                is.close();
        }
    }

    private static void skip(InputStream is, long n) throws IOException {
        while (n > 0) {
            long s = is.skip(n);
            if (s <= 0) {
                if (is.read() < 0)
                    throw new IOException("Stream ended before the requested range");
                s = 1;
            }
            n -= s;
        }
    }

    private void copy(InputStream is, long count) throws IOException {
        byte[] buffer = new byte[8192];
        while (count > 0) {
            int r = is.read(buffer, 0, (int) Math.min(buffer.length, count));
            if (r < 0)
                throw new IOException("Stream ended before its length");
            outputStream.write(buffer, 0, r);
            count -= r;
        }
    }
}
