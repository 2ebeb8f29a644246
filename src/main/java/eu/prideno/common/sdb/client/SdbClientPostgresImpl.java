package eu.prideno.common.sdb.client;

import eu.prideno.common.logging.Log;
import eu.prideno.common.sdb.RecordReader;
import eu.prideno.common.sdb.Recordset;
import eu.prideno.common.sdb.RecordsetDefaultValue;
import eu.prideno.common.sdb.RecordsetDefaultValueType;
import eu.prideno.common.sdb.RecordsetField;
import eu.prideno.common.sdb.RecordsetFieldType;
import eu.prideno.common.sdb.SdbStatusCodes;
import eu.prideno.common.sdb.StaticRecordset;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * <p> An implementation of {@link SdbClient} on PostgreSQL over JDBC. </p>
 * Table, column, index and database names are lower-cased and double-quoted; every table has the
 * key "&lt;table&gt;id" (serial primary key). Values are sent as text and cast by the server to the
 * column type (stringtype=unspecified).
 */
public class SdbClientPostgresImpl implements SdbClient {

    private static boolean debugInfo = false;

    /**
     * When on, every statement and its parameters are logged.
     */
    public static void setDebugInfo(boolean debugInfo) {
        SdbClientPostgresImpl.debugInfo = debugInfo;
    }

    private final String host;
    private final int port;
    private final String username;
    private final String password;
    private final String clientName;
    private final String version;

    private Connection connection;
    private String database;
    private PostgresSchemaCache cache;

    public SdbClientPostgresImpl(String host, int port, String username, String password, String clientName) throws IOException {
        this.host = host;
        this.port = port;
        this.username = username;
        this.password = password;
        this.clientName = clientName;
        this.connection = connect("postgres");
        try {
            this.version = query("select version()").getValue(0, 0);
        } catch (SQLException ex) {
            throw wrap(ex);
        }
    }

    private Connection connect(String db) throws IOException {
        String url = "jdbc:postgresql://" + host + ":" + port + "/" + URLEncoder.encode(db, StandardCharsets.UTF_8)
                + "?ApplicationName=" + URLEncoder.encode(clientName, StandardCharsets.UTF_8)
                + "&stringtype=unspecified";
        try {
            Connection con = DriverManager.getConnection(url, username, password);
            database = db;
            return con;
        } catch (SQLException ex) {
            throw new IOException("Cannot connect to PostgreSQL at " + host + ":" + port + ": " + ex.getMessage(), ex);
        }
    }

    // NAMES, TYPES, STATEMENTS

    private static String lower(String name) {
        return name.toLowerCase(Locale.ROOT);
    }

    private static String q(String name) {
        return "\"" + lower(name).replace("\"", "\"\"") + "\"";
    }

    private static String key(String table) {
        return table + "Id";
    }

    private static String columnType(RecordsetFieldType type) {
        if (type == null) return "text";
        switch (type) {
            case BooleanField: return "boolean";
            case DateTimeField: return "timestamp";
            case IntegerField: return "integer";
            case LongField: return "bigint";
            case MoneyField: return "numeric";
            case FloatField: return "double precision";
            case GuidField: return "uuid";
            case BinaryField: return "bytea";
            default: return "text";
        }
    }

    private static RecordsetFieldType fieldType(String pgType) {
        switch (pgType == null ? "" : pgType) {
            case "bool": return RecordsetFieldType.BooleanField;
            case "timestamp": case "timestamptz": case "date": return RecordsetFieldType.DateTimeField;
            case "int2": case "int4": case "serial": return RecordsetFieldType.IntegerField;
            case "int8": case "bigserial": return RecordsetFieldType.LongField;
            case "numeric": return RecordsetFieldType.MoneyField;
            case "float4": case "float8": return RecordsetFieldType.FloatField;
            case "uuid": return RecordsetFieldType.GuidField;
            case "bytea": return RecordsetFieldType.BinaryField;
            default: return RecordsetFieldType.StringField;
        }
    }

