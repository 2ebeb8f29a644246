/*
 * Holds build metadata that is read once, when the class loads, from a version.lock resource on
 * the classpath through StringList key lookups, and the getters return it. If the resource is
 * missing or reading it throws IOException, the fields keep their defaults.
 */
package eu.prideno.common.version;

import eu.prideno.common.files.StringList;
import eu.prideno.common.logging.Log;

import java.io.IOException;
import java.io.InputStream;

public class Version {
	static boolean designMode = true;
	static String product = "UnknownProduct";
	static String version = "0.0";
	static String environment = "local";
	static String build = "0";
	static String timestamp = "0000-00-00 00:00";
	
	static {
		try{
			StringList sl = new StringList();
			try (InputStream is = Version.class.getResourceAsStream( "/version.lock" )) {
				if(is==null) {
					Log.warning("Version info not found (\"version.lock\" missing)");
				} else {
					sl.loadFromStream(is);
					product = sl.getValue("product");
					version = sl.getValue("version");
					environment = sl.getValue("environment");
					timestamp = sl.getValue("timestamp");
					build = sl.getValue("build");
					designMode = sl.getValueBoolean("designMode");
				}
			}
		} catch (IOException ex) {
			Log.warning("Error while loading the version file", ex);
		}
	}
	
	public static String getProduct() {
		return product;
	}
	
	public static String getVersion() {
		return version;
	}
	
	public static String getEnvironment() {
		return environment;
	}
	
	public static String getBuild() {
		return build;
	}
	
	public static String getTimestamp() {
		return timestamp;
	}
	
	public static boolean isDesignMode(){
		return designMode;
	}
	
	/**
	 * With the defaults this gives "UnknownProduct 0.0 <local>"; build and timestamp are left out.
	 */
	public static String getFullVersionInfo(){
		return getProduct() + " " + getVersion() + " <" + getEnvironment() + ">";
	}
	
}
