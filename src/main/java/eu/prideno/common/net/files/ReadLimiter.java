/*
 * Gives the total number of bytes a sender may have read so far; the sender polls it every second
 * until it covers the next chunk.
 */
package eu.prideno.common.net.files;

public interface ReadLimiter {
	long getReadLimit();
}
