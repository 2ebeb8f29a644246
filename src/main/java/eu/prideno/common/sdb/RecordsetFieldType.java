package eu.prideno.common.sdb;

/**
 * The type of a field, which decides how aggregation treats it.
 */
public enum RecordsetFieldType {
	StringField,
	BooleanField,
	BinaryField,
	DateTimeField,//datetime, timestamp
	IntegerField,
	MoneyField,	
	FloatField,
	LongField,
	GuidField,
	RecordsetField,
	/**
	 * Checksum field, classified as string.
	 */
	ChecksumField
}
