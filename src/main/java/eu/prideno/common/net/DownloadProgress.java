package eu.prideno.common.net;

/**
 * Receives download progress callbacks.
 */
public interface DownloadProgress {
	/**
	 * 
	 * @param percent
	 * Percentage downloaded if known.
	 */
	public void progress(int percent);
}
