package com.valbevik.javasysmon;

public class MemoryStats extends com.jezhumble.javasysmon.MemoryStats {
    public MemoryStats(long freeBytes, long totalBytes) {
        super(freeBytes, totalBytes);
    }
}
