/*
 * Talks to an SDB server over one CommandClient connection that the constructor opens. Operations
 * send a short command word with string arguments, and the bulk ones also stream a Recordset. Each
 * reply goes through checkIfValidResponse or checkIfValidRecordsetResponse before any of its data
 * is read. Most commands are synchronized on this client, so only one request and reply is in
 * flight on the shared connection at a time. listDatabases and close take transactionLock instead,
 * which a TransactionImpl holds from construction until commit. Row reads, inserts, updates and
 * deletes exchange whole Recordsets, and the reader returned by reader is backed by one full
 * snapshot.
 */
package eu.prideno.common.sdb.client;

import eu.prideno.common.logging.Log;
import eu.prideno.common.net.cmd.client.CommandClient;
import eu.prideno.common.net.cmd.client.CommandResponse;
import eu.prideno.common.sdb.DynamicRecordset;
import eu.prideno.common.sdb.Record;
import eu.prideno.common.sdb.RecordReader;
import eu.prideno.common.sdb.Recordset;
import eu.prideno.common.sdb.RecordsetDefaultValue;
import eu.prideno.common.sdb.RecordsetField;
import eu.prideno.common.sdb.RecordsetFieldType;
import eu.prideno.common.sdb.SdbStatusCodes;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * <p> An implementation of {@link  SdbClient}, based on the SDB command protocol. </p>
 */
public class SdbClientSdbImpl implements SdbClient {
    private final CommandClient commandClient;

    private final String host;
    private final int port;


    /**
     * Builds the metadata from the name list alone: every field is reported as a nullable
     * StringField with the type name "String" and no default value type. The cast relies on
     * listFields returning an ArrayList, which it does here.
     */
    @Override
    public Iterable<SdbFieldMetadata> listFieldMetadata(String tableName) throws IOException {
        return ((ArrayList<String>) listFields(tableName)).stream()
                .map(t -> new SdbFieldMetadata(true, t, RecordsetFieldType.StringField, "String", null))
                .collect(Collectors.toList());
    }

    @Override
    public void createIndex(String tableName, String ... fieldNames) {}

    @Override
    public void deleteIndex(String tableName, String ... fieldNames) {}

    /**
     * The whole table is fetched by getSnapshot before the reader is returned. Every accessor
     * delegates to that one Recordset, so iterate and stream share it, and close has nothing to
     * release.
     */
    @Override
    public RecordReader reader(String tableName) throws IOException {
        Recordset snapshot = getSnapshot(tableName);
        return new RecordReader() {
            @Override
            public RecordsetField[] getFields() {
                return snapshot.getFields();
            }

            @Override
            public RecordsetField getField(int index) {
                return snapshot.getField(index);
            }

            @Override
            public Map<String, RecordsetField> getFieldMap() {
                return snapshot.getFieldMap();
            }

            @Override
            public int getFieldIndex(String fname) {
                return snapshot.getFieldIndex(fname);
            }

            @Override
            public String getFieldName(int index) {
                return snapshot.getFieldName(index);
            }

            @Override
            public int getFieldCount() {
                return snapshot.getFieldCount();
            }

            @Override
            public RecordsetFieldType getFieldType(int index) {
                return snapshot.getFieldType(index);
            }

            @Override
            public Iterator<Record> iterate() throws IOException {
                return snapshot.iterate();
            }

            @Override
            public void close() throws Exception {}

            @Override
            public Stream<Record> stream() throws IOException {
                return snapshot.stream();
            }
        };
    }

    @Override
    public void renameDatabase(String name, String newName, boolean dropConnections) throws IOException {
        throw new UnsupportedOperationException("Not supported.");
    }

    @Override
    public SdbManagementSystem getDbmsType() {
        return SdbManagementSystem.Sdb;
    }

    /**
     * A transaction holds transactionLock from construction until commit, so commands that take
     * the lock (listDatabases, close, newTransaction) wait while it is open; they take it outside
     * this client's monitor, so the transaction's own calls go on meanwhile. There is no rollback:
     * closing without a commit releases the lock and throws.
     */
    public class TransactionImpl extends SdbTransaction {
        /**
         * Set only by commit; close uses it to decide whether the lock still has to be released.
         */
        boolean committed = false;
        /**
         * ReentrantLock is owned by the calling thread, so commit or close must run on the thread
         * that created the transaction. Because the lock is reentrant, that same thread can still
         * call listDatabases or close while holding it.
         */
        TransactionImpl() {
            transactionLock.lock();
        }

