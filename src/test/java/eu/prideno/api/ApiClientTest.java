package eu.prideno.api;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ApiClientTest {

    static class Msg {
        String text;
    }

    final List<String> seen = new ArrayList<>();
    HttpServer server;

    /** Records "METHOD path|Content-Type|Authorization|X-Device|Content-Disposition|body" and answers with status and reply. */
    String start(int status, String reply) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            var h = ex.getRequestHeaders();
            seen.add(ex.getRequestMethod() + " " + ex.getRequestURI() + "|" + h.getFirst("Content-Type") + "|" + h.getFirst("Authorization")
                    + "|" + h.getFirst("X-Device") + "|" + h.getFirst("Content-Disposition") + "|"
                    + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(status, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api";
    }

    @AfterEach
    void stop() {
        server.stop(0);
    }

    @Test
    void postsJsonWithBasicAuthAndUploadsRawFile(@TempDir File dir) throws Exception {
        ApiClient client = new ApiClient(start(200, "{\"text\":\"pong\"}"), "user", "pw");
        client.setCustomProperty("x-device", "d1");
        Msg msg = new Msg();
        msg.text = "ping";
        assertEquals("pong", client.processApiRequest("/echo", msg, Msg.class).text);
        String auth = "Basic " + Base64.getEncoder().encodeToString("user:pw".getBytes());
        assertEquals("POST /api/echo|application/json|" + auth + "|d1|null|{\n  \"text\": \"ping\"\n}", seen.get(0));

        File file = new File(dir, "x");
        Files.write(file.toPath(), new byte[]{'r', 'a', 'w', 10});
        client.uploadFile("up", file, "a.bin", "application/octet-stream");
        assertEquals("POST /api/up|application/octet-stream|" + auth + "|d1|attachment; filename=\"a.bin\"|raw\n", seen.get(1));
    }

    @Test
    void failuresCarryStatusAndAddress() throws Exception {
        ApiClient client = new ApiClient(start(500, "x"));
        IOException ex = assertThrows(IOException.class, () -> client.processApiRequest("x"));
        assertEquals("Api request to x failed with HTTP 500 Internal Server Error", ex.getMessage());
        ApiResponseError re = assertThrows(ApiResponseError.class, () -> client.receiveFile("f?name=a"));
        assertEquals(500, re.getCode());
        assertEquals("Api file download from f?name=a failed with HTTP 500 Internal Server Error", re.getMessage());
        try (ServerSocket raw = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            ApiClient one = new ApiClient("http://127.0.0.1:" + raw.getLocalPort());
            var failed = CompletableFuture.supplyAsync(() -> assertThrows(ApiResponseError.class, () -> one.receiveFile("f")));
            try (Socket s = raw.accept()) {
                s.getOutputStream().write("HTTP/1.1 404 Not Found\r\nContent-Length: 2\r\n\r\n{}".getBytes(StandardCharsets.US_ASCII));
                assertEquals(404, failed.get().getCode());
                s.setSoTimeout(5000);
                s.getInputStream().readAllBytes(); // ends only when the client has closed the connection
            }
        }

        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        ApiClient closed = new ApiClient("http://127.0.0.1:" + port);
        ApiError ae = assertThrows(ApiError.class, () -> closed.processApiRequest("/list"));
        assertEquals("Error while connecting to http://127.0.0.1:" + port + "/list", ae.getMessage());
        assertThrows(ApiConnectionError.class, () -> closed.receiveFile("f"));
    }
}
