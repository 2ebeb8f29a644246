/*
 * Wraps one SdbClient bound to a single database and offers schema setup, fluent single-row insert
 * and update statements, row select and delete, a key/value Property table, an Alert log, and
 * running SQL text loaded from .sql files. The constructors that take an SdbManagementSystem fill
 * unset connection settings from its defaults, then select the database, creating it first when
 * its status is NotExisting. Most client calls run inside synchronized(lock), a per-instance
 * monitor, while the static SQL file cache is guarded by its own monitor and shared by every
 * instance. close() sets the client to null, so any later call that dereferences it throws
 * NullPointerException.
 */
package eu.prideno.common.sdb.client;

import eu.prideno.common.data.DateTime;
import eu.prideno.common.files.StringList;
import eu.prideno.common.logging.Log;
import eu.prideno.common.sdb.DatabaseConnection;
import eu.prideno.common.sdb.DatabaseTransaction;
import eu.prideno.common.sdb.DynamicRecordset;
import eu.prideno.common.sdb.Recordset;
import eu.prideno.common.sdb.RecordsetDefaultValue;
import eu.prideno.common.sdb.RecordsetFieldType;
import eu.prideno.common.sdb.SdbStatusCodes;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

public class SdbClientConnection implements DatabaseConnection, AutoCloseable {

	// SQL FILE CACHING
	private static boolean cacheSqlFiles = false;
	/**
	 * Keys compare ignoring case, so "Report.sql" and "report.sql" share one cached text.
	 */
	private static final TreeMap<String, String> SQL_FILE_CACHE = new TreeMap<>(String::compareToIgnoreCase);
	
	// LOCKING
	private final Object lock = new Object();
	/**
	 * Shared by every instance; it guards the per-connection table-created flags, so only one
	 * connection at a time runs its table setup.
	 */
	private static final Object STATIC_LOCK = new Object();
	
	private SdbClient sdbClient;
	private String database;
	private final SdbManagementSystem sms;
	
	public String getDatabase() {
		return database;
	}
	
	public SdbManagementSystem getSms() {
		return sms;
	}
	public SdbClient getSdbClient() {
		return sdbClient;
	}
	
	/**
	 * Takes the client as it is: no database status check or selection happens here, and the name
	 * is only stored for expectTable to pass to createTable.
	 */
	public SdbClientConnection(SdbClient client, String database) throws IOException {
	    this.database = database;
	    this.sdbClient = client;
	    this.sms = client.getDbmsType();
	}

	public SdbClientConnection(SdbManagementSystem sms, String database) throws IOException {
		this(sms, database, null, null, null, null);
	}

	public SdbClientConnection(SdbManagementSystem sms, String database, String host, Integer port) throws IOException {
		this(sms, database, host, port, null, null);
	}
	
	/**
	 * Each null argument is replaced by the management system's default before the client is
	 * created. Status Ok selects the database, NotExisting creates and then selects it, and any
	 * other status throws IOException.
	 */
	public SdbClientConnection(SdbManagementSystem sms, String database, String host, Integer port, String username, String password) throws IOException {
		this.database = database;
		this.sms = sms;
		if (host==null) host = sms.getDefaultHost();
		if (port==null) port = sms.getDefaultPort();
		if (username==null) username = sms.getDefaultUsername();
		if (password==null) password = sms.getDefaultPassword();
		this.sdbClient = sms.getInstance(host, port, username, password, getClass().getCanonicalName());
		SdbStatusCodes.DatabaseStatus status = this.sdbClient.checkDatabaseStatus(database);
		if (status == SdbStatusCodes.DatabaseStatus.Ok) {
			this.sdbClient.selectDatabase(database);
		}
		else if (status == SdbStatusCodes.DatabaseStatus.NotExisting) {
			Log.info("Database was not found. Creating a new one...");
			this.sdbClient.createDatabase(database);
			this.sdbClient.selectDatabase(database);
		}
		else {
			throw new IOException("Database is inaccessible");
		}
	}

