package eu.prideno.raspui.base.devices;

import static org.junit.jupiter.api.Assertions.*;

import eu.prideno.raspui.base.data.DBHelper;

import org.junit.jupiter.api.Test;

class DevicesStartTest {

    @Test
    void startsDriversNamedInDeviceTable() throws Exception {
        DeviceFixture.openWithSims("shell_devices_test");
        Devices.initDevices();
        assertEquals("1", DBHelper.getState("dev.bill.engaged", "bill"));
        assertEquals("1", DBHelper.getState("dev.change.engaged", "change"));
        assertEquals("1", DBHelper.getState("dev.gpio.engaged", "gpio"));
    }

    @Test
    void unknownDriverIsLoggedAndSkipped() throws Exception {
        DeviceFixture.open("shell_devices_test", "no.such.Driver", DeviceFixture.SIMS[1]);
        Devices.initDevices();
        assertNull(DBHelper.getState("dev.bill.engaged", "bill"));
        assertEquals("1", DBHelper.getState("dev.change.engaged", "change"));
        assertDoesNotThrow(() -> Devices.startCashAccepting(new DeviceFixture.Recorder()));
        assertDoesNotThrow(Devices::stopCashAccepting);
    }
}
