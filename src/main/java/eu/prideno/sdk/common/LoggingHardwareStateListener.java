package eu.prideno.sdk.common;

import eu.prideno.common.logging.Log;

/**
 * Default state listener: logs every register and counter change as "ident=value".
 */
public class LoggingHardwareStateListener implements HardwareStateListener {

    @Override
    public void stateChanged(StateRegister register, boolean value) {
        Log.info(register.getIdent() + "=" + value);
    }

    @Override
    public void counterChanged(Counter counter, int value) {
        Log.info(counter.getIdent() + "=" + value);
    }
}
