/*
 * Identifies the host operating system once, when the enum loads, by substring checks on the
 * lower-cased os.name property, and getCurrent returns that cached result.
 */
package eu.prideno.common.utils.os;

public enum OSFamily {
	Unknown,
	Windows,
	Linux,
	Mac,
	Solaris
	;
	private static OSFamily OS_FAMILY;
	static{
	    String OS = System.getProperty("os.name").toLowerCase();
	    if (OS.contains("win")) {
	    	OS_FAMILY = Windows;
	    } else if (OS.contains("mac")) {
	    	OS_FAMILY = Mac;
	    } else if (OS.contains("sunos")) {
	    	OS_FAMILY = Solaris;
	    } else if (OS.contains("nix") || OS.contains("nux")) {
	    	OS_FAMILY = Linux;
	    } else {
	    	OS_FAMILY = Unknown;
	    }
	}
	public static OSFamily getCurrent(){
		return OS_FAMILY;
	}
}
