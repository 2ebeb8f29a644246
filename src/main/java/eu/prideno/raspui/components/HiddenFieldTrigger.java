/*
 * Gestures that make a HiddenField fire its action.
 */
package eu.prideno.raspui.components;

public enum HiddenFieldTrigger {

    TipleClickInTwoSeconds

}
