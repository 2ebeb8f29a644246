package eu.prideno.common.sdb;

/**
 * Tells whether a default value is fixed or produced.
 */
public enum RecordsetDefaultValueType {
	/**
	 * Default value is constant.
	 */
	Constant,
	/**
	 * Default value is current datetime value.
	 */
	CurrentDateTime, 
	/**
	 * Default value is a new UUID.
	 */
	NewGuid
}
