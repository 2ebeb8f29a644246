/*
 * An unchecked exception that writes an alert to the database when it is constructed, with its
 * component, class name, message and severity. The alert is stored even if the exception is never
 * thrown.
 */
package eu.prideno.raspui.base.data;

import eu.prideno.common.sdb.client.AlertSeverity;

public class AlertingException extends RuntimeException {

    String component;
    AlertSeverity severity;
    String clazz;

    public AlertingException(String message, String component, AlertSeverity severity, String clazz) {
        super(message);
        this.component = component;
        this.severity = severity;
        this.clazz = clazz;

        DBHelper.getDB().addAlert(component, clazz, getMessage(), severity);
    }

    public AlertingException(Throwable cause, String message, String component, AlertSeverity severity, String clazz) {
        super(message, cause);
        this.component = component;
        this.severity = severity;
        this.clazz = clazz;

        DBHelper.getDB().addAlert(component, clazz, getMessage(), severity);
    }

    /**
     * Final, so the call in the constructors always returns the message passed to super.
     */
    @Override
    public final String getMessage() {
        return super.getMessage();
    }

}
