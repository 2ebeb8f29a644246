package eu.prideno.common.version;

import static org.junit.jupiter.api.Assertions.*;

import java.net.*;
import java.nio.file.*;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class VersionTest {

    @Test
    void readsVersionLockOrKeepsDefaults(@TempDir Path dir) throws Exception {
        assertEquals("UnknownProduct 0.0 <local>", Version.getFullVersionInfo());
        assertTrue(Version.isDesignMode());
        Files.writeString(dir.resolve("version.lock"),
                "product=Kiosk\r\nversion=1.2\r\nenvironment=prod\r\nbuild=7\r\ntimestamp=2024-01-01 10:00\r\ndesignMode=no\r\n");
        URL classes = Version.class.getProtectionDomain().getCodeSource().getLocation();
        try (URLClassLoader cl = new URLClassLoader(new URL[] {dir.toUri().toURL(), classes}, null)) {
            Class<?> v = cl.loadClass(Version.class.getName());
            assertEquals("Kiosk 1.2 <prod>", v.getMethod("getFullVersionInfo").invoke(null));
            assertEquals("7", v.getMethod("getBuild").invoke(null));
            assertEquals(false, v.getMethod("isDesignMode").invoke(null));
        }
    }
}