	/**
	 * Set whether SQL files should be cached while executed multiple times.<br>
	 * Disabling the cache clears it.
	 */
	public static void setCacheSqlFiles(boolean enabled) {
		cacheSqlFiles = enabled;
		// Only disabling touches the cache; enabling leaves it as it is, and executeFile fills it
		// on later misses.
		if (!enabled) {
			synchronized(SQL_FILE_CACHE) {
				SQL_FILE_CACHE.clear();
			}
		}
	}

	// TRANSACTIONS

	@Override
	public DatabaseTransaction newTransaction() {
		return sdbClient.newTransaction();
	}
	
	// TABLE MANAGEMENT
	
	public SdbManagementSystem getManagementSystem() {
		return sms;
	}
	
	/**
	 * Fluent schema builder for one table: each call sends its change to the client at once, under
	 * the outer connection's lock, and returns this so calls can chain.
	 */
	public class TableExpectation {
		String tableName;
		public TableExpectation expectField(String fieldName) throws IOException {
			return expectField(fieldName, RecordsetFieldType.StringField);
		}
		public TableExpectation expectField(String fieldName, RecordsetFieldType fieldType) throws IOException {
			synchronized(lock) {
				sdbClient.createField(tableName, fieldName, fieldType);
			}
			return this;
		}
		public TableExpectation expectField(String fieldName, RecordsetDefaultValue defaultValue) throws IOException {
			synchronized(lock) {
				// A null default value passes a null field type to createField, and no default is
				// then defined.
				sdbClient.createField(tableName, fieldName, defaultValue == null ? null : defaultValue.getFieldType());
				if (defaultValue != null) {
					sdbClient.defineFieldDefaultValue(tableName, fieldName, defaultValue);
				}
			}
			return this;
		}
		public TableExpectation expectReference(String fieldName) throws IOException {
			// For example expectReference("Customer") links field "Customer" to table "Customer",
			// field "CustomerId".
			return expectReference(fieldName, fieldName, fieldName + "Id");
		}
		public TableExpectation expectReference(String fieldName, String table) throws IOException {
			// For example expectReference("Owner", "User") links field "Owner" to field "UserId"
			// of table "User".
			return expectReference(fieldName, table, table + "Id");
		}
		public TableExpectation expectReference(String fieldName, String table, String field) throws IOException {
			synchronized(lock) {
				sdbClient.createReference(tableName, fieldName, table, field);
			}
			return this;
		}
		public TableExpectation disownField(String fieldName) throws IOException {
			synchronized(lock) {
				sdbClient.deleteFields(tableName, fieldName);
			}
			return this;
		}
		public TableExpectation expectIndex(String... fieldNames) throws IOException {
			synchronized(lock) {
				sdbClient.createIndex(tableName, fieldNames);
			}
			return this;
		}
		public TableExpectation disownIndex(String... fieldNames) throws IOException {
			synchronized(lock) {
				sdbClient.deleteIndex(tableName, fieldNames);
			}
			return this;
		}
		public TableExpectation(String table) {
			this.tableName = table;
		}
	}
	
	/**
	 * The table is created only when its status is NotExisting; any other status still returns an
	 * expectation for it.
	 */
	public TableExpectation expectTable(String tableName) throws IOException {
		synchronized(lock) {
			SdbStatusCodes.TableStatus status = sdbClient.checkTableStatus(tableName);
			if (status==SdbStatusCodes.TableStatus.NotExisting) {
				sdbClient.createTable(database, tableName);
			}
			return new TableExpectation(tableName);
		}
	}

	// DATA MANAGEMENT
	
	public abstract class SingleRowStatement {

		protected String table;
		
		/**
		 * Adding "Name" and later "name" keeps a single entry holding the later value. Null keys
		 * would throw in the comparator, null values are allowed.
		 */
		protected TreeMap<String, String> map = new TreeMap<>(String::compareToIgnoreCase);	// key: field name (case-insensitive), value: field value (null valid)
	
		public SingleRowStatement addValueNull(String fieldName) {
			map.put(fieldName, null);
			return this;
		}
	
		public SingleRowStatement addValue(String fieldName, String value) {
			map.put(fieldName, value);
			return this;
		}
	
