package eu.prideno.common.logging;

/**
 * When the console log continues in a new file.
 */
public enum ConsoleLogRollup {
    Daily
}
