package eu.prideno.common.net.files;

import eu.prideno.common.net.SocketIO;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Random;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.*;

class FileTransferTest {

    @TempDir
    Path dir;
    int port;

    interface Side {
        void run(SocketIO io) throws Exception;
    }

    /** Accepts one connection on a free loopback port (in {@link #port}) and runs the test's side of it. */
    CompletableFuture<Void> peer(Side side) throws IOException {
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        port = server.getLocalPort();
        return CompletableFuture.runAsync(() -> {
            try (server; Socket socket = server.accept(); SocketIO io = new SocketIO(socket)) {
                side.run(io);
            } catch (Exception ex) {
                throw new CompletionException(ex);
            }
        });
    }

    static byte[] bytes(int length) {
        byte[] bytes = new byte[length];
        new Random(length).nextBytes(bytes);
        return bytes;
    }

    @Test
    void sendsNormalAndZip() throws Exception {
        byte[] bytes = bytes(1 << 20);
        File file = dir.resolve("a.bin").toFile();
        Files.write(file.toPath(), bytes);
        for (FileTransferType type : FileTransferType.values()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            CompletableFuture<Void> receiver = peer(io -> {
                assertEquals("send", io.readString());
                FileTransfer.recvSingleFromSocket(io, out);
            });
            FileTransfer.send(type, file, "127.0.0.1", port);
            receiver.get(10, TimeUnit.SECONDS);
            assertArrayEquals(bytes, out.toByteArray(), type.name());
        }
    }

    /** The test's side of {@code get}: serves {@code bytes} under {@code name}. */
    static Side serving(byte[] bytes, String name) {
        return io -> {
            io.writeString("send");
            FileTransfer.sendSingleToSocket(FileTransferType.Normal, io, new ByteArrayInputStream(bytes), bytes.length, name);
        };
    }

    @Test
    void getsFromServingPeerAndRefusesExisting() throws Exception {
        byte[] bytes = bytes(300000);
        File target = new File("got.bin");
        Files.deleteIfExists(target.toPath());
        peer(serving(bytes, target.getPath()));
        assertEquals(target.getPath(), FileTransfer.get("127.0.0.1", port, null, null).getPath());
        assertArrayEquals(bytes, Files.readAllBytes(target.toPath()));

        peer(serving(bytes, target.getPath()));
        IOException exists = assertThrows(IOException.class, () -> FileTransfer.get("127.0.0.1", port, null, null));
        assertEquals("File got.bin already exists", exists.getMessage());
        Files.delete(target.toPath());

        for (String outside : new String[]{dir.resolve("got.bin").toString(), "../got.bin"}) {
            peer(serving(bytes, outside));
            IOException refused = assertThrows(IOException.class, () -> FileTransfer.get("127.0.0.1", port, null, null));
            assertEquals("File " + outside + " is outside the working directory", refused.getMessage());
            assertFalse(new File(outside).exists(), outside);
        }

        peer(io -> {
            io.writeString("send");
            io.writeString("1");
            io.writeString("not the hash");
        });
        assertEquals("Authentication failure", assertThrows(IOException.class, () -> FileTransfer.get("127.0.0.1", port, null, null)).getMessage());
    }
}
