/*
 * Callback that fills in the definition of a KeyboardKey.
 */
package eu.prideno.raspui.components.keyboards.extended;

public interface KeyboardLayoutListener
{
    void defineKey(KeyboardKey key);
}
