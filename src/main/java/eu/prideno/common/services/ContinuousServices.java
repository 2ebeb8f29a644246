package eu.prideno.common.services;

import eu.prideno.common.logging.Log;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Factory for starting and managing continuous services.
 */
public class ContinuousServices {

    static final ArrayList<ContinuousService> SERVICES = new ArrayList<>();
    static final HashMap<Class, Object> SERVICE_PROVISION = new HashMap<>();

    /**
     * Starts a service for the given class.
     *
     * @param serviceClass Service class type to start
     */
    public static void start(Class<? extends ContinuousService> serviceClass) {
        try {
            ContinuousService cs = serviceClass.getConstructor().newInstance();
            start(cs);
        } catch (Exception ex) {
            Log.error("Error while creating a service", ex);
        }
    }

    /**
     * Accelerate service specified by its class. The next execution is instant. If the service is not present, the method does not accelerate a service. Note that the method does not check the number of instances.
     *
     * @param serviceClass Class of the existing service
     */
    public static void accelerateByClass(Class<? extends ContinuousService> serviceClass) {
        for (ContinuousService continuousService : SERVICES) {
            if (serviceClass.isInstance(continuousService)) {
                continuousService.accelerateAndSubscribe(() -> {
                });
            }
        }
    }

    /**
     * Adds a service instance manually to start it.
     *
     * @param service Service to start
     */
    public static void start(ContinuousService service) {
        try {
            synchronized (SERVICES) {
                SERVICES.add(service);
            }
            service.provision(SERVICE_PROVISION);
            service.start();
        } catch (Exception ex) {
            Log.error("Error while creating a service", ex);
        }
    }

    /**
     * Stops all services.
     */
    public static void stopAll() {
        SERVICES.forEach(service -> service.stop());
    }

    /**
     * <p>
     * Provisions instance for service to use. The object has to be provisioned before service is started using the start method.
     * <p>
     * This simple mechanism should replace the extremely heavy dependency injection frameworks through 100% early (statically) provisioned objects, just what is required.
     *
     * @param c Provisioned class
     * @param o Provisioned object
     */
    public static void provisionInstance(Class c, Object o) {
        if (c == null || o == null) {
            throw new RuntimeException("Invalid continuous service provisioning. Null value or type.");
        }
        if (!c.isInstance(o)) {
            throw new RuntimeException("Invalid continuous service provisioning. Object is not of specified class.");
        }
        SERVICE_PROVISION.put(c, o);
    }

}
