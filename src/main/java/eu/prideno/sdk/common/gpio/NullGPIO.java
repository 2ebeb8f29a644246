package eu.prideno.sdk.common.gpio;

import eu.prideno.sdk.common.ConfigProvider;
import eu.prideno.sdk.common.HardwareStateListener;

/**
 * No GPIO board: no input ever changes.
 */
public class NullGPIO implements IntegratedGPIO {

    public NullGPIO(IntegratedGPIOListener listener, int index, ConfigProvider config, HardwareStateListener stateListener, boolean flag) {
    }

    @Override
    public void registerSwitchTrigger(String id, int input) {
    }

    @Override
    public void engage() {
    }
}
