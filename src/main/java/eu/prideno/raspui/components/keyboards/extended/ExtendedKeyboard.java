/*
 * Provides a keyboard whose keys come from a KeyboardLayout, chosen by a KeyboardController for
 * the current view name. Changing the view, the starting view or the controller fetches a new
 * layout and schedules a rebuild. The rebuild creates one KeyButtonComp per key, lets the layout
 * define its text, span, visibility and action, and adds it. The layout adapter sizes cells from
 * the space left after the layout's separators and places each button by its key's row, column and
 * span. Pressing a button runs the key's action with this keyboard, which can switch the view.
 */
package eu.prideno.raspui.components.keyboards.extended;

import eu.prideno.common.components.LayoutAdapter;
import eu.prideno.common.logging.Log;
import eu.prideno.raspui.components.Button;
import eu.prideno.raspui.components.IRaspuiDesigntimeComponent;
import eu.prideno.raspui.components.TouchScreen;
import eu.prideno.raspui.testable.IRaspuiTestableParent;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;

import javax.swing.JComponent;

public final class ExtendedKeyboard extends JComponent implements KeyboardIntf, IRaspuiDesigntimeComponent, IRaspuiTestableParent
{
    @Override
    public boolean listChildrenDebug() { return false; }

    String view = null;

    KeyboardController controller;
    KeyboardLayout keyLayout;

    StandardKeyboardView startingView = StandardKeyboardView.SimpleNormal;
    public StandardKeyboardView getStartingView()
    {
        return startingView;
    }

    public void setStartingView(StandardKeyboardView startingView)
    {
        this.startingView = startingView;
        keyLayout = getController().getLayout(this, getView());
        recreateControls();
    }

    boolean controlsRecreating = false;
    public String getView()
    {
        // With no explicit view, the starting view's enum name serves as the view key, so
        // setView(null) falls back to it.
        if (view == null) return startingView.name();
        return view;
    }

    @Override
    public void setView(String view)
    {
        this.view = view;
        keyLayout = getController().getLayout(this, getView());
        recreateControls();
    }

    public KeyboardController getController()
    {
        // A keyboard without its own controller shares the StandardExtKeyboardController instance.
        if (controller == null) return StandardExtKeyboardController.getInstance();
        return controller;
    }

    public void setController(KeyboardController controller)
    {
        this.controller = controller;
        keyLayout = getController().getLayout(this, getView());
        recreateControls();
    }

    public KeyboardLayout getKeyLayout()
    {
        if (keyLayout == null) keyLayout = getController().getLayout(this, getView());
        return keyLayout;
    }

    public void setKeyLayout(KeyboardLayout keyLayout)
    {
        // A layout set here stays only until a later setView, setStartingView or setController
        // fetches one from the controller again.
        this.keyLayout = keyLayout;
        recreateControls();
    }

    public ExtendedKeyboard()
    {
        recreateControls();
        // The rebuild is deferred, but getColumnCount fetches the layout right away. The preferred
        // size is therefore 45 pixels per cell of the starting view's layout, or zero when the
        // default controller has no layout for that view.
        setPreferredSize(new Dimension(getColumnCount() * 45, getRowCount() * 45));
        setLayout(layoutAdapter);
    }

    public ExtendedKeyboard(KeyboardController controller)
    {
        this.controller = controller;
        recreateControls();
        setPreferredSize(new Dimension(getColumnCount() * 45, getRowCount() * 45));
        setLayout(layoutAdapter);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // General use (IRaspuiDesigntimeComponent)

    boolean runtimeUse = false;

    @Override
    public void useInRuntime()
    {
        TouchScreen touchScreen = TouchScreen.find(this);
        if (touchScreen != null && !touchScreen.isRuntimeUse()) return;

        if (runtimeUse) return;
        runtimeUse = true;
        repaint();
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Controls management

    public void clearControls()
    {
        while (getComponentCount() > 0) remove(0);
    }

    private void recreateControls()
    {
        // Calls made before the queued task runs collapse into one rebuild that uses whatever
        // layout is current at that moment. The flag is cleared first, so a change made during the
        // rebuild queues another. Running as a later event also lets a key action that calls
        // setView finish handling its click before its own button is removed.
        if (!controlsRecreating)
        {
            controlsRecreating = true;
            EventQueue.invokeLater(() ->
            {
                controlsRecreating = false;

                Log.info("Recreating extended keyboard layout for the \"" + getView() + "\" view ");
                clearControls();

                for (int y = 0; y < getRowCount(); y++)
                {
                    int idx = 0;
                    int span;
                    for (int x = 0; x < getColumnCount(); x += span)
                    {
                        KeyButtonComp b = newButton(y, x, idx++);
                        add(b);

                        // The column advances by the key's span, clamped to 1 so a span of 0 still
                        // moves on. Keys for empty cells become hidden buttons that still advance
                        // the column.
                        span = b.getKey().getSpan();
                        if (span < 1) span = 1;
                    }
                }
                invalidate();
                validate();
                repaint();
            });
        }
    }

    private KeyButtonComp newButton(int row, int col, int idx)
    {
        KeyboardKey key = new KeyboardKey(row, col);
        getKeyLayout().defineKey(key);

        KeyButtonComp b = new KeyButtonComp(key);
        b.setMargin(2);
        b.useInRuntime();
        return b;
    }

    private int getColumnCount()
    {
        return getKeyLayout().getColumns();
    }

    private int getRowCount()
    {
        return getKeyLayout().getRows();
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Button layout definition

    protected final class KeyButtonComp extends Button
    {
        private final KeyboardKey key;

        public KeyboardKey getKey()
        {
            return key;
        }

        public KeyButtonComp(KeyboardKey key)
        {
            setTranslate(false);
            setShowInLog(false);
            this.key = key;
            setText(key.getDisplayValue());
            setVisible(key.isVisible());
        }

        @Override
        public void click()
        {
            KeyboardListener action = key.getAction();
            // The keyboard is passed as KeyboardIntf, so an action can switch the view.
            if (action != null) action.keyPressed(key, ExtendedKeyboard.this);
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
            if (getColumnCount() > 0 && getRowCount() > 0 && keyLayout != null)
            {
                // Separators take their pixels first, and the rest is split evenly by integer
                // division. Width 500, a gap total of 20 px and 10 columns give dw 48, and a key
                // at column 3 with 10 px of gaps before it lands at x 154.
                int w = getWidth() - keyLayout.getGapVerticalTotal(getColumnCount());
                int h = getHeight() - keyLayout.getGapHorizontalTotal(getRowCount());
                double dw = w / getColumnCount();
                double dh = h / getRowCount();
                for (int i = 0; i < getComponentCount(); i++)
                {
                    Component c = getComponent(i);
                    if (c instanceof KeyButtonComp)
                    {
                        KeyButtonComp kb = ((KeyButtonComp) c);
                        KeyboardKey key = kb.getKey();
                        kb.setBounds(
                                (int) (key.getColumn() * dw + keyLayout.getGapVerticalTotal(key.getColumn())),
                                (int) (key.getRow() * dh + keyLayout.getGapHorizontalTotal(key.getRow())),
                                (int) (dw * key.getSpan()), (int) (dh));
                    }
                }
            }
        }
    };
}
