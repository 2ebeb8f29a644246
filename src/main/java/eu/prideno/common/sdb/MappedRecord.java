package eu.prideno.common.sdb;

import java.util.TreeMap;

/**
 * A copy of one record's names, types and values, detached from its source.
 */
public class MappedRecord implements Record {
	private final String[] names;
	private final RecordsetFieldType[] types;
	private final String[] values;
	private final TreeMap<String, Integer> indexes = new TreeMap<>(String::compareToIgnoreCase);
	private final int rowIndex;

	public MappedRecord(Record source) {
		int count = source.getFieldCount();
		names = new String[count];
		types = new RecordsetFieldType[count];
		values = new String[count];
		for (int i = 0; i < count; i++) {
			names[i] = source.getFieldName(i);
			types[i] = source.getFieldType(i);
			values[i] = source.getValue(i);
			indexes.put(names[i], i);
		}
		rowIndex = source.getRowIndex();
	}

	@Override
	public int getFieldCount() {
		return names.length;
	}

	@Override
	public String getFieldName(int index) {
		return names[index];
	}

	@Override
	public int getFieldIndex(String fname) {
		Integer index = indexes.get(fname);
		return index == null ? -1 : index;
	}

	@Override
	public RecordsetFieldType getFieldType(int index) {
		return types[index];
	}

	@Override
	public String getValue(int fieldIndex) {
		return values[fieldIndex];
	}

	@Override
	public String getValue(String fname) {
		if (fname == null) return null;
		int fieldIndex = getFieldIndex(fname);
		if (fieldIndex >= 0)
			return values[fieldIndex];
		throw new RuntimeException("Field not found: " + fname);
	}

	@Override
	public boolean exists() {
		return true;
	}

	@Override
	public MappedRecord map() {
		return this;
	}

	@Override
	public Recordset getRecordset() {
		return null;
	}

	@Override
	public int getRowIndex() {
		return rowIndex;
	}
}
