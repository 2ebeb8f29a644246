package eu.prideno.sdk.common.ushm.db;

import eu.prideno.common.sdb.client.PgTestDb;
import eu.prideno.common.sdb.Record;
import eu.prideno.common.sdb.client.SdbClientConnection;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.*;

class CashContainerTest {

    static final String NAME = "dev_sdk_cashcontainer";
    static SdbClientConnection db;

    @BeforeAll
    static void open() throws Exception {
        db = PgTestDb.fresh(NAME);
        DeviceDbSupport.checkSnapshot(db);
    }

    @AfterAll
    static void close() throws Exception {
        db.close();
        PgTestDb.drop(NAME);
    }

    static CashContainer find(DeviceDbConfig config, String name) {
        return config.getCashContainers().stream().filter(cc -> cc.getName().equals(name)).findFirst().get();
    }

    static String row(String id) throws Exception {
        Record r = db.select("CashContainer", id);
        return r.getInteger("Count") + "/" + r.getInteger("Sum");
    }

    static List<String> flows(String id) throws Exception {
        return db.select("CashFlow", "CashContainer", id).stream()
                .map(r -> r.getInteger("Change") + "/" + r.getInteger("Value") + "/" + r.getValue("Transaction"))
                .collect(Collectors.toList());
    }

    @Test
    void stateChangesWriteCashFlow() throws Exception {
        String id = TestDb.addContainer(db, "hopper1", 200, 2);
        CashContainer hopper = find(DeviceDbConfig.getInstance(true), "hopper1");

        hopper.setState(5);
        assertEquals("5/1000", row(id));
        hopper.setState(5);
        assertEquals(List.of("3/600/null"), flows(id));
    }

    @Test
    void configCachedUntilReload() throws Exception {
        String id = TestDb.addContainer(db, "recycler1", 1000, 1);
        DeviceDbConfig config = DeviceDbConfig.getInstance(true);
        assertSame(config, DeviceDbConfig.getInstance(false));

        db.update("CashContainer", id).addValue("Count", 7).execute();
        assertEquals(1, find(DeviceDbConfig.getInstance(false), "recycler1").getCount());
        assertEquals(7, find(DeviceDbConfig.getInstance(true), "recycler1").getCount());
    }
}