		public SingleRowStatement addValue(String fieldName, Enum value) {
			if (value == null) {
				map.put(fieldName, null);
			} else {
				map.put(fieldName, value.name());
			}
			return this;
		}
	
		public SingleRowStatement addValue(String fieldName, int value) {
			map.put(fieldName, String.valueOf(value));
			return this;
		}

		public SingleRowStatement addValue(String fieldName, long value) {
			map.put(fieldName, String.valueOf(value));
			return this;
		}
		
		public SingleRowStatement addValue(String fieldName, boolean value) {
			// Booleans are stored as "t" and "f"; setProperty(boolean) writes "true" and "false"
			// instead.
			map.put(fieldName, value ? "t" : "f");
			return this;
		}
	
		public SingleRowStatement addValue(String fieldName, DateTime value) {
			map.put(fieldName, value == null ? null : value.toString());
			return this;
		}
		
		public SingleRowStatement addValues(StringList values) {
			for (int i = 0; i < values.count(); i++) {
				map.put(values.getName(i), values.getValueFromIndex(i));
			}
			return this;
		}
		
		public SingleRowStatement addValues(Map<String, ? extends Object> values) {
			// Each value is stored by its toString(), and null stays null.
			values.forEach((k, v) -> map.put(k, v == null ? null : v.toString()));
			return this;
		}
		
		public SingleRowStatement addValueIf(String fieldName, String value, boolean condition) {
			// When the condition is false the map is left untouched, so any value set earlier for
			// the field stays.
			if (!condition)
				return this;
			return addValue(fieldName, value);
		}
	
		public SingleRowStatement addValueIf(String fieldName, Enum value, boolean condition) {
			if (!condition)
				return this;
			return addValue(fieldName, value);
		}
	
		public SingleRowStatement addValueIf(String fieldName, boolean value, boolean condition) {
			if (!condition)
				return this;
			return addValue(fieldName, value);
		}
	
		public SingleRowStatement addValueIf(String fieldName, int value, boolean condition) {
			if (!condition)
				return this;
			return addValue(fieldName, value);
		}
		
		public SingleRowStatement addValueIf(String fieldName, DateTime value, boolean condition) {
			if (!condition)
				return this;
			return addValue(fieldName, value);
		}

		public abstract String execute() throws IOException;
	}
	
	public class InsertStatement extends SingleRowStatement {
		
		private final boolean onlyExistingFields;
		
		@Override
		public String execute() throws IOException {
			synchronized(lock) {
				// retainAll on the key set removes entries from the map itself,
				// case-insensitively. For example, keys Key, Value and Extra against table fields
				// key and value leave Key and Value.
				if (onlyExistingFields) {
					TreeSet<String> existing = new TreeSet<>(String::compareToIgnoreCase);
					sdbClient.listFields(table).forEach(existing::add);
					map.keySet().retainAll(existing);
				}
				return sdbClient.insertData(table, map);
			}
		}
		public InsertStatement(String table, boolean onlyExistingFields) {
			this.table = table;
			this.onlyExistingFields = onlyExistingFields;
		}
	}
	
	public class UpdateStatement extends SingleRowStatement {
	
		String rowId;
	    
		@Override
		public String execute() throws IOException {
			// The id goes in under table + "Id", for example "PropertyId", and replaces any value
			// added under that name.
			map.put(table + "Id", rowId);
			synchronized(lock) {
				return sdbClient.updateData(table, map);
			}
		}
	
		public UpdateStatement(String table, String rowId) {
			this.table = table;
			this.rowId = rowId;
		}
	}	
	
	public InsertStatement insert(String table) {
		return new InsertStatement(table, false);
	}
	
	public InsertStatement insert(String table, boolean onlyExistingFields) {
		return new InsertStatement(table, onlyExistingFields);
	}
	
	public void insert(String table, Recordset recordset) throws IOException {
		synchronized(lock) {
			sdbClient.insertData(table, recordset);
		}
	}
	
	public void insert(String table, Map<String, String> record) throws IOException {
		synchronized(lock) {
			sdbClient.insertData(table, record);
		}
	}
	
