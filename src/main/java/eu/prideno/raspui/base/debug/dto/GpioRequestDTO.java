package eu.prideno.raspui.base.debug.dto;

/**
 * One forced switch input from the debugger: input 0..7 (switch "A".."H") and its new state, as
 * passed on to Switches.debugSwitch.
 */
public class GpioRequestDTO {

    int id;
    boolean value;

    public int getId() {
        return id;
    }

    public boolean isValue() {
        return value;
    }
}
