/*
 * Pairs a field type with a name passed through SdbFileSource.simplifyName.
 */
package eu.prideno.common.sdb;

public class SdbFieldStub {
	String name;	
	RecordsetFieldType fieldType;
	public SdbFieldStub(String name, RecordsetFieldType fieldType) {
		this.name = SdbFileSource.simplifyName(name);
		this.fieldType = fieldType;
	}
}
