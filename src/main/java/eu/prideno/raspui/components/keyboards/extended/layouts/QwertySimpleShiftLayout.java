/*
 * Uppercase twin of the simple normal view. Every span matches that view, so keys stay in place
 * when shift is toggled; digits and symbols are the same. ↓Aa returns to SimpleNormal, ąęć… opens
 * SimpleLangShift.
 */
package eu.prideno.raspui.components.keyboards.extended.layouts;

import eu.prideno.raspui.components.FocusControlCode;
import eu.prideno.raspui.components.keyboards.extended.BaseKeyboardLayout;

/**
 * The shift (uppercase) layout for a Qwerty Simple Keyboard. Includes links to the Language Shift Layout ([u]ąęć…[/u]
 * button), and the [l]QwertySimpleNormalLayout[/l] ([u]Aa[/u] button).
 *
 */
public class QwertySimpleShiftLayout extends BaseKeyboardLayout {

	public QwertySimpleShiftLayout() {
		super(4, 13);
		// 1st row
		this.addKey("1");
		this.addKey("2");
		this.addKey("3");
		this.addKey("4");
		this.addKey("5");
		this.addKey("6");
		this.addKey("7");
		this.addKey("8");
		this.addKey("9");
		this.addKey("0");
		this.addKey("-");
		this.addKey("Kasuj", FocusControlCode.Backspace, 2);
		this.nextRow();
		// 2nd row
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
		this.addKey("ąęć…", (k, kb) -> kb.setView("SimpleLangShift"), 2);
		this.nextRow();
		// 3rd line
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
		this.addKey("↓Aa", (k, kb) -> kb.setView("SimpleNormal"), 2);
		this.nextRow();
		// 4th line
		this.addKey("Z");
		this.addKey("X");
		this.addKey("C");
		this.addKey("V");
		this.addKey("B");
		this.addKey("N");
		this.addKey("M");
		this.addKey(" ", 4);
		this.addKey("←", FocusControlCode.Left);
		this.addKey("→", FocusControlCode.Right);
	}
}
