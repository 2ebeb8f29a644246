package eu.prideno.wwwsrv;

import java.util.TreeMap;

/**
 * The handlers of one listener by their HTTP context.
 */
public class PathMap {

    private final TreeMap<String, GenericHandler> handlers = new TreeMap<>();

    public synchronized void put(String context, GenericHandler handler) {
        handlers.put(context, handler);
    }

    /**
     * The handler whose context is the longest prefix of the path, or null.
     */
    public synchronized GenericHandler findStarting(String path) {
        String best = null;
        for (String context : handlers.keySet()) {
            if (path.startsWith(context) && (best == null || context.length() > best.length()))
                best = context;
        }
        return best == null ? null : handlers.get(best);
    }
}