        @Override
        public void close() {
            // Without a commit the lock is released first so other threads are not left blocked.
            // Then the exception is thrown; this close sends no command to undo anything.
            if (!committed) {
                transactionLock.unlock();
                throw new RuntimeException("Rolling back is not implemented in SDB");
            }
        }

        @Override
        public void commit() {
            // Unlocks before marking committed, so commit followed by close releases the
            // constructor's hold once.
            transactionLock.unlock();
            committed = true;
        }
    }

    /**
     * Shared by TransactionImpl, listDatabases and close. It is separate from the monitor that the
     * synchronized commands use.
     */
    private final Lock transactionLock = new ReentrantLock();

    @Override
    public String getHost(){
        return commandClient.getHost();
    }

    @Override
    public int getPort(){
        return commandClient.getPort();
    }

    public String getServerHelo() {
        return commandClient.getServerHelo();
    }

    @Override
    public String getServerInfo() {
        // Example: host "db", port 1234 and greeting "X" give "db:1234 - X". The host and port
        // come from the CommandClient.
        return getHost()+":"+getPort()+" - "+getServerHelo();
    }

    /**
     * Connects immediately, so a constructed client is ready to send commands and a failing
     * connect ends the constructor with its exception.
     */
    public SdbClientSdbImpl(final String host, final int port, String clientName) throws IOException {
        this.host = host;
        this.port = port;
        commandClient = new CommandClient(host, port, "phrase", "CHANGE_ME_SHARED_SECRET"+clientName);
        commandClient.connect();
    }


    /**
     * Blocks until no other thread holds transactionLock; the caller must commit or close the
     * result to free it again.
     */
    @Override
    public SdbTransaction newTransaction() {
        return new TransactionImpl();
    }

    @Override
    public Iterable<String> listDatabases() throws IOException {
        CommandResponse commandResponse;
        // Takes transactionLock rather than this monitor, so it waits while another thread has an
        // open transaction. The lock is dropped before the reply is parsed.
        transactionLock.lock();
        try {
            commandResponse = commandClient.sendCommand("LDB");
        }
        finally {
            transactionLock.unlock();
        }

        commandResponse.checkIfValidRecordsetResponse();

        Recordset rs = commandResponse.getRecordset();

        // Reads each row's "name" column, walking the Recordset with eof and next; an empty result
        // gives an empty list.
        int nameFieldIndex = rs.getFieldIndex(
                "name");

        ArrayList<String> dbs = new ArrayList<String>();

        while (!rs.eof()) {
            dbs.add(rs.getValue(nameFieldIndex));
            rs.next();
        }
        return dbs;
    }

    /**
     * createTable and deleteDatabase call this first from inside their own synchronized call, so
     * the selection and the following command cannot be split by another thread's command.
     */
    @Override
    public synchronized void selectDatabase(String dbName) throws IOException {
        CommandResponse commandResponse = commandClient.sendCommand("SDB", dbName);
        commandResponse.checkIfValidResponse();
    }

    @Override
    public synchronized SdbStatusCodes.DatabaseStatus checkDatabaseStatus(String dbName) throws IOException {
        CommandResponse commandResponse = commandClient.sendCommand("PDB", dbName);
        commandResponse.checkIfValidResponse();
        // The reply message must equal a DatabaseStatus constant name exactly; any other text
        // makes valueOf throw IllegalArgumentException.
        return SdbStatusCodes.DatabaseStatus.valueOf(commandResponse.getMessage());
    }

    @Override
    public synchronized void createDatabase(String dbName) throws IOException {
        CommandResponse commandResponse = commandClient.sendCommand("CDB", dbName);
        commandResponse.checkIfValidResponse();
    }

    @Override
    public synchronized void deleteDatabase(String dbName, boolean dropConnections) throws IOException {
        // Selects the database before dropping it; both commands run under one monitor hold
        // because synchronized is reentrant.
        selectDatabase(dbName);
        CommandResponse commandResponse = commandClient.sendCommand("DDB", dbName);
        commandResponse.checkIfValidResponse();
    }

