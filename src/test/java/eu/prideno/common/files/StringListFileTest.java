package eu.prideno.common.files;

import static org.junit.jupiter.api.Assertions.*;

import java.io.*;
import java.nio.file.*;
import org.junit.jupiter.api.Test;

class StringListFileTest {

    @Test
    void saveAndReload() throws Exception {
        File f = new File("status.txt");
        f.delete();
        try {
            StringListFile s = new StringListFile(f);
            assertEquals(0, s.count());
            s.setValue("Connection-1", "Ready");
            s.setValue("Connection-2", "Connecting");
            s.setValue("Connection-2", "Ready");
            s.removeByName("connection-1");
            s.save();
            assertEquals("Connection-2=Ready\r\n", Files.readString(f.toPath()));
            assertEquals("Ready", new StringListFile(f).getValue("Connection-2"));
        } finally {
            f.delete();
        }
    }
}
