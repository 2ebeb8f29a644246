package eu.prideno.wwwsrv;

import java.io.IOException;
import java.io.InputStream;

/**
 * The input of a connection, read without a buffer of its own. Once the length of the request
 * body is known, it gives at most that many more bytes.
 */
public class HttpInputStream extends InputStream {

    private final InputStream socketIn;
    private long remaining = -1;

    public HttpInputStream(InputStream socketIn) {
        this.socketIn = socketIn;
    }

    /**
     * Limits the rest of the stream to n bytes.
     */
    public void setDataLength(long n) {
        remaining = n;
    }

    @Override
    public int read() throws IOException {
        if (remaining == 0)
            return -1;
        int b = socketIn.read();
        if (b >= 0 && remaining > 0)
            remaining--;
        return b;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        if (len == 0)
            return 0;
        if (remaining == 0)
            return -1;
        if (remaining > 0 && len > remaining)
            len = (int) remaining;
        int r = socketIn.read(b, off, len);
        if (r > 0 && remaining > 0)
            remaining -= r;
        return r;
    }

    /**
     * Does nothing: the exchange closes the connection.
     */
    @Override
    public void close() {
    }

    /**
     * Discards the input that has already arrived, so that the connection is not reset over an
     * unread body, then closes the input of the socket.
     */
    public void forceClose() throws IOException {
        int a;
        while ((a = socketIn.available()) > 0)
            socketIn.skip(a);
        socketIn.close();
    }
}
