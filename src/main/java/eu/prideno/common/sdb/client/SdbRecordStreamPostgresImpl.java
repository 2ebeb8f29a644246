/*
 * Exposes one open JDBC result set as both a RecordReader and a Record. The object itself is the
 * current row, and iterating only moves the result set cursor. Column metadata is read once in the
 * constructor, while the field array and a case-insensitive name map are built lazily on first
 * use, with every column typed as StringField. Values come from getString, with the 0-based
 * indexes used here mapped to 1-based JDBC columns. Several typed getters fall back to zero or
 * null when a value is missing or does not parse. close releases the result set and then the
 * statement.
 */
package eu.prideno.common.sdb.client;

import eu.prideno.common.data.DateTime;
import eu.prideno.common.data.Money;
import eu.prideno.common.sdb.MappedRecord;
import eu.prideno.common.sdb.Record;
import eu.prideno.common.sdb.RecordReader;
import eu.prideno.common.sdb.Recordset;
import eu.prideno.common.sdb.RecordsetField;
import eu.prideno.common.sdb.RecordsetFieldType;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Currency;
import java.util.Iterator;
import java.util.Map;
import java.util.Spliterator;
import java.util.Spliterators;
import java.util.TreeMap;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

/**
 * Record reader over a JDBC statement and its result set; the reader itself
 * also serves as the current record.
 */
public class SdbRecordStreamPostgresImpl implements Record, RecordReader {

    private final Statement statement;
    private final ResultSet resultSet;
    private final ResultSetMetaData metadata;


    /**
     * close later closes both statement and result set; a metadata failure here is rethrown as
     * IOException.
     */
    public SdbRecordStreamPostgresImpl(Statement statement, ResultSet resultSet) throws IOException {
        this.statement = statement;
        this.resultSet = resultSet;
        try {
            this.metadata = resultSet.getMetaData();
        } catch (Exception ex) {
            throw new IOException(ex);
        }
    }

    //region Support for RecordReader

    RecordsetField[] fields = null;
    /**
     * Orders names with compareToIgnoreCase, so "NAME" finds column "name". When two column names
     * differ only in case, the later column is kept.
     */
    TreeMap<String, RecordsetField> map = new TreeMap<String, RecordsetField>(String::compareToIgnoreCase);

    @Override
    public RecordsetField[] getFields() {
        try {
            // Built once, and later calls return the same array. Errors are rethrown unchecked
            // because this method declares no exceptions.
            if (fields==null) {
                fields = new RecordsetField[getFieldCount()];
                for (int i = 0; i < fields.length; i++) {
                    // JDBC columns start at 1, so array slot i holds column i+1.
                    String name = metadata.getColumnName(i+1);

                    fields[i] = new RecordsetField(i, name, RecordsetFieldType.StringField);
                    map.put(name, fields[i]);
                }
            }
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }

        return fields;
    }

    @Override
    public RecordsetField getField(int index) {
        return getFields()[index];
    }

    @Override
    public Map<String, RecordsetField> getFieldMap() {
        getFields();
        return map;
    }

    @Override
    public int getFieldIndex(String fname) {
        return getFieldMap().get(fname).getIndex();
    }

    @Override
    public String getFieldName(int index) {
        return getFields()[index].getName();
    }

