/*
 * Copies bytes from one stream to another, optionally stopping after a byte count and optionally
 * computing an MD5 digest of exactly what was copied. Also reads a whole stream into a string with
 * a size cap. None of the methods closes the streams it is given. Reading continues until read
 * returns zero or end of stream.
 */
package eu.prideno.common.files;

import eu.prideno.common.utils.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.security.DigestException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class StreamUtils {
    public static void copyStream(InputStream is, OutputStream os) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE]; // 1M
        int length;
        while ((length = is.read(buffer)) > 0) {
            os.write(buffer, 0, length);
        }
    }

    public static String copyStreamWithMD5(InputStream is, OutputStream os) throws IOException, DigestException {
        try {
            // A missing MD5 provider is wrapped in an unchecked exception rather than surfacing as
            // a checked one.
            MessageDigest md = MessageDigest.getInstance("MD5");

            md.reset();

            byte[] buffer = new byte[BUFFER_SIZE]; // 1M
            int length;
            while ((length = is.read(buffer)) > 0) {
                os.write(buffer, 0, length);
                // Each chunk is hashed exactly as written, so the hex digest from
                // StringUtils.bytesToHex covers precisely the copied bytes.
                md.update(buffer, 0, length);
            }
            return StringUtils.bytesToHex(md.digest());
        } catch (NoSuchAlgorithmException ex) {
            throw new RuntimeException(ex);
        }
    }

    public static void copyStream(InputStream is, OutputStream os, long length) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE]; // 1M
        long pos = 0;
        int read;
        // Requests at most 4096 bytes per read and never past the limit; for length 10000 the
        // reads ask for 4096, 4096 and then 1808 bytes. Stops early if the stream ends first.
        while (pos < length && (read = is.read(buffer, 0,
                (pos + 4096) > length ? (int) (length - pos) : 4096)) > 0) {
            pos += read;
            os.write(buffer, 0, read);
        }
    }

    public static String copyStreamWithMD5(InputStream is, OutputStream os, long length) throws IOException, DigestException {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");

            md.reset();

            byte[] buffer = new byte[BUFFER_SIZE]; // 1M
            long pos = 0;
            int read;
            // Same bounded chunking as the plain length-limited copy, with each chunk hashed
            // before it is written.
            while (pos < length && (read = is.read(buffer, 0,
                    (pos + 4096) > length ? (int) (length - pos) : 4096)) > 0) {
                pos += read;
                md.update(buffer, 0, read);
                os.write(buffer, 0, read);
            }
            return StringUtils.bytesToHex(md.digest());
        } catch (NoSuchAlgorithmException ex) {
            throw new RuntimeException(ex);
        }
    }

    private static final Charset DEFAULT_CHARSET = Charset.forName("utf-8");
    private static final int BUFFER_SIZE = 1024 * 1024;

    public static String readToString(InputStream is, int sizeLimit) throws IOException {
        return readToString(is, DEFAULT_CHARSET, sizeLimit);
    }

    public static String readToString(InputStream is, Charset charset, int sizeLimit) throws IOException {
        // All bytes are collected before decoding, so a multi-byte character split across two read
        // chunks still decodes correctly.
        try (ByteArrayOutputStream os = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[BUFFER_SIZE]; // 1M
            long totalLength = 0;
            int length;
            while ((length = is.read(buffer)) > 0) {
                os.write(buffer, 0, length);
                totalLength += length;
                // The limit is checked after a chunk is buffered, so up to one extra chunk may be
                // read before the error; with sizeLimit 100 and a 150-byte stream, the error comes
                // after the read that pushes the total past 100.
                if (totalLength > sizeLimit)
                    throw new RuntimeException("Input stream size limit exceeded");
            }
            return new String(os.toByteArray(), charset);
        }
    }

}
