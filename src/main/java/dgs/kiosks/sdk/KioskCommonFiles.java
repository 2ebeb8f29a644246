/*
 * Fixed absolute file locations for kiosk provisioning data, read by KioskCommonConfig. Each
 * provision pack value lives in its own file under one directory. Management console configs sit
 * in a separate directory that holds one master file and an optional folder of extra ones.
 */
package dgs.kiosks.sdk;

import java.io.File;

public final class KioskCommonFiles
{

    public static final File PROVISION_PACK_DIR = new File("/dgs/firstrun/pack/");
    public static final File CONSOLE_CONFIG_DIR = new File("/dgs/firstrun/console/");
    public static final File CONSOLE_ADDITIONAL_CONFIG_DIR = new File(CONSOLE_CONFIG_DIR, "additional");

    public static final File MASTER_CONSOLE_CONFIG_FILE = new File(CONSOLE_CONFIG_DIR, "master.console");
    public static final File DEVICE_CERT_FILE = new File(PROVISION_PACK_DIR, "DP_DEVICE_CERT");
    public static final File DB_PASSWORD_FILE = new File(PROVISION_PACK_DIR, "DP_DB_PASSWORD");
    public static final File IDENTITY_STRING_FILE = new File(PROVISION_PACK_DIR, "DP_IDENTITY_STRING");
    public static final File TOKEN_FILE = new File(PROVISION_PACK_DIR, "DP_TOKEN");
    public static final File VPN_ID_FILE = new File(PROVISION_PACK_DIR, "DP_VPN_ID");
    public static final File PROVISION_ID_FILE = new File(PROVISION_PACK_DIR, "DP_ID");
    public static final File DGMAN_ADDR_FILE = new File(PROVISION_PACK_DIR, "DP_DGMAN_ADDR");
    public static final File STAGE_FILE = new File(PROVISION_PACK_DIR, "DP_STAGE");


    static File[] listConsoleConfigs()
    {
        // A missing extra-config folder yields an empty array, so callers see zero additional
        // consoles rather than an error.
        if (!CONSOLE_ADDITIONAL_CONFIG_DIR.exists())
            return new File[0];
        // Only names ending in .console count, and their order follows the file system listing.
        return CONSOLE_ADDITIONAL_CONFIG_DIR.listFiles(f -> f.getName().endsWith(".console"));
    }


}
