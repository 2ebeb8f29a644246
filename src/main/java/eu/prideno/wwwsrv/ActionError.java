package eu.prideno.wwwsrv;

/**
 * A failure of an action; the error handler logs its cause.
 */
public class ActionError extends RuntimeException {
}
