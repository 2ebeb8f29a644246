package eu.prideno.sdk.common;

/**
 * A device counter. The ident is the last part of the state class "dev.<device>.<ident>".
 */
public enum Counter {
    Dispensed("dispensed");

    private final String ident;

    Counter(String ident) {
        this.ident = ident;
    }

    public String getIdent() {
        return ident;
    }
}
