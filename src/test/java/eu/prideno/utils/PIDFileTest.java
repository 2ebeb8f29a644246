package eu.prideno.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import org.junit.jupiter.api.Test;

class PIDFileTest {

    static String captured(Runnable r) {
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

    @Test
    void writesPidAndStopScript() throws Exception {
        String pid = "" + ProcessHandle.current().pid();
        File pidFile = new File("pid"), script = new File("ui-kill.sh");
        try {
            PIDFile.create(pidFile);
            assertEquals(pid, Files.readString(pidFile.toPath()));
            String log = captured(PIDFile::createStopScript);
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
        String log = captured(() -> PIDFile.create(new File("no/such/dir/pid")));
        assertTrue(log.contains(" ERROR Error while getting process PID"), log);
        assertTrue(log.contains("java.nio.file.NoSuchFileException"), log);
    }
}
