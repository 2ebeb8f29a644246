package eu.prideno.sdk.common.ushm.db;

import eu.prideno.common.sdb.client.SdbClientConnection;

/** Cash containers for the device tests. */
final class TestDb {

    static String addContainer(SdbClientConnection db, String name, int value, int count) throws Exception {
        return db.insert("CashContainer").addValue("Name", name).addValue("Value", value)
                .addValue("Count", count).addValue("Sum", count * value).execute();
    }
}
