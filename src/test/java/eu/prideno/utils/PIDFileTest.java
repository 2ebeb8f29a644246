package eu.prideno.utils;

import static org.junit.jupiter.api.Assertions.*;

import eu.prideno.common.logging.LogCapture;
import java.io.*;
import java.nio.file.*;
import org.junit.jupiter.api.Test;

class PIDFileTest {

    @Test
    void writesPidAndStopScript() throws Exception {
        String pid = "" + ProcessHandle.current().pid();
        File pidFile = new File("pid"), script = new File("ui-kill.sh");
        try {
            PIDFile.create(pidFile);
            assertEquals(pid, Files.readString(pidFile.toPath()));
            String log = LogCapture.of(PIDFile::createStopScript);
            assertEquals("kill -9 " + pid, Files.readString(script.toPath()));
            assertTrue(script.canExecute());
            assertTrue(log.contains(" INFO Kill file created in " + script.getAbsolutePath()), log);
        } finally {
            pidFile.delete();
            script.delete();
        }
    }

    @Test
    void unwritablePathOnlyLogs() {
        String log = LogCapture.of(() -> PIDFile.create(new File("no/such/dir/pid")));
        assertTrue(log.contains(" ERROR Error while getting process PID\njava.nio.file.NoSuchFileException"), log);
    }
}