    private IOException wrap(SQLException ex) {
        return new IOException(SdbError.wrapSqlException(this, ex).getMessage(), ex);
    }

    private PreparedStatement prepare(String sql, Object... params) throws SQLException {
        if (debugInfo) Log.debug("SQL: " + sql + " " + Arrays.toString(params));
        PreparedStatement ps = connection.prepareStatement(sql);
        for (int i = 0; i < params.length; i++) {
            Object p = params[i];
            if (p == null || p instanceof String || p instanceof Integer || p instanceof Long
                    || p instanceof Boolean || p instanceof Double || p instanceof BigDecimal)
                ps.setObject(i + 1, p);
            else
                ps.setString(i + 1, String.valueOf(p));
        }
        return ps;
    }

    private static StaticRecordset toRecordset(ResultSet rs) throws SQLException {
        ResultSetMetaData md = rs.getMetaData();
        RecordsetField[] fields = new RecordsetField[md.getColumnCount()];
        for (int i = 0; i < fields.length; i++)
            fields[i] = new RecordsetField(i, md.getColumnLabel(i + 1), fieldType(md.getColumnTypeName(i + 1)));
        List<String[]> rows = new ArrayList<>();
        while (rs.next()) {
            String[] row = new String[fields.length];
            for (int i = 0; i < fields.length; i++)
                row[i] = rs.getString(i + 1);
            rows.add(row);
        }
        return new StaticRecordset(fields, columnData(fields.length, rows));
    }

    private static String[][] columnData(int columns, List<String[]> rows) {
        String[][] data = new String[columns][rows.size()];
        for (int r = 0; r < rows.size(); r++)
            for (int c = 0; c < columns; c++)
                data[c][r] = rows.get(r)[c];
        return data;
    }

    private StaticRecordset query(String sql, Object... params) throws SQLException {
        try (PreparedStatement ps = prepare(sql, params)) {
            if (!ps.execute())
                return new StaticRecordset(new RecordsetField[0], new String[0][0]);
            try (ResultSet rs = ps.getResultSet()) {
                return toRecordset(rs);
            }
        }
    }

    private void command(String sql, Object... params) throws SQLException {
        try (PreparedStatement ps = prepare(sql, params)) {
            ps.execute();
        }
    }

    private boolean exists(String sql, Object... params) throws SQLException {
        return query(sql, params).getRowCount() > 0;
    }

    private boolean cached() {
        return cache != null && cache.isFunctional();
    }

    private boolean tableExists(String table) throws SQLException {
        if (cached()) return cache.getTables().containsKey(lower(table));
        return exists("select 1 from information_schema.tables where table_schema = 'public' and table_name = ?", lower(table));
    }

    private boolean columnExists(String table, String field) throws SQLException {
        if (cached()) {
            PostgresSchemaCache.Table t = cache.getTables().get(lower(table));
            return t != null && t.getColumns().containsKey(lower(field));
        }
        return exists("select 1 from information_schema.columns where table_schema = 'public' and table_name = ? and column_name = ?",
                lower(table), lower(field));
    }

    private void cacheColumn(String table, String field, String type) {
        if (!cached()) return;
        PostgresSchemaCache.Table t = cache.getTables().get(lower(table));
        if (t != null) t.getColumns().put(lower(field), cache.new Column(lower(field), type));
    }

    private static String indexName(String table, String... fields) {
        StringBuilder sb = new StringBuilder(lower(table));
        for (String f : fields) sb.append('_').append(lower(f));
        return q(sb.append("_idx").toString());
    }

    private static String quotedList(String... fields) {
        StringBuilder sb = new StringBuilder();
        for (String f : fields) sb.append(sb.length() == 0 ? "" : ", ").append(q(f));
        return sb.toString();
    }

    // DATABASES

    @Override
    public synchronized SdbStatusCodes.DatabaseStatus checkDatabaseStatus(String databaseName) throws IOException {
        try {
            return exists("select 1 from pg_database where datname = ?", lower(databaseName))
                    ? SdbStatusCodes.DatabaseStatus.Ok : SdbStatusCodes.DatabaseStatus.NotExisting;
        } catch (SQLException ex) {
            return SdbStatusCodes.DatabaseStatus.NotAccessible;
        }
    }

