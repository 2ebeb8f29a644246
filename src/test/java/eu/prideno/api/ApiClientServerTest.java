package eu.prideno.api;

import static org.junit.jupiter.api.Assertions.*;

import eu.prideno.wwwsrv.ReadyInputStream;
import eu.prideno.wwwsrv.impl.json.JsonApiServerTest;
import eu.prideno.wwwsrv.impl.json.JsonApiServerTest.Dto;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ApiClientServerTest {

    @Test
    void requestsUploadsAndDownloads(@TempDir File dir) throws Exception {
        ApiClient client = new ApiClient("http://127.0.0.1:" + JsonApiServerTest.startServer());
        assertEquals("2025-01-02 03:04:05", client.processApiRequest("time", null, String.class));

        Dto dto = new Dto();
        dto.text = "hi";
        assertEquals("hi", client.processApiRequest("echo", dto, Dto.class).text);

        File json = new File(dir, "up.json");
        Files.writeString(json.toPath(), "{\"text\":\"file\"}");
        assertEquals("file", client.uploadFile("echo", json, Dto.class).text);

        File jpeg = new File(dir, "sub/x.jpg");
        ReadyInputStream in = client.receiveFile("img");
        long length = in.getLength();
        in.toFile(jpeg);
        assertTrue(length > 0);
        assertEquals(length, jpeg.length());

        ApiResponseError error = assertThrows(ApiResponseError.class, () -> client.receiveFile("nope"));
        assertEquals(404, error.getCode());
    }
}
