package dgs.kioskstarter.db;

import eu.prideno.common.data.DateTime;
import eu.prideno.common.sdb.client.SdbClientConnection;

import java.io.IOException;

/**
 * Database schema initialisation. It is called when the database is started.
 */
public class DBSchema {

	/**
	 * Database schema initialiser
	 * 
	 * @param db the database session for the initialisation
	 * @throws IOException in case setting a property fails
	 */
	public static void initialise(SdbClientConnection db) throws IOException {
		// record the startup time and the communication flags
		db.setProperty("client.lastStartup", DateTime.getDateTimeToString(false));
		// These flags are rewritten on every start, so earlier values are always overwritten at
		// startup.
		db.setProperty("com.ready", true);
		db.setProperty("com.display", 1);

	}

}
