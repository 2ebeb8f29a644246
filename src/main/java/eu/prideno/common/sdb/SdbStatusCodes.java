package eu.prideno.common.sdb;

public class SdbStatusCodes {
	
	/* Status codes for SDB databases and tables */
	
	public enum TableStatus {
		NotExisting,
		NotAccessible,
		Ok
	}
	
	public enum DatabaseStatus {
		NotExisting,
		NotAccessible,
		Ok
	}
}
