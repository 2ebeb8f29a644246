package eu.prideno.common.logging;

/**
 * Where the console output goes.
 */
public enum ConsoleLogDestination {
    LogsSubfolder
}
