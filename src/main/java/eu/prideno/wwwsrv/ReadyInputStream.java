package eu.prideno.wwwsrv;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * The body of an HTTP answer together with its length; closing it ends the connection.
 */
public class ReadyInputStream extends InputStream {

    private final HttpURLConnection cnn;
    private final InputStream in;
    private final long length;

    /**
     * @param length Length of the body, -1 when unknown
     */
    public ReadyInputStream(HttpURLConnection cnn, InputStream in, long length) {
        this.cnn = cnn;
        this.in = in;
        this.length = length;
    }

    public long getLength() {
        return length;
    }

    public String getContentEncoding() {
        return cnn.getContentEncoding();
    }

    @Override
    public int read() throws IOException {
        return in.read();
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        return in.read(b, off, len);
    }

    @Override
    public void close() throws IOException {
        try {
            in.close();
        } finally {
            cnn.disconnect();
        }
    }

    /**
     * Copies the whole body to the file, creating missing parent folders, then closes the stream.
     */
    public void toFile(File f) throws IOException {
        try {
            f.getAbsoluteFile().getParentFile().mkdirs();
            try (OutputStream os = new FileOutputStream(f)) {
                in.transferTo(os);
            }
        } finally {
            close();
        }
    }
}
