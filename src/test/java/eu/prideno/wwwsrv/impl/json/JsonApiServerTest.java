package eu.prideno.wwwsrv.impl.json;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

public class JsonApiServerTest {

    public static class Dto {
        public String text;
    }

    /** The server of this test and of ApiClientServerTest: time, echo (POST), img, alpha, fail. */
    public static int startServer() throws IOException {
        BasicJsonApiServer server = new BasicJsonApiServer();
        server.addMethod("time", () -> "2025-01-02 03:04:05");
        server.addMethod("echo", Dto.class, dto -> dto);
        server.addMethod("img", () -> new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB));
        server.addMethod("alpha", () -> new BufferedImage(8, 8, BufferedImage.TYPE_INT_ARGB));
        server.addMethod("fail", () -> {
            throw new IllegalStateException("broken");
        });
        int port;
        try (ServerSocket ss = new ServerSocket(0)) {
            port = ss.getLocalPort();
        }
        server.startHttp(new InetSocketAddress("127.0.0.1", port));
        return port;
    }

    static HttpURLConnection call(int port, String name, String body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/" + name).openConnection();
        if (body != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        }
        return c;
    }

    static String text(InputStream is) throws IOException {
        return new String(is.readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    void servesGetPostImageAndErrors() throws Exception {
        int port = startServer();
        HttpURLConnection time = call(port, "time", null);
        assertEquals(200, time.getResponseCode());
        assertEquals("text/json", time.getContentType());
        assertEquals("\"2025-01-02 03:04:05\"", text(time.getInputStream()));

        assertEquals("{\n  \"text\": \"hi\"\n}", text(call(port, "echo", "{\"text\":\"hi\"}").getInputStream()));

        HttpURLConnection img = call(port, "img", null);
        assertEquals("image/JPEG", img.getContentType());
        byte[] jpeg = img.getInputStream().readAllBytes();
        assertEquals(img.getContentLengthLong(), jpeg.length);
        assertEquals(0xFF, jpeg[0] & 0xFF);
        assertEquals(0xD8, jpeg[1] & 0xFF);
        assertEquals(500, call(port, "alpha", null).getResponseCode());

        HttpURLConnection nope = call(port, "nope", "{}");
        assertEquals(404, nope.getResponseCode());
        assertEquals("Method not found", nope.getResponseMessage());
        assertEquals("application/json", nope.getContentType());
        assertTrue(text(nope.getErrorStream()).contains("\"code\": 404"));

        HttpURLConnection fail = call(port, "fail", null);
        assertEquals(500, fail.getResponseCode());
        assertTrue(text(fail.getErrorStream()).contains("\"detailMessage\": \"broken\""));
    }
}
