package eu.prideno.common.logging;

import static org.junit.jupiter.api.Assertions.*;

import java.io.*;
import java.nio.file.*;
import java.time.*;
import java.util.*;
import org.junit.jupiter.api.Test;

class ConsoleLogRolloverTest {

    static Clock at(String time) {
        ZoneId zone = ZoneId.systemDefault();
        return Clock.fixed(LocalDateTime.parse(time).atZone(zone).toInstant(), zone);
    }

    @Test
    void rollsOverAtMidnight() throws Exception {
        File d1 = new File("logs/2001-02-03.log"), d2 = new File("logs/2001-02-04.log");
        d1.delete();
        d2.delete();
        PrintStream out = System.out, err = System.err;
        try {
            ConsoleLog.clock = at("2001-02-03T23:59:59.900");
            ConsoleLog.bind(ConsoleLogDestination.LogsSubfolder, ConsoleLogRollup.Daily);
            System.out.println("before");
            ConsoleLog.clock = at("2001-02-04T00:00:00.100");
            System.out.println("after");
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        try {
            assertEquals(List.of("before"), Files.readAllLines(d1.toPath()));
            assertEquals(List.of("after"), Files.readAllLines(d2.toPath()));
        } finally {
            d1.delete();
            d2.delete();
        }
    }
}
