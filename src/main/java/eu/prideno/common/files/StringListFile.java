package eu.prideno.common.files;

import java.io.File;
import java.io.IOException;

/**
 * String list bound to one file.
 */
public class StringListFile extends StringList {

    private final File file;

    public StringListFile(File file) throws IOException {
        this.file = file;
        if (file.exists()) loadFromFile(file);
    }

    public void save() throws IOException {
        saveToFile(file);
    }
}
