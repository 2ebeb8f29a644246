/*
 * An invisible runtime component that fires an ActionEvent with its actionCommand once it is
 * pressed three times within two seconds. At design time it paints a translucent black box
 * labelled HIDDEN so it can be placed. useInRuntime turns that off and repaints, but only when no
 * enclosing TouchScreen is still in design mode.
 */
package eu.prideno.raspui.components;

import java.awt.AWTEventMulticaster;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

public final class HiddenField extends JComponent implements IRaspuiDesigntimeComponent {

    HiddenFieldTrigger fieldTrigger = HiddenFieldTrigger.TipleClickInTwoSeconds;

    ActionListener actionListener;
    String actionCommand = null;

    public String getActionCommand() {
        return actionCommand;
    }

    public void setActionCommand(String actionCommand) {
        this.actionCommand = actionCommand;
    }

    public void addActionListener(ActionListener l) {
        if (l==null) return;
        actionListener = AWTEventMulticaster.add(actionListener, l);
    }
    public void removeActionListener(ActionListener l) {
        if (l==null) return;
        actionListener = AWTEventMulticaster.remove(actionListener, l);
    }

    public HiddenField() {
        setOpaque(false);
        addMouseListener(mouseAdapter);
    }

    public HiddenField(String text, String actionCommand, int margin, int colorAspect) {
        this();
        setActionCommand(actionCommand);
    }

    protected boolean runtimeUse = false;

    @Override
    public void useInRuntime() {
        TouchScreen touchScreen = TouchScreen.find(this);
        if (touchScreen!=null) {
            if (!touchScreen.isRuntimeUse()) return;
        }
        if (runtimeUse) return;
        runtimeUse = true;
        repaint();
    }



    @Override
    protected void paintComponent(Graphics g) {

        // At runtime nothing is painted, and since the component is not opaque, what lies beneath
        // shows through.
        if (!runtimeUse) {
            g.setColor(new Color(0.0f,0.0f,0.0f,0.5f));
            g.fillRect(0,0,getWidth(),getHeight());

            g.setColor(Color.white);
            g.drawString("HIDDEN",4,12);
        }
    }


    public void click() {
        if (actionListener!=null) actionListener.actionPerformed(new ActionEvent(this, 0,actionCommand));
    }

    boolean mouseDown = false;

    long firstClick = 0;
    int clickCount = 0;

    MouseAdapter mouseAdapter = new MouseAdapter() {

        @Override
        public void mousePressed(MouseEvent e) {
            mouseDown = true;
            // mouseDown is set even when disabled, but a disabled field never counts presses.
            if (!isEnabled()) return;

            // The first press after the window lapses starts a new window with count 0; the next
            // two presses inside it raise the count to 1 and 2, and the one reaching 2 fires
            // click. Example: presses at 0, 500 and 900 ms fire at 900; a fourth at 1500 ms only
            // raises the count to 3 and fires nothing until the window lapses.
            switch (fieldTrigger) {
                case TipleClickInTwoSeconds:
                    long now = System.currentTimeMillis();
                    if (firstClick+2000<now) {   // click expired
                        firstClick = now;
                        clickCount = 0;
                    } else {
                        clickCount++;
                        if (clickCount==2) {
                            click();
                        }
                    }
                    break;
            }

        }

        @Override
        public void mouseReleased(MouseEvent e) {
            mouseDown = false;
        }
    };

    public HiddenFieldTrigger getFieldTrigger() {
        return fieldTrigger;
    }

    public void setFieldTrigger(HiddenFieldTrigger fieldTrigger) {
        this.fieldTrigger = fieldTrigger;
    }
}
