/*
 * Reads build metadata from a plain text file with one value per line. load(File) reads the lines
 * through StringList and copies them by position into a new instance, which then only offers
 * getters. load() uses the default file name.
 */
package eu.prideno.common.utils;

import eu.prideno.common.files.StringList;

import java.io.File;
import java.io.IOException;

public class VersionFile {

    /**
     * A relative name, so load() resolves it against the process working directory rather than the
     * jar location.
     */
    private static final String DEFAULT_VERSION_FILE = "version";

    private String versionName;
    private String branchName;
    private String vcsName;
    private String thumbprint;
    private String ciName;
    private String buildHostName;
    private String buildName;
    private String buildUrl;
    private String ciProjectUrl;
    private int buildNumber;

    public String getVersionName() {
        return versionName;
    }

    public String getBranchName() {
        return branchName;
    }

    public String getVcsName() {
        return vcsName;
    }

    public String getThumbprint() {
        return thumbprint;
    }

    public String getCiName() {
        return ciName;
    }

    public String getBuildHostName() {
        return buildHostName;
    }

    public String getBuildName() {
        return buildName;
    }

    public String getBuildUrl() {
        return buildUrl;
    }

    public String getCiProjectUrl() {
        return ciProjectUrl;
    }

    public int getBuildNumber() {
        return buildNumber;
    }

    /**
     * Private, so instances come only from load, which sets every field before returning.
     */
    private VersionFile() {
    }

    public static VersionFile load() throws IOException {
        return load(new File(DEFAULT_VERSION_FILE));
    }

    public static VersionFile load(File file) throws IOException {
        StringList sl = new StringList();
        sl.loadFromFile(file);
        VersionFile vf = new VersionFile();
        // The line index fixes each field, so the order of lines is the file format. Adding or
        // removing a line shifts every later value.
        vf.versionName = sl.get(0);
        vf.branchName = sl.get(1);
        vf.vcsName = sl.get(2);
        vf.thumbprint = sl.get(3);
        vf.ciName = sl.get(4);
        vf.buildHostName = sl.get(5);
        vf.buildName = sl.get(6);
        vf.buildUrl = sl.get(7);
        vf.ciProjectUrl = sl.get(8);
        // Integer.parseInt throws NumberFormatException unless the tenth line is a plain decimal
        // integer, such as "42", which gives 42.
        vf.buildNumber = Integer.parseInt(sl.get(9));
        return vf;
    }
}
