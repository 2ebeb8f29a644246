package eu.prideno.sdk.common.gpio;

/**
 * A trigger changed; a value above 0 means on.
 */
@FunctionalInterface
public interface IntegratedGPIOListener {

    void triggerChanged(IntegratedGPIO.SwitchTrigger trigger, int value);
}
