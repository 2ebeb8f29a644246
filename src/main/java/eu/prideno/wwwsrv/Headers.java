package eu.prideno.wwwsrv;

import java.util.TreeMap;

/**
 * HTTP headers; names compare without regard to case.
 */
public class Headers extends TreeMap<String, String> {

    public Headers() {
        super(String.CASE_INSENSITIVE_ORDER);
    }
}
