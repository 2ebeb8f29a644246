package eu.prideno.rc.deployments;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;
import eu.prideno.cd.server.api.dto.BuildInfoDTO;
import eu.prideno.common.utils.IOConsumer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.google.gson.Gson;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DeploymentHelperTest {

    final List<String> statuses = Collections.synchronizedList(new ArrayList<>());
    final IOConsumer<String> status = statuses::add;

    static File zip(File file, String entry) throws IOException {
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(file))) {
            zos.putNextEntry(new ZipEntry(entry));
            zos.write("x".getBytes(StandardCharsets.UTF_8));
            zos.closeEntry();
        }
        return file;
    }

    static DgrcDeployment deployment(File cacheDir) {
        DgrcDeployment d = new DgrcDeployment(new Gson().fromJson("{\"codeName\":\"kiosk-test\",\"buildNumber\":5}", BuildInfoDTO.class));
        d.cacheDir = cacheDir;
        return d;
    }

    /** Answers every request on 127.0.0.1:port with the next reply, recording "METHOD path body". */
    static HttpServer fixture(int port, List<String> seen, String... replies) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", ex -> {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            seen.add(ex.getRequestMethod() + " " + ex.getRequestURI() + " " + body);
            byte[] reply = replies[Math.min(seen.size(), replies.length) - 1].getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, reply.length);
            ex.getResponseBody().write(reply);
            ex.close();
        });
        server.start();
        return server;
    }

    @Test
    void unzipRefusesEntriesOutside(@TempDir File dir) throws Exception {
        File out = new File(dir, "out");
        DeploymentHelper.unzip(status, zip(new File(dir, "ok.zip"), "d/x.txt"), out);
        assertEquals("x", Files.readString(new File(out, "d/x.txt").toPath()));

        IOException ex = assertThrows(IOException.class, () -> DeploymentHelper.unzip(status, zip(new File(dir, "evil.zip"), "../evil.txt"), out));
        assertEquals("Zip entry is outside of the target directory: ../evil.txt", ex.getMessage());
        assertFalse(new File(dir, "evil.txt").exists());
    }

    @Test
    void fileListReportsEveryMissingFile(@TempDir File dir) throws Exception {
        Files.writeString(new File(dir, "deploy-file-list.txt").toPath(), "a.txt\n b.txt \n\nc.txt\n");
        Files.writeString(new File(dir, "a.txt").toPath(), "a");
        RuntimeException ex = assertThrows(RuntimeException.class, () -> deployment(dir).prepareFiles(status));
        assertEquals("Pre-deployment qualification failed", ex.getMessage());
        assertTrue(statuses.contains("**&nbsp;&nbsp;The required file \"b.txt\" is missing."), statuses.toString());
        assertTrue(statuses.contains("**&nbsp;&nbsp;The required file \"c.txt\" is missing."), statuses.toString());

        Files.writeString(new File(dir, "b.txt").toPath(), "b");
        Files.writeString(new File(dir, "c.txt").toPath(), "c");
        statuses.clear();
        deployment(dir).prepareFiles(status);
        assertEquals("All (3) required files are present", statuses.get(statuses.size() - 1));
    }

    @Test
    void runsScriptWithArgsAndStreams(@TempDir File dir) throws Exception {
        deployment(dir).runScripts(status);
        assertEquals(List.of("OS detected to be Linux"), statuses);

        File script = new File(dir, "deploy-linux.sh");
        Files.writeString(script.toPath(), "#!/bin/sh\necho \"$1 $2\"\necho warn >&2\n");
        statuses.clear();
        deployment(dir).runScripts(status);
        String start = "Executing script \"" + script.getAbsolutePath() + "\"";
        String done = "Done executing \"" + script.getAbsolutePath() + "\"";
        assertEquals(List.of("OS detected to be Linux", start), statuses.subList(0, 2), statuses.toString());
        assertEquals(List.of("**warn", "*kiosk-test 5"), statuses.subList(2, 4).stream().sorted().toList());
        assertEquals(done, statuses.get(4));
    }

    @Test
    void lockAndUnlockReportWatchdogReply() throws Exception {
        DeploymentHelper.tryToLockScreen(status);
        assertTrue(statuses.get(0).startsWith("**Error while connecting the watchdog API to lock the screen. java.net.ConnectException"), statuses.toString());

        List<String> seen = Collections.synchronizedList(new ArrayList<>());
        HttpServer server = fixture(14628, seen, "\"OK\"", "no");
        try {
            DeploymentHelper.tryToLockScreen(status);
            DeploymentHelper.tryToUnlockScreen(status);
        } finally {
            server.stop(0);
        }
        assertEquals(List.of("POST /lock \"Updating. Please wait...\"", "GET /unlock "), seen);
        assertEquals("The watchdog API confirmed the screen to be locked", statuses.get(1));
        assertEquals("**The watchdog API failed to confirm the screen was unlocked", statuses.get(2));
    }

    @Test
    void waitsUntilUiIdle() throws Exception {
        DeploymentHelper.waitForTransactions(status);
        assertTrue(statuses.get(0).startsWith("**Error while checking if the UI is busy. Reporting as idle."), statuses.toString());

        List<String> seen = Collections.synchronizedList(new ArrayList<>());
        HttpServer server = fixture(49089, seen, "true", "true", "FALSE");
        statuses.clear();
        try {
            DeploymentHelper.waitForTransactions(status);
        } finally {
            server.stop(0);
        }
        assertEquals(3, seen.size());
        assertEquals(List.of("UI is reportedly busy. Waiting 3 seconds before retrying. Further responses will be muted.",
                "UI is reportedly idle. Resuming the deployment"), statuses);
    }
}
