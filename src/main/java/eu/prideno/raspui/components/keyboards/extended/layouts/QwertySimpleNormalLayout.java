/*
 * Defines the base lowercase view of the simple keyboard: digits, letters and a few symbols in 4
 * rows, each row's widths adding up to 13. Wide keys on the right edge open the other views, Kasuj
 * sends Backspace, and the arrow keys send the Left and Right focus codes.
 */
package eu.prideno.raspui.components.keyboards.extended.layouts;

import eu.prideno.raspui.components.FocusControlCode;
import eu.prideno.raspui.components.keyboards.extended.BaseKeyboardLayout;

/**
 * The normal lowercase layout for a Qwerty Simple Keyboard. Includes links to the Language Layout ([u]ąęć…[/u]
 * button), and the [l]QwertySimpleShiftLayout[/l] ([u]Aa[/u] button).
 *
 */
public class QwertySimpleNormalLayout extends BaseKeyboardLayout {

	public QwertySimpleNormalLayout() {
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
		this.addKey("ąęć…", (k, kb) -> kb.setView("SimpleLang"), 2);
		this.nextRow();
		// 3rd line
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
		this.addKey("↑Aa", (k, kb) -> kb.setView("SimpleShift"), 2);
		this.nextRow();
		// 4th line
		this.addKey("z");
		this.addKey("x");
		this.addKey("c");
		this.addKey("v");
		this.addKey("b");
		this.addKey("n");
		this.addKey("m");
		// The space key takes 4 columns, so row 4 totals 7 letters + 4 + 2 arrows = 13. The
		// Polish-letter views keep space in the same columns, 7 to 10.
		this.addKey(" ", 4);
		this.addKey("←", FocusControlCode.Left);
		this.addKey("→", FocusControlCode.Right);
	}
}
