/*
 * Callback that gets the sender-given file name as soon as the header is read, before any data
 * arrives.
 */
package eu.prideno.common.net.files;

public interface NameListener {
	void nameObtained(String name);
}
