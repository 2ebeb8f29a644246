package eu.prideno.wwwsrv;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The registered sessions by their id, in memory.
 */
public class Sessions {

    private static final ConcurrentHashMap<String, BaseSession> sessions = new ConcurrentHashMap<>();

    /**
     * Gives the session a new id and stores it.
     */
    public static void registerSession(BaseSession s) {
        s.id = UUID.randomUUID().toString();
        sessions.put(s.id, s);
    }

    public static void forgetSession(BaseSession s) {
        sessions.remove(s.id);
    }

    /**
     * The session registered under the id, or null.
     */
    public static BaseSession validateSession(String id) {
        return sessions.get(id);
    }
}
