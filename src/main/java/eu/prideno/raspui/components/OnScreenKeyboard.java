package eu.prideno.raspui.components;

/**
 * On-screen keyboard component.
 */
public class OnScreenKeyboard {

}
