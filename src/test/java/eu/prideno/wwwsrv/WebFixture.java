package eu.prideno.wwwsrv;

import eu.prideno.wwwsrv.impl.jre.JreHttpExchange;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A web server over src/test/resources/www with the test handlers, on a free loopback port.
 */
public class WebFixture extends BaseWebServer {

    static final File WWW = new File("../test-classes/www");

    int port;

    WebFixture start() throws IOException {
        port = freePort();
        startHttp(new InetSocketAddress("127.0.0.1", port));
        return this;
    }

    static int freePort() throws IOException {
        try (ServerSocket ss = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return ss.getLocalPort();
        }
    }

    static InputStream open(String path) {
        try {
            File f = new File(WWW, path);
            return f.isFile() ? new FileInputStream(f) : null;
        } catch (IOException ex) {
            return null;
        }
    }

    static class Files extends BaseDynamicFileHandler {
        Files(String context) {
            super(context);
        }

        @Override
        public InputStream getPubStream(String filePath) {
            return open(filePath);
        }

        @Override
        public InputStream getSrcStream(String filePath) {
            return open(filePath);
        }

        @Override
        public InputStream getCompiledStream(String filePath) {
            return open("compile/" + filePath);
        }

        @Override
        public List<String> compileList(String context) {
            String[] names = new File(WWW, context).list();
            return names == null ? new ArrayList<>() : Arrays.asList(names);
        }
    }

    static class Errors extends BaseErrorHandler {
        @Override
        protected InputStream getErrStream(String filePath) {
            return open(filePath);
        }

        @Override
        public InputStream getSrcStream(String filePath) {
            return open(filePath);
        }

        @Override
        public InputStream getPubStream(String filePath) {
            return open(filePath);
        }

        @Override
        public List<String> compileList(String context) {
            return new ArrayList<>();
        }
    }

    static class Socket101 extends BaseWebSocket {
        Socket101(String context) {
            super(context);
        }

        @Override
        protected String getProtocolName() {
            return null;
        }

        @Override
        protected void processConversation(WebSocketConversation conversation) throws IOException {
            conversation.getHttpExchange().getResponseBody().write(new byte[] { (byte) 0x81, 2, 'o', 'k' });
            conversation.getHttpExchange().getRequestBody().transferTo(conversation.getHttpExchange().getResponseBody());
        }
    }

    @Override
    protected void defineRoutes(AddContext ac) {
        ac.add(new ActionHandler("~/action/"));
        ac.add(new Socket101("~/ws/"));
        ac.add(new Files("~/"));
    }

    @Override
    protected ErrorHandlerIntf defineErrorHandler() {
        return new Errors();
    }

    @Override
    protected BaseHttpExchange createHttpExchange(Socket socket) {
        return new JreHttpExchange(this, socket);
    }

    @Override
    protected void listClasses(HandlerClassRepository classes) {
        for (Class<? extends BaseCodeHandler> c : TestHandlers.ALL)
            classes.add("action", c);
    }

    /** Sends the request as it is, ends the sending side and reads the answer until the server closes. */
    String raw(String request) throws IOException {
        try (Socket s = new Socket("127.0.0.1", port)) {
            s.setSoTimeout(10000);
            s.getOutputStream().write(request.getBytes(StandardCharsets.ISO_8859_1));
            s.shutdownOutput();
            return new String(s.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1);
        }
    }

    String get(String path, String... headers) throws IOException {
        return raw("GET " + path + " HTTP/1.1\r\nHost: t\r\n" + String.join("", Arrays.stream(headers).map(h -> h + "\r\n").toArray(String[]::new)) + "\r\n");
    }

    String post(String path, String body) throws IOException {
        return raw("POST " + path + " HTTP/1.1\r\nContent-Length: " + body.length() + "\r\n\r\n" + body);
    }

    static int status(String answer) {
        return Integer.parseInt(answer.substring(9, 12));
    }

    static String body(String answer) {
        return answer.substring(answer.indexOf("\r\n\r\n") + 4);
    }

    static String header(String answer, String name) {
        for (String line : answer.substring(0, answer.indexOf("\r\n\r\n")).split("\r\n"))
            if (line.toLowerCase().startsWith(name.toLowerCase() + ": "))
                return line.substring(name.length() + 2);
        return null;
    }
}
