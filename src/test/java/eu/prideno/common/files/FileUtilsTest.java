package eu.prideno.common.files;

import static org.junit.jupiter.api.Assertions.*;

import java.io.*;
import java.util.*;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileUtilsTest {

    @Test
    void writesReadsAndDeletes(@TempDir File dir) {
        File f = new File(dir, "f.txt");
        FileUtils.writeString(f, "\u017elu\u0165");
        assertEquals("\u017elu\u0165", FileUtils.readString(f));
        FileUtils.writeStringList(f, Arrays.asList("a", null, 3));
        assertEquals("a\r\n\r\n3", FileUtils.readString(f));
        File sub = new File(dir, "d/e");
        sub.mkdirs();
        FileUtils.writeBytes(new File(sub, "x"), new byte[] {1});
        FileUtils.deleteDirectoryWithContents(new File(dir, "d"));
        assertFalse(new File(dir, "d").exists());
        FileUtils.deleteIfExists(f);
        assertThrows(RuntimeException.class, () -> FileUtils.readString(f));
    }
}
