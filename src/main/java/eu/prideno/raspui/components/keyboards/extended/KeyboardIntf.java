/*
 * Lets key actions switch their keyboard to another view.
 */
package eu.prideno.raspui.components.keyboards.extended;

public interface KeyboardIntf
{
    void setView(String view);
}
