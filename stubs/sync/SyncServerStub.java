/*
 * Stand-in for the management server's device-sync API (the server that SyncService and
 * SecondarySyncService upload to). For runs and tests on a development machine only.
 *
 * Start: java -cp <gson jar> stubs/sync/SyncServerStub.java <port> <data dir>
 * Listens on 127.0.0.1:<port> until killed. Any path ending in
 *   /device/sync           stores the upload: each element of each list is appended, one compact
 *                          JSON object per line, to <data dir>/<device>/<list>.jsonl;
 *                          cashContainers (the whole table) replaces <device>/cashContainers.json
 *   /device/getSyncStatus  answers, from what is stored, the highest id of each list (0 for none);
 *                          operatorChanges/propertyChanges come from <device>/pending.json if it
 *                          exists, which is then renamed pending.sent.json (handed over once)
 * <device> is deviceIdentity.identityString of the body ([A-Za-z0-9._-]+). Only POST is served;
 * Authorization is not checked.
 */

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SyncServerStub {

    /** Uploaded list -> its id field -> the cursor it answers as. */
    static final String[][] LISTS = {
        {"transactions", "transactionId", "lastTransaction"},
        {"transactionChanges", "transactionChangeId", "lastTransactionChange"},
        {"cashFlow", "cashFlowId", "lastCashFlow"},
        {"transactionCash", "transactionCashId", "lastTransactionCash"},
        {"serviceCash", "serviceCashId", "lastServiceCash"},
        {"transactionEvents", "transactionEventId", "lastTransactionEvent"},
        {"cashSnapshots", "cashSnapshotId", "lastCashSnapshot"},
        {"services", "serviceId", "lastService"},
        {"serviceOps", "serviceOpId", "lastServiceOp"},
        {"stateChanges", "stateChangeId", "lastStateChange"},
        {"alerts", "alertId", "lastAlert"},
        {"reports", "reportId", "lastReport"},
        {"productMenus", "productMenuId", "lastProductMenu"},
        {"propertyChanges", "propertyChangeId", "lastPropertyChange"},
        {"operatorChanges", "operatorChangeId", "lastOperatorChange"},
    };

    static final Gson GSON = new Gson();

    final Path data;

    SyncServerStub(Path data) {
        this.data = data;
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        SyncServerStub stub = new SyncServerStub(Path.of(args[1]));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", stub::handle);
        server.start();
        System.out.println("Sync stand-in on http://127.0.0.1:" + port + "/ storing in " + args[1]);
    }

    synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath();
        String device = "-";
        int status;
        try {
            boolean sync = path.endsWith("/device/sync");
            if (!sync && !path.endsWith("/device/getSyncStatus")) {
                status = answer(ex, 404, "{\"error\":\"No such route\"}");
            } else if (!ex.getRequestMethod().equals("POST")) {
                status = answer(ex, 405, "{\"error\":\"Only POST is served\"}");
            } else {
                JsonObject body = parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                device = identity(body);
                if (device == null) {
                    device = "-";
                    status = answer(ex, 400, "{\"error\":\"Missing or invalid deviceIdentity.identityString\"}");
                } else if (sync) {
                    store(data.resolve(device), body);
                    status = answer(ex, 200, "{}");
                } else {
                    status = answer(ex, 200, GSON.toJson(status(data.resolve(device))));
                }
            }
        } catch (Exception e) {
            status = answer(ex, 500, GSON.toJson(Map.of("error", e.toString())));
        }
        System.out.println(ex.getRequestMethod() + " " + path + " " + device + " -> " + status);
        ex.close();
    }

    static JsonObject parse(String text) {
        try {
            JsonElement element = JsonParser.parseString(text);
            return element.isJsonObject() ? element.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    static String identity(JsonObject body) {
        if (body == null || !(body.get("deviceIdentity") instanceof JsonObject)) {
            return null;
        }
        JsonElement id = body.getAsJsonObject("deviceIdentity").get("identityString");
        if (id == null || !id.isJsonPrimitive()) {
            return null;
        }
        String device = id.getAsString();
        return device.matches("[A-Za-z0-9._-]+") ? device : null;
    }

    void store(Path dir, JsonObject body) throws IOException {
        Files.createDirectories(dir);
        for (String[] list : LISTS) {
            JsonElement rows = body.get(list[0]);
            if (rows != null && rows.isJsonArray() && rows.getAsJsonArray().size() > 0) {
                StringBuilder lines = new StringBuilder();
                for (JsonElement row : rows.getAsJsonArray()) {
                    lines.append(GSON.toJson(row)).append('\n');
                }
                Files.writeString(dir.resolve(list[0] + ".jsonl"), lines, StandardCharsets.UTF_8,
                        StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            }
        }
        JsonElement containers = body.get("cashContainers");
        if (containers != null && containers.isJsonArray()) {
            Files.writeString(dir.resolve("cashContainers.json"), GSON.toJson(containers), StandardCharsets.UTF_8);
        }
    }

    Map<String, Object> status(Path dir) throws IOException {
        Map<String, Object> answer = new LinkedHashMap<>();
        for (String[] list : LISTS) {
            answer.put(list[2], highestId(dir.resolve(list[0] + ".jsonl"), list[1]));
        }
        Path pending = dir.resolve("pending.json");
        if (Files.exists(pending)) {
            JsonObject changes = parse(Files.readString(pending, StandardCharsets.UTF_8));
            if (changes == null) {
                throw new IOException(pending + " is not a JSON object");
            }
            for (String key : new String[]{"operatorChanges", "propertyChanges"}) {
                if (changes.get(key) instanceof JsonArray) {
                    answer.put(key, changes.get(key));
                }
            }
            Files.move(pending, dir.resolve("pending.sent.json"), StandardCopyOption.REPLACE_EXISTING);
        }
        return answer;
    }

    static int highestId(Path file, String idField) throws IOException {
        if (!Files.exists(file)) {
            return 0;
        }
        int highest = 0;
        List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8);
        for (String line : lines) {
            JsonObject row = parse(line);
            if (row != null && row.get(idField) != null && row.get(idField).isJsonPrimitive()) {
                highest = Math.max(highest, row.get(idField).getAsInt());
            }
        }
        return highest;
    }

    static int answer(HttpExchange ex, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
        return status;
    }
}
