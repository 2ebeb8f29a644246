/*
 * Stand-in for a GPIO board driver (the hardware is not here): a simulated device for tests and
 * runs, named in the Device table as Implementation "sim.SimulatedGPIO" for Interface
 * "eu.prideno.sdk.common.gpio.IntegratedGPIO". An input is switched with set(input, on); the
 * trigger registered on it fires later, on the shared worker thread (DeviceWorker).
 */
package sim;

import eu.prideno.sdk.common.ConfigProvider;
import eu.prideno.sdk.common.HardwareStateListener;
import eu.prideno.sdk.common.StateRegister;
import eu.prideno.sdk.common.gpio.IntegratedGPIO;
import eu.prideno.sdk.common.gpio.IntegratedGPIOListener;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SimulatedGPIO implements IntegratedGPIO {

    private static volatile SimulatedGPIO last;

    private final IntegratedGPIOListener listener;
    private final HardwareStateListener stateListener;
    private final Map<Integer, SwitchTrigger> triggers = new ConcurrentHashMap<>();

    public SimulatedGPIO(IntegratedGPIOListener listener, int index, ConfigProvider config, HardwareStateListener stateListener, boolean flag) {
        this.listener = listener;
        this.stateListener = stateListener;
        last = this;
    }

    /**
     * Switches an input of the last constructed board on or off.
     */
    public static void set(int input, boolean on) {
        SimulatedGPIO device = last;
        DeviceWorker.later(() -> {
            SwitchTrigger trigger = device.triggers.get(input);
            if (trigger != null) {
                device.listener.triggerChanged(trigger, on ? 1 : 0);
            }
        });
    }

    @Override
    public void registerSwitchTrigger(String id, int input) {
        triggers.put(input, new SwitchTrigger(id, input));
    }

    @Override
    public void engage() {
        stateListener.stateChanged(StateRegister.Engaged, true);
    }
}
