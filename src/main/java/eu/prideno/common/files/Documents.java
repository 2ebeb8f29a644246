package eu.prideno.common.files;

import eu.prideno.common.logging.Log;

import java.io.File;
import java.io.IOException;

public class Documents {

	/**
	 * Runs the file's path itself as a command, so what happens depends on how the platform treats
	 * that file. The path is passed as one argument, so spaces in it do not split it.
	 */
	public static void openPDF(File f) {
		try {
			Runtime.getRuntime().exec(new String[] { f.getAbsolutePath() });
		} catch (IOException ex) {
			Log.error(ex);
			throw new RuntimeException("Could not open PDF document", ex);
		}
	}

}
