package com.valbevik.javasysmon;

public abstract interface Monitor
{
    public abstract String osName();

    public abstract int numCpus();

    public abstract long cpuFrequencyInHz();

    public abstract long uptimeInSeconds();

    public abstract CpuTimes cpuTimes();

    public abstract MemoryStats physical();

    public abstract MemoryStats physicalWithBuffersAndCached();

    public abstract MemoryStats swap();

    public abstract int currentPid();

    public abstract ProcessInfo[] processTable();

    public abstract void killProcess(final int pid);
}