	public SingleRowStatement insertOrUpdate(String table, String fields, Object... values) throws IOException {
		String[] field = fields.split(",");
		// Fields are split on "," without trimming here; the select and the insert trim them.
		if(field.length != values.length) throw new RuntimeException("Field and value counts do not match");
	    Recordset select = select(table, field, values);
		// When a matching row exists, the returned update carries only that row's id; the lookup
		// values are not added to it. Otherwise the insert is pre-filled with the trimmed lookup
		// fields, for example "Name, Email" with "a", "b" gives Name=a and Email=b.
		if (select.exists()) {
			return new UpdateStatement(table, select.getValue(table + "Id"));
		}
		InsertStatement insertStatement = new InsertStatement(table, true);
		for (int index = 0; index < field.length; index++) {
			if(values[index] == null) {
				insertStatement.addValueNull(field[index].trim());
			}
			else {
				insertStatement.addValue(field[index].trim(), String.valueOf(values[index]));
			}
		}
		return insertStatement;
	}
	
	public SingleRowStatement insertOrUpdate(String table, String rowId) {
		// A null, empty or "0" id means a new row, and the insert keeps only fields the table has.
		if (rowId == null || rowId.isEmpty() || rowId.equals("0"))
			return new InsertStatement(table, true);
		return new UpdateStatement(table, rowId);
	}
	
	public UpdateStatement update(String table, String rowId) {
		return new UpdateStatement(table, rowId);
	}
	
	public UpdateStatement update(String table, int rowId) {
		return new UpdateStatement(table, "" + rowId);
	}
	
	public Recordset update(String table, Recordset recordset) throws IOException {
		synchronized(lock) {
			return sdbClient.updateData(table, recordset);
		}
	}
	
	public String update(String table, Map<String, String> record) throws IOException {
		synchronized(lock) {
			return sdbClient.updateData(table, record);
		}
	}
	
	public void delete(String table, String rowId) throws IOException {
		synchronized(lock) {
			DynamicRecordset rs = new DynamicRecordset();
			// Builds a one-column, one-row recordset whose column is table + "Id" and whose cell
			// holds the id, which is the form deleteData is given.
			rs.addField(table + "Id").addRow().addCell(rowId);
			sdbClient.deleteData(table, rs);
		}
	}
	
	public void delete(String table, int rowId) throws IOException {
		delete(table, "" + rowId);
	}
	
	public void delete(String table, Recordset recordset) throws IOException {
		synchronized(lock) {
			sdbClient.deleteData(table, recordset);
		}
	}
	
	public Recordset select(String table) throws IOException {
		synchronized(lock) {
			return sdbClient.getSnapshot(table);
		}
	}
	
	public Recordset select(String table, int id) throws IOException {
		return select(table, "" + id);
	}

	public Recordset select(String table, String id) throws IOException {
		synchronized(lock) {
			return sdbClient.getSnapshot(table, table+"Id", "eq", id);
		}
	}

	public Recordset select(String table, String checkFields, Object... checkValues) throws IOException {
		// Names are not trimmed here; the array overload trims each one.
		String[] fields = checkFields.split(",");
		return select(table, fields, checkValues);
	}

	public Recordset select(String table, String[] fields, Object... checkValues) throws IOException {
		// A null value array or a count that differs from the field count throws RuntimeException.
		if (checkValues == null || checkValues.length!=fields.length) throw new RuntimeException("Invalid count of values for select from table '" + table + "'");
		// Conditions are flattened into triples of name, "eq" and value; fields {"Key"} with
		// values {"x"} give ["Key", "eq", "x"], and a null value stays null.
		String[] values = new String[3*fields.length];
		for(int i=0; i<fields.length; i++) {
			values[i*3] = fields[i].trim();
			values[i*3+1] = "eq";
			values[i*3+2] = checkValues[i] == null ? null : checkValues[i].toString();
		}
		synchronized(lock) {
			return sdbClient.getSnapshot(table, values);
		}
	}

	@Override
	public synchronized void close() throws Exception {
		synchronized(lock) {
			sdbClient.close();
			sdbClient = null;
		}
	}

	// =====================================================
	// USEFULL SYSTEM ALERT AND PROPERTY MAPS 
	// =====================================================
	
