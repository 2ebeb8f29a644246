/*
 * Keeps per-session state in case-insensitive concurrent collections (string values, objects,
 * permission names and lazily created recordsets), calling overridable hooks whenever a value is
 * put or a permission added. A session is attached to a request by reading a port-specific cookie
 * and asking Sessions to validate its id. register and forget hand the session to Sessions,
 * guarded by whether an id is set. Persistent values are cached under filePath::dataPath keys,
 * loaded through restorePersistentValue on a first miss and reported through
 * updatedPersistentValue only when they change.
 */
package eu.prideno.wwwsrv;

import eu.prideno.common.files.StringList;
import eu.prideno.common.sdb.DynamicRecordset;
import eu.prideno.wwwsrv.annotations.Published;

import java.util.NavigableMap;
import java.util.NavigableSet;
import java.util.Objects;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.ConcurrentSkipListSet;

/**
 * Base session.
 */
        
public class BaseSession {

    String id = null;

    NavigableMap<String, String> sessionValues = new ConcurrentSkipListMap<String, String>(String::compareToIgnoreCase) {

        @Override
        public String put(String key, String value) {
            // The hook runs after every put, even when the new value equals the old one.
            String result = super.put(key, value);
            sessionValueChanged(key, value);
            return result;
        }
    };
    protected void sessionValueChanged(String key, String newValue) {
    }

    NavigableMap<String, Object> sessionObjects = new ConcurrentSkipListMap<String, Object>(String::compareToIgnoreCase) {

        @Override
        public Object put(String key, Object value) {
            Object result = super.put(key, value);
            sessionObjectChanged(key, value);
            return result;
        }
    };
    protected void sessionObjectChanged(String key, Object newObject) {
    }

    NavigableSet<String> sessionPermissions = new ConcurrentSkipListSet<String>(String::compareToIgnoreCase) {

        @Override
        public boolean add(String key) {
            // sessionPermissionAdded runs even when the permission was already present and add
            // returns false.
            boolean b = super.add(key);
            sessionPermissionAdded(key);
            return b;
        }
    };
    protected void sessionPermissionAdded(String key) {
    }

    NavigableMap<String, DynamicRecordset> temporaryRecordsets = new ConcurrentSkipListMap<String, DynamicRecordset>(String::compareToIgnoreCase) {
        @Override
        public synchronized DynamicRecordset get(Object key) {
            DynamicRecordset v=super.get(key);
            if (v==null) {
                v=new DynamicRecordset();
                put((String)key,v);                
            }
            return v;
        }
    };
    
    public NavigableMap<String, String> getSessionValues() {
        return sessionValues;
    }

    public NavigableSet<String> getSessionPermissions() {
        return sessionPermissions;
    }

    public NavigableMap<String, Object> getSessionObjects() {
        return sessionObjects;
    }

    public NavigableMap<String, DynamicRecordset> getTemporaryRecordsets() {
        return temporaryRecordsets;
    }   


    @Published
    public String getId() {
        return id;
    }

    /**
     * Does nothing once an id is set, so repeated calls reach Sessions at most once per id.
     */
    public final void register() {
        if (id != null) {
            return;
        }
        Sessions.registerSession(this);
    }

    public final void forget() {
        if (id == null) {
            return;
        }
        // The id is cleared afterwards, so a later register call goes to Sessions again.
        Sessions.forgetSession(this);
        id = null;
    }

    static BaseSession getSession(BaseHttpExchange he) {
        StringList sl = new StringList();
        // The Cookie header is split on "; " into name=value entries.
        sl.setBreakLine("; ");
        String cookie = he.getRequestHeaders().get("Cookie");
        if (cookie != null) {
            sl.setText(cookie);
        }
        // The cookie name carries the local port, e.g. a request on port 8080 reads
        // session_id_8080, so each listening port keeps its own session.
        String sessionId = sl.getValue("session_id_" + he.getLocalAddress().getPort());
        // A missing or empty cookie gives null without consulting Sessions.
        if (sessionId != null && !sessionId.isEmpty()) {
            return Sessions.validateSession(sessionId);
        } else {
            return null;
        }
    }
    String dialogMessageTitle = null;
    String dialogMessageText = null;
    String dialogMessageIcon = null;

    void setMessageDialog(String title, String msg, String icon) {
        dialogMessageIcon = icon;
        dialogMessageText = msg;
        dialogMessageTitle = title;
    }

    void resetMessageDialog() {
        dialogMessageIcon = null;
        dialogMessageText = null;
        dialogMessageTitle = null;
    }

    @Published
    public String getDialogMessageTitle() {
        return dialogMessageTitle;
    }

    @Published
    public String getDialogMessageText() {
        return dialogMessageText;
    }

    @Published
    public String getDialogMessageIcon() {
        return dialogMessageIcon;
    }

    @Override
    public String toString() {
        // Shows only the first and last four characters of the id, e.g. abcdef123456 becomes
        // abcd***3456, so it needs an id of at least four characters.
        return getClass().getSimpleName() + " " + id.substring(0, 4) + "***" + id.substring(id.length() - 4);
    }

    boolean hasPermission(String permissionPath) {
        return sessionPermissions.contains(permissionPath);
    }

    boolean hasPermission(String permissionPath, String args) {
        // Matching is case-insensitive: path report with args 42 passes if either report or
        // report::42 was granted.
        return sessionPermissions.contains(permissionPath) || sessionPermissions.contains(permissionPath + "::" + args);
    }

    public boolean addPermission(String permissionPath) {
        return sessionPermissions.add(permissionPath);
    }
    
// persistentValues
    private final TreeMap<String, String> persistentValues = new TreeMap<>(String::compareToIgnoreCase);
    
    void updatePersistentValue(String filePath, String dataPath, String value ) {
        synchronized (persistentValues) {
            String previousValue = persistentValues.put(filePath + "::" + dataPath, value);
            // Objects.equals lets a null value be compared, and unchanged values do not reach the
            // hook.
            if ( !Objects.equals(value, previousValue) ) {
                updatedPersistentValue(filePath, dataPath, value);
            }
        }
    }
    String getPersistentValue(String filePath, String dataPath) {
        synchronized (persistentValues) {
            String key=filePath + "::" + dataPath;
            // containsKey is checked instead of a null get, so a restored null is cached and
            // restorePersistentValue runs at most once per key.
            if ( persistentValues.containsKey(key) ) {
                return persistentValues.get(key);
            }
            String value= restorePersistentValue(filePath, dataPath);
            persistentValues.put(key, value);
            return value;
        }        
    }
    protected void updatedPersistentValue(String filePath, String dataPath, String value) {}    
    protected String restorePersistentValue(String filePath, String dataPath) {return null; }
    
}
