package eu.prideno.raspui.base.devices;

import eu.prideno.raspui.base.Settings;
import eu.prideno.raspui.components.lang.Language;
import eu.prideno.sdk.common.HardwareStateListener;

/**
 * User device abstraction class. Providers unified devie access accordint to device mode. Devices must be initialized before use
 * @see initDevices
 */
public class Devices {

    /**
     * False until initDevices has run on real hardware, so all public calls do nothing before that
     * or when emulated.
     */
    private static boolean useHardware = false;

    /**
     * Initializes all physical hardware according to the configuration.
     * If the system is configured to emulate devices, all calls to static methods are ignored
     */
    public static void initDevices() {
        // In emulation no device is created and every static call below is ignored.
        if (Settings.isEmulated()) {
            useHardware = false;
            return;
        } else {
            useHardware = true;
            CashAccept.initDevices();
            Switches.initDevices();
        }
    }

    /**
     * Sets up the cash acceptor
     * Acceptor will accept cash and notify the listener
     */
    public static void startCashAccepting(CashAcceptListerner deviceCashInListener) {
        if (useHardware) {
            CashAccept.startCashAccepting(deviceCashInListener);
        }
    }

    /**
     * Stops accepting cash and disables acceptor
     */
    public static void stopCashAccepting() {
        if (useHardware) {
            CashAccept.stopCashAccepting();
        }
    }

    /**
     * Attaches listener for cash acceptor.
     * @param hardwareStateListener 
     */
    public static void attachCashAcceptorStateListener(HardwareStateListener hardwareStateListener) {
        if (useHardware) {
            CashAccept.attachCashAcceptorStateListener(hardwareStateListener);
        }
    }

    /**
     * Dettaches previously set listener for cash acceptor.
     * @param hardwareStateListener
     */
    public static void dettachCashAcceptorStateListener(HardwareStateListener hardwareStateListener) {
        if (useHardware) {
            CashAccept.dettachCashAcceptorStateListener(hardwareStateListener);
        }
    }

    /**
     * Attaches switch listener. Will notify of switch state change
     * @param switchListener
     */
    public static void attachSwitchListener(SwitchListener switchListener) {
        if (useHardware) {
            Switches.attachSwitchListener(switchListener);
        }
    }

    /**
     * Dettaches previously set switch listener
     * @param switchListener
     */
    public static void dettachSwitchListener(SwitchListener switchListener) {
        if (useHardware) {
            Switches.detachSwitchListener(switchListener);
        }
    }

    /**
     * Helper function for translation of cash container name to localized string
     * @param cashcontainer
     * @return localized name of the container or if not avaliable, container name itself
     */
    public static String getContainerNameLang(String cashcontainer) {
        // The container name doubles as the translation key and as the fallback text.
        return Language.get(cashcontainer, cashcontainer);
    }

    static String getDeviceIdent(String prefix, int index, String property) {
        // Example: prefix "bill", index 0 and property "err.disengaged" give
        // "device.billv0.err.disengaged".
        return "device." + prefix + "v" + index + "." + property;
    }

    static String getVaultIdent(String prefix, int index, String property) {
        // Same layout as device idents, but starting with "vault.".
        return "vault." + prefix + "v" + index + "." + property;
    }
}
