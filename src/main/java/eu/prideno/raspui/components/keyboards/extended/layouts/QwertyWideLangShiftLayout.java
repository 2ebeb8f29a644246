/*
 * Uppercase twin of the wide Polish-letter view. Every gap, width and separator matches that view,
 * so keys stay put when shift is toggled. The ąęć… key switches to WideShift, which leaves the
 * accented letters but keeps shift. ↓Ąą returns to the lowercase WideLang view.
 */
package eu.prideno.raspui.components.keyboards.extended.layouts;

import eu.prideno.raspui.components.FocusControlCode;
import eu.prideno.raspui.components.keyboards.extended.BaseKeyboardLayout;

/**
 * The shift-language modifications ([u]language+shift[/u]) layout for a Qwerty Wide Keyboard. Includes an option to
 * return to the [l]QwertyWideShiftLayout[/l].
 *
 */
public class QwertyWideLangShiftLayout extends BaseKeyboardLayout {

	public QwertyWideLangShiftLayout() {
		super(3, 17);
		this.addVerticalSeparator(2, 4);
		this.addVerticalSeparator(13, 4);
		// 1st row
		this.addKey("Kasuj", FocusControlCode.Backspace, 2);
		this.addGap();
		this.addGap();
		this.addKey("Ę");
		this.addGap();
		this.addGap();
		this.addGap();
		this.addGap();
		this.addGap();
		this.addKey("Ó");
		this.addGap();
		this.addGap();
		this.addGap();
		this.addGap();
		this.addGap();
		this.addGap();
		this.nextRow();
		// 2nd row
		this.addKey("ąęć…", (k, kb) -> kb.setView("WideShift"), 2);
		this.addKey("Ą");
		this.addKey("Ś");
		this.addGap();
		this.addGap();
		this.addGap();
		this.addGap();
		this.addGap();
		this.addGap();
		this.addKey("Ł");
		this.addGap();
		this.addGap();
		this.addGap();
		this.addGap();
		this.addGap();
		this.addGap();
		this.nextRow();
		// 3rd row
		this.addKey("↓Ąą", (k, kb) -> kb.setView("WideLang"), 2);
		this.addKey("Ż");
		this.addKey("Ź");
		this.addKey("Ć");
		this.addGap();
		this.addGap();
		this.addKey("Ń");
		this.addGap();
		this.addKey(" ", 2);
		this.addKey("←", FocusControlCode.Left);
		this.addKey("→", FocusControlCode.Right);
		// The four trailing gaps fill columns 13 to 16, where the normal view has its 0 to 3 digit
		// keys, which brings row 3 to 17 columns.
		this.addGap();
		this.addGap();
		this.addGap();
		this.addGap();
	}
}
