/*
 * Uppercase twin of the wide normal view in 3 rows of 17 columns, with the same spans and
 * separators, so keys stay in place when shift is toggled; symbols and the numeric block are the
 * same. ↓Aa returns to WideNormal, ąęć… opens WideLangShift.
 */
package eu.prideno.raspui.components.keyboards.extended.layouts;

import eu.prideno.raspui.components.FocusControlCode;
import eu.prideno.raspui.components.keyboards.extended.BaseKeyboardLayout;

/**
 * The shift (uppercase) layout for a Qwerty Wide Keyboard. Includes links to the Language Shift Layout ([u]ąęć…[/u]
 * button), and the [l]QwertyWideNormalLayout[/l] ([u]Aa[/u] button).
 *
 */
public class QwertyWideShiftLayout extends BaseKeyboardLayout {

	public QwertyWideShiftLayout() {
		super(3, 17);
		this.addVerticalSeparator(2, 4);
		this.addVerticalSeparator(13, 4);
		// 1st row
		this.addKey("Kasuj", FocusControlCode.Backspace, 2);
		this.addKey("Q");
		this.addKey("W");
		this.addKey("E");
		this.addKey("R");
		this.addKey("T");
		this.addKey("Y");
		this.addKey("U");
		this.addKey("I");
		this.addKey("O");
		this.addKey("P");
		this.addKey("@");
		this.addKey("-");
		this.addKey("7");
		this.addKey("8");
		this.addKey("9");
		this.nextRow();
		// 2nd row
		this.addKey("ąęć…", (k, kb) -> kb.setView("WideLangShift"), 2);
		this.addKey("A");
		this.addKey("S");
		this.addKey("D");
		this.addKey("F");
		this.addKey("G");
		this.addKey("H");
		this.addKey("J");
		this.addKey("K");
		this.addKey("L");
		this.addKey(".");
		this.addKey("/");
		this.addKey("+");
		this.addKey("4");
		this.addKey("5");
		this.addKey("6");
		this.nextRow();
		// 3rd row
		this.addKey("↓Aa", (k, kb) -> kb.setView("WideNormal"), 2);
		this.addKey("Z");
		this.addKey("X");
		this.addKey("C");
		this.addKey("V");
		this.addKey("B");
		this.addKey("N");
		this.addKey("M");
		this.addKey(" ", 2);
		this.addKey("←", FocusControlCode.Left);
		this.addKey("→", FocusControlCode.Right);
		this.addKey("0");
		this.addKey("1");
		this.addKey("2");
		this.addKey("3");
	}
}
