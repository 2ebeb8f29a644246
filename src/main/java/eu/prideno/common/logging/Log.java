package eu.prideno.common.logging;

import java.io.PrintStream;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * Application log: one line per call to the current System.out.
 */
public final class Log {

    private static final DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS");
    private static final Object LOCK = new Object();

    private Log() {
    }

    public static void debug(String message) {
        write("DEBUG", message, null);
    }

    public static void info(String message) {
        write("INFO", message, null);
    }

    public static void important(String message) {
        write("IMPORTANT", message, null);
    }

    public static void warning(String message) {
        write("WARNING", message, null);
    }

    public static void warning(Throwable throwable) {
        write("WARNING", String.valueOf(throwable), throwable);
    }

    public static void warning(String message, Throwable throwable) {
        write("WARNING", message, throwable);
    }

    public static void error(String message) {
        write("ERROR", message, null);
    }

    public static void error(Throwable throwable) {
        write("ERROR", String.valueOf(throwable), throwable);
    }

    public static void error(String message, Throwable throwable) {
        write("ERROR", message, throwable);
    }

    private static void write(String level, String message, Throwable throwable) {
        synchronized (LOCK) {
            // Looked up at each call: ConsoleLog.bind swaps System.out
            PrintStream out = System.out;
            out.println(LocalDateTime.now().format(FORMAT) + " " + level + " " + message);
            if (throwable != null) throwable.printStackTrace(out);
        }
    }
}
