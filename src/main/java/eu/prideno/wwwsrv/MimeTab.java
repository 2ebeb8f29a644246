package eu.prideno.wwwsrv;

import java.util.Locale;
import java.util.TreeMap;

/**
 * Content types by file extension.
 */
public class MimeTab {

    private static final TreeMap<String, String> TYPES = new TreeMap<>();

    static {
        TYPES.put("html", "text/html");
        TYPES.put("htm", "text/html");
        TYPES.put("css", "text/css");
        TYPES.put("js", "application/javascript");
        TYPES.put("json", "application/json");
        TYPES.put("txt", "text/plain");
        TYPES.put("xml", "application/xml");
        TYPES.put("png", "image/png");
        TYPES.put("jpg", "image/jpeg");
        TYPES.put("jpeg", "image/jpeg");
        TYPES.put("gif", "image/gif");
        TYPES.put("svg", "image/svg+xml");
        TYPES.put("ico", "image/vnd.microsoft.icon");
        TYPES.put("pdf", "application/pdf");
        TYPES.put("mp4", "video/mp4");
        TYPES.put("woff2", "font/woff2");
    }

    /**
     * The content type of the file, "application/x-octet-stream" for an unknown extension.
     */
    public static String getMime(String path) {
        int dot = path.lastIndexOf('.');
        String type = dot < 0 ? null : TYPES.get(path.substring(dot + 1).toLowerCase(Locale.ROOT));
        return type == null ? "application/x-octet-stream" : type;
    }
}
