/*
 * Unchecked error that StringList.map throws for duplicate keys or lines without a value, when the
 * chosen action says so.
 */
package eu.prideno.common.files;

public class StringListError extends RuntimeException {
    public StringListError(String string) {
        super(string);
    }

    public StringListError(String message, Throwable cause) {
        super(message, cause);
    }

    public StringListError(Throwable cause) {
        super(cause);
    }
}
