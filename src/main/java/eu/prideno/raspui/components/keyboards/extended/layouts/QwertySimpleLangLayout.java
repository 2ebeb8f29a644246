/*
 * Builds the Polish-letter view of the simple keyboard in 4 rows, and each row's widths add up to
 * 13, the second argument to super. The gaps put each accented letter over its base letter in the
 * normal view. For example, addGap(2) in row 2 puts ę in column 2, where e sits. The two wide keys
 * switch to the SimpleNormal and SimpleLangShift views.
 */
package eu.prideno.raspui.components.keyboards.extended.layouts;

import eu.prideno.raspui.components.FocusControlCode;
import eu.prideno.raspui.components.keyboards.extended.BaseKeyboardLayout;

/**
 * The language modifications ([u]language[/u]) layout for a Qwerty Simple Keyboard. Includes an option to return to the
 * normal [l]QwertySimpleNormalLayout[/l].
 *
 */
public class QwertySimpleLangLayout extends BaseKeyboardLayout {

	public QwertySimpleLangLayout() {
		super(4, 13);
		// 1st row
		this.addGap(11);
		this.addKey("Kasuj", FocusControlCode.Backspace, 2);
		this.nextRow();
		// 2nd row
		this.addGap(2);
		this.addKey("ę");
		this.addGap(5);
		this.addKey("ó");
		this.addGap(2);
		this.addKey("ąęć…", (k, kb) -> kb.setView("SimpleNormal"), 2);
		this.nextRow();
		// 3rd row
		this.addKey("ą");
		this.addKey("ś");
		this.addGap(6);
		this.addKey("ł");
		this.addGap(2);
		this.addKey("↑Aa", (k, kb) -> kb.setView("SimpleLangShift"), 2);
		this.nextRow();
		// 4th row
		this.addKey("ż");
		this.addKey("ź");
		this.addKey("ć");
		this.addGap(2);
		this.addKey("ń");
		this.addGap();
		this.addKey(" ", 4);
		this.addKey("←", FocusControlCode.Left);
		this.addKey("→", FocusControlCode.Right);
	}
}
