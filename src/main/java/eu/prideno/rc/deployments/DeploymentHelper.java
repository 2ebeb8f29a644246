/*
 * Static helpers that carry a deployment from a downloaded package to an installed build. A zip
 * package is unpacked into a cache directory, and entries that would land outside it are rejected.
 * A checklist of required files is then verified, and an OS-specific script from that directory
 * runs with the project code name and build number as arguments. Other helpers call local HTTP
 * endpoints to lock and unlock the screen and to wait until the UI reports idle. Every step
 * reports progress through the same IOConsumer, prefixing some messages with "*", "**" or "***" as
 * the code below shows.
 */
package eu.prideno.rc.deployments;

import eu.prideno.common.files.Script;
import eu.prideno.common.files.StreamUtils;
import eu.prideno.common.files.StringList;
import eu.prideno.common.logging.Log;
import eu.prideno.common.utils.IOConsumer;
import eu.prideno.common.utils.ThreadUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * General utilities library for deployment procedures.
 * 
 */
public class DeploymentHelper {

    /**
     * Picks the script name from Support.OS_FAMILY and runs it only if that file is present in
     * cacheDir; otherwise only the OS line is reported. Empty output lines are dropped; lines from
     * the first consumer get a "*" prefix and lines from the second get "**".
     */
    public static void executeShellIfExists(IOConsumer<String> statusUpdate, File cacheDir, String projectCodeName, String buildNumber) throws IOException, InterruptedException {

        statusUpdate.accept("OS detected to be " + Support.OS_FAMILY);
        File scriptFile;
        switch (Support.OS_FAMILY) {
            case Windows:
                scriptFile = new File(cacheDir, "deploy-windows.bat");
                break;
            case Linux:
                scriptFile = new File(cacheDir, "deploy-linux.sh");
                break;
            case Solaris:
                scriptFile = new File(cacheDir, "deploy-solaris.sh");
                break;
            case Mac:
                scriptFile = new File(cacheDir, "deploy-mac.sh");
                break;
            // Unknown falls here, so an unrecognised OS still runs a generic "deploy.sh" if the
            // package ships one.
            default:
                scriptFile = new File(cacheDir, "deploy.sh");
                break;
        }

        if (scriptFile.exists()) {
            statusUpdate.accept("Executing script \"" + scriptFile.getAbsolutePath() + "\"");
            Script script = new Script(scriptFile, cacheDir);
            script.execute(line -> {
                if (!line.isEmpty()) {
                    statusUpdate.accept("*" + line);
                }
            }, line -> {
                if (!line.isEmpty()) {
                    statusUpdate.accept("**" + line);
                }
            }, new String[]{projectCodeName, buildNumber});
            statusUpdate.accept("Done executing \"" + scriptFile.getAbsolutePath() + "\"");
        }
    }

    /**
     * Best effort: any failure is logged and reported, not thrown. The declared IOException can
     * only come from statusUpdate itself, including the call inside the catch block. Writing a
     * body makes HttpURLConnection send a POST carrying a JSON string message, and success
     * requires the reply to equal the quoted string "ok", ignoring case.
     */
    public static void tryToLockScreen(IOConsumer<String> statusUpdate) throws IOException {
        try {
            URL url = new URL("http://127.0.0.1:14628/lock");
            HttpURLConnection cnn = (HttpURLConnection) url.openConnection();
            cnn.setDoOutput(true);
            try (OutputStream os = cnn.getOutputStream()) {
                os.write("\"Updating. Please wait...\"".getBytes(StandardCharsets.UTF_8));
            }

            cnn.connect();

            try (InputStream is = cnn.getInputStream()) {
                String result = StreamUtils.readToString(is, 64);
                if (result.equalsIgnoreCase("\"ok\"")) {
                    statusUpdate.accept("The watchdog API confirmed the screen to be locked");
                } else {
                    statusUpdate.accept("**The watchdog API failed to confirm the screen was locked");
                }
            } finally {
                cnn.disconnect();
            }
        } catch (Exception ex) {
            Log.warning("Error while connecting the watchdog API to lock the screen", ex);
            statusUpdate.accept("**Error while connecting the watchdog API to lock the screen. " + ex.getClass().getCanonicalName() + " " + ex.getMessage());
        }
    }

    /**
     * Mirror of tryToLockScreen without a request body, so a plain GET is sent. Failures are
     * likewise only logged and reported.
     */
    public static void tryToUnlockScreen(IOConsumer<String> statusUpdate) throws IOException {
        try {
            URL url = new URL("http://127.0.0.1:14628/unlock");
            HttpURLConnection cnn = (HttpURLConnection) url.openConnection();

            cnn.connect();

            try (InputStream is = cnn.getInputStream()) {
                String result = StreamUtils.readToString(is, 64);
                if (result.equalsIgnoreCase("\"ok\"")) {
                    statusUpdate.accept("The watchdog API confirmed the screen to be unlocked");
                } else {
                    statusUpdate.accept("**The watchdog API failed to confirm the screen was unlocked");
                }
            } finally {
                cnn.disconnect();
            }
        } catch (Exception ex) {
            Log.warning("Error while connecting the watchdog API to unlock the screen", ex);
            statusUpdate.accept("**Error while connecting the watchdog API to unlock the screen. " + ex.getClass().getCanonicalName() + " " + ex.getMessage());
        }
    }

