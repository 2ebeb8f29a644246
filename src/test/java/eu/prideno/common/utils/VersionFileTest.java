package eu.prideno.common.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.io.*;
import java.nio.file.*;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class VersionFileTest {

    @Test
    void readsLinesInOrder(@TempDir File dir) throws Exception {
        File f = new File(dir, "version");
        Files.writeString(f.toPath(), "1.4\nmain\ngit\nab12\nci\nhost\nb-9\nhttp://127.0.0.1/b/9\nhttp://127.0.0.1/p\n");
        VersionFile v = VersionFile.load(f);
        assertEquals("1.4", v.getVersionName());
        assertEquals("http://127.0.0.1/p", v.getCiProjectUrl());
        assertThrows(IOException.class, () -> VersionFile.load(new File(dir, "none")));
    }
}
