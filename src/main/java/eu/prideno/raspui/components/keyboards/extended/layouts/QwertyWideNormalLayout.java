/*
 * Defines the base lowercase view of the wide keyboard in 3 rows of 17 columns. A 2-column mode or
 * Backspace key sits on the left, letters and symbols fill the middle, and a three-column numeric
 * block sits on the right. Every row sums to 17: for example, row 1 is Kasuj 2 + 10 letters + @
 * and - + 7, 8, 9 = 17.
 */
package eu.prideno.raspui.components.keyboards.extended.layouts;

import eu.prideno.raspui.components.FocusControlCode;
import eu.prideno.raspui.components.keyboards.extended.BaseKeyboardLayout;

/**
 * The normal lowercase layout for a Qwerty Wide Keyboard. Includes links to the Language Layout ([u]ąęć…[/u]
 * button), and the [l]QwertyWideShiftLayout[/l] ([u]Aa[/u] button).
 *
 */
public class QwertyWideNormalLayout extends BaseKeyboardLayout {

	public QwertyWideNormalLayout() {
		super(3, 17);
		this.addVerticalSeparator(2, 4);
		this.addVerticalSeparator(13, 4);
		// 1st row
		this.addKey("Kasuj", FocusControlCode.Backspace, 2);
		this.addKey("q");
		this.addKey("w");
		this.addKey("e");
		this.addKey("r");
		this.addKey("t");
		this.addKey("y");
		this.addKey("u");
		this.addKey("i");
		this.addKey("o");
		this.addKey("p");
		this.addKey("@");
		this.addKey("-");
		this.addKey("7");
		this.addKey("8");
		this.addKey("9");
		this.nextRow();
		// 2nd row
		this.addKey("ąęć…", (k, kb) -> kb.setView("WideLang"), 2);
		this.addKey("a");
		this.addKey("s");
		this.addKey("d");
		this.addKey("f");
		this.addKey("g");
		this.addKey("h");
		this.addKey("j");
		this.addKey("k");
		this.addKey("l");
		this.addKey(".");
		this.addKey("/");
		this.addKey("+");
		this.addKey("4");
		this.addKey("5");
		this.addKey("6");
		this.nextRow();
		// 3rd row
		this.addKey("↑Aa", (k, kb) -> kb.setView("WideShift"), 2);
		this.addKey("z");
		this.addKey("x");
		this.addKey("c");
		this.addKey("v");
		this.addKey("b");
		this.addKey("n");
		this.addKey("m");
		this.addKey(" ", 2);
		this.addKey("←", FocusControlCode.Left);
		this.addKey("→", FocusControlCode.Right);
		// The digits 0 to 3 take the last four columns of row 3, completing the 7–9, 4–6, 0–3
		// numeric block.
		this.addKey("0");
		this.addKey("1");
		this.addKey("2");
		this.addKey("3");
	}
}
