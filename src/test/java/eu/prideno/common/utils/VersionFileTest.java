package eu.prideno.common.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class VersionFileTest {

    @Test
    void readsBuildNumberFromTenthLine(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("version");
        Files.writeString(file, "1.2.3\nmain\ngit\nabc123\nci\nhost\nbuild\nhttp://ci/b/42\nhttp://ci/p\n42\n");
        VersionFile vf = VersionFile.load(file.toFile());
        assertEquals(42, vf.getBuildNumber());
    }
}
