package eu.prideno.common.files;

import static org.junit.jupiter.api.Assertions.*;

import java.io.*;
import java.nio.file.*;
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
}
