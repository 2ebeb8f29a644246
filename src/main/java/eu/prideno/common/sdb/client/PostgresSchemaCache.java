/*
 * Reads table and column names with data types for the public schema from information_schema once,
 * in the constructor, into case-insensitive maps of Table and Column objects. The query orders
 * rows by table name, so each table's rows arrive together and one Table is built per run of equal
 * names. If the query fails, a warning is logged and functional stays false, and the map keeps
 * whatever rows were read before the failure. Callers should check isFunctional before relying on
 * getTables, and addTable refuses to add anything until loading has succeeded.
 */
package eu.prideno.common.sdb.client;

import eu.prideno.common.logging.Log;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.TreeMap;

public class PostgresSchemaCache {

    /**
     * The left join keeps tables that have no columns, which come back with a null column name.
     * Matching on schema as well as name keeps columns of same-named tables in other schemas out.
     */
    String sql
            = "select "
            + "\tt.table_name, "
            + "\tc.column_name, "
            + "\tc.data_type "
            + "from "
            + "\tinformation_schema.tables t "
            + "left join "
            + "\tinformation_schema.columns c "
            + "on t.table_name = c.table_name "
            + "and t.table_schema = c.table_schema "
            + "where "
            + "\tt.table_schema = 'public' "
            + "order by "
            + "\tt.table_name";

    public class Table {

        private String name;
        private final TreeMap<String, PostgresSchemaCache.Column> columns
                = new TreeMap<>(String::compareToIgnoreCase);

        public String getName() {
            return name;
        }

        public TreeMap<String, PostgresSchemaCache.Column> getColumns() {
            return columns;
        }

        public Table(final String name) {
            this.name = name;
        }

    }

    public class Column {

        private String name;
        private String dataType;

        public String getName() {
            return name;
        }

        public String getDataType() {
            return dataType;
        }

        public Column(final String name, final String dataType) {
            this.name = name;
            this.dataType = dataType;
        }

    }

    private final TreeMap<String, Table> tables
            = new TreeMap<>(String::compareToIgnoreCase);

    public TreeMap<String, Table> getTables() {
        return tables;
    }

    private boolean functional = false;

    public boolean isFunctional() {
        return functional;
    }

    /**
     * Returns false and leaves the map untouched when loading failed. Otherwise it stores an empty
     * Table, replacing any existing entry whose name matches ignoring case.
     */
    public boolean addTable(final String name) {
        if (!functional) {
            return false;
        }

        tables.put(name, new Table(name));
        return true;
    }

    public PostgresSchemaCache(final Connection con) {
        try {
            ResultSet rs = con
                    .prepareStatement(sql)
                    .executeQuery();

            var lastName = "";
            Table activeTable = null;

            while (rs.next()) {
                var name = rs.getString(1);
                var column = rs.getString(2);

                // A change of name starts a new Table. Example: rows (a,x), (a,y), (b,null) give
                // Table a with columns x and y and an empty Table b.
                if (!lastName.equals(name)) {
                    activeTable = new Table(name);
                    tables.put(name, activeTable);
                    lastName = name;
                }

                // A null column is the left-join row of a table without columns, so the table is
                // kept but gets no Column.
                if (column != null && activeTable != null) {
                    var dataType = rs.getString(3);
                    activeTable.columns.put(column, new Column(column, dataType));
                }

            }
            // Set only after every row has been read without an SQLException.
            functional = true;
        } catch (SQLException ex) {
            Log.warning("Database schema cache error. Schema operations will be slow.", ex);
        }

    }
}
