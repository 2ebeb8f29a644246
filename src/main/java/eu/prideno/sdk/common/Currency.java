package eu.prideno.sdk.common;

/**
 * Currency of a bill or coin. Amounts are always in hundredths.
 */
public enum Currency {
    PLN
}