    @Override
    public synchronized void createDatabase(String databaseName) throws IOException {
        try {
            command("create database " + q(databaseName));
        } catch (SQLException ex) {
            throw wrap(ex);
        }
    }

    @Override
    public synchronized void selectDatabase(String databaseName) throws IOException {
        try {
            connection.close();
        } catch (SQLException ex) {
            Log.warning("Closing the previous connection failed", ex);
        }
        connection = connect(lower(databaseName));
        cache = new PostgresSchemaCache(connection);
    }

    @Override
    public synchronized Iterable<String> listDatabases() throws IOException {
        return list("select datname from pg_database where not datistemplate order by datname");
    }

    private List<String> list(String sql, Object... params) throws IOException {
        try {
            Recordset rs = query(sql, params);
            List<String> names = new ArrayList<>();
            for (int r = 0; r < rs.getRowCount(); r++)
                names.add(rs.getValue(0, r));
            return names;
        } catch (SQLException ex) {
            throw wrap(ex);
        }
    }

    private void leaveDatabase(String databaseName) throws IOException {
        if (lower(databaseName).equals(database))
            selectDatabase("postgres");
    }

    @Override
    public synchronized void deleteDatabase(String databaseName, boolean ifExists) throws IOException {
        leaveDatabase(databaseName);
        try {
            command("drop database " + (ifExists ? "if exists " : "") + q(databaseName));
        } catch (SQLException ex) {
            throw wrap(ex);
        }
    }

    @Override
    public synchronized void renameDatabase(String oldName, String newName, boolean rewrite) throws IOException {
        leaveDatabase(oldName);
        try {
            if (rewrite) {
                leaveDatabase(newName);
                command("drop database if exists " + q(newName));
            }
            command("alter database " + q(oldName) + " rename to " + q(newName));
        } catch (SQLException ex) {
            throw wrap(ex);
        }
    }

    // TABLES AND FIELDS

    @Override
    public synchronized SdbStatusCodes.TableStatus checkTableStatus(String tableName) throws IOException {
        try {
            return tableExists(tableName) ? SdbStatusCodes.TableStatus.Ok : SdbStatusCodes.TableStatus.NotExisting;
        } catch (SQLException ex) {
            return SdbStatusCodes.TableStatus.NotAccessible;
        }
    }

    /**
     * Called as (database, table); the database is the one already selected.
     */
    @Override
    public synchronized void createTable(String databaseName, String tableName) throws IOException {
        try {
            command("create table if not exists " + q(tableName) + " (" + q(key(tableName)) + " serial primary key)");
        } catch (SQLException ex) {
            throw wrap(ex);
        }
        if (cached()) {
            cache.addTable(lower(tableName));
            cacheColumn(tableName, key(tableName), "integer");
        }
    }

    @Override
    public synchronized void createField(String tableName, String fieldName, RecordsetFieldType fieldType) throws IOException {
        try {
            if (columnExists(tableName, fieldName)) return;
            command("alter table " + q(tableName) + " add column if not exists " + q(fieldName) + " " + columnType(fieldType));
        } catch (SQLException ex) {
            throw wrap(ex);
        }
        cacheColumn(tableName, fieldName, columnType(fieldType));
    }

    /**
     * An integer column; the foreign key is added only when the referenced table and field exist
     * already.
     */
    @Override
    public synchronized void createReference(String tableName, String fieldName, String referencedTable, String referencedField) throws IOException {
        try {
            if (columnExists(tableName, fieldName)) return;
            command("alter table " + q(tableName) + " add column " + q(fieldName) + " integer");
            cacheColumn(tableName, fieldName, "integer");
            if (columnExists(referencedTable, referencedField))
                command("alter table " + q(tableName) + " add constraint " + q(tableName + "_" + fieldName + "_fkey")
                        + " foreign key (" + q(fieldName) + ") references " + q(referencedTable) + " (" + q(referencedField) + ")");
        } catch (SQLException ex) {
            throw wrap(ex);
        }
    }

