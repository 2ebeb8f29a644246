package eu.prideno.sdk.common;

/**
 * A driver reports a change of one of its boolean registers or counters.
 */
public interface HardwareStateListener {

    void stateChanged(StateRegister register, boolean value);

    void counterChanged(Counter counter, int value);
}
