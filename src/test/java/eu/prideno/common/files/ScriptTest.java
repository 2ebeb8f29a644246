package eu.prideno.common.files;

import static org.junit.jupiter.api.Assertions.*;

import java.io.*;
import java.nio.file.*;
import java.time.Duration;
import java.util.*;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ScriptTest {

    @Test
    void runsWithArgsInItsFolder(@TempDir File dir) throws Exception {
        File s = new File(dir, "s.sh");
        Files.writeString(s.toPath(), "#!/bin/sh\necho \"$1|$2\"\npwd -P\necho err >&2\nexit 3\n");
        List<String> out = Collections.synchronizedList(new ArrayList<>()), err = Collections.synchronizedList(new ArrayList<>());
        assertEquals(3, new Script(s).execute(out::add, err::add, "a", "b c"));
        assertEquals(List.of("a|b c", dir.getCanonicalPath()), out);
        assertEquals(List.of("err"), err);
        assertThrows(RuntimeException.class, () -> new Script(new File(dir, "none.sh")).execute());
    }

    @Test
    void failingCallbackStillDrainsAndIsReported(@TempDir File dir) throws Exception {
        File s = new File(dir, "s.sh");
        Files.writeString(s.toPath(), "#!/bin/sh\necho first\nseq 1 50000\n");
        RuntimeException ex = assertTimeoutPreemptively(Duration.ofSeconds(20), () -> assertThrows(RuntimeException.class,
                () -> new Script(s).execute(l -> { throw new IOException("status lost"); }, l -> { })));
        assertEquals("status lost", ex.getCause().getMessage());
    }

    @Test
    void opensDocumentWhosePathHasSpace(@TempDir File dir) throws Exception {
        File doc = new File(dir, "a b.sh"), mark = new File(dir, "opened");
        Files.writeString(doc.toPath(), "#!/bin/sh\ntouch '" + mark + "'\n");
        doc.setExecutable(true);
        Documents.openPDF(doc);
        for (int i = 0; i < 100 && !mark.exists(); i++) Thread.sleep(50);
        assertTrue(mark.exists());
    }
}
