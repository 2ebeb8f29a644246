package eu.prideno.raspui.base.devices;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Map;

import org.junit.jupiter.api.Test;

/** Device rows with no implementation: the code's own no-device drivers. */
class CashAcceptNullDriversTest {

    @Test
    void noDevicePaysNothing() throws Exception {
        DeviceFixture.open("shell_devices_test");
        Devices.initDevices();
        DeviceFixture.Recorder l = new DeviceFixture.Recorder();

        CashAccept.payOut(1500, l);
        assertEquals("payoutComplete 1500 1500", l.next());
        CashAccept.payOut(Map.of(DeviceFixture.container("recycler1"), 1, DeviceFixture.container("hopper1"), 2), l);
        assertEquals("payoutComplete hopper1=0/2,recycler1=0/1", l.next());
        assertNull(l.none());
        assertEquals("1/1000", DeviceFixture.row("recycler1"));
        assertEquals("2/400", DeviceFixture.row("hopper1"));
    }
}
