package eu.prideno.common.net.files;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Random;

import static eu.prideno.common.net.Await.await;
import static org.junit.jupiter.api.Assertions.*;

class DgftTransferTest {

    @TempDir
    static Path dir;
    static Path data;
    static Process stub;
    static int port;

    @BeforeAll
    static void startStub() throws Exception {
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = s.getLocalPort();
        }
        data = dir.resolve("dgft");
        String classes = Path.of(FileTransfer.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toString();
        stub = new ProcessBuilder(ProcessHandle.current().info().command().orElseThrow(), "-cp", classes,
                System.getProperty("basedir") + "/stubs/dgft/DgftServerStub.java", "" + port, data.toString())
                .redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(stub.getInputStream()));
        String first = out.readLine();
        assertTrue(first != null && first.startsWith("DGFT stand-in on 127.0.0.1:" + port), first);
        Thread echo = new Thread(() -> out.lines().forEach(System.out::println));
        echo.setDaemon(true);
        echo.start();
    }

    @AfterAll
    static void stopStub() {
        stub.destroy();
    }

    @Test
    void uploadDownloadAndIds() throws Exception {
        byte[] bytes = new byte[200000];
        new Random(5).nextBytes(bytes);
        File a = dir.resolve("a.bin").toFile();
        Files.write(a.toPath(), bytes);

        FileTransfer.upload(FileTransferType.Normal, a, "127.0.0.1", port, new String[]{"a.bin"});
        Path stored = data.resolve("files/a.bin");
        await(() -> Files.exists(stored) && Arrays.equals(bytes, Files.readAllBytes(stored)));
        File back = dir.resolve("back.bin").toFile();
        FileTransfer.download(back, "127.0.0.1", port, new String[]{"a.bin"});
        assertArrayEquals(bytes, Files.readAllBytes(back.toPath()));

        String name = "by-id.bin";
        String id = FileTransfer.sendForId(FileTransferType.Normal, new ByteArrayInputStream(bytes), bytes.length, name, "127.0.0.1", port, null, null);
        await(() -> Files.exists(data.resolve("ids/" + id + ".name")));
        for (boolean clear : new boolean[]{false, true}) {
            File got = FileTransfer.getById("127.0.0.1", port, id, null, null, clear);
            assertEquals(name, got.getPath());
            assertArrayEquals(bytes, Files.readAllBytes(got.toPath()));
            Files.delete(got.toPath());
        }
        await(() -> !Files.exists(data.resolve("ids/" + id + ".bin")));
        IOException unknown = assertThrows(IOException.class, () -> FileTransfer.getById("127.0.0.1", port, id, null, null, true));
        assertEquals("Server: Unknown id", unknown.getMessage());
        IOException missing = assertThrows(IOException.class,
                () -> FileTransfer.download(dir.resolve("nope.bin").toFile(), "127.0.0.1", port, new String[]{"nope.bin"}));
        assertEquals("Server: No such file: nope.bin", missing.getMessage());
    }
}
