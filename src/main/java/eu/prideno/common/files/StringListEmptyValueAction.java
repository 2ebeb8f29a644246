/*
 * Tells map how to handle lines with no separator or one at the start.
 */
package eu.prideno.common.files;

public enum StringListEmptyValueAction {
    Ignore,
    AddEmpty,
    AddNull,
    ThrowError,
}
