/*
 * Connects the integrated GPIO hardware to the UI. It picks a GPIO implementation named in the
 * database and registers eight switch triggers. Each trigger event then becomes a database state
 * update plus a switch-on or switch-off call to every attached SwitchListener. initDevices must
 * run before any hardware event can arrive, and debugSwitch feeds the same path by hand. Listener
 * calls are posted to the AWT event thread.
 */
package eu.prideno.raspui.base.devices;

import eu.prideno.common.logging.Log;
import eu.prideno.common.sdb.Record;
import eu.prideno.raspui.base.data.DBHelper;
import eu.prideno.raspui.base.data.DatabaseConfigSource;
import eu.prideno.raspui.base.debug.RaspuiStatus;
import eu.prideno.sdk.common.ConfigProvider;
import eu.prideno.sdk.common.Counter;
import eu.prideno.sdk.common.HardwareStateListener;
import eu.prideno.sdk.common.LoggingHardwareStateListener;
import eu.prideno.sdk.common.StateRegister;
import eu.prideno.sdk.common.gpio.IntegratedGPIO;
import eu.prideno.sdk.common.gpio.IntegratedGPIOListener;
import eu.prideno.sdk.common.gpio.NullGPIO;

import java.awt.EventQueue;
import java.util.ArrayList;

public class Switches {

    static void initDevices(){
        initGPIO();
    }
    
    private static IntegratedGPIO integratedGPIO;
    private static void initGPIO(){
        // Besides its own logging, it copies each register and counter change into the state
        // store, under 'dev.gpio.' plus the hardware identifier.
        LoggingHardwareStateListener hardwareStateListener = new LoggingHardwareStateListener(){
            @Override
            public void stateChanged(StateRegister register, boolean value) {
                super.stateChanged(register, value); 
                DBHelper.setState("dev.gpio." + register.getIdent(), "gpio", value);
            }

            @Override
            public void counterChanged(Counter counter, int value) {
                super.counterChanged(counter, value); 
                DBHelper.setState("dev.gpio." + counter.getIdent(), "gpio", value);
            }
        };

        IntegratedGPIOListener integratedGPIOListener = (t, value) -> 
                gpioChanged(t.getId(), value);        
        
        // When emulation is allowed, no hardware object is built and integratedGPIO stays null, so
        // switch events reach gpioChanged only through debugSwitch.
        if (RaspuiStatus.getInstance().isEmulationAllowed())
            return;

        try{
            // The Device row whose Interface equals the IntegratedGPIO canonical name supplies the
            // implementation class name.
            Record deviceRecord = DBHelper.getDB().select("Device", "Interface", IntegratedGPIO.class.getCanonicalName());
            Class 
                implClass;
            String 
                implClassName = deviceRecord.getValue("Implementation");
            // A missing or empty name, or the literal text 'null', falls back to NullGPIO instead
            // of failing.
            if (implClassName == null || implClassName.isEmpty() || implClassName.equalsIgnoreCase("null")){
                Log.warning("No implementation declared for GPIO. Device will be disabled");
                implClass = NullGPIO.class;
            }else
                implClass = ClassLoader.getSystemClassLoader().loadClass(implClassName);

            // The class must have a public constructor with exactly these five parameter types;
            // otherwise getConstructor throws and the catch below logs it.
            integratedGPIO = (IntegratedGPIO)implClass
                    .getConstructor(
                            IntegratedGPIOListener.class, int.class, ConfigProvider.class, 
                            HardwareStateListener.class, boolean.class
                    ).newInstance(
                            integratedGPIOListener, 0, DatabaseConfigSource.getInstance(),
                            hardwareStateListener, true
                    );

        Log.info("Resolved gpio class as " + implClassName);

        // Triggers A to H are bound to indexes 0 to 7, and engage is called only after all eight
        // are registered.
        integratedGPIO.registerSwitchTrigger("A", 0);
        integratedGPIO.registerSwitchTrigger("B", 1);
        integratedGPIO.registerSwitchTrigger("C", 2);
        integratedGPIO.registerSwitchTrigger("D", 3);

        integratedGPIO.registerSwitchTrigger("E", 4);
        integratedGPIO.registerSwitchTrigger("F", 5);
        integratedGPIO.registerSwitchTrigger("G", 6);
        integratedGPIO.registerSwitchTrigger("H", 7);

        integratedGPIO.engage();
        } catch(Exception ex){
            // Any failure in this block is only logged, whether the record lookup, class loading
            // or construction fails.
            Log.error("Error while selecting implementation for GPIO. Expected an interface extending " + IntegratedGPIO.class.getCanonicalName() + " in the Device entity." );
        }
    }

    private static void gpioChanged(String id, int value){
        Log.info("Trigger fired on switch '" + id + "'. value=" + value);
        
        // The state is written under 'gpio.switch' with the switch id before listeners are
        // notified. Any value above zero counts as on; zero or below counts as off.
        DBHelper.setState("gpio.switch", id, value);
        EventQueue.invokeLater(()->switchListeners.forEach(t -> {
            if(value > 0)
                t.switchedOn(id);
            else
                t.switchedOff(id);
        }));
    }

    /**
     * Listeners are called in the order they were attached. A listener added twice is called
     * twice, and detach removes one occurrence.
     */
    private final static ArrayList<SwitchListener>
            switchListeners = new ArrayList<>();
    public static void attachSwitchListener(SwitchListener switchListener){
        switchListeners.add(switchListener);
    }
    public static void detachSwitchListener(SwitchListener switchListener){
        switchListeners.remove(switchListener);
    }
    
    // numeric switch index maps to the trigger letter (0 -> "A", 1 -> "B", ...)
    public static void debugSwitch(int id, boolean value){
        // true becomes 1 and false becomes 0; an id of 7 gives 'H', the last registered trigger.
        gpioChanged("" + ((char)('A' + id)), value ? 1 : 0);
    }
}
