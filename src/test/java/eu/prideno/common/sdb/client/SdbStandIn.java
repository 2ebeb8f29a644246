package eu.prideno.common.sdb.client;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/** Runs stubs/sdb/SdbServerStub.java as a subprocess on a free loopback port over a data folder. */
public class SdbStandIn implements AutoCloseable {
    public final Path data;
    public int port;
    private Process process;

    public SdbStandIn(Path data) throws Exception {
        this.data = data;
        start();
    }

    public void start() throws Exception {
        Path base = Path.of(SdbStandIn.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getParent().getParent();
        process = new ProcessBuilder(ProcessHandle.current().info().command().orElse("java"),
                "-cp", base.resolve("target/classes").toString(), base.resolve("stubs/sdb/SdbServerStub.java").toString(),
                "0", data.toString()).redirectErrorStream(true).start();
        CompletableFuture<Integer> found = new CompletableFuture<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                for (String line; (line = in.readLine()) != null; )
                    if (line.startsWith("SDB stand-in on "))
                        found.complete(Integer.parseInt(line.replaceAll(".*:(\\d+) storing.*", "$1")));
            } catch (IOException ignored) {
            }
            found.completeExceptionally(new IOException("SDB stand-in ended"));
        });
        reader.setDaemon(true);
        reader.start();
        try {
            port = found.get(120, TimeUnit.SECONDS);
        } catch (Exception ex) {
            process.destroy();
            throw ex;
        }
    }

    public void stop() throws InterruptedException {
        process.destroy();
        process.waitFor();
    }

    @Override
    public void close() throws InterruptedException {
        stop();
    }

    public SdbClientConnection connect(String database) throws IOException {
        return new SdbClientConnection(SdbManagementSystem.Sdb, database, "127.0.0.1", port);
    }
}
