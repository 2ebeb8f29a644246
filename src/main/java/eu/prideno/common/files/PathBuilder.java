/*
 * Builds file-system paths fluently. start picks a base, StartedPath appends elements with the
 * platform separator, and toString, toFile or makeDirs turn the text into a path. sanitize and
 * getExtension are standalone helpers that reduce names to ASCII letters, digits and underscores.
 */
package eu.prideno.common.files;

import eu.prideno.common.data.DateTime;

import java.io.File;

public class PathBuilder {

    public static class StartedPath {

        String path;

        StartedPath(String path) {
            this.path = path;
        }

        public StartedPath append(String pathElement) {
            // Always inserts a separator, even if one is already there; toString later collapses
            // the doubled ones.
            path += File.separator + pathElement;
            return this;
        }

        public StartedPath appendUniqueFileName(String extension) {
            // The date-time text loses '-', ':', spaces and '/' before the extension is added.
            return append(DateTime.getDateTimeToString(true).replace("-", "").replace(":", "").replace(" ", "").replace("/", "") + "." + extension);
        }

        @Override
        public String toString() {
            // Two passes each collapse pairs, so runs of up to four separators become one. With a
            // slash separator, "base//sub" becomes "base/sub".
            return path.replace(File.separator + File.separator, File.separator).replace(File.separator + File.separator, File.separator);
        }

        /**
         * Checks exists() rather than the result of mkdirs, because mkdirs returns false for a
         * directory that already exists.
         */
        public StartedPath makeDirs() {
            File f = new File(toString());
            f.mkdirs();
            if (!f.exists()) {
                throw new RuntimeException("Could not create directories");
            }
            return this;
        }

        /**
         * Applies the regex to the raw path text, before separators are collapsed.
         */
        public StartedPath remove(String regex) {
            path = path.replaceFirst(regex, "");
            return this;
        }

        public File toFile() {
            return new File(toString());
        }

    }

    public static StartedPath start(String base) {
        return new StartedPath(base);
    }

    public static StartedPath start(File base) {
        return new StartedPath(base.getAbsolutePath());
    }

    public static StartedPath start() {
        return start(System.getProperty("user.dir"));
    }

    public static StartedPath startFromUserHome() {
        return start(System.getProperty("user.home"));
    }

    public static String sanitize(String name) {
        StringBuilder sb = new StringBuilder(name.length());
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if ((c >= '0' && c <= '9') || (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z')) {
                sb.append(c);
            } else {
                sb.append("_");
            }
        }
        return sb.toString();
    }

    public static String getExtension(String fileName) {
        if (fileName == null || fileName.length() < 2 || !fileName.contains(".")) {
            return "";
        }
        // A positive limit keeps trailing empty parts, so "file." gives "". "report.tar.gz" gives
        // "gz", and "a.b c" gives "b_c".
        String[] parts = fileName.split("\\.", 255);
        return sanitize(parts[parts.length - 1]);
    }

}
