package eu.prideno.wwwsrv;

import eu.prideno.common.logging.Log;
import eu.prideno.wwwsrv.annotations.Published;

import java.lang.reflect.Method;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BiConsumer;
import java.util.stream.Stream;

/**
 * Group data values to one context to be able easily created and passed to
 * other page builders. Keys are compared case-insensitively. Keys not found in
 * the collection are resolved from the session when they start with one of the
 * 'http:' prefixes.
 * <p>
 * The DataValues simply keeps keys and values, but for easy preparation of data
 * you can call inlineCollection method and add more records with works by
 * similar way like writing rows in a table
 * </p>
 */
public class DataValues extends TreeMap<String, String> {

    /**
     * Provide a collection methods to save data in sequence like rows to the
     * collection
     */
    public class DataValueCollection {

        int rowId = -1;

        String name;

        public DataValueCollection(String name) {
            this.name = name;
            // The count starts at "0" so a collection with no records still reports an empty
            // table; creating the same name again resets the count but leaves older row values.
            DataValues.this.put(name + ":$$count", "0");
        }

        /**
         * Assign value specified by the key to current row created by the addRecord
         * method.
         * 
         * @param key   Key to identify the data
         * @param value Data to associate current key
         */
        public DataValueCollection set(String key, String value) {
            if (rowId < 0)
                throw new RuntimeException("No record created yet. Use 'addRecord'");
            // Values are stored as name:key:row, with row starting at 0 after the first addRecord.
            DataValues.this.put(name + ":" + key + ":" + String.valueOf(rowId), value);
            return this;
        }

        /**
         * Increase data row iterator so new data are associated with next row
         */
        public DataValueCollection addRecord() {
            rowId++;
            // The stored count is always rowId + 1, so it equals the number of addRecord calls.
            DataValues.this.put(name + ":$$count", String.valueOf(rowId + 1));
            return this;
        }
    }

    /**
     * Create a new data collection providing put records semantics. The
     * collection stores its row count and values under keys derived from its
     * name.
     * 
     * @param name Name of the collection; the row count is stored under
     *             name:$$count and the values under name:key:n
     */
    public DataValueCollection inlineCollection(String name) {
        return new DataValueCollection(name);
    }

    /**
     * Session used to resolve keys starting with the 'http:' prefixes. The key
     * 'http:session:class' gets the simple class name of the session.
     */
    private final BaseSession session;

    /**
     * HTTP exchange the values belong to.
     */
    private final BaseHttpExchange httpExchange;

    /**
     * Key prefix to access a named value of the session value storage, for
     * example $$http:session:values:name.
     */
    public static final String HTTP_SESSION_VALUES = "http:session:values:";

    /**
     * Key prefix to access a persistent value of a session implementing the
     * PersistentSession interface.
     * @see eu.prideno.wwwsrv.PersistentSession Persistent session documentation
     */
    public static final String HTTP_SESSION_PERSISTENT = "http:session:persistent:";

    /**
     * Key prefix to check a permission of the session by
     * $$http:permission:permission-name. The call returns '1' for a granted
     * permission, otherwise null.
     */
    public static final String HTTP_SESSION_PERMISSION = "http:permission:";

    /**
     * Key prefix to access a session property published by a getter annotated
     * with Published, for example $$http:session:name for getName().
     */
    public static final String HTTP_SESSION = "http:session:";

    public DataValues(BaseSession session, BaseHttpExchange httpExchange) {
        // Case-insensitive ordering makes "Name" and "name" the same key, for both put and get.
        super(String::compareToIgnoreCase);
        this.session = session;
        this.httpExchange = httpExchange;
    }

    public void put(String key, int value) {
        put(key, "" + value);
    }

    /**
     * Store boolean value as the string "true" or "false".
     */
    public void put(String key, boolean value) {
        put(key, value ? "true" : "false");
    }

    /**
     * Get a value from data context. If the key was not found, current session
     * context is asked. Keys with last letters '::group' returns null
     * 
     * @param key Specify the key which identifies the value to query
     * @return Corresponding value. If noting was found, null is returned.
     */
    @Override
    public String get(Object key) {
        String keyString;
        if (key instanceof String)
            keyString = (String) key;
        else
            keyString = key.toString();
        // Stored values win over session lookups, so a put under an http: key hides the session
        // value.
        String value = super.get(key);
        if (value == null) {
            if (keyString.startsWith(HTTP_SESSION_VALUES)) { // enables to call
                // $$http:session:values:user
                return provideSessionValue(keyString.substring(HTTP_SESSION_VALUES.length()));
            } else if (keyString.startsWith(HTTP_SESSION_PERMISSION)) {
                return provideSessionPermission(keyString.substring(HTTP_SESSION_PERMISSION.length()));
            } else if (keyString.startsWith(HTTP_SESSION_PERSISTENT)) {
                return provideSessionPersistentValue(keyString.substring(HTTP_SESSION_PERSISTENT.length()));
            } else if (keyString.equals(HTTP_SESSION + "class")) {
                return session.getClass().getSimpleName();
            } else if (keyString.startsWith(HTTP_SESSION)) {
                return provideSessionProperty(keyString.substring(HTTP_SESSION.length()));
            } else if (keyString.endsWith("::group")) {
                return null;
            } else
                return null;
        } else
            return value;
    }

