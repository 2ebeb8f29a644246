/*
 * Stand-in, not a device driver: the one worker thread shared by the simulated devices of this
 * package (SimulatedBillRecycler, SimulatedChangeGiver, SimulatedGPIO). A real device answers
 * later, from a thread of its own; running every simulated answer on one thread keeps their
 * callbacks from overlapping.
 */
package sim;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

final class DeviceWorker {

    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "simulated-devices");
        t.setDaemon(true);
        return t;
    });

    private DeviceWorker() {
    }

    static void later(Runnable task) {
        WORKER.execute(task);
    }
}
