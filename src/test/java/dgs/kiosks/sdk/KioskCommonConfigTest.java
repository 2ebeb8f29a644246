package dgs.kiosks.sdk;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class KioskCommonConfigTest {

    @Test
    void cachesTrimmedValuesUntilUpdate() throws Exception {
        try (PackFiles pack = new PackFiles()) {
            File vpn = KioskCommonFiles.VPN_ID_FILE;
            pack.write(vpn, " vpn-1 \n");
            assertEquals("vpn-1", KioskCommonConfig.getVpnId());
            Files.writeString(vpn.toPath(), "vpn-2");
            assertEquals("vpn-1", KioskCommonConfig.getVpnId());
            KioskCommonConfig.updateConfigValue(vpn, "vpn-3");
            assertEquals("vpn-3", KioskCommonConfig.getVpnId());
            pack.delete(vpn);
            assertNull(KioskCommonConfig.getVpnId());

            File extra = new File(KioskCommonFiles.CONSOLE_ADDITIONAL_CONFIG_DIR, "kiosk-test.console");
            pack.write(extra, "http://127.0.0.1:1\nextra-key\n");
            ManagementConsoleClientConfig[] consoles = KioskCommonConfig.getAdditionalConsoleConfigs();
            assertEquals(1, consoles.length);
            assertEquals("http://127.0.0.1:1", consoles[0].getApiUrl());
            assertEquals("extra-key", consoles[0].getDeploymentTargetKey());
        }
    }
}