    @Override
    public synchronized void defineFieldDefaultValue(String tableName, String fieldName, RecordsetDefaultValue value) throws IOException {
        String d;
        if (value.getType() == RecordsetDefaultValueType.CurrentDateTime) d = "now()";
        else if (value.getType() == RecordsetDefaultValueType.NewGuid) d = "gen_random_uuid()";
        else d = value.getValue() == null ? "null" : "'" + value.getValue().replace("'", "''") + "'";
        try {
            command("alter table " + q(tableName) + " alter column " + q(fieldName) + " set default " + d);
        } catch (SQLException ex) {
            throw wrap(ex);
        }
    }

    @Override
    public synchronized void deleteFields(String tableName, String... fields) throws IOException {
        try {
            for (String f : fields) {
                command("alter table " + q(tableName) + " drop column if exists " + q(f));
                if (cached() && cache.getTables().containsKey(lower(tableName)))
                    cache.getTables().get(lower(tableName)).getColumns().remove(lower(f));
            }
        } catch (SQLException ex) {
            throw wrap(ex);
        }
    }

    @Override
    public synchronized void createIndex(String tableName, String... fields) {
        try {
            command("create index if not exists " + indexName(tableName, fields) + " on " + q(tableName) + " (" + quotedList(fields) + ")");
        } catch (SQLException ex) {
            throw SdbError.wrapSqlException(this, ex);
        }
    }

    /**
     * The first argument is the table, as SdbClientConnection passes it.
     */
    @Override
    public synchronized void deleteIndex(String tableName, String... fields) {
        try {
            command("drop index if exists " + indexName(tableName, fields));
        } catch (SQLException ex) {
            throw SdbError.wrapSqlException(this, ex);
        }
    }

    @Override
    public synchronized void deleteTable(String tableName) throws IOException {
        try {
            command("drop table if exists " + q(tableName));
        } catch (SQLException ex) {
            throw wrap(ex);
        }
        if (cached()) cache.getTables().remove(lower(tableName));
    }

    @Override
    public synchronized long getTableLength(String tableName) throws IOException {
        try {
            return Long.parseLong(query("select count(*) from " + q(tableName)).getValue(0, 0));
        } catch (SQLException ex) {
            throw wrap(ex);
        }
    }

    @Override
    public synchronized Iterable<String> listTables() throws IOException {
        return list("select table_name from information_schema.tables where table_schema = 'public' order by table_name");
    }

    @Override
    public synchronized Iterable<String> listFields(String tableName) throws IOException {
        return list("select column_name from information_schema.columns where table_schema = 'public' and table_name = ? order by ordinal_position",
                lower(tableName));
    }

    @Override
    public synchronized Iterable<SdbFieldMetadata> listFieldMetadata(String tableName) throws IOException {
        try {
            Recordset rs = query("select is_nullable, column_name, udt_name, data_type, column_default from information_schema.columns"
                    + " where table_schema = 'public' and table_name = ? order by ordinal_position", lower(tableName));
            List<SdbFieldMetadata> fields = new ArrayList<>();
            for (int r = 0; r < rs.getRowCount(); r++) {
                String def = rs.getValue(4, r);
                RecordsetDefaultValueType d;
                if (def == null || def.startsWith("nextval(")) d = null;
                else if (def.startsWith("now()")) d = RecordsetDefaultValueType.CurrentDateTime;
                else if (def.startsWith("gen_random_uuid()")) d = RecordsetDefaultValueType.NewGuid;
                else d = RecordsetDefaultValueType.Constant;
                fields.add(new SdbFieldMetadata("YES".equals(rs.getValue(0, r)), rs.getValue(1, r),
                        fieldType(rs.getValue(2, r)), rs.getValue(3, r), d));
            }
            return fields;
        } catch (SQLException ex) {
            throw wrap(ex);
        }
    }

