package eu.prideno.sdk.common;

/**
 * Settings source handed to every device driver.
 */
public interface ConfigProvider {

    String getConfigValue(String name);
}
