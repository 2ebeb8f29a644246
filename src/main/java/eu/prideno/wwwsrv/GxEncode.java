package eu.prideno.wwwsrv;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Encodings of the @{key!url} modifier.
 */
public enum GxEncode {
    URL;

    public String encode(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }
}
