/*
 * Describes one column with its zero-based position, name and type.
 */
package eu.prideno.common.sdb;

public class RecordsetField {
	/**
	 * Recordset.getFieldIndex reads this directly when a field map exists, so it must equal the
	 * column's position.
	 */
	int index; // offset	
	String name;	
	RecordsetFieldType fieldType;

	public RecordsetField(int index, String name,
			RecordsetFieldType fieldType) {
		super();
		this.index = index;
		this.name = name;
		this.fieldType = fieldType;
	}
	public String getName() {
		return name;
	}
	public RecordsetFieldType getFieldType() {
		return fieldType;
	}
	public int getIndex() {		
		return index;
	}
	@Override
	public String toString() {
		return this.name + " <field>";
	}
}
