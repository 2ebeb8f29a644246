package eu.prideno.common.sdb;

public interface RecordsetDefaultValue {	
	final RecordsetDefaultValue DEFAULT_VALUE_CURRENT_DATETIME 
		= new DefaultValueAutoGen(RecordsetDefaultValueType.CurrentDateTime, RecordsetFieldType.DateTimeField);
	final RecordsetDefaultValue DEFAULT_VALUE_NEW_GUID 
	= new DefaultValueAutoGen(RecordsetDefaultValueType.NewGuid, RecordsetFieldType.GuidField);
	
	String getValue();
	RecordsetDefaultValueType getType();
	RecordsetFieldType getFieldType();
	/**
	 * Holds a fixed string for a given field type, and getType always reports Constant.
	 */
	final class DefaultValueConstant implements RecordsetDefaultValue{
		String value;
		RecordsetFieldType fieldType;
		public DefaultValueConstant(String value, RecordsetFieldType fieldType){ 
			this.value=value;
			this.fieldType = fieldType;
		}
		@Override
		public String getValue() {
			return value;
		}
		@Override
		public RecordsetDefaultValueType getType() {
			return RecordsetDefaultValueType.Constant;
		}
		@Override
		public RecordsetFieldType getFieldType() {
			return fieldType;
		}		
	};
	/**
	 * Stores no value of its own, since getValue gives an empty string. The type tells which kind
	 * of value is meant.
	 */
	public final class DefaultValueAutoGen implements RecordsetDefaultValue{		
		RecordsetDefaultValueType type;
		RecordsetFieldType fieldType;
		public DefaultValueAutoGen(RecordsetDefaultValueType type, RecordsetFieldType fieldType) { 
			this.type = type; 
			this.fieldType = fieldType;
		}
		@Override
		public RecordsetDefaultValueType getType() {
			return this.type;
		}
		@Override
		public String getValue() {
			return "";
		}
		@Override
		public RecordsetFieldType getFieldType() {
			return fieldType;
		}		
	};
}