    // DATA

    @Override
    public synchronized Recordset getSnapshot(String tableName) throws IOException {
        try {
            return query("select * from " + q(tableName) + " order by 1");
        } catch (SQLException ex) {
            throw wrap(ex);
        }
    }

    /**
     * Takes (field, operator, value) triples joined by AND; the only operator is "eq", and a null
     * value means "is null".
     */
    @Override
    public synchronized Recordset getSnapshot(String tableName, String... args) throws IOException {
        if (args.length % 3 != 0)
            throw new IOException("Wrong arguments");
        StringBuilder where = new StringBuilder();
        List<Object> params = new ArrayList<>();
        for (int i = 0; i < args.length; i += 3) {
            where.append(i == 0 ? " where " : " and ").append(q(args[i]));
            if (args[i + 2] == null) {
                where.append(" is null");
            } else {
                where.append(" = ?");
                params.add(args[i + 2]);
            }
        }
        try {
            return query("select * from " + q(tableName) + where + " order by 1", params.toArray());
        } catch (SQLException ex) {
            throw wrap(ex);
        }
    }

    @Override
    public synchronized RecordReader reader(String tableName) throws IOException {
        try {
            String sql = "select * from " + q(tableName) + " order by 1";
            if (debugInfo) Log.debug("SQL: " + sql + " []");
            Statement statement = connection.createStatement();
            return new SdbRecordStreamPostgresImpl(statement, statement.executeQuery(sql));
        } catch (SQLException ex) {
            throw wrap(ex);
        }
    }

    /**
     * Inserts one row; a given key is kept and the key sequence moved past it.
     */
    private StaticRecordset insertRow(String tableName, Map<String, String> values, String returning) throws SQLException {
        List<String> columns = new ArrayList<>();
        List<Object> params = new ArrayList<>();
        boolean idGiven = false;
        for (Map.Entry<String, String> e : values.entrySet()) {
            if (e.getKey().equalsIgnoreCase(key(tableName))) {
                if (e.getValue() == null || e.getValue().isEmpty()) continue;
                idGiven = true;
            }
            columns.add(q(e.getKey()));
            params.add(e.getValue());
        }
        String sql = "insert into " + q(tableName)
                + (columns.isEmpty() ? " default values"
                        : " (" + String.join(", ", columns) + ") values (" + String.join(", ", Collections.nCopies(columns.size(), "?")) + ")")
                + " returning " + returning;
        StaticRecordset rs = query(sql, params.toArray());
        if (idGiven)
            query("select setval(pg_get_serial_sequence(?, ?), (select max(" + q(key(tableName)) + ") from " + q(tableName) + "))",
                    q(tableName), lower(key(tableName)));
        return rs;
    }

    /**
     * Updates the row named by the key value; when no row has that key, inserts it.
     */
    private StaticRecordset updateRow(String tableName, Map<String, String> values, String returning) throws SQLException, IOException {
        String id = null;
        List<String> sets = new ArrayList<>();
        List<Object> params = new ArrayList<>();
        for (Map.Entry<String, String> e : values.entrySet()) {
            if (e.getKey().equalsIgnoreCase(key(tableName))) {
                id = e.getValue();
                continue;
            }
            sets.add(q(e.getKey()) + " = ?");
            params.add(e.getValue());
        }
        if (id == null)
            throw new IOException("No " + key(tableName) + " given to update table " + tableName);
        if (sets.isEmpty())
            sets.add(q(key(tableName)) + " = " + q(key(tableName)));
        params.add(id);
        StaticRecordset rs = query("update " + q(tableName) + " set " + String.join(", ", sets)
                + " where " + q(key(tableName)) + " = ? returning " + returning, params.toArray());
        if (rs.getRowCount() == 0)
            return insertRow(tableName, values, returning);
        return rs;
    }

    private static Map<String, String> rowMap(Recordset data, int row) {
        Map<String, String> map = new LinkedHashMap<>();
        for (int f = 0; f < data.getFieldCount(); f++)
            map.put(data.getFieldName(f), data.getValue(f, row));
        return map;
    }

