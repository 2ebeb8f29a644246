/*
 * Chooses the key layout a keyboard shows for a given view name.
 */
package eu.prideno.raspui.components.keyboards.extended;

public interface KeyboardController
{
    KeyboardLayout getLayout(KeyboardIntf keyboard, String view);
}
