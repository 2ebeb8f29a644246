package eu.prideno.raspui.components.keyboards;

import eu.prideno.raspui.components.FocusControl;
import eu.prideno.raspui.components.FocusControlCode;

/**
 * Fixed on-screen qwerty keyboard on the Keyboard grid: 12 by 4 cells (540 by 180 at 45 px per
 * cell). Keys send their caption to the focused client; Kasuj sends Backspace and the arrows move
 * the caret.
 */
public class QwertyKeyboard extends Keyboard
{
    /**
     * Captions per row; the spans of the wide keys are given in SPANS.
     */
    private static final String[][] KEYS = {
            {"1", "2", "3", "4", "5", "6", "7", "8", "9", "0", "Kasuj"},
            {"q", "w", "e", "r", "t", "y", "u", "i", "o", "p", "@", "-"},
            {"a", "s", "d", "f", "g", "h", "j", "k", "l", ".", ",", "_"},
            {"z", "x", "c", "v", "b", "n", "m", " ", "←", "→"}
    };

    private static final int[][] SPANS = {
            {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 2},
            {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1},
            {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1},
            {1, 1, 1, 1, 1, 1, 1, 3, 1, 1}
    };

    public QwertyKeyboard()
    {
        super(12, 4);
        recreateControls();
    }

    @Override
    protected int prepareButton(KeyButton kb)
    {
        String caption = KEYS[kb.posY][kb.indexX];
        kb.setText(caption);
        kb.addActionListener(e ->
        {
            FocusControlCode code = FocusControlCode.Key;
            if (caption.equals("Kasuj")) code = FocusControlCode.Backspace;
            else if (caption.equals("←")) code = FocusControlCode.Left;
            else if (caption.equals("→")) code = FocusControlCode.Right;
            FocusControl.getFocusControl(null).playCtrlCode(code, e.getActionCommand());
        });
        return SPANS[kb.posY][kb.indexX];
    }
}
