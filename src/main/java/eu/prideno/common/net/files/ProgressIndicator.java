/*
 * Reports pos bytes done out of size, before each chunk; a receive also reports once more with pos
 * equal to size.
 */
package eu.prideno.common.net.files;

public interface ProgressIndicator {
	void position(long pos, long size);
}
