package eu.prideno.common.utils;

import static org.junit.jupiter.api.Assertions.*;

import eu.prideno.common.files.RepeatableActionUtils;
import eu.prideno.common.logging.LogCapture;
import java.util.concurrent.atomic.*;
import org.junit.jupiter.api.Test;

class ThreadUtilsTest {

    static long millis(Runnable r) {
        long t = System.nanoTime();
        r.run();
        return (System.nanoTime() - t) / 1_000_000;
    }

    @Test
    void sleepsAndKeepsInterrupt() throws Exception {
        assertTrue(millis(() -> ThreadUtils.sleep(50)) >= 50);
        AtomicBoolean flag = new AtomicBoolean();
        Thread t = new Thread(() -> {
            ThreadUtils.sleep(10000);
            flag.set(Thread.currentThread().isInterrupted());
        });
        t.start();
        Thread.sleep(100);
        t.interrupt();
        t.join(1000);
        assertFalse(t.isAlive());
        assertTrue(flag.get());
    }

    @Test
    void repeatRetriesThenFails() {
        AtomicInteger runs = new AtomicInteger();
        long ms = millis(() -> RepeatableActionUtils.repeat(() -> {
            if (runs.incrementAndGet() < 3) throw new IllegalStateException("no");
        }, 3, 20));
        assertEquals(3, runs.get());
        assertTrue(ms >= 40, "" + ms);
        String log = LogCapture.of(() -> assertEquals("Repeatable action failure", assertThrows(RuntimeException.class,
                () -> RepeatableActionUtils.repeat(() -> {
                    if (runs.incrementAndGet() > 0) throw new IllegalStateException("no");
                }, 3, 20)).getMessage()));
        assertEquals(6, runs.get());
        assertTrue(log.contains(" WARNING Repeatable action error on attempt nr. 3"));
    }
}
