/*
 * Callback that receives a deserialized request body and returns a response.
 */
package eu.prideno.wwwsrv.impl.json;

public interface BasicJsonApiPostRunner<T> {

    public Object run(T request) throws Exception;
}
