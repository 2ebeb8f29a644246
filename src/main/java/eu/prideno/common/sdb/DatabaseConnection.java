package eu.prideno.common.sdb;

/**
 * A connection able to run SQL text and SQL files.
 */
public interface DatabaseConnection {
	DatabaseTransaction newTransaction();
	Recordset executeQuery(String sql, Object... args);
	void executeCommand(String sql, Object... args);
	Iterable<String> listSqlFiles();
	Recordset executeQueryFile(String sqlFile, Object... args);
	@Deprecated
	Recordset executeSql(String sqlFile, Object... args);
	void executeCommandFile(String sqlFile, Object... args);
}
