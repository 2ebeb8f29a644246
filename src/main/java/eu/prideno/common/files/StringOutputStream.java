/*
 * A byte buffer stream that decodes everything written so far into a string using its charset,
 * which is UTF-8 unless one is given. Decoding happens on each getString call, so changing the
 * charset also changes how bytes already written are read.
 */
package eu.prideno.common.files;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

public class StringOutputStream extends ByteArrayOutputStream {

    static Charset defaultsCharset = Charset.forName("utf-8");

    private Charset charset;

    public Charset getCharset() {
        return charset;
    }

    public void setCharset(Charset charset) {
        this.charset = charset;
    }

    public StringOutputStream() {
        this(defaultsCharset);
    }

    public StringOutputStream(Charset charset) {
        this.charset = charset;
    }

    public StringOutputStream(Charset charset, int size) {
        super(size);
        this.charset = charset;
    }

    public String getString() {
        return new String(toByteArray(), charset);
    }

}
