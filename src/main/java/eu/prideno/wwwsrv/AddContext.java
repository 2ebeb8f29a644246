package eu.prideno.wwwsrv;

/**
 * Adds a handler to a listener of the web server under the handler's own HTTP context.
 */
@FunctionalInterface
public interface AddContext {

    void add(GenericHandler handler);
}
