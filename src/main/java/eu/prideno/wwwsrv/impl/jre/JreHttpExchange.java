package eu.prideno.wwwsrv.impl.jre;

import eu.prideno.common.files.StreamUtils;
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
                    is.skipNBytes(brr.getFrom(i) - position);
                    StreamUtils.copyStream(is, outputStream, brr.getTo(i) - brr.getFrom(i) + 1);
                    position = brr.getTo(i) + 1;
                }
            } else {
                sendResponseHeaders(code, status, length);
                StreamUtils.copyStream(is, outputStream, length);
            }
            outputStream.flush();
        } finally {
            if (closeStream)
                is.close();
        }
    }
}
