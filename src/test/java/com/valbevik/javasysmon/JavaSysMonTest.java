package com.valbevik.javasysmon;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class JavaSysMonTest {

    @Test
    void pidAndOs() {
        JavaSysMon m = new JavaSysMon();
        assertEquals(ProcessHandle.current().pid(), m.currentPid());
        assertTrue(m.osName().contains("Linux"), m.osName());
    }
}
