package eu.prideno.common.utils;

import static org.junit.jupiter.api.Assertions.*;

import eu.prideno.common.logging.LogCapture;
import org.junit.jupiter.api.Test;

class PasswordUtilsTest {

    @Test
    void saltedUpperCaseHash() {
        assertEquals("D51140EEBAACCF83E88F9FF4FDA487E4", PasswordUtils.getPasswordHash("1234"));
        assertEquals("sampleuser:D51140EEBAACCF83E88F9FF4FDA487E4\n", LogCapture.of(() -> PasswordUtils.main(new String[0])));
    }
}
