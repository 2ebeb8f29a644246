package eu.prideno.raspui.base.devices;

import static org.junit.jupiter.api.Assertions.*;

import eu.prideno.raspui.base.data.DBHelper;

import org.junit.jupiter.api.Test;

import sim.SimulatedGPIO;

class SwitchesTest {

    @Test
    void triggersReachListeners() throws Exception {
        DeviceFixture.openWithSims("shell_devices_test");
        Devices.initDevices();
        DeviceFixture.Recorder l = new DeviceFixture.Recorder();
        Devices.attachSwitchListener(l);

        SimulatedGPIO.set(2, true);
        assertEquals("switchedOn C", l.next());
        assertEquals("1", DBHelper.getState("gpio.switch", "C"));
        SimulatedGPIO.set(2, false);
        assertEquals("switchedOff C", l.next());
        assertEquals("0", DBHelper.getState("gpio.switch", "C"));

        Devices.dettachSwitchListener(l);
        SimulatedGPIO.set(2, true);
        assertNull(l.none());
    }
}
