/*
 * Uppercase twin of the simple Polish-letter view. Every gap and width matches that view, so keys
 * stay in place when shift is toggled. The ąęć… key switches to SimpleShift rather than
 * SimpleNormal, which leaves the accented letters but keeps shift on. ↓Aa returns to the lowercase
 * SimpleLang view.
 */
package eu.prideno.raspui.components.keyboards.extended.layouts;

import eu.prideno.raspui.components.FocusControlCode;
import eu.prideno.raspui.components.keyboards.extended.BaseKeyboardLayout;

/**
 * The shift language modifications ([u]language[/u]+[u]shift[/u]) layout for a Qwerty Simple Keyboard. Includes an
 * option to return to the normal [l]QwertySimpleShiftLayout[/l].
 *
 */
public class QwertySimpleLangShiftLayout extends BaseKeyboardLayout {

	public QwertySimpleLangShiftLayout() {
		super(4, 13);
		// 1st row
		this.addGap(11);
		this.addKey("Kasuj", FocusControlCode.Backspace, 2);
		this.nextRow();
		// 2nd row
		this.addGap(2);
		this.addKey("Ę");
		this.addGap(5);
		this.addKey("Ó");
		this.addGap(2);
		this.addKey("ąęć…", (k, kb) -> kb.setView("SimpleShift"), 2);
		this.nextRow();
		// 3rd row
		this.addKey("Ą");
		this.addKey("Ś");
		this.addGap(6);
		this.addKey("Ł");
		this.addGap(2);
		this.addKey("↓Aa", (k, kb) -> kb.setView("SimpleLang"), 2);
		this.nextRow();
		// 4th row
		this.addKey("Ż");
		this.addKey("Ź");
		this.addKey("Ć");
		this.addGap(2);
		this.addKey("Ń");
		this.addGap();
		this.addKey(" ", 4);
		this.addKey("←", FocusControlCode.Left);
		this.addKey("→", FocusControlCode.Right);
	}
}
