package eu.prideno.config;

import eu.prideno.common.logging.Log;
import eu.prideno.utils.GsonUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * JSON configuration for applications
 */
public class JsonConfigRepository {
	public static final Map<Class<?>,Object> CONFIG_REPOSITORY = new HashMap<>();
	public static final File CONFIG_DIR = new File("config");
	public static final File LOCAL_CONFIG_DIR = new File("config");
	public static final File SHARED_CONFIG_DIR = new File("/dgs/shared/config");
	
	/**
	 * Constructs or loads the current configuration for the requested class
	 * @param tClass The class of the configuration
	 * @param <T> The type of the configuration
	 * @return The set up configuration
	 */
	public static synchronized <T> T get(Class<T> tClass) {
		if(tClass==null) throw new RuntimeException("Configuration class is null");
		Object config = CONFIG_REPOSITORY.get(tClass);
		if(config==null) {
			// Seek for the config file name
			String baseFileName;
			if(tClass.isAnnotationPresent(ConfigFile.class)) {
				baseFileName = tClass.getAnnotation(ConfigFile.class).value();
			} else {
				// Strips a trailing "Config" from the simple name: "PrinterConfig" gives
				// "Printer", while "Printer" stays "Printer".
				baseFileName = (tClass.getSimpleName()+"$$").replace("Config$$","").replace("$$","");
			}
			// Lookup order is the local directory first, then the shared one; within each, the
			// bare name, then ".config", ".json" and ".txt". A name already containing a dot is
			// tried only as given.
			File file = new File(LOCAL_CONFIG_DIR, baseFileName);
			if(!file.exists() && !baseFileName.contains(".")) {file = new File(LOCAL_CONFIG_DIR, baseFileName+".config");}
			if(!file.exists() && !baseFileName.contains(".")) {file = new File(LOCAL_CONFIG_DIR, baseFileName+".json");}
			if(!file.exists() && !baseFileName.contains(".")) {file = new File(LOCAL_CONFIG_DIR, baseFileName+".txt");}
			if(!file.exists()) file = new File(SHARED_CONFIG_DIR, baseFileName);
			if(!file.exists() && !baseFileName.contains(".")) {file = new File(SHARED_CONFIG_DIR, baseFileName+".config");}
			if(!file.exists() && !baseFileName.contains(".")) {file = new File(SHARED_CONFIG_DIR, baseFileName+".json");}
			if(!file.exists() && !baseFileName.contains(".")) {file = new File(SHARED_CONFIG_DIR, baseFileName+".txt");}
			
			if(!file.exists()) {
				// No config file - default config
				Log.warning("No configuration for the \"" + tClass.getCanonicalName() + "\" found");
				try{
					// Without a file the class needs an accessible no-argument constructor;
					// otherwise the call fails with a RuntimeException.
					config = tClass.newInstance();
				} catch (InstantiationException | IllegalAccessException ex) {
					throw new RuntimeException("Error while constructing default configuration for \"" + tClass.getCanonicalName() + "\"", ex);
				}
			} else {
				// Config file present - load it
				try {
					config = GsonUtils.fromFile(file, tClass);
				} catch (Exception ex) {
					throw new RuntimeException("Error while reading the configuration of \"" + tClass.getCanonicalName() + "\" from \"" + file.getAbsolutePath() + "\"", ex);
				}
			}
			// One way or another the config will be put into the repository
			CONFIG_REPOSITORY.put(tClass, config);
		}
		
		if(config!=null){
			// Guards against an object stored in the public map under the wrong class key.
			if(!tClass.isInstance(config)) {
				throw new RuntimeException("Currently known configuration of type " + config.getClass().getCanonicalName() + " cannot be cast to " + tClass.getCanonicalName());
			}
		}
		
		return tClass.cast(config);
	}
}
