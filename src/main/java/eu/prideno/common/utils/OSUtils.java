package eu.prideno.common.utils;

import eu.prideno.common.files.StringList;
import eu.prideno.common.utils.os.OSFamily;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;

/**
 * Operating system utils.
 */
public class OSUtils {

    /**
     * Operating system family.
     */
    public static OSFamily OS_FAMILY;

    static {
        String os = System.getProperty("os.name").toLowerCase();

        if (os.contains("win")) {
            OS_FAMILY = OSFamily.Windows;
        } else if (os.contains("mac")) {
            OS_FAMILY = OSFamily.Mac;
        } else if (os.contains("sunos")) {
            OS_FAMILY = OSFamily.Solaris;
        } else if (os.contains("nix") || os.contains("nux")) {
            OS_FAMILY = OSFamily.Linux;
        } else {
            OS_FAMILY = OSFamily.Unknown;
        }
    }

    /**
     * Determines a jar running options and if jar install/uninstall parameters are given, performs its action and
     * closes
     * the program by System.exit().
     * Syntax:
     * jar install application alias
     * jar install service serivcename
     *
     * @param args Arguments
     */
    public static void handleInstallation(String[] args) {
        if (args.length >= 1 && args[0].equalsIgnoreCase("install")) {
            if (args.length < 3) {
                System.out.println("Syntax: jar install <application|service> alias");
                System.exit(100);
            }
            if (args[1].equalsIgnoreCase("application")) {
                try {
                    installApplication(args[2]);
                    System.out.println("done");
                    System.exit(0);
                } catch (Exception ex) {
                    System.out.println("Error: " + ex.getMessage());
                    System.exit(10);
                }
            } else if (args[1].equalsIgnoreCase("service")) {
                try {
                    installService(args[2]);
                    System.out.println("done");
                    System.exit(0);
                } catch (Exception ex) {
                    System.out.println("Error: " + ex.getMessage());
                    System.exit(20);
                }
            } else {
                System.out.println("Syntax: jar install <application|service> alias");
                System.exit(100);
            }
        }
        if (args.length >= 1 && args[0].equalsIgnoreCase("uninstall")) {

            throw new UnsupportedOperationException("Not supported yet");
        }
    }

    /**
     * Installs a jar as an application.
     *
     * @param name Application name
     *
     * @throws IOException        IO error
     * @throws URISyntaxException Syntax error
     * @throws InterruptedException Interrupted error
     */
    public static void installApplication(String name) throws IOException, URISyntaxException, InterruptedException {
        switch (OS_FAMILY) {
        case Linux:
            installLinuxApplication(name);
            return;
        case Windows:
            installWindowsApplication(name);
            return;
        default:
            throw new UnsupportedOperationException("Unsupported operating system");
        }
    }

    /**
     * Installs a jar as a service.
     *
     * @param name Service name
     *
     * @throws IOException IO error
     */
    public static void installService(String name) throws IOException {
        switch (OS_FAMILY) {
        case Linux:
            installLinuxService(name);
            return;
        case Windows:
            installWindowsService(name);
            return;
        default:
            throw new UnsupportedOperationException("Unsupported operating system");
        }
    }

    /**
     * Installs a jar as a bash command.
     *
     * @param name Bash command name
     *
     * @throws IOException        IO Error
     * @throws URISyntaxException Syntax error
     */
    private static void installLinuxApplication(String name) throws IOException, URISyntaxException {
        StringList sl = new StringList();
        sl.setBreakLine("\n");
        sl.add("#!/bin/sh");
        sl.add("cd \"" + getRunningJar().getParent() + "\"");
        sl.add("java -jar \"" + getRunningJar().getName() + "\" $*");
        File f = new File("/usr/bin/" + name);
        sl.saveToFile(f);
        f.setExecutable(true);
    }

    /**
     * Installs a jar as a Windows command.
     *
     * @param name Windows command name
     *
     * @throws URISyntaxException    Syntax error
     * @throws IOException           IO error
     * @throws InterruptedException  Interrupted
     */
    private static void installWindowsApplication(String name)
        throws URISyntaxException, IOException, InterruptedException {
        String toolsDir = "C:\\Dgs\\Bin";
        File dir = new File(toolsDir);
        if (dir.mkdirs()) {
            System.out.println("Creating directory " + toolsDir);
        }
        StringList sl = new StringList();
        sl.add("@echo off");
        sl.add("pushd \"" + getRunningJar().getParent() + "\"");
        sl.add("java -jar \"" + getRunningJar() + "\" %*");
        sl.add("popd");
        File f = new File(dir, name + ".bat");
        sl.saveToFile(f);
        f.setExecutable(true);
        setWindowsPath(toolsDir);
    }

    /**
     * @param name Service name
     */
    private static void installLinuxService(String name) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * @param name Service name
     */
    private static void installWindowsService(String name) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Getting itself.
     *
     * @return Current Jar file
     *
     * @throws URISyntaxException URI error
     */
    private static File getRunningJar() throws URISyntaxException {
        StackTraceElement[] ste = Thread.currentThread().getStackTrace();
        int i = ste.length - 1;
        while (ste[i].getClass().getCanonicalName().equalsIgnoreCase(OSUtils.class.getCanonicalName())) {
            i--;
        }
        return new File(OSUtils.class.getProtectionDomain().getCodeSource().getLocation().toURI());
    }

    /**
     * Checking and at least registering a path for this run.
     *
     * @param toolsDir Path to be added
     *
     * @throws InterruptedException Interrupted
     * @throws IOException          IO error
     */
    private static void setWindowsPath(String toolsDir) throws InterruptedException, IOException {
        System.out.println("Checking PATH variable");
        ProcessBuilder pbg =
            new ProcessBuilder("reg", "query", "HKLM\\SYSTEM\\CurrentControlSet\\Control\\Session Manager\\Environment",
                "/v", "Path");
        Process pg = pbg.start();
        pg.waitFor();
        StringList sl = new StringList();
        sl.loadFromStream(pg.getErrorStream());
        if (sl.count() > 0) {
            throw new IOException("Couldn't read PATH variable in registry. Check privileges!");
        }
        sl.loadFromStream(pg.getInputStream());
        String type = sl.getText().contains("REG_EXPAND_SZ") ? "REG_EXPAND_SZ" : "REG_SZ";
        for (int i = 0; i < sl.count(); i++) {
            sl.set(i, sl.get(i).trim().replaceFirst("\\s+" + type + "\\s+", "="));
        }
        String path = sl.getValue("path");

        if (path.startsWith(toolsDir) || path.contains(";" + toolsDir + ";") || path.endsWith(toolsDir)) {
            //nothing to do, is OK
            return;
        }
        System.out.println("Extending PATH variable");

        ProcessBuilder pb = new ProcessBuilder(
            "reg",
            "add",
            "HKLM\\SYSTEM\\CurrentControlSet\\Control\\Session Manager\\Environment",
            "/v",
            "path",
            "/t",
            type,
            "/d",
            path
                + (path.endsWith(";") ? "" : ";")
                + toolsDir,
            "/f");
        Process proc = pb.start();
        proc.waitFor();
        StringList sle = new StringList();
        sle.loadFromStream(proc.getErrorStream());
        if (sle.count() > 0) {
            System.out.println("Error while extending the PATH variable. Administrator privileges required. ("
                + sle.getText()
                + ")");
        }
        ProcessBuilder pbl = new ProcessBuilder("cmd", "/c", "set", "path=" + path);
        pbl.start();
    }

    public static boolean supportsFileLinks() {
        return OS_FAMILY != OSFamily.Windows;
    }

}
