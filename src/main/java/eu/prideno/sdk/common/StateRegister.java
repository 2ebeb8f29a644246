package eu.prideno.sdk.common;

/**
 * A boolean device register. The ident is the last part of the state class "dev.<device>.<ident>".
 */
public enum StateRegister {
    Engaged("engaged"),
    Accepting("accepting");

    private final String ident;

    StateRegister(String ident) {
        this.ident = ident;
    }

    public String getIdent() {
        return ident;
    }
}