    @Override
    public synchronized String insertData(String tableName, Map<String, String> nameToValue) throws IOException {
        try {
            return insertRow(tableName, nameToValue, q(key(tableName))).getValue(0, 0);
        } catch (SQLException ex) {
            throw wrap(ex);
        }
    }

    @Override
    public synchronized String updateData(String tableName, Map<String, String> nameToValue) throws IOException {
        try {
            return updateRow(tableName, nameToValue, q(key(tableName))).getValue(0, 0);
        } catch (SQLException ex) {
            throw wrap(ex);
        }
    }

    @Override
    public synchronized Recordset insertData(String tableName, Recordset data) throws IOException {
        return storeRows(tableName, data, false);
    }

    @Override
    public synchronized Recordset updateData(String tableName, Recordset data) throws IOException {
        return storeRows(tableName, data, true);
    }

    /**
     * One statement per row; returns the stored rows.
     */
    private Recordset storeRows(String tableName, Recordset data, boolean update) throws IOException {
        try {
            StaticRecordset stored = new StaticRecordset(new RecordsetField[0], new String[0][0]);
            for (int r = 0; r < data.getRowCount(); r++) {
                StaticRecordset row = update ? updateRow(tableName, rowMap(data, r), "*") : insertRow(tableName, rowMap(data, r), "*");
                if (r == 0) stored = row;
                else stored.addRows(row.getData());
            }
            return stored;
        } catch (SQLException ex) {
            throw wrap(ex);
        }
    }

    @Override
    public synchronized void deleteData(String tableName, Recordset recordset) throws IOException {
        int idField = recordset.getFieldIndex(key(tableName));
        try {
            for (int r = 0; r < recordset.getRowCount(); r++)
                command("delete from " + q(tableName) + " where " + q(key(tableName)) + " = ?", recordset.getValue(idField, r));
        } catch (SQLException ex) {
            throw wrap(ex);
        }
    }

    // SQL

    @Override
    public synchronized Recordset executeQuery(String query, Object... params) {
        try {
            return query(query, params);
        } catch (SQLException ex) {
            throw SdbError.wrapSqlException(this, ex);
        }
    }

    @Override
    public synchronized void executeCommand(String cmd, Object... params) {
        try {
            command(cmd, params);
        } catch (SQLException ex) {
            throw SdbError.wrapSqlException(this, ex);
        }
    }

    // TRANSACTIONS

    /**
     * Commit keeps the changes; close without a commit rolls them back. Either way autocommit is
     * back on afterwards.
     */
    @Override
    public synchronized SdbTransaction newTransaction() {
        final Connection con = connection;
        try {
            con.setAutoCommit(false);
        } catch (SQLException ex) {
            throw SdbError.wrapSqlException(this, ex);
        }
        return new SdbTransaction() {
            boolean done = false;

            @Override
            public void commit() {
                synchronized (SdbClientPostgresImpl.this) {
                    try {
                        con.commit();
                        con.setAutoCommit(true);
                        done = true;
                    } catch (SQLException ex) {
                        throw SdbError.wrapSqlException(SdbClientPostgresImpl.this, ex);
                    }
                }
            }

            @Override
            public void close() {
                synchronized (SdbClientPostgresImpl.this) {
                    if (done) return;
                    try {
                        con.rollback();
                        con.setAutoCommit(true);
                        done = true;
                    } catch (SQLException ex) {
                        throw SdbError.wrapSqlException(SdbClientPostgresImpl.this, ex);
                    }
                }
            }
        };
    }

    // SERVER

    @Override
    public synchronized String getServerInfo() {
        return host + ":" + port + " - " + version;
    }

    @Override
    public String getHost() {
        return host;
    }

    @Override
    public int getPort() {
        return port;
    }

    @Override
    public SdbManagementSystem getDbmsType() {
        return SdbManagementSystem.Postgres;
    }

    @Override
    public synchronized void close() throws Exception {
        connection.close();
    }
}
