package eu.prideno.raspui.base.devices;

import eu.prideno.common.sdb.client.SdbClientConnection;
import eu.prideno.common.sdb.client.SdbManagementSystem;
import eu.prideno.raspui.base.RaspuiApplication;
import eu.prideno.raspui.base.data.DBHelper;
import eu.prideno.raspui.pays.devices.CashPayoutListener;
import eu.prideno.sdk.common.Counter;
import eu.prideno.sdk.common.Currency;
import eu.prideno.sdk.common.HardwareStateListener;
import eu.prideno.sdk.common.StateRegister;
import eu.prideno.sdk.common.cash.DispenseCount;
import eu.prideno.sdk.common.ushm.db.CashContainer;
import eu.prideno.sdk.common.ushm.db.DeviceDbConfig;
import eu.prideno.sdk.common.ushm.db.DeviceDbSupport;

import java.io.IOException;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

/** The device app's start of devices.md §6 on a test database (PostgreSQL on 127.0.0.1), and a listener that records calls. */
public final class DeviceFixture {

    public static SdbClientConnection db;

    static final String[] INTERFACES = {"cash.BillRecycler", "cash.ChangeGiver", "gpio.IntegratedGPIO"};
    static final String[] SIMS = {"sim.SimulatedBillRecycler", "sim.SimulatedChangeGiver", "sim.SimulatedGPIO"};
    /** Name, Value, Count. */
    static final Object[][] CONTAINERS = {{"recycler1", 1000, 1}, {"billbox.1000", 1000, 0}, {"billbox.500", 500, 0},
            {"hopper1", 200, 2}, {"hopper2", 100, 3}, {"cashbox.500", 500, 0}};

    /** Opens the database, declares the tables and names the drivers (implementation null: the no-device drivers). */
    public static void open(String database, String... implementations) throws IOException {
        db = new SdbClientConnection(SdbManagementSystem.Postgres, database, "127.0.0.1", 5432, "postgres", "postgres");
        DBHelper.init(db);
        RaspuiApplication.replaceDb(db);
        DeviceDbSupport.checkSnapshot(db);
        for (String table : new String[] {"CashFlow", "StateChange", "State"}) db.executeCommand("DELETE FROM " + table);
        for (int i = 0; i < INTERFACES.length; i++) {
            String impl = i < implementations.length ? implementations[i] : null;
            var st = db.insertOrUpdate("Device", "Interface", "eu.prideno.sdk.common." + INTERFACES[i]);
            (impl == null ? st.addValueNull("Implementation") : st.addValue("Implementation", impl)).execute();
        }
        resetContainers();
    }

    public static void openWithSims(String database) throws IOException {
        open(database, SIMS);
    }

    public static void resetContainers() throws IOException {
        for (Object[] c : CONTAINERS) {
            int value = (Integer) c[1], count = (Integer) c[2];
            db.insertOrUpdate("CashContainer", "Name", c[0]).addValue("Value", value).addValue("Count", count)
                    .addValue("Sum", value * count).addValue("Priority", 0).addValue("HardwareIndex", 0).execute();
        }
        DeviceDbConfig.getInstance(true);
    }

    public static CashContainer container(String name) {
        return DeviceDbConfig.getInstance(false).getCashContainers().stream().filter(c -> c.getName().equals(name)).findFirst().get();
    }

    /** Count and Sum of the container's row. */
    public static String row(String name) throws IOException {
        var rs = db.select("CashContainer", "Name", name);
        return rs.getInteger("Count") + "/" + rs.getInteger("Sum");
    }

    public static class Recorder implements CashAcceptListerner, CashPayoutListener, SwitchListener, HardwareStateListener {
        public final BlockingQueue<String> calls = new LinkedBlockingQueue<>();

        void add(Object... parts) {
            calls.add(Arrays.stream(parts).map(String::valueOf).collect(Collectors.joining(" ")));
        }

        /** The next call, waiting up to 10 s. */
        public String next() throws InterruptedException {
            return calls.poll(10, TimeUnit.SECONDS);
        }

        public String none() throws InterruptedException {
            return calls.poll(500, TimeUnit.MILLISECONDS);
        }

        public void billStacked(int i, String c, int v, Currency cur) { add("billStacked", i, c, v, cur); }
        public void coinStacked(int i, String c, int v, Currency cur) { add("coinStacked", i, c, v, cur); }
        public void payoutComplete(int requested, int remaining) { add("payoutComplete", requested, remaining); }
        public void billDispensed(int d, String c, int v, Currency cur) { add("billDispensed", d, c, v, cur); }
        public void coinDispensed(int d, String c, int v, int n, Currency cur) { add("coinDispensed", d, c, v, n, cur); }
        public void payoutComplete(Map<String, DispenseCount> m) {
            add("payoutComplete", new TreeMap<>(m).entrySet().stream()
                    .map(e -> e.getKey() + "=" + e.getValue().getDispensed() + "/" + e.getValue().getRequested()).collect(Collectors.joining(",")));
        }
        public void switchedOn(String id) { add("switchedOn", id); }
        public void switchedOff(String id) { add("switchedOff", id); }
        public void stateChanged(StateRegister r, boolean v) { add("stateChanged", r, v); }
        public void counterChanged(Counter c, int v) { add("counterChanged", c, v); }
    }
}
