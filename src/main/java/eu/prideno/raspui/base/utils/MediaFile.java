/*
 * Pairs a file with a repeat count, both set once in the constructor and read through getters.
 */
package eu.prideno.raspui.base.utils;

import java.io.File;

public class MediaFile {
    
    private final File file;

    public File getFile() {
        return file;
    }

    public int getRepeats() {
        return repeats;
    }
    private final int repeats;

    public MediaFile(File file, int repeats) {
        this.file = file;
        this.repeats = repeats;
    }
}
