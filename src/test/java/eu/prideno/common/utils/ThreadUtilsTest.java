package eu.prideno.common.utils;

import static org.junit.jupiter.api.Assertions.*;

import eu.prideno.common.files.RepeatableActionUtils;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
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
        assertTrue(millis(() -> ThreadUtils.sleep(-5)) < 20);
        AtomicBoolean flag = new AtomicBoolean();
        Thread t = new Thread(() -> {
            ThreadUtils.sleep(10000);
            flag.set(Thread.currentThread().isInterrupted());
        });
        t.start();
        Thread.sleep(100);
        long start = System.nanoTime();
        t.interrupt();
        t.join(1000);
        assertFalse(t.isAlive());
        assertTrue(System.nanoTime() - start < 1_000_000_000L);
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

        runs.set(0);
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            RuntimeException ex = assertThrows(RuntimeException.class, () -> RepeatableActionUtils.repeat(() -> {
                if (runs.incrementAndGet() > 0) throw new IllegalStateException("no");
            }, 3, 20));
            assertEquals("Repeatable action failure", ex.getMessage());
        } finally {
            System.setOut(out);
        }
        assertEquals(3, runs.get());
        assertTrue(buf.toString().contains(" WARNING Repeatable action error on attempt nr. 3"));
    }
}
