/*
 * Callback for a switch, named by its id, turning on or off.
 */
package eu.prideno.raspui.base.devices;

public interface SwitchListener {
    void switchedOn(String id);
    void switchedOff(String id);
}
