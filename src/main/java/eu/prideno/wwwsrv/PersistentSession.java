package eu.prideno.wwwsrv;

import java.util.Map;

/**
 * A session that keeps values beyond its own life, shown to Gx pages as
 * http:session:persistent:&lt;key&gt;.
 */
public interface PersistentSession {

    String getPersistent(String key);

    Map<String, String> getPersistentValues();
}
