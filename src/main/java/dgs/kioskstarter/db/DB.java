/*
 * Opens the application's single database session on first demand and prepares it for use. getDB
 * starts the connection lazily through startDatabase, which reads the DBMS, host, port, user,
 * password and catalog from a db.conf file when one exists. Otherwise it connects to a local
 * Postgres catalog named DB_NAME, using a password that an override file may replace. After
 * connecting it registers this class for SQL file lookup, hands the session to DBHelper and runs
 * DBSchema.initialise. An IOException anywhere in this chain ends the process.
 */
package dgs.kioskstarter.db;

import eu.prideno.common.files.FileUtils;
import eu.prideno.common.files.StringList;
import eu.prideno.common.logging.Log;
import eu.prideno.common.sdb.client.SdbClientConnection;
import eu.prideno.common.sdb.client.SdbClientPostgresImpl;
import eu.prideno.common.sdb.client.SdbManagementSystem;
import eu.prideno.raspui.base.data.DBHelper;

import java.io.File;
import java.io.IOException;

/*==========================================================================================*/
/* Database access helper and the database session for the application */
/*==========================================================================================*/

public class DB {
	public static final String DB_NAME = "kioskstarter";

	/**
	 * Shared session; it stays null until startDatabase assigns it, so getDB uses null as the
	 * not-started signal.
	 */
	private static SdbClientConnection db = null;

	/**
	 * Initialise the database
	 */
	public static void startDatabase() {
		// before doing anything, initialise the database
		try {
			SdbClientPostgresImpl.setDebugInfo(false);
			File dbConfig = new File("db.conf");

			// Credentials are in a configuration file.

			if (dbConfig.exists()) {
				StringList sl = new StringList();
				sl.loadFromFile("db.conf");

				// Keys in db.conf are looked up by exact name, and the DBMS value must match an
				// SdbManagementSystem constant name.
				SdbManagementSystem dbms = SdbManagementSystem.valueOf(sl.getValue("DBMS"));
				String host = sl.getValue("Host");
				int port = Integer.parseInt(sl.getValue("Port"));
				String user = sl.getValue("Username");
				String password = sl.getValue("Password");
				String catalog = sl.getValue("Catalog");
				db = new SdbClientConnection(dbms, catalog, host, port, user, password);
			} else {
				Log.warning("No db.conf file. Falling back to the defaults");

				// check if the password has been overwritten
				String password = "postgres";
				File passwdFile = new File("/dgs/firstrun/pack/DP_DB_PASSWORD");
				if (passwdFile.exists() && passwdFile.isFile()) {
					Log.warning("Password override with file DP_DB_PASSWORD");
					// Trimmed so that a trailing newline in the override file does not become part
					// of the password.
					password = FileUtils.readString(passwdFile).trim();
				}

				db = new SdbClientConnection(SdbManagementSystem.Postgres, DB_NAME, "127.0.0.1", 5432, "postgres",
						password);
			}

			// Order matters: the connection must exist before DBHelper and the schema step receive
			// it. The schema step writes the startup time and the communication flags.
			db.setBaseForSqlFiles(DB.class);
			DBHelper.init(db);
			DBSchema.initialise(db);
		} catch (IOException ex) {
			Log.error("Database schema was not initialised due to the following error. The application will now exit.",
					ex);
			Runtime.getRuntime().exit(504);
		}
	}

	/* =============================== Database access =========================================== */
	public static SdbClientConnection getDB() {
		if (db == null) {
			startDatabase();
		}
		return db;
	}

}
