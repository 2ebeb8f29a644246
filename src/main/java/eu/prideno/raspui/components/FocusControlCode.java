/*
 * Control codes a focused client applies: character insert, caret moves, deletions.
 */
package eu.prideno.raspui.components;

public enum FocusControlCode {

    Key,

    Left,
    Right,
    Backspace,
    Delete
}