	private boolean propertyTableCreated = false;
	
	/**
	 * The flag is set only after creation returns without throwing, so a failed attempt is retried
	 * on the next call.
	 */
	private void ensurePropertyTableExists() throws IOException {
		synchronized(STATIC_LOCK) {
			if (!propertyTableCreated) {
				createPropertyTable();
				propertyTableCreated = true;
			}
		}
	}
	
	private void createPropertyTable() throws IOException {
		synchronized(lock) {
			// Property rows hold Key and Value as strings, Modified and Created default to the
			// current date and time, and Guid defaults to a new GUID.
			this.expectTable("Property")
			.expectField("Key", RecordsetFieldType.StringField)
			.expectField("Value", RecordsetFieldType.StringField)
			.expectField("Modified", RecordsetDefaultValue.DEFAULT_VALUE_CURRENT_DATETIME)
			.expectField("Created", RecordsetDefaultValue.DEFAULT_VALUE_CURRENT_DATETIME)
			.expectField("Guid", RecordsetDefaultValue.DEFAULT_VALUE_NEW_GUID);
		}
	}

	/**
	 * Kept per connection, so each connection checks the Alert table schema of its own database
	 * once.
	 */
	private boolean alertTableCreated = false;
	
	private void ensureAlertTableExists() throws IOException {
		synchronized(STATIC_LOCK) {
			if (!alertTableCreated) {
				createAlertTable();
				alertTableCreated = true;
			}
		}
	}
	
	private void createAlertTable() throws IOException {
		synchronized(lock) {
			// Removes any Guid field from Alert and indexes Class; fields given without a type are
			// created as StringField.
			this.expectTable("Alert")
			.expectField("Component")
			.disownField("Guid")
			.expectField("Class")
			.expectField("Text")
			.expectField("Severity")
			.expectField("Created", RecordsetDefaultValue.DEFAULT_VALUE_CURRENT_DATETIME)
			.expectIndex("Class");
		}
	}
	
	/**
	 * Add an 'alert.' class message to the persistent alert log
	 */
	public void addAlert(String component, String clazz, String text, AlertSeverity severity) {
		synchronized(lock) {
			try {
				ensureAlertTableExists();
				// The class is stored with an "alert." prefix, so class "disk" is recorded as
				// "alert.disk".
				this.insert("Alert")
						.addValue("Component", component)
						.addValue("Class", "alert." + clazz)
						.addValue("Text", text)
						.addValue("Severity", severity)
						.execute();
			} catch(Exception ex) {
				// Any failure, including table setup, is rethrown unchecked with the cause
				// attached.
				throw new RuntimeException("Error while writing alert to database. The alert will not be recorded", ex);
			}
		}
	}

	/**
	 * Replace a property value in the persistent property map.<br>
	 * If the previous value has not changed, this method has no result.
	 */
	public void setProperty(String key, int value) {
		setProperty(key, "" + value);
	}
	
	/**
	 * Replace a property value in the persistent property map.<br>
	 * If the previous value has not changed, this method has no result.
	 */
	public void setProperty(String key, String value) {
		synchronized(lock) {
			try {
				ensurePropertyTableExists();
				Recordset rs = this.select("Property", "Key", key);
				String propertyId = null;
				String currentValue = null;
				// When no row has the key, propertyId stays null and insertOrUpdate below returns
				// an insert.
				if (!rs.eof()) {
					propertyId = rs.getValue("PropertyId");
					currentValue = rs.getValue("Value");
				}
				// A write happens only when the stored value is null or differs, so setting "5"
				// over a stored "5" writes nothing and leaves Modified as it is.
				if (currentValue == null || !currentValue.equals(value)) {
					this.insertOrUpdate("Property", propertyId)
							.addValue("Key", key)
							.addValue("Value", value)
							.addValue("Modified", DateTime.getDateTimeToString(true))
							.execute();
					
				}
			} catch(Exception ex) {
				throw new RuntimeException("Couldn't replace the '" + key + "' property value", ex);
			}
		}
	}
	
