package eu.prideno.wwwsrv.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import eu.prideno.wwwsrv.BaseSession;

/**
 * The session of the request must be of this class or a subclass of it, otherwise 403 is answered.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface SessionRequired {
    Class<? extends BaseSession> value();
}
