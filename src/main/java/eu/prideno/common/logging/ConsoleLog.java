package eu.prideno.common.logging;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.time.Clock;
import java.time.LocalDate;

/**
 * Redirects the console output (System.out and System.err) into rolled log files.
 */
public final class ConsoleLog {

    static Clock clock = Clock.systemDefaultZone();
    private static boolean bound;

    private ConsoleLog() {
    }

    /**
     * Redirects System.out and System.err into logs/yyyy-MM-dd.log under the working directory,
     * continuing in a new file when the day changes.
     */
    public static synchronized void bind(ConsoleLogDestination destination, ConsoleLogRollup rollup) {
        if (bound) return;
        DailyFileStream stream = new DailyFileStream(new File("logs"));
        try {
            stream.open();
        } catch (IOException ex) {
            Log.warning("Console log not bound: " + ex);
            return;
        }
        PrintStream ps = new PrintStream(stream, true, StandardCharsets.UTF_8);
        System.setOut(ps);
        System.setErr(ps);
        bound = true;
    }

    private static class DailyFileStream extends OutputStream {
        private final File dir;
        private LocalDate day;
        private OutputStream out;

        DailyFileStream(File dir) {
            this.dir = dir;
        }

        void open() throws IOException {
            if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("Cannot create " + dir.getAbsolutePath());
            day = LocalDate.now(clock);
            out = new FileOutputStream(new File(dir, day + ".log"), true);
        }

        private void check() throws IOException {
            if (!LocalDate.now(clock).equals(day)) {
                out.close();
                open();
            }
        }

        @Override
        public synchronized void write(int b) throws IOException {
            check();
            out.write(b);
        }

        @Override
        public synchronized void write(byte[] b, int off, int len) throws IOException {
            check();
            out.write(b, off, len);
        }

        @Override
        public synchronized void flush() throws IOException {
            out.flush();
        }
    }
}
