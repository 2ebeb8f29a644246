package eu.prideno.common.logging;

import java.io.*;

/** Test helper: runs code with System.out swapped to a buffer and returns what it printed. */
public final class LogCapture {
    public static String of(Runnable r) {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            r.run();
        } finally {
            System.setOut(out);
        }
        return buf.toString();
    }
}
