package eu.prideno.wwwsrv;

/**
 * Boolean texts of the @{key!bool-...} and @{key!checkbox} modifiers.
 */
public enum GxBooleanConvert {
    TrueFalse("true", "false"), YesNo("Yes", "No"), Checkbox("checked", "");

    private final String whenTrue;
    private final String whenFalse;

    GxBooleanConvert(String whenTrue, String whenFalse) {
        this.whenTrue = whenTrue;
        this.whenFalse = whenFalse;
    }

    /**
     * @param known false when there is no value, which gives ""
     */
    public String convert(boolean known, boolean value) {
        if (!known)
            return "";
        return value ? whenTrue : whenFalse;
    }
}
