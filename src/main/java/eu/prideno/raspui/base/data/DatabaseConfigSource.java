/*
 * A single shared config provider that answers each lookup by reading the named property from the
 * application database when it is called.
 */
package eu.prideno.raspui.base.data;

import eu.prideno.sdk.common.ConfigProvider;

public class DatabaseConfigSource implements ConfigProvider {

    static DatabaseConfigSource instance = new DatabaseConfigSource();

    public static DatabaseConfigSource getInstance() {
        return instance;
    }

    @Override
    public String getConfigValue(String name) {
        return DBHelper.getDB().getPropertyStr(name);
    }
}
