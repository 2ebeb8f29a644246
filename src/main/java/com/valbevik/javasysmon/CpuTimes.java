package com.valbevik.javasysmon;

public class CpuTimes extends com.jezhumble.javasysmon.CpuTimes {
    public CpuTimes(long userMillis, long systemMillis, long idleMillis) {
        super(userMillis, systemMillis, idleMillis);
    }
}
