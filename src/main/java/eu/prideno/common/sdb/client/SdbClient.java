/*
 * Declares what a client of a database system offers: status checks, and creating and deleting
 * databases, tables, fields, references and indexes. Data is read through snapshots, readers or
 * queries and written either as Recordsets or as name-to-value maps. Most schema and data methods
 * report failure with IOException, but executeQuery, executeCommand, createIndex, deleteIndex,
 * newTransaction and the host, port and server-info getters declare none. Apart from createTable,
 * table-level methods take no database name. Being AutoCloseable, a client can be opened in
 * try-with-resources.
 */
package eu.prideno.common.sdb.client;

import eu.prideno.common.sdb.RecordReader;
import eu.prideno.common.sdb.Recordset;
import eu.prideno.common.sdb.RecordsetDefaultValue;
import eu.prideno.common.sdb.RecordsetFieldType;
import eu.prideno.common.sdb.SdbStatusCodes;

import java.io.IOException;
import java.util.Map;

public interface SdbClient extends AutoCloseable {

    SdbStatusCodes.DatabaseStatus checkDatabaseStatus(String databaseName) throws IOException;

    SdbStatusCodes.TableStatus checkTableStatus(String tableName) throws IOException;

    /**
     * Redeclared from AutoCloseable, so implementations may throw any Exception on close.
     */
    @Override
    void close() throws Exception;

    void createDatabase(String databaseName) throws IOException;

    void createField(String tableName, String fieldName, RecordsetFieldType fieldType) throws IOException;

    void createReference(String tableName, String fieldName, String referencedTable, String referencedField) throws IOException;

    void createTable(String databaseName, String tableName) throws IOException;

    SdbTransaction newTransaction();

    void defineFieldDefaultValue(String tableName, String fieldName, RecordsetDefaultValue value) throws IOException;

    void deleteData(String tableName, Recordset recordset) throws IOException;

    void deleteDatabase(String databaseName, boolean ifExists) throws IOException;

    /**
     * Varargs, so a call with no field names passes an empty array.
     */
    void deleteFields(String tableName, String... fields) throws IOException;

    void deleteTable(String tableName) throws IOException;

    long getTableLength(String tableName) throws IOException;

    Recordset getSnapshot(String tableName) throws IOException;

    RecordReader reader(String tableName) throws IOException;

    /**
     * Overload of the single-argument snapshot that also takes the field names to include.
     */
    Recordset getSnapshot(String tableName, String... fieldNames) throws IOException;

    Recordset insertData(String tableName, Recordset data) throws IOException;

    /**
     * Unlike the Recordset overload, this takes one row as a map from field name to value and
     * returns a String.
     */
    String insertData(String tableName, Map<String, String> nameToValue) throws IOException;

    Iterable<String> listDatabases() throws IOException;

    Iterable<String> listFields(String tableName) throws IOException;

    Iterable<SdbFieldMetadata> listFieldMetadata(String tableName) throws IOException;

    Iterable<String> listTables() throws IOException;

    void selectDatabase(String databaseName) throws IOException;

    Recordset updateData(String tableName, Recordset data) throws IOException;

    String updateData(String tableName, Map<String, String> nameToValue) throws IOException;

    String getServerInfo();

    /**
     * Parameters are varargs Objects, and the result comes back as a Recordset with no checked
     * exception declared.
     */
    Recordset executeQuery(String query, Object... params);

    void executeCommand(String cmd, Object... params);

    void createIndex(String tableName, String... fields);

    void deleteIndex(String tableName, String... fields);

    void renameDatabase(String oldName, String newName, boolean rewrite) throws IOException;

    String getHost();

    int getPort();

    SdbManagementSystem getDbmsType();

}
