package eu.prideno.wwwsrv;

import java.io.InputStream;
import java.util.List;

/**
 * Provides the files of a site. A missing file gives null.
 */
public interface DocumentStreamProvider {

    /**
     * A file served as it is, or the source of a .gx page
     */
    InputStream getPubStream(String filePath);

    /**
     * A fragment, layout or script source used while rendering
     */
    InputStream getSrcStream(String filePath);

    /**
     * The provider serving the given context
     */
    DocumentStreamProvider getCompatibleStreamProvider(String context);

    /**
     * The files of an import group (such as "javascript" or "stylesheet") in design mode
     */
    List<String> compileList(String context);
}
