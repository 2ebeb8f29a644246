package eu.prideno.cd.server.api.dto;

import java.util.List;

/**
 * The answer to an installation start: the names of the build's files, relative to its cache folder.
 */
public class InstallationStartDTO {

    List<String> files;

    public List<String> getFiles() {
        return files;
    }
}
