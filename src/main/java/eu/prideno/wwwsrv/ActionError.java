package eu.prideno.wwwsrv;

/**
 * A failure of an action; the error handler logs its cause.
 */
public class ActionError extends RuntimeException {

    public ActionError(String message, Throwable cause) {
        super(message, cause);
    }
}
