package eu.prideno.common.logging;

import static org.junit.jupiter.api.Assertions.*;

import java.io.*;
import java.nio.file.*;
import java.time.*;
import java.util.*;
import org.junit.jupiter.api.Test;

class ConsoleLogDailyTest {

    @Test
    void bindWritesDailyFile() throws Exception {
        File logs = new File("logs");
        File[] old = logs.listFiles();
        if (old != null) for (File f : old) f.delete();
        logs.delete();
        PrintStream out = System.out, err = System.err;
        ByteArrayOutputStream console = new ByteArrayOutputStream();
        System.setOut(new PrintStream(console, true));
        System.setErr(new PrintStream(console, true));
        try {
            ConsoleLog.bind(ConsoleLogDestination.LogsSubfolder, ConsoleLogRollup.Daily);
            Log.info("x1");
            System.err.println("e1");
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        File file = new File(logs, LocalDate.now(ConsoleLog.clock) + ".log");
        List<String> lines = Files.readAllLines(file.toPath());
        file.delete();
        logs.delete();
        assertTrue(lines.get(0).endsWith(" INFO x1"), lines.toString());
        assertEquals("e1", lines.get(1));
        assertEquals(0, console.size(), "nothing reaches the old console");
    }
}
