package eu.prideno.utils;

import com.jezhumble.javasysmon.JavaSysMon;

import eu.prideno.common.logging.Log;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Writes the current process id to files that external scripts use to identify or stop this
 * process.
 */
public class PIDFile {

    static final File DEFAULT_FILE = new File("pidfile");

    /**
     * This method creates a PIDFile containing the process ID of the running process.
     */
    public static void create() {
        create(DEFAULT_FILE);
    }

    /**
     * This method creates a PIDFile containing the process ID of the running process.
     * @param file
     */
    public static void create(File file) {

        try {
            JavaSysMon monitor = new JavaSysMon();
            String pid = "" + monitor.currentPid();
            if (file.exists()) {
                file.delete();
            }

            Files.write(file.toPath(), pid.getBytes(StandardCharsets.UTF_8));
        } catch (IOException ex) {
            Log.error("Error while getting process PID", ex);
        }
    }
    
    /**
     * This method creates a bat or a shell script that can stop the running process.
     */
    public static void createStopScript() {

        try {
            JavaSysMon monitor = new JavaSysMon();    
            // OS detection here is separate from Support.OS_FAMILY and matches only the name
            // "windows".
            boolean windows = monitor.osName().toLowerCase().contains("windows");
            
            File file = new File(windows ? "ui-kill.bat" : "ui-kill.sh");
            if (file.exists()) {
                file.delete();
            }

            String script;
            if ( windows ){
                script = "TASKKILL /F /PID ";
            } else {
                // SIGKILL skips JVM shutdown hooks, and TASKKILL /F is likewise a forced stop.
                script = "kill -9 ";
            }
            
            script += "" + monitor.currentPid();

            Files.write(file.toPath(), script.getBytes(StandardCharsets.UTF_8));
            if ( !windows ){
                // Without the executable bit the generated shell script cannot be run directly.
                file.setExecutable(true);
            }
            Log.info("Kill file created in " + file.getAbsolutePath());
        } catch (IOException ex) {
            Log.error("Error while getting process PID", ex);
        }
    }

    public static void main(String[] args) {
        
        createStopScript();
    }
}