    /**
     * Blocks until the local busy endpoint replies "false", ignoring case, opening a new
     * connection on each poll. Any other reply sleeps and polls again, with no limit on the number
     * of polls. Any exception, such as a refused connection, ends the wait as if the UI were idle,
     * so a missing UI never blocks a deployment.
     */
    public static void waitForTransactions(IOConsumer<String> statusUpdate) throws IOException {

        boolean reportedBusy = false;
        while (true) {
            URL url = new URL("http://127.0.0.1:49089/busy");
            HttpURLConnection cnn = (HttpURLConnection) url.openConnection();
            try {
                cnn.connect();

                try (InputStream is = cnn.getInputStream()) {
                    String result = StreamUtils.readToString(is, 64);
                    if (result.equalsIgnoreCase("false")) {
                        statusUpdate.accept("UI is reportedly idle. Resuming the deployment");
                        return;
                    } else {
                        // Only the first busy reply is reported; later ones just repeat the sleep,
                        // keeping the status log short.
                        if (!reportedBusy) {
                            statusUpdate.accept("UI is reportedly busy. Waiting 3 seconds before retrying. Further responses will be muted.");
                        }
                        reportedBusy = true;
                        // Pauses 3333 ms before the next poll.
                        ThreadUtils.sleep(3333);
                    }
                } finally {
                    cnn.disconnect();
                }
            } catch (Exception ex) {
                Log.warning("Error while checking if the UI is busy. Reporting as idle", ex);
                statusUpdate.accept("**Error while checking if the UI is busy. Reporting as idle. " + ex.getClass().getCanonicalName() + " " + ex.getMessage());
                return;
            }
        }
    }

    /**
     * Thin wrapper that unpacks the package archive straight into cacheDir; note the argument
     * order differs from unzip.
     */
    static void unzipPackage(IOConsumer<String> statusUpdate, File cacheDir, File packageZipFile) throws IOException {
        unzip(statusUpdate, packageZipFile, cacheDir);
    }

    /**
     * Unzip it
     * @param statusUpdate
     * @param source
     * @param destinationDir
     * @throws IOException
     */
    public static void unzip(IOConsumer<String> statusUpdate, File source, File destinationDir) throws IOException {

        // The canonical destination path is computed once so each entry's canonical path can be
        // compared with it after "..", links and the like are resolved.
        String destinationPath = destinationDir.getCanonicalPath();
        try (ZipInputStream zis = new ZipInputStream(new FileInputStream(source))) {
            //get the zipped file list entry
            ZipEntry entry = zis.getNextEntry();
            while (entry != null) {
                File file = new File(destinationDir, entry.getName());
                // reject entries that would be written outside the destination directory
                String filePath = file.getCanonicalPath();
                // Example with destination /cache: entry "../etc/x" resolves to /etc/x and is
                // rejected, aborting the whole extraction while files already written stay. The
                // separator suffix also keeps /cache2/x from passing as a match for the /cache
                // prefix.
                if (!filePath.equals(destinationPath) && !filePath.startsWith(destinationPath + File.separator)) {
                    throw new IOException("Zip entry is outside of the target directory: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    // mkdirs returns false when the directory already exists, so only newly
                    // created directories are reported.
                    if (file.mkdirs()) {
                        statusUpdate.accept("Created directory \"" + file.getAbsolutePath() + "\"");
                    }
                } else {

                    // Needed when an archive lists a file without a prior entry for its directory;
                    // existing files at the target are overwritten.
                    File parent = file.getParentFile();
                    if (!parent.exists() && parent.mkdirs()) {
                        statusUpdate.accept("Created directory \"" + parent.getAbsolutePath() + "\"");
                    }

                    // write file content
                    statusUpdate.accept("&nbsp;&nbsp;Unzipping \"" + file.getAbsolutePath() + "\"");
                    try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file))) {

                        // getSize is -1 when the size is unknown and 0 for empty entries; both
                        // fall back to a 4096-byte buffer. Sizes above Integer.MAX_VALUE make
                        // toIntExact throw ArithmeticException. Example: a 10-byte entry gets a
                        // 10-byte buffer.
                        int bsize = Math.toIntExact(entry.getSize());
                        if (bsize <= 0) {
                            bsize = 4 * 1024;
                        }

                        byte[] buffer = new byte[bsize];
                        int location;
                        // ZipInputStream.read returns -1 at the end of the current entry, not the
                        // archive, so the loop copies exactly one entry.
                        while ((location = zis.read(buffer)) != -1) {
                            bos.write(buffer, 0, location);
                        }
                    }
                }

                entry = zis.getNextEntry();
            }
        }
    }

    /**
     * Each non-blank trimmed line is a path relative to cacheDir. Every line is checked before
     * failing, so all missing files are reported in one pass. The count covers non-blank lines
     * only: for "a.jar", "", "lib/b.so" it is 2. Any missing file ends with an unchecked
     * RuntimeException.
     */
    static void checkFileList(IOConsumer<String> statusUpdate, File cacheDir, File fileListFile) throws IOException {

        StringList sl = new StringList();
        sl.loadFromFile(fileListFile);
        boolean fail = false;

        int counter = 0;
        for (String line : sl.getLines()) {

            line = line.trim();
            if (!line.isEmpty()) {
                File file = new File(cacheDir, line);
                counter++;
                if (!file.exists()) {
                    statusUpdate.accept("**&nbsp;&nbsp;The required file \"" + line + "\" is missing.");
                    Log.error("File \"" + line + "\" is missing");
                    fail = true;
                }
            }
        }

        if (fail) {
            statusUpdate.accept("***Some required files are missing. Check the deployment target and device configurations. ");
            throw new RuntimeException("Pre-deployment qualification failed");
        } else {
            statusUpdate.accept("All (" + counter + ") required files are present");
        }
    }
}
