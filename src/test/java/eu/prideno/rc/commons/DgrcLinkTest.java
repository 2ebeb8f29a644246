package eu.prideno.rc.commons;

import eu.prideno.common.data.DateTime;
import eu.prideno.common.files.StringListFile;
import eu.prideno.common.net.AuthenticationType;
import eu.prideno.common.net.HardwareAddress;
import eu.prideno.common.net.SSLContext;
import eu.prideno.common.net.files.FileTransfer;
import eu.prideno.common.net.files.FileTransferType;
import eu.prideno.common.sdb.DynamicRecordset;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.TrustManagerFactory;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.List;
import java.util.Random;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static eu.prideno.common.net.Await.await;
import static org.junit.jupiter.api.Assertions.*;

class DgrcLinkTest {

    static final String ID = "00000000-0000-0000-0000-000000000000";
    static final DgrcConnectionValidator ACCEPT_ALL = (id, key, info, action) -> action.accept();

    @TempDir
    static Path dir;
    static File store;
    DgrcBufferedConnectionServer server;
    DgrcBufferedConnectionClient client;
    File status;

    @BeforeAll
    static void keystore() throws Exception {
        store = dir.resolve("dgrc.p12").toFile();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "dgrc", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname", "CN=127.0.0.1",
                "-ext", "SAN=ip:127.0.0.1", "-storetype", "PKCS12", "-keystore", store.getPath(),
                "-storepass", "changeit", "-keypass", "changeit").inheritIO().start();
        assertEquals(0, keytool.waitFor());
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(ks);
        javax.net.ssl.SSLContext ctx = javax.net.ssl.SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        javax.net.ssl.SSLContext.setDefault(ctx);
    }

    @AfterEach
    void end() throws IOException {
        if (client != null) client.stop();
        if (server != null) {
            server.dropAll();
            server.stop();
        }
    }

    int start(DgrcConnectionValidator validator, int limit) throws IOException {
        int port;
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = s.getLocalPort();
        }
        server = new DgrcBufferedConnectionServer(new SSLContext(store, "changeit", "changeit"),
                new InetSocketAddress("127.0.0.1", port), validator, limit);
        server.start();
        return port;
    }

    void dial(int port, String key, int count, DgrcConnectionClientRunner runner) throws IOException {
        status = dir.resolve("status-" + port + ".txt").toFile();
        client = new DgrcBufferedConnectionClient("127.0.0.1", port, key, "*", count, new StringListFile(status), runner);
        client.start();
    }

    List<String> statusLines() throws IOException {
        return status.exists() ? Files.readAllLines(status.toPath()) : List.of();
    }

    long ready() throws IOException {
        return statusLines().stream().filter(l -> l.endsWith("=Ready")).count();
    }

    @Test
    void devicesJoinPoolAndAreRefreshed() throws Exception {
        Path heartbeat = Path.of("Heartbeats", ID + ".bin");
        Files.deleteIfExists(heartbeat);
        dial(start(ACCEPT_ALL, 4), "k1", 2, (io, name) -> { });
        long minute = System.currentTimeMillis() / 60000;
        byte period = (byte) (minute / 144000 % 100 + 1);
        await(() -> {
            if (server.list().getRowCount() != 2 || ready() != 2 || !Files.exists(heartbeat)) return false;
            byte[] slots = Files.readAllBytes(heartbeat);
            return slots.length == 288000 && (slots[(int) (minute % 144000) * 2] == period
                    || slots[(int) ((minute + 1) % 144000) * 2] == period);
        });
        DynamicRecordset list = server.list();
        String hardware = HardwareAddress.getHardwareAddressBasedGuid();
        for (int row = 0; row < 2; row++) {
            assertEquals(ID, list.getValue(0, row));
            assertEquals(hardware == null ? "" : hardware, list.getValue(1, row));
        }
        TreeMap<String, DateTime> refreshes = new TreeMap<>();
        server.getRefreshDates(refreshes);
        assertTrue(refreshes.containsKey(ID));
    }

    @Test
    void acquiredConnectionRunsSession() throws Exception {
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        String[] used = new String[1];
        CountDownLatch done = new CountDownLatch(1);
        dial(start(ACCEPT_ALL, 4), "k1", 2, (io, name) -> {
            used[0] = name;
            io.writeString(io.readString().toUpperCase());
            FileTransfer.recvSingleFromSocket(io, received);
            done.countDown();
        });
        await(() -> server.list().getRowCount() == 2);
        byte[] bytes = new byte[100000];
        new Random(7).nextBytes(bytes);
        File file = dir.resolve("session.bin").toFile();
        Files.write(file.toPath(), bytes);

        DgrcBufferedConnection connection = server.acquireConnection(ID, DgrcClientMode.FileTransfer, "tester", "127.0.0.1");
        connection.getIo().writeString("hello");
        assertEquals("HELLO", connection.getIo().readString());
        FileTransfer.sendSingleToSocket(FileTransferType.Normal, connection.getIo(), file);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertArrayEquals(bytes, received.toByteArray());
        DynamicRecordset acquired = server.listAcquired();
        assertEquals(1, acquired.getRowCount());
        assertEquals("FileTransfer", acquired.getValue(4, 0));
        assertEquals("tester", acquired.getValue(5, 0));

        connection.close();
        assertEquals(0, server.listAcquired().getRowCount());
        await(() -> server.list().getRowCount() == 2
                && statusLines().stream().noneMatch(l -> l.startsWith(used[0] + "=")));
    }

    @Test
    void wrongKeyRejected() throws Exception {
        List<String> keys = new CopyOnWriteArrayList<>();
        dial(start((id, key, info, action) -> {
            keys.add(key);
            if (key.equals("k1")) action.accept(); else action.reject("bad key");
        }, 4), "nope", 2, (io, name) -> { });
        await(() -> keys.size() >= 3);
        assertEquals(0, server.list().getRowCount());
        assertEquals(0, ready());
        assertTrue(keys.contains("nope"));
        assertNull(server.acquireConnection(ID, DgrcClientMode.Control, "me", "127.0.0.1"));
    }

    @Test
    void perHostLimitHolds() throws Exception {
        dial(start(ACCEPT_ALL, 1), "k1", 3, (io, name) -> { });
        await(() -> server.list().getRowCount() >= 1);
        Thread.sleep(4000);
        assertEquals(1, server.list().getRowCount());
    }

    @Test
    void validatorWithoutVerdictClosesConnection() throws Exception {
        List<String> seen = new CopyOnWriteArrayList<>();
        dial(start((id, key, info, action) -> seen.add(id), 4), "k1", 2, (io, name) -> { });
        await(() -> seen.size() >= 2);
        Thread.sleep(1000);
        assertEquals(0, server.list().getRowCount());
        assertEquals(0, ready());
    }

    @Test
    void mutualAuthenticationNeedsClientCertificate() throws Exception {
        try (SSLServerSocket socket = (SSLServerSocket) SSLServerSocketFactory.getDefault().createServerSocket()) {
            SSLContext.configure(socket, new SSLContext(AuthenticationType.MutualAuthentication, store, store, "changeit", "changeit", "changeit"));
            assertTrue(socket.getNeedClientAuth());
            SSLContext.configure(socket, new SSLContext(store, "changeit", "changeit"));
            assertTrue(socket.getWantClientAuth());
        }
    }
}
