package eu.prideno.common.files;

import static org.junit.jupiter.api.Assertions.*;

import java.util.concurrent.atomic.*;
import org.junit.jupiter.api.Test;

class RepeatableActionUtilsTest {

    @Test
    void doublingResultsAndTryRepeat() {
        AtomicInteger runs = new AtomicInteger();
        RepeatableActionUtils.RuntimeRunnable failing = () -> {
            if (runs.incrementAndGet() > 0) throw new IllegalStateException("no");
        };
        long t = System.nanoTime();
        assertFalse(RepeatableActionUtils.tryRepeat(failing));
        assertTrue(System.nanoTime() - t >= 75_000_000L, "25 ms then 50 ms");
        RepeatableActionUtils.repeat(failing, 0);
        assertEquals(3, runs.get());
        assertEquals("ok", RepeatableActionUtils.repeat(() -> {
            if (runs.incrementAndGet() < 5) throw new IllegalStateException("no");
            return "ok";
        }, 3, 1));
        assertEquals("Repeatable action failure",
                assertThrows(RuntimeException.class, () -> RepeatableActionUtils.repeat(failing, 3, 1)).getMessage());
    }
}
