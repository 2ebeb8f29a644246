/*
 * Stand-in for DgMan's device-init API (the deployment management server that Kioskstarter's
 * KioskDgManClient talks to). For runs and tests on a development machine only.
 *
 * Start: java stubs/dgman/DgManStub.java <port> <data dir>
 * Listens on 127.0.0.1:<port> until killed and rereads the data folder on every request:
 *   devices.txt              accepted Device-Access-Token values, one "<identity>:<token>" per line
 *   targets/<targetId>.json  one target (DeploymentTargetAccessDTO shape) per file
 *   builds/<buildId>/        the build's files (subfolders allowed)
 *   builds/<buildId>.list    optional: the file names to announce instead of the folder listing
 *   assignments.txt          written here: "<identity> <targetId>" per assign
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class DgManStub {

    static final String PREFIX = "/api/devinit/";

    final Path data;

    DgManStub(Path data) {
        this.data = data;
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        DgManStub stub = new DgManStub(Path.of(args[1]));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", stub::handle);
        server.start();
        System.out.println("DgMan stand-in on http://127.0.0.1:" + port + "/ serving " + args[1]);
    }

    void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath();
        String query = ex.getRequestURI().getRawQuery();
        int status;
        try {
            status = route(ex, path, query);
        } catch (Exception e) {
            status = text(ex, 500, e.toString());
        }
        System.out.println(ex.getRequestMethod() + " " + path + (query == null ? "" : "?" + query) + " -> " + status);
        ex.close();
    }

    int route(HttpExchange ex, String path, String query) throws IOException {
        if (!ex.getRequestMethod().equals("GET")) {
            return text(ex, 405, "Only GET is served");
        }
        if (!path.startsWith(PREFIX)) {
            return text(ex, 404, "Not a device-init path");
        }
        String token = ex.getRequestHeaders().getFirst("Device-Access-Token");
        if (token == null || !lines(data.resolve("devices.txt")).contains(token)) {
            return text(ex, 401, "Unknown device access token");
        }
        String[] seg = path.substring(PREFIX.length()).split("/", -1);
        if (seg.length == 2 && seg[0].equals("target") && seg[1].equals("list")) {
            return listTargets(ex);
        }
        if (seg.length != 3 || !validSegment(seg[1])) {
            return text(ex, 404, "No such route");
        }
        if (seg[0].equals("target") && seg[2].equals("assign")) {
            return assign(ex, seg[1], token);
        }
        if (seg[0].equals("build") && seg[2].equals("install")) {
            return install(ex, seg[1]);
        }
        if (seg[0].equals("build") && seg[2].equals("file")) {
            return file(ex, seg[1], query);
        }
        return text(ex, 404, "No such route");
    }

    int listTargets(HttpExchange ex) throws IOException {
        List<String> parts = new ArrayList<>();
        for (Path p : targetFiles()) {
            parts.add(Files.readString(p, StandardCharsets.UTF_8).trim());
        }
        return send(ex, 200, "application/json; charset=utf-8", ("[" + String.join(",", parts) + "]").getBytes(StandardCharsets.UTF_8));
    }

    List<Path> targetFiles() throws IOException {
        Path dir = data.resolve("targets");
        if (!Files.isDirectory(dir)) {
            return List.of();
        }
        try (Stream<Path> s = Files.list(dir)) {
            return s.filter(p -> p.getFileName().toString().endsWith(".json") && Files.isRegularFile(p)).sorted().collect(Collectors.toList());
        }
    }

    int assign(HttpExchange ex, String targetId, String token) throws IOException {
        if (!Files.isRegularFile(data.resolve("targets").resolve(targetId + ".json"))) {
            return text(ex, 404, "No such target: " + targetId);
        }
        int colon = token.indexOf(':');
        String identity = colon < 0 ? token : token.substring(0, colon);
        Files.writeString(data.resolve("assignments.txt"), identity + " " + targetId + "\n", StandardCharsets.UTF_8,
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        ex.sendResponseHeaders(200, -1);
        return 200;
    }

    int install(HttpExchange ex, String buildId) throws IOException {
        Path dir = data.resolve("builds").resolve(buildId);
        if (!Files.isDirectory(dir)) {
            return text(ex, 404, "No such build: " + buildId);
        }
        Path list = data.resolve("builds").resolve(buildId + ".list");
        List<String> names;
        if (Files.isRegularFile(list)) {
            names = lines(list);
        } else {
            try (Stream<Path> s = Files.walk(dir)) {
                names = s.filter(Files::isRegularFile).map(p -> dir.relativize(p).toString().replace(File.separatorChar, '/'))
                        .sorted().collect(Collectors.toList());
            }
        }
        String json = names.stream().map(DgManStub::jsonString).collect(Collectors.joining(",", "{\"files\":[", "]}"));
        return send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    int file(HttpExchange ex, String buildId, String query) throws IOException {
        String name = null;
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith("name=")) {
                    name = URLDecoder.decode(pair.substring(5), StandardCharsets.UTF_8);
                    break;
                }
            }
        }
        File dir = data.resolve("builds").resolve(buildId).toFile();
        if (name == null || !dir.isDirectory()) {
            return text(ex, 404, "No such file");
        }
        File base = dir.getCanonicalFile();
        File file = new File(dir, name).getCanonicalFile();
        if (!file.toPath().startsWith(base.toPath()) || file.equals(base) || !file.isFile()) {
            return text(ex, 404, "No such file: " + name);
        }
        return send(ex, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
    }

    /** Segments are taken raw: letters, digits, '.', '_' and '-', but not "." or "..". */
    static boolean validSegment(String s) {
        return s.matches("[A-Za-z0-9._-]+") && !s.equals(".") && !s.equals("..");
    }

    /** Trimmed, non-blank lines of a file; a missing file has none. */
    static List<String> lines(Path file) throws IOException {
        if (!Files.isRegularFile(file)) {
            return List.of();
        }
        return Files.readAllLines(file, StandardCharsets.UTF_8).stream().map(String::trim).filter(l -> !l.isEmpty())
                .collect(Collectors.toList());
    }

    static String jsonString(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append('"').toString();
    }

    static int text(HttpExchange ex, int status, String message) throws IOException {
        return send(ex, status, "text/plain; charset=utf-8", (message + "\n").getBytes(StandardCharsets.UTF_8));
    }

    /** An empty body goes out with length -1, because 0 means chunked in HttpServer. */
    static int send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
        return status;
    }
}
