/*
 * Static helpers that read a URL from the application database, set JVM-wide SSL trust and key
 * store properties, and report an emulation flag.
 */
package eu.prideno.raspui.base;

public class Settings {
	public static String getBillbirdUrl() {
		return RaspuiApplication.getDb().getPropertyStr("billbird.url");
	}
	
	public static void setupSSL() {
		System.setProperty("javax.net.ssl.trustStore", "trust-local.jks");
		System.setProperty("javax.net.ssl.trustStorePassword", "");
		System.setProperty("javax.net.ssl.keyStore", "key-local.jks");
		System.setProperty("javax.net.ssl.keyStorePassword", "<KEYSTORE_PASSWORD>");
	}
	
	public static boolean isEmulated() {
		return false;
	}
}
