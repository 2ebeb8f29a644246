package eu.prideno.wwwsrv.impl.json;

/**
 * Answers a request that carries no body. A thrown exception becomes an error response.
 */
public interface BasicJsonApiGetRunner<T> {

    public T run() throws Exception;
}
