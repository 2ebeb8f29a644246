/*
 * Shows another recordset with its rows in reverse order, without copying data. It keeps its own
 * row index and moves the source cursor in step, so cursor-based reads delegate straight to the
 * source.
 */
package eu.prideno.common.sdb;

import java.util.Map;

public class ReversedRecordset extends Recordset {
	Recordset rs;
	int rowIndex=0;

	public ReversedRecordset(Recordset rs) {
		this.rs=rs;
		// This matches this view's row 0 to the source's last row; with zero rows the source index
		// becomes -1.
		rs.setRowIndex(rs.getRowCount()-1);
	}
	
	@Override
	public String[][] getData() {
		String[][] data = new String[getFieldCount()][];
		for(int i=0;i<data.length;i++) data[i]=getFieldData(i);
		return data;
	}

	@Override
	public RecordsetField[] getFields() {
		return rs.getFields();
	}

	@Override
	public RecordsetField getField(int index) {
		return rs.getField(index);
	}

	@Override
	public String getValue(int fieldIndex) {
		return rs.getValue(fieldIndex);
	}

	@Override
	public String getValue(int fieldIndex, int rowIndex) {
		// With 5 rows, view row 0 reads source row 4 and view row 4 reads source row 0.
		return rs.getValue(fieldIndex,rs.getRowCount()-rowIndex-1);
	}

	@Override
	public int getRowCount() {
		return rs.getRowCount();
	}

	@Override
	public int getRowIndex() {
		return this.rowIndex;
	}

	@Override
	public void setRowIndex(int index) {
		this.rowIndex = index;
		if(index>=rs.getRowCount())
			rs.setRowIndex(rs.getRowCount());
		else rs.setRowIndex(rs.getRowCount()-index-1);
	}

	@Override
	public boolean isEmpty() {
		return rs.isEmpty();
	}

	@Override
	public int getFieldCount() {
		return rs.getFieldCount();
	}

	@Override
	public String getMeta() {
		return rs.getMeta();
	}

	@Override
	public Recordset getRecordset() {
		return rs;
	}

	@Override
	public Map<String, RecordsetField> getFieldMap() {
		return rs.getFieldMap();
	}

	@Override
	public void close() throws Exception {
		rs.close();
	}

}