    @Override
    public int getFieldCount() {
        try {
            return metadata.getColumnCount();
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    @Override
    public RecordsetFieldType getFieldType(int index) {
        return getFields()[index].getFieldType();
    }

    @Override
    public void close() throws Exception {
        // The finally closes the statement even when closing the result set throws.
        try {
            resultSet.close();
        }
        finally {
            statement.close();
        }
    }

    /**
     * Cursor state shared by every iterator from iterate. nextDone means hasNext has already
     * advanced the cursor, and hasData holds what that advance returned.
     */
    boolean nextDone = false;
    boolean hasData = true;

    @Override
    public Iterator<Record> iterate() throws IOException {
        return new Iterator<Record>() {
            @Override
            public boolean hasNext() {
                try {
                    // Advances once per element. With one row, hasNext moves to it and returns
                    // true, and a repeated hasNext returns the cached true. next then clears the
                    // flag, and the following hasNext advances past the end and returns false.
                    if (!nextDone) {

                        nextDone = true;
                        hasData = resultSet.next();
                    }
                    return hasData;
                }
                catch (SQLException ex) {
                    throw new RuntimeException(ex);
                }
            }

            @Override
            public Record next() {
                try {
                    // If hasNext was not called first, the cursor is advanced here and its result
                    // is ignored. The same object is returned every time, so its values change
                    // when iteration moves on.
                    if (!nextDone)
                        resultSet.next();
                    nextDone = false;
                    return SdbRecordStreamPostgresImpl.this;
                }
                catch (SQLException ex) {
                    throw new RuntimeException(ex);
                }
            }
        };
    }

    @Override
    public Stream<Record> stream() throws IOException {
        // Gives one sequential, unsized pass that drains the same cursor as iterate.
        return StreamSupport.stream(Spliterators.spliteratorUnknownSize(iterate(), Spliterator.NONNULL), false);
    }

    @Override
    public String getValue(int fieldIndex) {
        try {
            // getString returns null for SQL NULL, which the typed getters below treat as a
            // missing value.
            return resultSet.getString(fieldIndex+1);
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
    }

    @Override
    public String getValue(String fname) {
        if (fname == null)
            return null;

        int fieldIndex = getFieldIndex(fname);

        if (fieldIndex>=0)
            return getValue(fieldIndex);

        throw new RuntimeException("Field not found: "+fname);
    }

    @Override
    public boolean getBoolean(String fname) {
        String value = getValue(fname);
        // Only "t" or "true" in any case, or "1", count as true; null and any other text, e.g.
        // "yes", give false.
        return value != null && (value.equalsIgnoreCase("t") || value.equals("1") || value.equalsIgnoreCase("true"));
    }

    @Override
    public int getInteger(String fname) {
        String value = getValue(fname);
        if (value==null)
            return 0;

        try {
            // Null or unparsable text, e.g. "12a", yields 0, so 0 cannot tell a stored zero from a
            // bad value.
            return Integer.parseInt(value);
        }
        catch (NumberFormatException nfe){
            return 0;
        }
    }

    @Override
    public Money getMoney(String fname) {
        String value = getValue(fname);
        if (value==null)
            return Money.ZERO;

        try {
            // Relies on the Money constructor signalling bad text with NumberFormatException;
            // other exceptions propagate.
            return new Money(value);
        }
        catch (NumberFormatException nfe){
            return Money.ZERO;
        }
    }

    @Override
    public Money getMoney(int field) {
        String value = getValue(field);
        if (value == null)
            return Money.ZERO;

        try {
            return new Money(value);
        }
        catch (NumberFormatException nfe){
            return Money.ZERO;
        }
    }

    @Override
    public Currency getCurrency(String fname) {
        String value = getValue(fname);
        if (value==null || value.isEmpty())
            return null;

        // Currency.getInstance throws IllegalArgumentException for an unknown code, and that is
        // not caught here.
        return Currency.getInstance(value);
    }


    @Override
    public DateTime getDateTime(String fname) {
        String value = getValue(fname);
        if (value==null)
            return null;

        if (value.isEmpty())
            return null;

        try {
            // Any exception from parsing, not only a format error, yields null.
            return new DateTime(value);
        }
        catch (Exception e) {
            return null;
        }
    }

    @Override
    public MappedRecord map() {
        return new MappedRecord(this);
    }

    //endregion

    //region Support for Record

    @Override
    public Recordset getRecordset() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public int getRowIndex() {
        try {
            // JDBC rows are 1-based, so the first row gives 0 and a cursor before the first row
            // gives -1.
            return resultSet.getRow()-1;
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
    }

    @Override
    public boolean exists() {
        try {
            // getRow is 0 before the first row and past the last one.
            return resultSet.getRow() > 0;
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
    }

    @Override
    public boolean isNullOrEmpty(String fieldName) {
        String value = getValue(fieldName);
        return value==null || value.isEmpty();
    }

    @Override
    public boolean isNullOrEmpty(int field) {
        String value = getValue(field);
        return value==null || value.isEmpty();
    }

    @Override
    public <E extends Enum<E>> E getEnum(Class<E> enumClass, String fname) {
        String value = getValue(fname);
        if (value == null || value.isEmpty())
            return null;
        // The name match is exact and case-sensitive; an unknown name throws
        // IllegalArgumentException.
        return Enum.valueOf(enumClass, value);
    }

    //endregion
}
