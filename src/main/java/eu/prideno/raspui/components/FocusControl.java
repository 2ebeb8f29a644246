/*
 * Coordinates focus across components through one shared instance. Clients register into a list
 * kept sorted by priority, and focusFirstAvailable, focusNext and focusLast walk it by index,
 * while changeFocus tells the old client it lost focus before the new one gains it. The focused
 * client is read and written under the instance monitor. Both the blink thread and playCtrlCode
 * hand their work to that client on the event thread.
 */
package eu.prideno.raspui.components;

import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.Comparator;

/**
 * Control the focus of the interface objects.
 */
public class FocusControl {

    private static FocusControl defaultFocusControl;

    /**
     * Ignores the client argument and returns the single lazily created instance.
     */
    public static FocusControl getFocusControl(IRaspuiFocusClient client) {
        if (defaultFocusControl==null) {
            defaultFocusControl = new FocusControl();
        }
        return defaultFocusControl;
    }

    private FocusControl() {

        // A daemon thread, so it never keeps the JVM alive, that toggles the caret blink of the
        // focused client every 500 ms on the event thread.
        Thread repaintThread = new Thread(()->{
            try {
            while (!Thread.currentThread().isInterrupted()) {
                    Thread.sleep(500);
                    synchronized (this) {
                    if (focusedClient!=null) {
                        // Copied under the lock so the event-thread call goes to the client
                        // focused at this tick, even if focus changes before it runs.
                        IRaspuiFocusClient fc = focusedClient;
                        EventQueue.invokeLater(()->{
                            fc.raspuiFocusRepaint();
                        });
                    }
                }
            }
            } catch (InterruptedException exc) {}
        },"Focus repaint");
        repaintThread.setDaemon(true);
        repaintThread.start();

    }

    ArrayList<IRaspuiFocusClient> focusClients = new ArrayList<IRaspuiFocusClient>();
    int listPosition;
    IRaspuiFocusClient focusedClient;

    public void changeFocus(IRaspuiFocusClient newClient) {

        synchronized (this) {
            // Lost is sent before gained; passing the current client makes it lose and regain
            // focus, and null just clears focus.
            if (focusedClient != null) focusedClient.raspuiFocusLost();

            focusedClient = newClient;
            if (focusedClient != null) focusedClient.raspuiFocusGained();
        }
    }

    Comparator<IRaspuiFocusClient> comparator = (a,b) -> Integer.compare(a.raspuiFocusGetPriority(), b.raspuiFocusGetPriority());

    /**
     * Null and duplicate registrations are ignored; List.sort is stable, so clients with equal
     * priority keep their registration order.
     */
    public void registerFocusable(IRaspuiFocusClient client) {

        if (client==null) return;
        if (focusClients.contains(client)) return;
        focusClients.add(client);
        focusClients.sort(comparator);
    }

    /**
     * If the removed client held focus, it is told so and focus is cleared without moving to
     * another client.
     */
    public void unregisterFocusable(IRaspuiFocusClient client) {
        if (focusClients.remove(client)) {
            focusClients.sort(comparator);
        }
        synchronized (this) {
            if (client==focusedClient) {
                if (focusedClient!=null) focusedClient.raspuiFocusLost();
                focusedClient = null;
            }
        }
    }


    public void clearFocus() {
        focusClients.clear();
        synchronized (this) {
            if (focusedClient != null) focusedClient.raspuiFocusLost();
            focusedClient = null;
        }
    }



    public void focusFirstAvailable() {
        listPosition = 0;
        if (listPosition<focusClients.size()) {
            changeFocus(focusClients.get(listPosition));
        }
    }

    public void focusNext() {
        if (focusClients.isEmpty()) return;

        if (focusClients.size()==1) {
            focusFirstAvailable();
        }

        // Wraps around: with 3 clients and position 2, the next index is (2 + 1) % 3 = 0.
        listPosition = (listPosition+1) % focusClients.size();

        changeFocus(focusClients.get(listPosition));
    }

    public void focusLast() {
        if (focusClients.isEmpty()) return;

        if (focusClients.size()==1) {
            focusFirstAvailable();
        }

        // Adding the size keeps the dividend non-negative: with position 0 and 3 clients, (0 - 1 +
        // 3) % 3 = 2.
        listPosition = (listPosition-1 + focusClients.size()) % focusClients.size();

        changeFocus(focusClients.get(listPosition));
    }


    /**
     * Does nothing when no client is focused; otherwise the code is applied later on the event
     * thread.
     */
    public void playCtrlCode(FocusControlCode ctrlCode, String ctrlData) {
        synchronized (this) {
            if (focusedClient != null) {
                IRaspuiFocusClient fc = focusedClient;
                EventQueue.invokeLater(() -> {
                    fc.raspuiFocusPlay(ctrlCode, ctrlData);
                });
            }
        }
    }

}
