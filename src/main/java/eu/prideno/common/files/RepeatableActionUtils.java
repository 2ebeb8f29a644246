/*
 * Runs an action that may throw and retries it after a pause until it succeeds or the attempts run
 * out. Every overload ends in one of two four-argument repeat methods, one for actions without a
 * result and one that returns the action's value. tryRepeat wraps the first kind and turns the
 * final failure into false. Pauses either stay fixed or double after each failure, and the last
 * failure is rethrown inside a RuntimeException.
 */
package eu.prideno.common.files;

import eu.prideno.common.logging.Log;
import eu.prideno.common.utils.ThreadUtils;

public class RepeatableActionUtils {

    private static final int DEFAULT_ATTEMPT_COUNT = 3;
    private static final String FATAL_ERROR_MSG = "Repeatable action error on final attempt. Reporting failure";
    /**
     * Mutable and package-visible, so changing it alters the first pause of every overload that
     * uses the default.
     */
    static int defaultSleepTime = 25;

    /**
     * Defaults: three attempts with a doubling pause, so a failing action sleeps 25 ms and then 50
     * ms between tries before the error is thrown.
     */
    public static void repeat(RuntimeRunnable toRun) {
        repeat(toRun, DEFAULT_ATTEMPT_COUNT, defaultSleepTime, true);
    }

    public static void repeat(RuntimeRunnable toRun, int attempts) {
        repeat(toRun, attempts, defaultSleepTime, true);
    }

    /**
     * This overload passes false for spinWait, so the pause stays constant between attempts.
     */
    public static void repeat(RuntimeRunnable toRun, int attempts, int sleepBeetween) {
        repeat(toRun, attempts, sleepBeetween, false);
    }

    /**
     * Only Exception is caught, so an Error escapes at once without a retry. No pause follows the
     * last attempt. If attempts is zero or less, the action never runs and the method returns
     * normally.
     */
    public static void repeat(RuntimeRunnable toRun, int attempts, int sleepBeetween, boolean spinWait) {
        for (int attempt = 0; attempt < attempts; attempt++) {
            try {
                toRun.run();
                return;
            } catch (Exception ex) {
                Log.warning("Repeatable action error on attempt nr. " + (attempt + 1), ex);
                if (attempt == attempts - 1) {
                    throw new RuntimeException("Repeatable action failure", ex);
                }
                if (sleepBeetween > 0) {
                    ThreadUtils.sleep(sleepBeetween);
                    if (spinWait) {
                        sleepBeetween *= 2;
                    }
                }
            }
        }
    }

    public static <T> T repeat(RuntimeRunnableWithResult<T> toRun) {
        return repeat(toRun, DEFAULT_ATTEMPT_COUNT, defaultSleepTime, true);
    }

    public static <T> T repeat(RuntimeRunnableWithResult<T> toRun, int attempts) {
        return repeat(toRun, attempts, defaultSleepTime, true);
    }

    public static <T> T repeat(RuntimeRunnableWithResult<T> toRun, int attempts, int sleepBeetween) {
        return repeat(toRun, attempts, sleepBeetween, false);
    }

    public static <T> T repeat(RuntimeRunnableWithResult<T> toRun, int attempts, int sleepBeetween, boolean spinWait) {
        for (int attempt = 0; attempt < attempts; attempt++) {
            try {
                // A null from the action is returned as is, the same value this method returns
                // after the loop when attempts is zero or less.
                return toRun.run();
            } catch (Exception ex) {
                Log.warning("Repeatable action error on attempt nr. " + (attempt + 1), ex);
                if (attempt == attempts - 1) {
                    // The message carries the last exception's class and message. Earlier failures
                    // are only logged.
                    throw new RuntimeException("Repeatable action error " + ex.getClass().getSimpleName() + " " + ex.getMessage(), ex);
                }
                if (sleepBeetween > 0) {
                    ThreadUtils.sleep(sleepBeetween);
                    if (spinWait) {
                        sleepBeetween *= 2;
                    }
                }
            }
        }
        return null;
    }

    /**
     * A failure left after all attempts is logged and reported as false. Success returns true.
     */
    public static boolean tryRepeat(RuntimeRunnable toRun) {
        try {
            repeat(toRun);
            return true;
        } catch (Exception ex) {
            Log.warning(FATAL_ERROR_MSG, ex);
            return false;
        }
    }

    public static boolean tryRepeat(RuntimeRunnable toRun, int attempts) {
        try {
            repeat(toRun, attempts);
            return true;
        } catch (Exception ex) {
            Log.warning(FATAL_ERROR_MSG, ex);
            return false;
        }
    }

    public static boolean tryRepeat(RuntimeRunnable toRun, int attempts, int sleepBeetween) {
        try {
            repeat(toRun, attempts, sleepBeetween);
            return true;
        } catch (Exception ex) {
            Log.warning(FATAL_ERROR_MSG, ex);
            return false;
        }
    }

    public static boolean tryRepeat(RuntimeRunnable toRun, int attempts, int sleepBeetween, boolean spinWait) {
        try {
            repeat(toRun, attempts, sleepBeetween, spinWait);
            return true;
        } catch (Exception ex) {
            Log.warning(FATAL_ERROR_MSG, ex);
            return false;
        }
    }

    /**
     * Lets lambdas throw checked exceptions, which repeat catches and retries.
     */
    public interface RuntimeRunnable {

        public void run() throws Exception;

    }

    public interface RuntimeRunnableWithResult<T> {

        public T run() throws Exception;

    }

}
