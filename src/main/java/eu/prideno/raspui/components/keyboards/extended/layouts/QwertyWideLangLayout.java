/*
 * Builds the lowercase Polish-letter view of the wide keyboard in 3 rows of 17 columns. The mode
 * keys sit in the first two columns, and the vertical separators are the same as in the normal
 * wide view. The many single gaps put each accented letter in its base letter's column. For
 * example, ę lands at column 2 + 2 = 4, where e sits after Kasuj, q and w.
 */
package eu.prideno.raspui.components.keyboards.extended.layouts;

import eu.prideno.raspui.components.FocusControlCode;
import eu.prideno.raspui.components.keyboards.extended.BaseKeyboardLayout;

/**
 * The language modifications ([u]language[/u]) layout for a Qwerty Wide Keyboard. Includes an option to return to the
 * normal [l]QwertyWideNormalLayout[/l].
 *
 */
public class QwertyWideLangLayout extends BaseKeyboardLayout {

	public QwertyWideLangLayout() {
		super(3, 17);
		this.addVerticalSeparator(2, 4);
		this.addVerticalSeparator(13, 4);
		// 1st row
		this.addKey("Kasuj", FocusControlCode.Backspace, 2);
		this.addGap();
		this.addGap();
		this.addKey("ę");
		this.addGap();
		this.addGap();
		this.addGap();
		this.addGap();
		this.addGap();
		this.addKey("ó");
		this.addGap();
		this.addGap();
		this.addGap();
		this.addGap();
		this.addGap();
		this.addGap();
		this.nextRow();
		// 2nd row
		this.addKey("ąęć…", (k, kb) -> kb.setView("WideNormal"), 2);
		this.addKey("ą");
		this.addKey("ś");
		this.addGap();
		this.addGap();
		this.addGap();
		this.addGap();
		this.addGap();
		this.addGap();
		this.addKey("ł");
		this.addGap();
		this.addGap();
		this.addGap();
		this.addGap();
		this.addGap();
		this.addGap();
		this.nextRow();
		// 3rd row
		this.addKey("↑Ąą", (k, kb) -> kb.setView("WideLangShift"), 2);
		this.addKey("ż");
		this.addKey("ź");
		this.addKey("ć");
		this.addGap();
		this.addGap();
		this.addKey("ń");
		this.addGap();
		// After ń at column 7 and one gap, space fills columns 9 to 10, as it does after m in the
		// normal view, so the arrows stay aligned too.
		this.addKey(" ", 2);
		this.addKey("←", FocusControlCode.Left);
		this.addKey("→", FocusControlCode.Right);
		this.addGap();
		this.addGap();
		this.addGap();
		this.addGap();
	}
}
