/*
 * Tells map whether a repeated key keeps the first value, keeps the last, or fails.
 */
package eu.prideno.common.files;

public enum StringListDuplicateAction {
    Ignore,
    Replace,
    ThrowError,
}