	/**
	 * Helper method for getPropertyStr/getPropertyInt/getPropertyBool/getPropertyDateTime, just in order to avoid repeated code.
	 * @return the property value, or an empty string if the property doesn't exist in the Property map
	 */
	private String getProperty(String key) {
		synchronized(lock) {
			try {
				ensurePropertyTableExists();
				Recordset rs = this.select("Property", "Key", key);
				// A missing key yields "", but an existing row whose Value is null yields null,
				// which is why the typed getters check both.
				if (rs.eof()) {
					return "";
				} else {
					return rs.getValue("Value");
				}
			} catch(Exception ex) {
				throw new RuntimeException("Couldn't acquire the '" + key + "' property value", ex);
			}
		}
	}
	
	public String getPropertyStr(String key) {
		return getProperty(key);
	}
	
	public int getPropertyInt(String key) {
		String value = getProperty(key);
		if (value == null) return 0;
		if (value.isEmpty()) return 0;
		// Non-numeric text such as "abc" makes Integer.parseInt throw NumberFormatException.
		return Integer.parseInt(value);
	}
	
	public boolean getPropertyBool(String key) {
		String value = getProperty(key);
		if (value == null) return false;
		// Only "1", "true" and "yes", in any case, count as true; "t", "" and null give false.
		if (value.equalsIgnoreCase("1")) return true;
		if (value.equalsIgnoreCase("true")) return true;
		if (value.equalsIgnoreCase("yes")) return true;
		return false;
	}
	
	public DateTime getPropertyDateTime(String key) {
		String value = getProperty(key);
		// Both a missing key and a null value map to DateTime.PAST.
		if (value == null) return DateTime.PAST;
		if (value.isEmpty()) return DateTime.PAST;
		return new DateTime(value);
	}

	public void setProperty(String key, boolean value) {
		setProperty(key, value ? "true" : "false");
	}	
	
	// SQL QUERIES		
	
	@Override
	public Recordset executeQuery(String sql, Object... args) {
		// Delegates without taking lock, unlike the data methods above.
		return sdbClient.executeQuery(sql, args);
	}
	
	@Override
	public void executeCommand(String sql, Object... args) {
		sdbClient.executeCommand(sql, args);
	}

	// EXECUTE USER-FRIENDLY STRINGS FROM .SQL FILES 
	
	/**
	 * Used as a base for resource path for all SQL files; the SQL files are located
	 * in the sql subdirectory of the package this class belongs to.
	 */
	private Class baseSqlClass;
	
	/**
	 * Relative to the process working directory, so the design-time lookup depends on where the
	 * program is started.
	 */
	public static final String SRC_PATH = "src/";
	
	/**
	 * Until this is set, prepareSqlPath returns null, listSqlFiles returns an empty list and
	 * loading any SQL file throws.
	 */
	public void setBaseForSqlFiles(Class cls) {
		baseSqlClass = cls;
	}
	
	/**
	 * Returns an input stream of an internal/project or external/user resource<br>
	 * IMPORTANT: Be sure to close the stream in a try-with-resources block
	 */
	static InputStream openFileStream(Class cls, String path) {
		// Try the file from the ./src location first
		File designTimeFile = new File(SRC_PATH + path);
		// A file found under the src directory wins over a classpath resource of the same path; if
		// opening it fails, the resource lookup is used instead.
		if (designTimeFile.exists()) {
			try {
				return new FileInputStream(designTimeFile);
			} catch(FileNotFoundException ex) {}
		}
		// Otherwise load it as a class resource
		return cls.getResourceAsStream(path);
	}
	
	@Override
	public Iterable<String> listSqlFiles() {
		ArrayList<String> files = new ArrayList<>();
		String prepareSqlPath = prepareSqlPath();
		if (prepareSqlPath == null) return files;
		// Only the src directory is scanned, not classpath resources.
		File basePath = new File(SRC_PATH + prepareSqlPath);
		listSqlFiles(files, basePath, "");
		return files;
	}
	
