package com.valbevik.javasysmon;

/**
 * System monitor, handing on to the javasysmon library.
 */
public class JavaSysMon {

    private final com.jezhumble.javasysmon.JavaSysMon monitor = new com.jezhumble.javasysmon.JavaSysMon();

    public int currentPid() {
        return monitor.currentPid();
    }

    public String osName() {
        return monitor.osName();
    }
}
