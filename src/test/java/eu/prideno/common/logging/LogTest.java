package eu.prideno.common.logging;

import static org.junit.jupiter.api.Assertions.*;

import java.io.*;
import org.junit.jupiter.api.Test;

class LogTest {

    @Test
    void lineFormatAndStackTrace() {
        String all = LogCapture.of(() -> {
            Log.warning("w", new IOException("boom"));
            Log.error(new IllegalStateException("s"));
            Log.debug("d");
        });
        String[] lines = all.split("\n");
        assertTrue(lines[0].matches("^\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3} WARNING w$"), lines[0]);
        assertEquals("java.io.IOException: boom", lines[1]);
        assertTrue(lines[2].startsWith("\tat "), lines[2]);
        assertTrue(all.contains(" ERROR java.lang.IllegalStateException: s\njava.lang.IllegalStateException: s\n\tat "), all);
        assertTrue(lines[lines.length - 1].endsWith(" DEBUG d"));
    }
}
