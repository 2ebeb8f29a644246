package eu.prideno.common.net;

import static org.junit.jupiter.api.Assertions.assertTrue;

/** Test helper: waits up to 10 s for a condition, checking it every 100 ms. */
public final class Await {

    public interface Check {
        boolean ok() throws Exception;
    }

    public static void await(Check check) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!check.ok()) {
            assertTrue(System.currentTimeMillis() < end, "condition not met within 10 s");
            Thread.sleep(100);
        }
    }
}
