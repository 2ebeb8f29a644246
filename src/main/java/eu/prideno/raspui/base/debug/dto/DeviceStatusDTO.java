/*
 * Mutable holder for one device state change: the hardware type, the state register and the
 * register's new boolean value. The fields have package access, so code in the same package can
 * set them without the setters.
 */
package eu.prideno.raspui.base.debug.dto;

import eu.prideno.sdk.common.HardwareType;
import eu.prideno.sdk.common.StateRegister;

public class DeviceStatusDTO {
    
    HardwareType device;
    StateRegister register;
    boolean value;
    
    public HardwareType getDevice() {
        return device;
    }

    public void setDevice(HardwareType device) {
        this.device = device;
    }

    public StateRegister getRegister() {
        return register;
    }

    public void setRegister(StateRegister register) {
        this.register = register;
    }

    public boolean isValue() {
        return value;
    }

    public void setValue(boolean value) {
        this.value = value;
    }
}
