package eu.prideno.wwwsrv;

/**
 * Kind of an annotated BaseCodeHandler method.
 */
public enum HandlerType {
    ActionHandler, JsonApiHandler, DataHandler, FragmentHandler
}
