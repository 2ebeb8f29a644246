package eu.prideno.common.logging;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import org.junit.jupiter.api.Test;

class LogTest {

    @Test
    void lineFormatAndStackTrace() {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            Log.warning("w", new IOException("boom"));
            Log.error(new IllegalStateException("s"));
            Log.debug("d");
        } finally {
            System.setOut(out);
        }
        String[] lines = buf.toString().split("\\R");
        assertTrue(lines[0].matches("^\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3} WARNING w$"), lines[0]);
        assertEquals("java.io.IOException: boom", lines[1]);
        assertTrue(lines[2].startsWith("\tat "), lines[2]);
        String rest = buf.toString();
        assertTrue(rest.contains(" ERROR java.lang.IllegalStateException: s\njava.lang.IllegalStateException: s\n\tat "), rest);
        assertTrue(lines[lines.length - 1].endsWith(" DEBUG d"));
    }
}
