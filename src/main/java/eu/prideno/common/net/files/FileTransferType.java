/*
 * Names the two encodings of the data section and the short tag each one is announced with in the
 * stream header.
 */
package eu.prideno.common.net.files;

public enum FileTransferType {
	Normal("NRM"),
	Zip("ZIP")
	;
	
	String tag;
	
	private FileTransferType(String tag) {
		this.tag = tag;
	}
	
	public String getTag() {
		return this.tag;
	}
	
	/**
	 * Case-insensitive lookup; any tag that matches nothing, including null, yields Normal.
	 */
	public static FileTransferType getByTag(String tag) {
		for (FileTransferType ftt : FileTransferType.values() ) {
			if (ftt.getTag().equalsIgnoreCase(tag) ) {
				return ftt;
			}
		}
		return Normal;
	}
}
