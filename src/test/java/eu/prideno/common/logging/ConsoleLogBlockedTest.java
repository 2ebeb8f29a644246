package eu.prideno.common.logging;

import static org.junit.jupiter.api.Assertions.*;

import java.io.*;
import org.junit.jupiter.api.Test;

class ConsoleLogBlockedTest {

    @Test
    void blockedFolderKeepsConsole() throws Exception {
        File logs = new File("logs"), aside = new File("logs.aside");
        boolean moved = logs.isDirectory() && logs.renameTo(aside);
        PrintStream out = System.out, err = System.err;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        PrintStream mine = new PrintStream(buf, true);
        try {
            assertTrue(logs.createNewFile());
            System.setOut(mine);
            ConsoleLog.bind(ConsoleLogDestination.LogsSubfolder, ConsoleLogRollup.Daily);
            assertSame(mine, System.out);
            assertSame(err, System.err);
        } finally {
            System.setOut(out);
            logs.delete();
            if (moved) aside.renameTo(logs);
        }
        assertTrue(buf.toString().matches("(?s)\\S+ \\S+ WARNING .*logs.*\\R"), buf.toString());
    }
}
