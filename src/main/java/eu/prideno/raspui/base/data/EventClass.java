/*
 * Severity levels for the deprecated event log; addEvent stores the number, 100 to 400, as text.
 */
package eu.prideno.raspui.base.data;

@Deprecated
public enum EventClass {

    Info(100),
    Warning(200),
    Error(300),
    Alarm(400);

    private final int value;

    private EventClass(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
