package eu.prideno.raspui.testable;

/**
 * A click asked for over the debug api: the component is found by {@code factor} ("value",
 * "name", "guid" or "point") and {@code value}, and clicked at (x, y). Built by Gson from the
 * request body.
 */
public class RaspuiClickRequest {

    String factor;
    String value;
    int x;
    int y;

    public String getFactor() {
        return factor;
    }

    public String getValue() {
        return value;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }
}
