/*
 * Classifies the JVM's os.name property into an OSFamily once, when the class loads, by lowercase
 * substring tests in a fixed order. The first match wins, so "SunOS" becomes Solaris, and anything
 * unmatched becomes Unknown.
 */
package eu.prideno.rc.deployments;

/**
 * Detects the operating system family the program runs on.
 */
public class Support {
    
    public static enum OSFamily{Unknown, Windows, Linux, Mac, Solaris};
    
    public static OSFamily OS_FAMILY;
    
    static {
        String os = System.getProperty("os.name").toLowerCase();

        if (os.contains("win")) {
            OS_FAMILY = OSFamily.Windows;
        } else if (os.contains("mac")) {
            OS_FAMILY = OSFamily.Mac;
        } else if (os.contains("sunos")) {
            OS_FAMILY = OSFamily.Solaris;
        } else if ((os.contains("nix") || os.contains("nux"))) {
            OS_FAMILY = OSFamily.Linux;
        } else {
            OS_FAMILY = OSFamily.Unknown;
        }
    }

}
