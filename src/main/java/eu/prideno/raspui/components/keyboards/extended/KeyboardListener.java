/*
 * The action run when a key is pressed, given the key and its keyboard.
 */
package eu.prideno.raspui.components.keyboards.extended;

public interface KeyboardListener
{
    void keyPressed(KeyboardKey key, KeyboardIntf keyboard);
}
