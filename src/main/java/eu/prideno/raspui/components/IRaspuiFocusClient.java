package eu.prideno.raspui.components;

/**
 * Components that can receive the focus control
 * should implement this interface.
 */
public interface IRaspuiFocusClient {
    void raspuiFocusLost();

    void raspuiFocusGained();

    /**
     * Lower values come earlier in FocusControl's focus order.
     */
    int raspuiFocusGetPriority();

    /**
     * Called from the blink timer on the event thread.
     */
    void raspuiFocusRepaint();

    void raspuiFocusPlay(FocusControlCode ctrlCode, String ctrlData);
}
