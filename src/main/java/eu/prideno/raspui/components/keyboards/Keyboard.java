/*
 * Provides a grid keyboard of keysHoriz by keysVert cells filled with KeyButton children.
 * recreateControls walks each row left to right, asks prepareButton for each button's span, and
 * steps the column by that span. The layout adapter then places every KeyButton from its stored
 * cell and span. The constructor only sets size and layout, so keys appear only after
 * recreateControls has been called.
 */
package eu.prideno.raspui.components.keyboards;

import eu.prideno.common.components.LayoutAdapter;
import eu.prideno.raspui.components.Button;
import eu.prideno.raspui.components.IRaspuiDesigntimeComponent;
import eu.prideno.raspui.components.TouchScreen;
import eu.prideno.raspui.testable.IRaspuiTestableParent;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;

import javax.swing.JComponent;

public class Keyboard extends JComponent implements IRaspuiDesigntimeComponent, IRaspuiTestableParent
{
    @Override
    public boolean listChildrenDebug() { return false; }

    int keysHoriz, keysVert;

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // General use (IRaspuiDesigntimeComponent)

    boolean runtimeUse = false;
    @Override
    public void useInRuntime()
    {
        // When the component sits in a TouchScreen that is not yet in runtime use, the call is
        // ignored. When no TouchScreen is found, it proceeds.
        TouchScreen touchScreen = TouchScreen.find(this);
        if (touchScreen != null && !touchScreen.isRuntimeUse()) return;

        if (runtimeUse) return;
        runtimeUse = true;
        repaint();
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Buttons layout

    protected final class KeyButton extends Button
    {
        /**
         * These hold the cell column and row of the key's left edge and its width in cells;
         * layoutContainer turns them into pixels.
         */
        public int posX;
        public int posY;
        public int indexX;
        public int span;

        public KeyButton()
        {
            setTranslate(false);
            setShowInLog(false);
        }

        @Override
        public void useInRuntime()
        {
            runtimeUse = true;
            attachTheme();
        }
    }

    LayoutAdapter layoutAdapter = new LayoutAdapter()
    {
        @Override
        public void layoutContainer(Container parent)
        {
            // Integer division happens before the value becomes a double, so cell sizes are whole
            // pixels. Width 455 with 10 keys gives dw 45.0, and a key at posX 2 with span 3 is
            // placed at x 90 and is 135 wide.
            double dw = getWidth() / keysHoriz;
            double dh = getHeight() / keysVert;
            for (int i = 0; i < getComponentCount(); i++)
            {
                Component c = getComponent(i);
                if (c instanceof KeyButton)
                {
                    KeyButton kb = ((KeyButton) c);
                    kb.setBounds((int) (kb.posX * dw), (int) (kb.posY * dh), (int) (dw * kb.span), (int) (dh));
                }
            }
        }
    };

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Buttons creation

    protected int prepareButton(KeyButton kb)
    {
        // Subclasses override this to configure the button and return its span in cells.
        // recreateControls steps the column by the value, so it must be at least 1 for a row to
        // finish.
        return 1;
    }

    public KeyButton newButton(int x, int y, int idx)
    {
        KeyButton b = new KeyButton();
        b.posX = x;
        b.posY = y;
        b.indexX = idx;
        b.span = prepareButton(b);
        b.setMargin(2);
        b.useInRuntime();
        return b;
    }

    public void clearControls()
    {
        while (getComponentCount() > 0) remove(0);
    }

    public void recreateControls()
    {
        clearControls();

        for (int y = 0; y < keysVert; y++)
        {
            int idx = 0;
            KeyButton b;
            for (int x = 0; x < keysHoriz; x += b.span)
            {
                b = newButton(x, y, idx++);
                add(b);
            }
        }
        invalidate();
        validate();
        repaint();
    }


    public Keyboard(int keysH, int keysV)
    {
        keysHoriz = keysH;
        keysVert = keysV;
        // Each cell asks for 45 pixels, so 10 by 4 keys prefer 450 by 180.
        setPreferredSize(new Dimension(keysH * 45, keysV * 45));
        setLayout(layoutAdapter);
    }

}