    /**
     * Does the same name-column walk as listDatabases, but is serialized by the monitor instead of
     * transactionLock.
     */
    @Override
    public synchronized Iterable<String> listTables() throws IOException {
        CommandResponse commandResponse = commandClient.sendCommand("LTB");

        commandResponse.checkIfValidRecordsetResponse();

        Recordset rs = commandResponse.getRecordset();

        int nameFieldIndex = rs.getFieldIndex(
                "name");

        ArrayList<String> tabs = new ArrayList<String>();

        while (!rs.eof()) {
            tabs.add(rs.getValue(nameFieldIndex));
            rs.next();
        }
        return tabs;
    }

    @Override
    public synchronized void createTable(String dbName, String tableName) throws IOException {
        selectDatabase(dbName);
        CommandResponse commandResponse = commandClient.sendCommand("CTB", tableName);
        commandResponse.checkIfValidResponse();
    }

    @Override
    public synchronized void deleteTable(String tableName) throws IOException {
        CommandResponse commandResponse = commandClient.sendCommand("DTB", tableName);
        commandResponse.checkIfValidResponse();
    }

    @Override
    public synchronized long getTableLength(String tableName) throws IOException {
        // Fetches the whole table with GET and counts its rows, so the cost grows with the table
        // size.
        CommandResponse commandResponse = commandClient.sendCommand("GET", tableName);
        commandResponse.checkIfValidRecordsetResponse();
        return commandResponse.getRecordset().getRowCount();
    }

    @Override
    public synchronized SdbStatusCodes.TableStatus checkTableStatus(String tableName) throws IOException {
        CommandResponse commandResponse = commandClient.sendCommand("PTB", tableName);
        commandResponse.checkIfValidResponse();
        return SdbStatusCodes.TableStatus.valueOf(commandResponse.getMessage());
    }

    @Override
    public synchronized Iterable<String> listFields(String tableName) throws IOException {
        CommandResponse commandResponse = commandClient.sendCommand("LFD", tableName);
        commandResponse.checkIfValidRecordsetResponse();

        Recordset rs = commandResponse.getRecordset();

        int nameFieldIndex = rs.getFieldIndex(
                "name");

        ArrayList<String> fields = new ArrayList<String>();

        while (!rs.eof()) {
            fields.add(rs.getValue(nameFieldIndex));
            rs.next();
        }
        return fields;
    }

    @Override
    public void createReference(String tableName, String fieldName, String targetTable, String targetField) throws IOException {
        Log.warning("Field references are not yet supported in RaspDB. Faling back to an ordinary field");
        // Only a plain StringField named fieldName is created in tableName; targetTable and
        // targetField are not sent.
        createField(tableName, fieldName, RecordsetFieldType.StringField);
    }

    @Override
    public synchronized void createField(String tableName, String fieldName, RecordsetFieldType fieldType) throws IOException {
        CommandResponse commandResponse = commandClient.sendCommand("CFD", tableName, fieldName);
        commandResponse.checkIfValidResponse();
    }

    @Override
    public synchronized void defineFieldDefaultValue(String tableName, String fieldName,
                                                     RecordsetDefaultValue defaultValue) throws IOException {
        // Sends the table, the field, the field type and the default kind as enum names, and the
        // value through encodeString. A null value throws NullPointerException in encodeString
        // before anything is sent.
        CommandResponse commandResponse = commandClient.sendCommand("XFD-DEF", tableName,
                fieldName, defaultValue.getFieldType().name(),
                defaultValue.getType().name(),
                encodeString(defaultValue.getValue()));
        commandResponse.checkIfValidResponse();
    }

    @Override
    public synchronized void deleteFields(String tableName, String... fieldName) throws IOException {
        // Builds the arguments as the table name followed by the field names, e.g. ("T", "a", "b")
        // becomes [T, a, b]. With no field names only the table is sent.
        String[] arr = new String[fieldName.length+1];
        arr[0] = tableName;
        System.arraycopy(fieldName,0, arr, 1, fieldName.length);

        CommandResponse commandResponse = commandClient.sendCommand("DFD", arr);
        commandResponse.checkIfValidResponse();
    }

