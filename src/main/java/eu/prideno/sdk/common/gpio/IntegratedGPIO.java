package eu.prideno.sdk.common.gpio;

import java.io.IOException;

/**
 * GPIO inputs of the board. Triggers are registered before engage(); changes come back through
 * the IntegratedGPIOListener given to the driver's constructor
 * (IntegratedGPIOListener, int index, ConfigProvider, HardwareStateListener, boolean).
 */
public interface IntegratedGPIO {

    void registerSwitchTrigger(String id, int input);

    void engage() throws IOException;

    /**
     * A named trigger on one input.
     */
    public static class SwitchTrigger {

        private final String id;
        private final int input;

        public SwitchTrigger(String id, int input) {
            this.id = id;
            this.input = input;
        }

        public String getId() {
            return id;
        }
    }
}
