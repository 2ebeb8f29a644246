/*
 * Holds an in-memory table of string values in column-major form, data[field][row], behind the
 * Recordset API. It pairs that table with a case-insensitively ordered field map and a cursor row
 * used by the single-argument getValue. The constructors build the field array and map and take
 * the row count from the first column's length; addRows grows every column and recomputes it.
 * Nothing here advances the cursor, so callers set it with setRowIndex before reading. The data
 * array is kept and returned by reference, so writes through getData or setValue change this
 * object.
 */
package eu.prideno.common.sdb;

import java.util.NavigableMap;
import java.util.TreeMap;

public class StaticRecordset extends Recordset {

    /**
     * Keys compare with compareToIgnoreCase, so "Name" and "NAME" share one entry; a later
     * duplicate replaces the earlier one here while the fields array keeps both.
     */
    private final NavigableMap<String, RecordsetField> fieldMap
            = new TreeMap<>(String::compareToIgnoreCase);
    private RecordsetField[] fields = null;
    private String[][] data = null;
    private String meta = "";

    /**
     * Taken from column 0 alone, so every column is assumed to have the same length.
     */
    int rowCount = 0;
    /**
     * Cursor starts at row 0 and is not bounds-checked when set.
     */
    int rowIndex = 0;
    int colCount = 0;

    /**
     * Creates a new StaticRecordset, with fields present as Strings.
     *
     * @param fields field names
     * @param data data in form of String[field][row]
     */
    public StaticRecordset(String[] fields, String[][] data) {
        var rsa = new RecordsetField[fields.length];

        for (int i = 0; i < fields.length; i++) {
            // Each field takes its array position as index and the string type.
            rsa[i] = new RecordsetField(i, fields[i], RecordsetFieldType.StringField);
            fieldMap.put(fields[i], rsa[i]);
        }

        this.fields = rsa;
        this.data = data;

        colCount = fields.length;
        // With zero fields data is never read. Example: fields {"a","b"} and data
        // {{"1","2","3"},{"4","5","6"}} give colCount 2 and rowCount 3.
        rowCount = colCount > 0 ? data[0].length : 0;
    }

    public StaticRecordset(RecordsetField[] fields, String[][] data) {
        this.fields = fields;
        this.data = data;

        // Each field is keyed by its own name, and the index it already carries is kept as given.
        for (var rf : fields) {
            fieldMap.put(rf.getName(), rf);
        }

        colCount = fields.length;
        rowCount = colCount > 0 ? data[0].length : 0;
    }

    public StaticRecordset(String[] columns, String[][] data, String meta) {
        this(columns, data);
        this.meta = meta;
    }

    public StaticRecordset(RecordsetField[] columns, String[][] data, String meta) {
        this(columns, data);
        this.meta = meta;
    }

    /**
     *
     * Appends new rows to existing data
     *
     * @param datanew new rows in form of String[field][row]
     */
    public void addRows(String[][] datanew) {
        // Example: an old column of 3 values and a new one of 2 give a 5-slot array, with the new
        // values at positions 3 and 4. datanew needs at least colCount columns.
        for (int i = 0; i < colCount; i++) {
            String[] dataold = this.data[i];
            this.data[i] = new String[dataold.length + datanew[i].length];
            System.arraycopy(dataold, 0, this.data[i], 0, dataold.length);
            System.arraycopy(datanew[i], 0, this.data[i], dataold.length, datanew[i].length);
        }
        rowCount = colCount > 0 ? this.data[0].length : 0;
    }

    public void setValue(final int fieldIndex, final int rowIndex, final String value) {
        data[fieldIndex][rowIndex] = value;
    }

    @Override
    public String[][] getData() {
        return data;
    }

    @Override
    public RecordsetField[] getFields() {
        return fields;
    }

    @Override
    public String getValue(final int fieldIndex) {
        // Reads the row the cursor points at, with no check against rowCount.
        return data[fieldIndex][rowIndex];
    }

    @Override
    public int getRowCount() {
        return rowCount;
    }

    @Override
    public int getFieldCount() {
        return colCount;
    }

    @Override
    public String getMeta() {
        return meta;
    }

    @Override
    public void close() throws Exception {

    }

    @Override
    public RecordsetField getField(final int index) {
        return fields[index];
    }

    @Override
    public String getValue(final int fieldIndex, final int rowIndex) {
        return data[fieldIndex][rowIndex];
    }

    @Override
    public int getRowIndex() {
        return rowIndex;
    }

    @Override
    public void setRowIndex(final int index) {
        this.rowIndex = index;
    }

    @Override
    public boolean isEmpty() {
        return rowCount == 0;
    }

    @Override
    public Recordset getRecordset() {
        return this;
    }

    @Override
    public NavigableMap<String, RecordsetField> getFieldMap() {
        return fieldMap;
    }

}
