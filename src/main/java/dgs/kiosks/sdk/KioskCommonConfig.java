package dgs.kiosks.sdk;

import eu.prideno.common.files.FileUtils;
import eu.prideno.common.files.StringList;
import eu.prideno.common.logging.Log;

import java.io.File;

public final class KioskCommonConfig
{

    private static String dbPassword;
    private static String deviceCert;
    private static String provisionId;
    private static String identityString;
    private static String token;
    private static String vpnId;
    private static String dgmanAddr;
    private static String stage;

    private static ManagementConsoleClientConfig masterConsoleConfig;
    private static ManagementConsoleClientConfig[] additionalConsoleConfigs;

    /**
     * Clears the cached provision pack values, next fetching will reload them from files.
     */
    public static void reset()
    {
        dbPassword = null;
        deviceCert = null;
        provisionId = null;
        identityString = null;
        token = null;
        vpnId = null;
        dgmanAddr = null;
        stage = null;
    }

    /**
     * Updates the configuration value to the new value and clears the cached provision pack values.
     *
     * @param file  File object to update.
     * @param value Value to store in the file.
     */
    public static void updateConfigValue(File file, String value)
    {
        File dir = file.getParentFile();
        dir.mkdirs();
        FileUtils.writeString(file, value);
        reset();
    }

    /**
     * Fetches the master console config.
     *
     * @return Master console config.
     */
    public static ManagementConsoleClientConfig getMasterConsoleConfig()
    {
        if (masterConsoleConfig == null)
        {
            masterConsoleConfig = getConsoleConfigFromFile(KioskCommonFiles.MASTER_CONSOLE_CONFIG_FILE);
        }
        return masterConsoleConfig;
    }

    /**
     * Fetches additional console configs.
     *
     * @return Additional console configs.
     */
    public static ManagementConsoleClientConfig[] getAdditionalConsoleConfigs()
    {
        if (additionalConsoleConfigs == null)
        {
            File[] list = KioskCommonFiles.listConsoleConfigs();
            ManagementConsoleClientConfig[] configs = new ManagementConsoleClientConfig[list.length];
            for (int i = 0; i < list.length; i++)
                configs[i] = getConsoleConfigFromFile(list[i]);

            additionalConsoleConfigs = configs;
        }
        return additionalConsoleConfigs;
    }

    /**
     * Fetches the DB password.
     *
     * @return DB password.
     */
    public static String getDbPassword()
    {
        if (dbPassword == null)
            dbPassword = getValueFromFile(KioskCommonFiles.DB_PASSWORD_FILE);
        return dbPassword;
    }

    /**
     * Fetches the device cert.
     *
     * @return device cert.
     */
    public static String getDeviceCert()
    {
        if (deviceCert == null)
            deviceCert = getValueFromFile(KioskCommonFiles.DEVICE_CERT_FILE);
        return deviceCert;
    }

    /**
     * Fetches the provision id.
     *
     * @return provision id.
     */
    public static String getProvisionId()
    {
        if (provisionId == null)
            provisionId = getValueFromFile(KioskCommonFiles.PROVISION_ID_FILE);
        return provisionId;
    }

    /**
     * Fetches the identity string.
     *
     * @return identity string.
     */
    public static String getIdentityString()
    {
        if (identityString == null)
            identityString = getValueFromFile(KioskCommonFiles.IDENTITY_STRING_FILE);
        return identityString;
    }

    /**
     * Fetches the token.
     *
     * @return token.
     */
    public static String getToken()
    {
        if (token == null)
            token = getValueFromFile(KioskCommonFiles.TOKEN_FILE);
        return token;
    }

    /**
     * Fetches the VPN id.
     *
     * @return VPN id.
     */
    public static String getVpnId()
    {
        if (vpnId == null)
            vpnId = getValueFromFile(KioskCommonFiles.VPN_ID_FILE);
        return vpnId;
    }

    /**
     * Fetches the DGMan address.
     *
     * @return DGMan address.
     */
    public static String getDgmanAddr()
    {
        if (dgmanAddr == null)
            dgmanAddr = getValueFromFile(KioskCommonFiles.DGMAN_ADDR_FILE);
        return dgmanAddr;
    }

    /**
     * Fetches the kiosk stage.
     *
     * @return kiosk stage.
     */
    public static String getStage()
    {
        if (stage == null)
            stage = getValueFromFile(KioskCommonFiles.STAGE_FILE);
        return stage;
    }


    private static String getValueFromFile(File file)
    {
        try
        {
            return FileUtils.readString(file).trim();
        } catch (Exception ex)
        {
            Log.error("Error while loading config value from \"" + file.getAbsolutePath() + "\"", ex);
            return null;
        }
    }

    private static ManagementConsoleClientConfig getConsoleConfigFromFile(File file)
    {
        try
        {
            StringList sl = new StringList();
            sl.loadFromFile(file);
            ManagementConsoleClientConfig clientConfig = new ManagementConsoleClientConfig();
            clientConfig.setApiUrl(sl.get(0));
            clientConfig.setDeploymentTargetKey(sl.get(1));
            return clientConfig;
        } catch (Exception ex)
        {
            Log.error("Error while loading console config from \"" + file.getAbsolutePath() + "\"", ex);
            return null;
        }
    }

}
