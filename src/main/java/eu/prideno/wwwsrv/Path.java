package eu.prideno.wwwsrv;

/**
 * The context of a request, as {@link HttpExchange#getHttpContext()} returns it.
 */
public class Path {
}
