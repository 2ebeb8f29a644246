package eu.prideno.common.services;

import eu.prideno.common.logging.Log;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A thread that runs continuously and performs an action in a given interval.
 */
public abstract class ContinuousService {

    /**
     * Continuous service thread.
     */
    Thread thread = new Thread(() -> {
        internalStart();
        internalExecute();
        internalStop();
    });

    /**
     * This method is executed as soon as the thread should run.
     */
    synchronized void start() {
        setUp(setup);
        thread.setName(setup.getName());
        thread.start();
        instanceReady();
    }

    boolean stopping = false;

    protected void instanceReady() {
    }

    /**
     * Returns boolean if service is stopping.
     *
     * @return true if stopping
     */
    public synchronized boolean isStopping() {
        return stopping;
    }

    /**
     * Tells the thread to stop.
     */
    public synchronized void stop() {
        stopping = true;
        notifyAll();
        thread.interrupt();
        stopping();
    }

    /**
     * Joins a thread.
     *
     * @throws InterruptedException On interruption
     */
    public void join() throws InterruptedException {
        thread.join();
    }

    /**
     * Executed by the thread repeatedly until the service is stopping. An exception is logged and the execution is
     * repeated after a delay; an interruption ends the execution loop.
     *
     * @throws Exception On any exception
     */
    protected abstract void execute() throws Exception;

    /**
     * Accelerates service execution right now (executes the execute() method) and calls provided runnable when done.
     *
     * @param runnable Runnable to be called when done. Can be null.
     */
    public synchronized void accelerateAndSubscribe(Runnable runnable) {
        if (runnable != null) {
            subscriptions.add(new Subscription(counter + 1, runnable));
            notifyAll();
        }
    }

    /**
     * Method to call when thread is starting just before execute().
     */
    protected void starting() {
    }

    /**
     * Method to call when thread is stopping.
     */
    protected void stopping() {
    }

    /**
     * Method to provision objects/services into current instance.
     *
     * @param provisionedObjects Provided objects/services
     */
    protected void provision(HashMap<Class, Object> provisionedObjects) {
    }

    /**
     * Continuous service subscription class.
     */
    public static abstract class ContinuousServiceSubscription {
        boolean sent = false;

        /**
         * Called once the execution following the subscription is done (success=true) or when the timeout is reached (success=false). This is called only once.
         *
         * @param success Success of done
         */
        public abstract void done(boolean success);
    }

    /**
     * Accelerates service execution willingly (executes the execute() method as soon as possible) and calls provided runnable when done or timed out. The subscription runnable is never called twice.
     *
     * @param timeoutInMillis Timeout to be called if the execution is not called during this time
     * @param runnable        Callable subscription to be called when done. Can be null.
     */
    public void accelerateAndSubscribe(int timeoutInMillis, ContinuousServiceSubscription runnable) {
        if (runnable == null) {
            return;
        }
        new Thread(() -> {
            try {
                Thread.sleep(timeoutInMillis);
            } catch (InterruptedException ex) {
                Log.error(ex);
            }
            synchronized (runnable) {
                if (!runnable.sent) {
                    runnable.sent = true;
                    runnable.done(false);
                }
            }
        }).start();
        addSubscription(runnable);
    }

    private synchronized void addSubscription(ContinuousServiceSubscription runnable) {
        subscriptions.add(new Subscription(counter + 1, () -> {
            synchronized (runnable) {
                if (!runnable.sent) {
                    runnable.sent = true;
                    runnable.done(true);
                }
            }
        }));
        notifyAll();
    }

    /**
     * Service subscription information.
     */
    private class Subscription {
        long counter;
        Runnable runnable;

        public Subscription(long counter, Runnable runnable) {
            this.counter = counter;
            this.runnable = runnable;
        }
    }

    /**
     * Subscriptions expecting to be executed.
     */
    ArrayList<Subscription> subscriptions = new ArrayList<>();

    /**
     * Current counter of completed executions.
     */
    private long counter = 0;

    /**
     * Invoked when a service execution has been completed. Executes subscriptions targeted on this execution.
     */
    private synchronized void increaseCounter() {
        for (int i = subscriptions.size() - 1; i >= 0; i--) {
            Subscription subscription = subscriptions.get(i);
            if (subscription.counter == counter) {
                try {
                    subscription.runnable.run();
                } catch (Exception ex) {
                    Log.error("Error on service subscription!", ex);
                }
                subscriptions.remove(i);
            }
        }
        counter++;
    }

    private synchronized boolean hasSubscriptions() {
        return subscriptions.size() > 0;
    }

    /**
     * Method that sets the thread special attributes (like name and other).
     *
     * @param serviceSetup Service setup
     */
    protected abstract void setUp(ContinuousServiceSetup serviceSetup);

    /**
     * Continuous service setup.
     */
    public class ContinuousServiceSetup {

        String name;
        int sleepAfterError = 10000;
        int sleepBetweenIterations = 1000;
        int initialDelay = 2000;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getSleepAfterError() {
            return sleepAfterError;
        }

        public void setSleepAfterError(int sleepAfterError) {
            this.sleepAfterError = sleepAfterError;
        }

        public int getInitialDelay() {
            return initialDelay;
        }

        public void setInitialDelay(int initialDelay) {
            this.initialDelay = initialDelay;
        }

        public int getSleepBetweenIterations() {
            return sleepBetweenIterations;
        }

        public void setSleepBetweenIterations(int sleepBetweenIterations) {
            this.sleepBetweenIterations = sleepBetweenIterations;
        }
    }

    /**
     * A thread setup.
     */
    ContinuousServiceSetup setup = new ContinuousServiceSetup();

    /**
     * Method to call before the thread is started.
     */
    private void internalStart() {
        Log.info("Service '" + setup.getName() + "' starting...");
        starting();
    }

    /**
     * Method to call when the thread is running. The thread repetitively executes the execute() method and sleeps.
     */
    private void internalExecute() {
        try {
            internalSleep(setup.getInitialDelay());
            while (!stopping) {
                try {
                    execute();
                } catch (InterruptedException ex) {
                    //expects service is stopping
                    return;
                } catch (Exception ex) {
                    Log.error("Service '" + setup.getName() + "' error.", ex);
                    internalSleep(setup.getSleepAfterError());
                } finally {
                    increaseCounter();
                    internalSleep(setup.getSleepBetweenIterations());
                }
            }
        } catch (Exception ex) {
            Log.error("Service handling '" + setup.getName() + "' error.", ex);
        }
    }

    /**
     * Method to call before the thread finishes.
     */
    private void internalStop() {
        Log.info("Service '" + setup.getName() + "' stopping...");
    }

    int expediteMillis = 0;

    /**
     * Reqests for expedite starting the execution.
     *
     * @param millis Time to run new execution
     */
    protected synchronized void expedite(int millis) {
        expediteMillis = millis;
    }

    /**
     * Internal sleep between executions. <br>
     * The method does not sleep if there are pending subscriptions; an expedite request replaces the duration.
     *
     * @param duration Duration to sleep
     */
    synchronized void internalSleep(int duration) throws InterruptedException {
        if (hasSubscriptions()) {
            return;
        }
        if (expediteMillis > 0) {
            Log.info("Service execution expedited. Scheduled in " + duration / 1000 + " seconds...");
            this.wait(expediteMillis);
            expediteMillis = 0;
        } else {
            this.wait(duration);
        }
    }
}
