/*
 * No-op switch listener; subclasses override only the callbacks they need.
 */
package eu.prideno.raspui.base.devices;

public class SwitchAdapter implements SwitchListener {

    @Override
    public void switchedOn(String switchId) {
    }

    @Override
    public void switchedOff(String switchId) {
    }

}
