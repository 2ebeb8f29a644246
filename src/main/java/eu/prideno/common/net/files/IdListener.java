/*
 * Callback that sendForId uses to pass on the id the server assigns, before any data is sent.
 */
package eu.prideno.common.net.files;

public interface IdListener {
	void idObtained(String id);
}
