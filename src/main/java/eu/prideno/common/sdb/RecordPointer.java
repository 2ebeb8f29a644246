package eu.prideno.common.sdb;

/**
 * Points at one row of a recordset: every read goes to the recordset at that row, and the
 * recordset's cursor is never moved.
 */
public class RecordPointer implements Record {
	private final Recordset rs;
	private final int rowIndex;

	public RecordPointer(Recordset rs, int rowIndex) {
		this.rs = rs;
		this.rowIndex = rowIndex;
	}

	@Override
	public int getFieldCount() {
		return rs.getFieldCount();
	}

	@Override
	public String getFieldName(int index) {
		return rs.getFieldName(index);
	}

	@Override
	public int getFieldIndex(String fname) {
		return rs.getFieldIndex(fname);
	}

	@Override
	public RecordsetFieldType getFieldType(int index) {
		return rs.getFieldType(index);
	}

	@Override
	public String getValue(int fieldIndex) {
		return rs.getValue(fieldIndex, rowIndex);
	}

	@Override
	public String getValue(String fname) {
		if(fname==null) return null;
		int fieldIndex = rs.getFieldIndex(fname);
		if(fieldIndex>=0)
			return rs.getValue(fieldIndex, rowIndex);
		throw new RuntimeException("Field not found: "+fname);
	}

	@Override
	public boolean exists() {
		return rowIndex < rs.getRowCount();
	}

	@Override
	public MappedRecord map() {
		return new MappedRecord(this);
	}

	@Override
	public Recordset getRecordset() {
		return rs;
	}

	@Override
	public int getRowIndex() {
		return rowIndex;
	}
}
