package eu.prideno.wwwsrv;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HttpsServerTest {

    @Test
    void answersOverTls(@TempDir File dir) throws Exception {
        File jks = new File(dir, "key.jks");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore",
                jks.getPath(), "-storepass", "secret", "-keypass", "secret", "-alias", "web", "-keyalg", "RSA",
                "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1").inheritIO().start();
        assertEquals(0, keytool.waitFor());
        System.setProperty("javax.net.ssl.keyStore", jks.getPath());
        System.setProperty("javax.net.ssl.keyStorePassword", "secret");

        WebFixture web = new WebFixture();
        web.port = WebFixture.freePort();
        web.startHttps(new InetSocketAddress("127.0.0.1", web.port), null);

        KeyStore ks = KeyStore.getInstance("JKS");
        try (FileInputStream in = new FileInputStream(jks)) {
            ks.load(in, "secret".toCharArray());
        }
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(ks);
        SSLContext client = SSLContext.getInstance("TLS");
        client.init(null, tmf.getTrustManagers(), null);
        HttpsURLConnection c = (HttpsURLConnection) new URL("https://127.0.0.1:" + web.port + "/hello.txt").openConnection();
        c.setSSLSocketFactory(client.getSocketFactory());
        assertEquals(200, c.getResponseCode());
        assertEquals("0123456789", new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));

        assertFalse(web.get("/hello.txt").startsWith("HTTP/"));
    }
}
