package eu.prideno.raspui.base.pays.services;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import eu.prideno.common.sdb.client.PgTestDb;
import eu.prideno.common.sdb.client.SdbClientConnection;
import eu.prideno.common.services.ContinuousService;
import eu.prideno.common.services.ContinuousServices;
import eu.prideno.raspui.base.RaspuiApplication;
import eu.prideno.raspui.base.data.DBHelper;
import eu.prideno.sdk.common.ushm.db.DeviceDbSupport;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.*;

/**
 * stubs/sync/SyncServerStub.java run as a subprocess on a free loopback port, and the device
 * database set up as a device app does it.
 */
public class SyncStandIn implements AutoCloseable {

    final Process process;
    final int port;
    final Path data;

    SyncStandIn(Path data) throws Exception {
        this.data = data;
        port = freePort();
        String gson = Path.of(Gson.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toString();
        process = new ProcessBuilder(ProcessHandle.current().info().command().orElseThrow(), "-cp", gson,
                System.getProperty("basedir") + "/stubs/sync/SyncServerStub.java", "" + port, data.toString())
                .redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
        String first = out.readLine();
        assertTrue(first != null && first.startsWith("Sync stand-in on"), first);
        Thread echo = new Thread(() -> out.lines().forEach(System.out::println));
        echo.setDaemon(true);
        echo.start();
    }

    static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return s.getLocalPort();
        }
    }

    String url() {
        return "http://127.0.0.1:" + port + "/api";
    }

    /**
     * What the stand-in stored of one list for a device, one object per line.
     */
    List<JsonObject> rows(String device, String list) throws Exception {
        Path file = data.resolve(device).resolve(list + ".jsonl");
        if (!Files.exists(file)) {
            return List.of();
        }
        return Files.readAllLines(file).stream().map(l -> JsonParser.parseString(l).getAsJsonObject()).collect(Collectors.toList());
    }

    @Override
    public void close() {
        process.destroy();
    }

    /**
     * A new device database: DBHelper's tables, the device tables, and the connection the services
     * take.
     */
    static SdbClientConnection deviceDb(String name) throws Exception {
        SdbClientConnection db = PgTestDb.fresh(name);
        DBHelper.init(db);
        RaspuiApplication.replaceDb(db);
        DeviceDbSupport.checkSnapshot(db);
        ContinuousServices.provisionInstance(SdbClientConnection.class, db);
        return db;
    }

    /**
     * Wakes a started service and waits for the run after the one it starts at once.
     */
    public static void run(ContinuousService service) throws Exception {
        CompletableFuture<Boolean> done = new CompletableFuture<>();
        service.accelerateAndSubscribe(20000, new ContinuousService.ContinuousServiceSubscription() {
            @Override
            public void done(boolean success) {
                done.complete(success);
            }
        });
        assertTrue(done.get(30, TimeUnit.SECONDS));
    }
}
