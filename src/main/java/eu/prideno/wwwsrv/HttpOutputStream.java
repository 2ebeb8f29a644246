package eu.prideno.wwwsrv;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The output of a connection, written straight through without a buffer.
 */
public class HttpOutputStream extends OutputStream {

    private final OutputStream socketOut;

    public HttpOutputStream(OutputStream socketOut) {
        this.socketOut = socketOut;
    }

    @Override
    public void write(int b) throws IOException {
        socketOut.write(b);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        socketOut.write(b, off, len);
    }

    @Override
    public void flush() throws IOException {
        socketOut.flush();
    }

    /**
     * Only flushes: the exchange closes the connection.
     */
    @Override
    public void close() throws IOException {
        flush();
    }
}