    @Override
    public synchronized Recordset getSnapshot(String tableName) throws IOException {
        CommandResponse commandResponse = commandClient.sendCommand("GET", tableName);
        commandResponse.checkIfValidRecordsetResponse();
        return commandResponse.getRecordset();
    }

    @Override
    public synchronized Recordset getSnapshot(String tableName, String ... args) throws IOException {
        // args is read as triples of field, operator and argument, one filter row each. For
        // example ("age", ">", "3") gives one row, while five arguments are rejected before
        // anything is sent.
        if (args.length%3 != 0)
            throw new IOException("Wrong arguments");
        DynamicRecordset rs = new DynamicRecordset();
        rs.addField("Field").addField("Op").addField("Arg1");

        for (int i = 0; i < args.length; i+= 3) {
            rs.addRow().addCell(args[i]).addCell(args[i+1]).addCell(args[i+2]);
        }

        // The lambda writes the filter rows through the client's io as GE3 is sent, so they travel
        // on the same connection as the command.
        CommandResponse commandResponse = commandClient.sendCommand("GE3", ()-> commandClient.getIo().writeRecordset(rs), tableName);
        commandResponse.checkIfValidRecordsetResponse();
        return commandResponse.getRecordset();
    }

    @Override
    public synchronized Recordset insertData(String tableName, Recordset rs) throws IOException {
        CommandResponse commandResponse = commandClient.sendCommand("INS", ()->commandClient.getIo().writeRecordset(rs), tableName);
        commandResponse.checkIfValidRecordsetResponse();
        return commandResponse.getRecordset();
    }

    @Override
    public synchronized String insertData(String tableName, Map<String, String> oneRecord) throws IOException {
        // Wraps the map as a one-row DynamicRecordset and returns the reply's "<table>Id" value;
        // e.g. table "Person" reads column "PersonId".
        return insertData(tableName, new DynamicRecordset(oneRecord)).getValue(tableName+"Id");
    }

    @Override
    public synchronized Recordset updateData(String tableName, Recordset rs) throws IOException {
        CommandResponse commandResponse = commandClient.sendCommand("UPD", ()->commandClient.getIo().writeRecordset(rs), tableName);
        commandResponse.checkIfValidRecordsetResponse();
        return commandResponse.getRecordset();
    }

    @Override
    public synchronized String updateData(String tableName, Map<String, String> oneRecord) throws IOException {
        // Uses the same one-row wrapping as the map form of insertData and reads the same
        // "<table>Id" column from the update reply.
        return updateData(tableName, new DynamicRecordset(oneRecord)).getValue(tableName+"Id");
    }

    @Override
    public synchronized void deleteData(String tableName, Recordset rs) throws IOException {
        CommandResponse commandResponse = commandClient.sendCommand("DEL", ()->commandClient.getIo().writeRecordset(rs), tableName);
        // Unlike insert and update, only a plain valid reply is checked, and nothing is returned.
        commandResponse.checkIfValidResponse();
    }



    @Override
    public void close() throws Exception {
        // Waits for an open transaction on another thread to end before closing the connection. On
        // the owning thread the reentrant lock lets it close at once.
        transactionLock.lock();
        try {
            commandClient.close();
        } finally {
            transactionLock.unlock();
        }
    }

    Charset charset = Charset.forName("utf-8");
    Base64.Encoder encoder = Base64.getEncoder();
    Base64.Decoder decoder = Base64.getDecoder();

    /**
     * Prefixes "%" to the Base64 of the UTF-8 bytes; e.g. "ab" becomes "%YWI=".
     */
    private String encodeString(String value) {
        return "%"+encoder.encodeToString(value.getBytes(charset));
    }

    private String decodeString(String value) {
        return new String(decoder.decode(value.substring(1)), charset);
    }

    @Override
    public Recordset executeQuery(String sql, Object... args) {
        throw new UnsupportedOperationException("Not supported.");
    }

    @Override
    public void executeCommand(String sql, Object... args) {
        throw new UnsupportedOperationException("Not supported.");
    }
}