	private void listSqlFiles(ArrayList<String> files, File basePath, String subpath) {
		// Names are built relative to the base with "/" separators, for example
		// "journey/getJourneyByPk.sql"; hidden files and names not ending in ".sql" are skipped.
		File path = subpath == null || subpath.isEmpty() ? basePath : new File(basePath, subpath);
		try {
			// listFiles returns null for a missing directory, and the resulting exception is
			// swallowed, leaving the list as collected so far.
			for(File f : path.listFiles()) {
				if (f.isFile() && !f.isHidden() && f.getName().endsWith(".sql"))
					files.add(subpath + f.getName());
				else if (f.isDirectory()) {
					listSqlFiles(files, basePath, subpath + f.getName() + "/");
				}
			}
		} catch(Exception ex2) {}
	}

	@Override
	public Recordset executeQueryFile(String sqlFile, Object... args) {
		return this.executeFile(sqlFile, true, args);
	}
	
	@Override
	@Deprecated
	public Recordset executeSql(String sqlFile, Object... args) {
		return executeQueryFile(sqlFile, args);
	}
	
	@Override
	public void executeCommandFile(String sqlFile, Object... args) {
		executeFile(sqlFile, false, args);
	}

	/**
	 * Execute a human-friendly sql file on database.
	 * @param sqlFile eg. "journey/getJourneyByPk.sql", where <b>journey/</b> is additional folder and <b>getJourneyByPk.sql</b> is the name of the sql file
	 * @param wantResults whether the file is run as a query returning results or as a command
	 * @param args arguments passed to the statement
	 * @return the query results, or null when run as a command
	 */
	private Recordset executeFile(String sqlFile, boolean wantResults, Object[] args) throws RuntimeException {
		// "report" becomes "report.sql", while "report.sql" stays as it is.
		String sqlFileName = sqlFile + (sqlFile.endsWith(".sql") ? "" : ".sql");
		String text;
		// Cached under the full resource path, so files of the same name under other base classes
		// stay apart.
		String cacheKey = prepareSqlPath() + sqlFileName;
		// Lookup, load and store happen under the cache monitor, so concurrent misses for the same
		// key load the file only once. A failed load throws before anything is stored.
		if (cacheSqlFiles) {
			synchronized(SQL_FILE_CACHE) {
				text = SQL_FILE_CACHE.get(cacheKey);
				if (text == null) {
					text = loadSqlFileText(sqlFileName, sqlFile);
					SQL_FILE_CACHE.put(cacheKey, text);
				}
			}
		}
		else text = loadSqlFileText(sqlFileName, sqlFile);
		
		// Queries return the recordset; commands return null.
		if (wantResults) return executeQuery(text, args);
		else {
			executeCommand(text, args);
			return null; 
		}
	}

	private String loadSqlFileText(String sqlFileName, String sqlFile) throws RuntimeException {
		StringList sl = new StringList();
		String path = prepareSqlPath();
		if (path == null) throw new RuntimeException("Error while getting sql file \"" + sqlFile + "\". Base sql package not set.");
		path = path + sqlFileName;
		try (InputStream sqlStream = openFileStream(baseSqlClass, path)) {
			// A null stream means neither the src file nor the resource was found. Errors from
			// reading and from closing the stream are rethrown unchecked, with only the message
			// kept.
			if (sqlStream == null) throw new RuntimeException("Sql file "+sqlFile+" not found!");
			try {
				sl.loadFromStream(sqlStream);
			} catch(Exception ex) {
				throw new RuntimeException("Error whilst loading the sql file " + sqlFile + ". " + ex.getMessage());
			}
		} catch(IOException ex) {
			throw new RuntimeException("Error whilst opening the sql file " + sqlFile + ". " + ex.getMessage());
		}
		return sl.getText();
	}

	public String prepareSqlPath() {
		if (baseSqlClass == null)
			return null;
		String path = baseSqlClass.getCanonicalName();
		// For base class eu.prideno.app.Foo, removing "Foo" and appending "sql" gives
		// "eu.prideno.app.sql", which becomes "/eu/prideno/app/sql/".
		path = path.substring(0, path.length() - this.baseSqlClass.getSimpleName().length()) + "sql";
		path = path.replace(".", "/");
		path = "/" + path + "/";
		return path;
	}

}
