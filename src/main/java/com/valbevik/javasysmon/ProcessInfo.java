package com.valbevik.javasysmon;

public class ProcessInfo extends com.jezhumble.javasysmon.ProcessInfo {
    public ProcessInfo(int pid, int parentPid, String command, String name, String owner,
                       long userMillis, long systemMillis, long residentBytes, long totalBytes) {
        super(pid, parentPid, command, name, owner, userMillis, systemMillis, residentBytes, totalBytes);
    }
}
