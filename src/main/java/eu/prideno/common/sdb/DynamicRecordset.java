package eu.prideno.common.sdb;

import eu.prideno.common.data.DateTime;
import eu.prideno.common.data.Money;

import java.util.ArrayList;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

/**
 * A growable in-memory recordset: fields and rows are appended, and each addCell fills the next
 * cell of the last row.
 */
public class DynamicRecordset extends Recordset {

	private final ArrayList<RecordsetField> fields = new ArrayList<>();
	private final NavigableMap<String, RecordsetField> fieldMap = new TreeMap<>(String::compareToIgnoreCase);
	/**
	 * Column-major data, columns.get(field).get(row).
	 */
	private final ArrayList<ArrayList<String>> columns = new ArrayList<>();
	private int rowCount = 0;
	private int rowIndex = 0;
	private int cellIndex = 0;

	public DynamicRecordset() {
	}

	/**
	 * Fields from the first part that has any; then every row of every part, matched by name.
	 */
	public DynamicRecordset(Recordset... parts) {
		for (Recordset part : parts) {
			addFieldsOf(part);
			for (int row = 0; row < part.getRowCount(); row++)
				addRow(new RecordPointer(part, row));
		}
	}

	/**
	 * One row; the fields are the map's keys in the map's order.
	 */
	public DynamicRecordset(Map<String, String> oneRow) {
		oneRow.keySet().forEach(this::addField);
		addRow();
		oneRow.values().forEach(this::addCell);
	}

	/**
	 * Takes the record's fields while this recordset has none.
	 */
	private void addFieldsOf(Record r) {
		if (fields.isEmpty())
			for (int i = 0; i < r.getFieldCount(); i++)
				addField(r.getFieldName(i), r.getFieldType(i));
	}

	private void addField(String name, RecordsetFieldType type) {
		RecordsetField field = new RecordsetField(fields.size(), name, type);
		fields.add(field);
		fieldMap.put(name, field);
		ArrayList<String> column = new ArrayList<>(rowCount);
		for (int i = 0; i < rowCount; i++)
			column.add(null);
		columns.add(column);
	}

	public DynamicRecordset addField(String name) {
		addField(name, RecordsetFieldType.StringField);
		return this;
	}

	public DynamicRecordset addRow() {
		for (ArrayList<String> column : columns)
			column.add(null);
		rowCount++;
		cellIndex = 0;
		return this;
	}

	/**
	 * Adds a row with the record's values of the own fields; with no fields yet, the record's
	 * fields are taken first.
	 */
	public DynamicRecordset addRow(Record r) {
		addFieldsOf(r);
		addRow();
		for (int i = 0; i < fields.size(); i++) {
			int index = r.getFieldIndex(fields.get(i).getName());
			columns.get(i).set(rowCount - 1, index < 0 ? null : r.getValue(index));
		}
		return this;
	}

	public DynamicRecordset addCell(String value) {
		columns.get(cellIndex++).set(rowCount - 1, value);
		return this;
	}

	public DynamicRecordset addCell(int value) {
		return addCell(String.valueOf(value));
	}

	public DynamicRecordset addCell(boolean value) {
		return addCell(value ? "t" : "f");
	}

	public DynamicRecordset addCell(Money value) {
		return addCell(value == null ? null : value.toPlainString());
	}

	public DynamicRecordset addCell(DateTime value) {
		return addCell(value == null ? null : value.toString());
	}

	@Override
	public String[][] getData() {
		String[][] data = new String[fields.size()][rowCount];
		for (int f = 0; f < data.length; f++)
			data[f] = columns.get(f).toArray(data[f]);
		return data;
	}

	@Override
	public RecordsetField[] getFields() {
		return fields.toArray(new RecordsetField[0]);
	}

	@Override
	public Map<String, RecordsetField> getFieldMap() {
		return fieldMap;
	}

	@Override
	public RecordsetField getField(int index) {
		return fields.get(index);
	}

	@Override
	public String getValue(int fieldIndex) {
		return columns.get(fieldIndex).get(rowIndex);
	}

	@Override
	public String getValue(int fieldIndex, int rowIndex) {
		return columns.get(fieldIndex).get(rowIndex);
	}

	@Override
	public int getRowCount() {
		return rowCount;
	}

	@Override
	public int getRowIndex() {
		return rowIndex;
	}

	@Override
	public void setRowIndex(int pointerIndex) {
		this.rowIndex = pointerIndex;
	}

	@Override
	public boolean isEmpty() {
		return rowCount == 0;
	}

	@Override
	public int getFieldCount() {
		return fields.size();
	}

	@Override
	public String getMeta() {
		return "";
	}

	@Override
	public Recordset getRecordset() {
		return this;
	}

	@Override
	public void close() {
	}
}
