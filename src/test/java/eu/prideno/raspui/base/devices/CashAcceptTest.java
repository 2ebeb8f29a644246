package eu.prideno.raspui.base.devices;

import static eu.prideno.raspui.base.devices.DeviceFixture.row;
import static org.junit.jupiter.api.Assertions.*;

import eu.prideno.common.sdb.Recordset;
import eu.prideno.raspui.base.data.DBHelper;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import sim.SimulatedBillRecycler;
import sim.SimulatedChangeGiver;

/** The real (not emulated) cash path with the simulated drivers of stubs/devices; by-amount payout first (driver counters). */
@TestMethodOrder(MethodOrderer.MethodName.class)
class CashAcceptTest {

    final DeviceFixture.Recorder l = new DeviceFixture.Recorder();

    @BeforeAll
    static void start() throws Exception {
        DeviceFixture.openWithSims("shell_cashaccept_test");
        Devices.initDevices();
    }

    @BeforeEach
    void containers() throws Exception {
        DeviceFixture.db.executeCommand("DELETE FROM CashFlow");
        DeviceFixture.resetContainers();
    }

    String flows() throws Exception {
        StringBuilder sb = new StringBuilder();
        Recordset rs = DeviceFixture.db.executeQuery("SELECT Change, Value FROM CashFlow ORDER BY CashFlowId");
        for (; !rs.eof(); rs.next()) sb.append(rs.getValue("Change")).append('/').append(rs.getValue("Value")).append(' ');
        return sb.toString().trim();
    }

    @Test
    void acceptsBillsAndCoins() throws Exception {
        Devices.attachCashAcceptorStateListener(l);
        Devices.startCashAccepting(l);
        assertEquals("stateChanged Accepting true", l.next());
        assertEquals("1", DBHelper.getState("dev.bill.accepting", "bill"));

        SimulatedBillRecycler.insert(1000);
        assertEquals("billStacked 0 recycler1 1000 PLN", l.next());
        assertEquals("2/2000", row("recycler1"));
        SimulatedChangeGiver.insert(500);
        assertEquals("coinStacked 0 cashbox.500 500 PLN", l.next());
        assertEquals("1/500", row("cashbox.500"));
        SimulatedBillRecycler.insert(500);
        assertEquals("billStacked 0 billbox.500 500 PLN", l.next());
        assertEquals("1/500", row("billbox.500"));
        assertEquals("0/0", row("billbox.1000"));
        assertEquals("1/1000 1/500 1/500", flows());

        Devices.stopCashAccepting();
        assertEquals("stateChanged Accepting false", l.next());
        Devices.dettachCashAcceptorStateListener(l);
        SimulatedBillRecycler.insert(1000);
        assertNull(l.none());
        assertEquals("2/2000", row("recycler1"));
    }

    @Test
    void paysOutAmountAcrossDevices() throws Exception {
        CashAccept.payOut(1500, l);
        assertEquals("billDispensed 0 recycler1 1000 PLN", l.next());
        assertEquals("coinDispensed 0 hopper1 200 2 PLN", l.next());
        assertEquals("coinDispensed 0 hopper2 100 1 PLN", l.next());
        assertEquals("payoutComplete 1500 0", l.next());
        assertEquals("0/0 0/0 2/200", row("recycler1") + " " + row("hopper1") + " " + row("hopper2"));
        assertEquals("-1/-1000 -2/-400 -1/-100", flows());
        assertEquals("1", DBHelper.getState("dev.bill.dispensed", "bill"));
        assertEquals("3", DBHelper.getState("dev.change.dispensed", "change"));

        DeviceFixture.resetContainers();
        CashAccept.payOut(5000, l);
        String last;
        while (!(last = l.next()).startsWith("payoutComplete")) assertNotNull(last);
        assertEquals("payoutComplete 5000 3300", last);
        for (Object[] c : DeviceFixture.CONTAINERS) assertEquals("0/0", row((String) c[0]), (String) c[0]);
    }

    @Test
    void paysOutPerContainer() throws Exception {
        Map<eu.prideno.sdk.common.ushm.db.CashContainer, Integer> m = new LinkedHashMap<>();
        m.put(DeviceFixture.container("recycler1"), 1);
        m.put(DeviceFixture.container("hopper1"), 2);
        CashAccept.payOut(m, l);
        assertEquals("coinDispensed 0 hopper1 200 2 PLN", l.next());
        assertEquals("billDispensed 0 recycler1 1000 PLN", l.next());
        assertEquals("payoutComplete hopper1=2/2,recycler1=1/1", l.next());
        assertNull(l.none());

        CashAccept.payOut(Map.of(DeviceFixture.container("hopper2"), 5), l);
        assertEquals("coinDispensed 0 hopper2 100 3 PLN", l.next());
        assertEquals("payoutComplete hopper2=3/5", l.next());
        assertEquals("0/0", row("hopper2"));
    }
}