    /**
     * Iterate over all data that was put by the application to the collection
     * together with the session values, sorted by key. Only allowed when the
     * server runs in design mode.
     * 
     * @see AbstractMap.SimpleImmutableEntry
     */
    @Override
    public void forEach(BiConsumer<? super String, ? super String> action) {
        // Listing needs the design-mode check in buildDesignTimeKeySet, so forEach throws in
        // run-time mode; the merged stream is sorted again because session entries come unordered.
        Stream<Map.Entry<String, String>> keys = Stream.concat(super.entrySet().stream(), buildDesignTimeKeySet());
        keys.sorted((o1, o2) -> o1.getKey().compareToIgnoreCase(o2.getKey())).forEachOrdered(entry -> {
            action.accept(entry.getKey(), entry.getValue());
        });
    }

    private String provideSessionValue(String key) {
        if (this.session != null)
            return this.session.getSessionValues().get(key);
        else
            throw new RuntimeException("Session object isn't accessible");
    }

    private String provideSessionPermission(String key) {
        if (this.session != null) {
            return session.hasPermission(key) ? "1" : null;
        } else
            throw new RuntimeException("Session object isn't accessible");
    }

    private String provideSessionPersistentValue(String key) {
        if (this.session != null) {
            if (this.session instanceof PersistentSession) {
                PersistentSession ps = (PersistentSession) this.session;
                return ps.getPersistent(key);
            } else
                throw new RuntimeException("Session doesn't implement the PersistentSession interface");
        } else
            throw new RuntimeException("Session doesn't implement the PersistentSession interface");
    }

    /**
     * Published session getters by property name, scanned on first use.
     */
    TreeMap<String, Method> sessionProperties = null;

    private String provideSessionProperty(String key) {
        if (this.session == null) {
            Log.warning("Session not present to feed session value http:session:" + key);
            return null;
        }
        // Getters are scanned once per DataValues instance and cached; a later session change is
        // not seen.
        if (sessionProperties == null)
            scanSessionForProperties();
        try {
            Method m = sessionProperties.get(key);
            if (m == null)
                return null;
            // A null result gives null rather than the string "null".
            Object v = m.invoke(session);
            if (v == null)
                return null;
            return String.valueOf(v);
        } catch (Exception ex) {
            throw new RuntimeException(
                    "Published session property '" + key + "' is inaccessible - " + this.httpExchange.getDocument(),
                    ex);
        }
    }

    private void scanSessionForProperties() {
        if (this.session != null) {
            sessionProperties = new TreeMap<>(String::compareToIgnoreCase);
            for (Method m : session.getClass().getMethods()) {
                // Only public no-argument getters with the Published annotation are exposed, as
                // getMethods lists public ones.
                if (m.isAnnotationPresent(Published.class) && m.getParameterCount() == 0
                        && m.getReturnType() != null) {
                    String name = m.getName();
                    // getName maps to "Name" and isActive to "Active" only for primitive boolean
                    // returns; other names are kept as they are, and lookup ignores case.
                    if (name.startsWith("get"))
                        name = name.substring(3);
                    else if (name.startsWith("is") && m.getReturnType() == boolean.class)
                        name = name.substring(2);
                    sessionProperties.put(name, m);
                }
            }
        }
    }

    /**
     * Implementation used AbstractMap.SimpleImmutableEntry<String, String>
     * 
     * @see AbstractMap.SimpleImmutableEntry
     */

    private Stream<Map.Entry<String, String>> buildDesignTimeKeySet() {
        if (!httpExchange.webServer.designMode)
            throw new RuntimeException("Listing data collection values is not allowed in server run-time mode");
        ArrayList<Map.Entry<String, String>> keys = new ArrayList<>();
        if (this.session != null) {
            session.getSessionValues().forEach((key, value) -> {
                // Keys use the same prefixes as get, so each listed key can be looked up again.
                keys.add(new AbstractMap.SimpleImmutableEntry(HTTP_SESSION_VALUES + key, value));
            });
            session.getSessionPermissions().forEach(p -> {
                keys.add(new AbstractMap.SimpleImmutableEntry(HTTP_SESSION_PERMISSION + p, "1"));
            });
            if (this.session instanceof PersistentSession) {
                PersistentSession ps = (PersistentSession) this.session;
                ps.getPersistentValues().forEach((key, value) -> {
                    keys.add(new AbstractMap.SimpleImmutableEntry(HTTP_SESSION_PERSISTENT + key, value));
                });
            }
            if (sessionProperties == null)
                scanSessionForProperties();
            sessionProperties.forEach((name, getter) -> {
                String value = "inaccessible: ";
                try {
                    // A failing getter is listed with its exception class instead of stopping the
                    // listing.
                    value = String.valueOf(getter.invoke(session));
                } catch (Exception ex) {
                    value += ex.getClass().getName();
                }
                keys.add(new AbstractMap.SimpleImmutableEntry(HTTP_SESSION + name, value));
            });
        }
        return keys.stream();
    }
}
