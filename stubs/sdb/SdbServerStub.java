/*
 * Stand-in for the SDB database server ("SDB 2020.01r02 or newer") that SdbClientSdbImpl reaches
 * through CommandClient (SdbManagementSystem.Sdb). For tests and runs on a development machine only.
 *
 * Start (after mvn -B -q compile): java -cp target/classes stubs/sdb/SdbServerStub.java [<port> [<data dir>]]
 * Defaults: the port SdbManagementSystem.Sdb names (49159) and the folder sdb-data; port 0 picks a free one.
 * Listens on 127.0.0.1 until killed, one thread per connection, one line per command on stdout.
 * Each database is a folder <data>/<db>, each table the project's own SdbFileSource files
 * <data>/<db>/<table>.dgsdb/.header/.index/.dN/.iN (names lower-cased).
 * Wire: SocketIO ints (32-bit LE), strings and recordsets.
 *   connect: greeting; client sends method and secret; reply
 *   command: verb, argc, args, hasPayload, [recordset]; reply
 *   reply:   status ("+OK"/"-ERR"), message, hasRecordset, [recordset]
 */

import eu.prideno.common.net.SocketIO;
import eu.prideno.common.sdb.DynamicRecordset;
import eu.prideno.common.sdb.Recordset;
import eu.prideno.common.sdb.RecordsetDefaultValueType;
import eu.prideno.common.sdb.RecordsetFieldType;
import eu.prideno.common.sdb.SdbFieldStub;
import eu.prideno.common.sdb.SdbFileSource;
import eu.prideno.common.sdb.client.SdbManagementSystem;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class SdbServerStub {

    static final String GREETING = "SDB stand-in 2020.01r02";
    static final List<String> TABLE_VERBS = List.of("LTB", "CTB", "PTB", "DTB", "GET", "LFD", "CFD", "XFD-DEF", "DFD", "GE3", "INS", "UPD", "DEL");
    static final List<String> PAYLOAD_VERBS = List.of("GE3", "INS", "UPD", "DEL");

    final File data;
    /** Open tables of all connections, by absolute file name (without extension). */
    final Map<String, SdbFileSource> sources = new HashMap<>();

    SdbServerStub(File data) {
        this.data = data;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : SdbManagementSystem.Sdb.getDefaultPort();
        File data = new File(args.length > 1 ? args[1] : "sdb-data").getAbsoluteFile();
        data.mkdirs();
        SdbServerStub stub = new SdbServerStub(data);
        try (ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"))) {
            System.out.println("SDB stand-in on 127.0.0.1:" + server.getLocalPort() + " storing in " + data);
            while (true) {
                Socket socket = server.accept();
                new Thread(() -> stub.serve(socket)).start();
            }
        }
    }

    static class Reply {
        final String status;
        final String message;
        final Recordset rs;

        Reply(String status, String message, Recordset rs) {
            this.status = status;
            this.message = message == null ? "" : message;
            this.rs = rs;
        }
    }

    static Reply ok(String message) {
        return new Reply("+OK", message, null);
    }

    static Reply ok(Recordset rs) {
        return new Reply("+OK", "", rs);
    }

    void serve(Socket socket) {
        try (SocketIO io = new SocketIO(socket)) {
            socket.setTcpNoDelay(true);
            io.outputStream = new BufferedOutputStream(socket.getOutputStream());
            io.writeString(GREETING);
            io.outputStream.flush();
            String method = io.readString();
            io.readString();    // the secret: any is accepted
            if (!"phrase".equals(method)) {
                write(io, new Reply("-ERR", "Unsupported authentication method " + method, null));
                return;
            }
            write(io, ok(""));
            File[] selected = new File[1];
            while (true) {
                String verb = io.readString();
                String[] args = new String[io.readInt()];
                for (int i = 0; i < args.length; i++)
                    args[i] = io.readString();
                Recordset payload = io.readInt() != 0 ? io.readRecordset() : null;
                Reply reply;
                try {
                    reply = handle(selected, verb, args, payload);
                } catch (Exception ex) {
                    reply = new Reply("-ERR", ex.getMessage() != null ? ex.getMessage() : ex.toString(), null);
                }
                System.out.println(verb + (args.length > 0 ? " " + String.join(" ", args) : "")
                        + (payload != null ? " [" + payload.getRowCount() + " rows]" : "")
                        + " -> " + reply.status + (reply.message.isEmpty() ? "" : " " + reply.message));
                write(io, reply);
            }
        } catch (Exception ex) {
            // the client went away
        }
    }

    static void write(SocketIO io, Reply reply) throws IOException {
        io.writeString(reply.status);
        io.writeString(reply.message);
        io.writeInt(reply.rs != null ? 1 : 0);
        if (reply.rs != null)
            io.writeRecordset(reply.rs);
        io.outputStream.flush();
    }

    static String lower(String name) {
        return name.toLowerCase(Locale.ROOT);
    }

    static void need(String verb, String[] args, int n) throws IOException {
        if (args.length < n)
            throw new IOException(verb + " needs " + n + (n == 1 ? " argument" : " arguments"));
    }

    static Recordset names(List<String> names) {
        DynamicRecordset rs = new DynamicRecordset().addField("name");
        for (String name : names)
            rs.addRow().addCell(name);
        return rs;
    }

    static List<String> sorted(File dir, boolean folders, String suffix) {
        List<String> names = new ArrayList<>();
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (folders && f.isDirectory())
                    names.add(f.getName());
                else if (!folders && f.isFile() && f.getName().endsWith(suffix))
                    names.add(f.getName().substring(0, f.getName().length() - suffix.length()));
            }
        }
        names.sort(null);
        return names;
    }

    /** The table's SdbFileSource, shared by all connections; opened (or with create, made) on first use. */
    SdbFileSource open(File db, String table, boolean create) throws IOException {
        File base = new File(db, lower(table));
        synchronized (sources) {
            SdbFileSource src = sources.get(base.getAbsolutePath());
            if (src == null) {
                if (!create && !new File(base.getPath() + ".header").exists())
                    throw new IOException("Table " + table + " does not exist");
                src = new SdbFileSource(lower(table), base.getPath());
                sources.put(base.getAbsolutePath(), src);
            }
            return src;
        }
    }

    /** The stored field name matching the given one ignoring case, or null. */
    static String stored(SdbFileSource src, String field) {
        for (String name : src.listFields())
            if (name.equalsIgnoreCase(field))
                return name;
        return null;
    }

    Reply handle(File[] selected, String verb, String[] a, Recordset payload) throws IOException {
        switch (verb) {
            case "LDB":
                return ok(names(sorted(data, true, null)));
            case "PDB":
                need(verb, a, 1);
                return ok(new File(data, lower(a[0])).isDirectory() ? "Ok" : "NotExisting");
            case "CDB": {
                need(verb, a, 1);
                File db = new File(data, lower(a[0]));
                if (db.exists())
                    throw new IOException("Database " + a[0] + " exists");
                if (!db.mkdirs())
                    throw new IOException("Cannot create database " + a[0]);
                return ok("");
            }
            case "SDB": {
                need(verb, a, 1);
                File db = new File(data, lower(a[0]));
                if (!db.isDirectory())
                    throw new IOException("Database " + a[0] + " does not exist");
                selected[0] = db;
                return ok("");
            }
            case "DDB": {
                need(verb, a, 1);
                File db = new File(data, lower(a[0]));
                if (!db.isDirectory())
                    throw new IOException("Database " + a[0] + " does not exist");
                synchronized (sources) {
                    for (String table : sorted(db, false, ".header")) {
                        open(db, table, false).delete();
                        sources.remove(new File(db, table).getAbsolutePath());
                    }
                }
                File[] rest = db.listFiles();
                if (rest != null)
                    for (File f : rest)
                        f.delete();
                db.delete();
                if (db.equals(selected[0]))
                    selected[0] = null;
                return ok("");
            }
        }
        if (!TABLE_VERBS.contains(verb))
            throw new IOException("Unknown command " + verb);
        need(verb, a, verb.equals("XFD-DEF") ? 5 : verb.equals("CFD") ? 2 : verb.equals("LTB") ? 0 : 1);
        if (payload == null && PAYLOAD_VERBS.contains(verb))
            throw new IOException(verb + " needs a recordset");
        File db = selected[0];
        if (db == null)
            throw new IOException("No database selected");
        if (verb.equals("LTB"))
            return ok(names(sorted(db, false, ".header")));
        if (verb.equals("CTB")) {
            open(db, a[0], true);
            return ok("");
        }
        if (verb.equals("PTB"))
            return ok(new File(db, lower(a[0]) + ".header").exists() ? "Ok" : "NotExisting");

        SdbFileSource src = open(db, a[0], false);
        String idField = lower(a[0]) + "Id";
        switch (verb) {
            case "DTB":
                synchronized (sources) {
                    src.delete();
                    sources.remove(new File(db, lower(a[0])).getAbsolutePath());
                }
                return ok("");
            case "GET":
                return ok(src.getDataSnapshot());
            case "LFD": {
                List<String> fields = new ArrayList<>();
                fields.add(idField);
                fields.addAll(src.listFields());
                return ok(names(fields));
            }
            case "CFD":
                // The client sends no type: every field is a string.
                src.addFields(true, new SdbFieldStub(a[1], RecordsetFieldType.StringField));
                return ok("");
            case "XFD-DEF": {
                String field = stored(src, a[1]);
                if (field == null)
                    throw new IOException("Field " + a[1] + " not found");
                String value = new String(Base64.getDecoder().decode(a[4].substring(1)), StandardCharsets.UTF_8);
                src.defineFieldDefault(field, RecordsetFieldType.valueOf(a[2]), RecordsetDefaultValueType.valueOf(a[3]), value);
                return ok("");
            }
            case "DFD": {
                List<String> fields = new ArrayList<>();
                for (int i = 1; i < a.length; i++) {
                    String field = stored(src, a[i]);
                    if (field != null)
                        fields.add(field);
                }
                src.removeFields(fields.toArray(new String[0]));
                return ok("");
            }
            case "GE3":
                return ok(select(src, idField, payload));
            case "INS":
                return ok(src.insertRows(payload));
            case "UPD": {
                Recordset updated = src.updateRows(payload);
                if (updated.getRowCount() < payload.getRowCount()) {
                    Set<String> missing = new LinkedHashSet<>(Arrays.asList(column(payload, idField)));
                    missing.removeAll(Arrays.asList(column(updated, idField)));
                    throw new IOException("Row not found: " + String.join(", ", missing));
                }
                return ok(updated);
            }
            case "DEL":
                src.deleteRows(payload);
                return ok("");
        }
        throw new IOException("Unknown command " + verb);
    }

    static String[] column(Recordset rs, String field) {
        int index = rs.getFieldIndex(field);
        String[] values = new String[rs.getRowCount()];
        for (int row = 0; row < values.length; row++)
            values[row] = rs.getValue(index, row);
        return values;
    }

    /**
     * The rows matching every condition (Field, Op, Arg1): SdbFileSource gives the union of the
     * conditions it is handed, so it is asked one condition at a time and the ids are intersected.
     */
    static Recordset select(SdbFileSource src, String idField, Recordset conditions) throws IOException {
        Set<String> ids = null;
        for (int row = 0; row < conditions.getRowCount(); row++) {
            String field = conditions.getValue(conditions.getFieldIndex("Field"), row);
            String name = field.equalsIgnoreCase(idField) ? field : stored(src, field);
            DynamicRecordset one = new DynamicRecordset().addField("Field").addField("Op").addField("Arg1");
            one.addRow().addCell(name != null ? name : field)
                    .addCell(conditions.getValue(conditions.getFieldIndex("Op"), row))
                    .addCell(conditions.getValue(conditions.getFieldIndex("Arg1"), row));
            Set<String> found = new LinkedHashSet<>(Arrays.asList(column(src.getDataSnapshot(one), idField)));
            if (ids == null)
                ids = found;
            else
                ids.retainAll(found);
        }
        if (ids == null)
            return src.getDataSnapshot();
        return src.getDataSnapshot(ids.stream().mapToInt(Integer::parseInt).toArray());
    }
}
