package eu.prideno.config;

import static org.junit.jupiter.api.Assertions.*;

import java.io.*;
import java.nio.file.*;
import org.junit.jupiter.api.Test;

class ConfigFileTest {

    @ConfigFile("printer.json")
    public static class Printer {
        public String name = "default";
    }

    public static class LabelConfig {
        public String name = "default";
    }

    public static class Missing {
        public String name = "default";
    }

    public static class BrokenConfig {
        public String name;
    }

    @Test
    void annotatedNameIsRead() throws Exception {
        File dir = new File("config");
        dir.mkdirs();
        File printer = new File(dir, "printer.json"), label = new File(dir, "Label.json"), broken = new File(dir, "Broken.json");
        try {
            Files.writeString(printer.toPath(), "{\"name\":\"p1\"}");
            Files.writeString(label.toPath(), "{\"name\":\"l1\"}");
            Files.writeString(broken.toPath(), "{\"name\":");
            Printer p = JsonConfigRepository.get(Printer.class);
            assertEquals("p1", p.name);
            assertEquals("l1", JsonConfigRepository.get(LabelConfig.class).name);
            printer.delete();
            assertSame(p, JsonConfigRepository.get(Printer.class));
            assertEquals("default", JsonConfigRepository.get(Missing.class).name);
            assertTrue(assertThrows(RuntimeException.class, () -> JsonConfigRepository.get(BrokenConfig.class))
                    .getMessage().startsWith("Error while reading the configuration"));
        } finally {
            printer.delete();
            label.delete();
            broken.delete();
            dir.delete();
        }
    }
}
