package eu.prideno.common.files;

import static org.junit.jupiter.api.Assertions.*;

import eu.prideno.common.data.DateTime;
import java.io.*;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PathBuilderTest {

    @Test
    void buildsUniqueMediaPath(@TempDir File dir) throws Exception {
        String sep = File.separator;
        File f = PathBuilder.start(dir).append("media").makeDirs().appendUniqueFileName(PathBuilder.getExtension("clip.tar.Mp4")).toFile();
        assertTrue(f.getParentFile().isDirectory());
        assertEquals(new File(dir, "media"), f.getParentFile());
        assertTrue(f.getName().startsWith(DateTime.getDateToString().replace("-", "")) && f.getName().endsWith(".Mp4"), f.getName());
        assertEquals("b" + sep + "a" + sep + "c", PathBuilder.start("b" + sep).append(sep + "x").append("a").append(sep + "c").remove(sep + "x").toString());
        assertEquals("p_g", PathBuilder.getExtension("x.p-g"));
        assertEquals("", PathBuilder.getExtension("noext"));
        assertEquals("", PathBuilder.getExtension(null));
        File plain = new File(dir, "plain");
        plain.createNewFile();
        assertThrows(RuntimeException.class, () -> PathBuilder.start(plain).append("sub").makeDirs());
    }
}
