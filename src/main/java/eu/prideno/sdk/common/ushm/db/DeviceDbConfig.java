package eu.prideno.sdk.common.ushm.db;

import eu.prideno.common.sdb.Record;
import eu.prideno.common.sdb.Recordset;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The cash containers as read from table CashContainer, shared by all users until reloaded.
 * Not thread-safe.
 */
public class DeviceDbConfig {

    private static DeviceDbConfig instance = null;

    private final List<CashContainer> cashContainers = new ArrayList<>();

    private DeviceDbConfig() throws IOException {
        Recordset rs = DeviceDbSupport.getDb().select("CashContainer");
        for (Record record : (Iterable<Record>) rs::iterate) {
            cashContainers.add(new CashContainer(record));
        }
    }

    /**
     * @param reload true to read the containers from the database again
     * @return the shared instance
     */
    public static DeviceDbConfig getInstance(boolean reload) {
        if (reload || instance == null) {
            try {
                instance = new DeviceDbConfig();
            } catch (IOException ex) {
                throw new UncheckedIOException(ex);
            }
        }
        return instance;
    }

    public List<CashContainer> getCashContainers() {
        return cashContainers;
    }
}
