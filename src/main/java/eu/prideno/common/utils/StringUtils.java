package eu.prideno.common.utils;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * String helpers.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /**
     * Two lower-case hex digits per byte.
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }

    /**
     * MD5 of the UTF-8 bytes of the text, in hex.
     */
    public static String calculateMD5(String text) {
        try {
            return bytesToHex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Encodes a query value (UTF-8).
     */
    public static String encodeUrl(String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8);
    }

    public static String ensureStartsWith(String text, String prefix) {
        return text.startsWith(prefix) ? text : prefix + text;
    }

    public static String ensureEndsWith(String text, String suffix) {
        return text.endsWith(suffix) ? text : text + suffix;
    }

    /**
     * Keeps ASCII letters, digits and the allowed characters.
     */
    public static String sanitizeToAlfanumeric(String text, char... allowed) {
        StringBuilder sb = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            boolean keep = (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9');
            for (int i = 0; !keep && i < allowed.length; i++) keep = allowed[i] == c;
            if (keep) sb.append(c);
        }
        return sb.toString();
    }
}
