/*
 * Shared fonts, colour and line-offset ranges used by the report controls for both on-screen
 * editing and printing. Each screen font has a print twin whose size is BASE_FONT_SIZE passed
 * through Report.getPrintScale. getFont picks one of the sixteen fonts from four flags, and the
 * line index helpers give the offset range that callers loop over to draw a thick line as several
 * one-pixel lines.
 */
package eu.prideno.raspui.reports;

import java.awt.Color;
import java.awt.Font;

public class ReportCommonDraw {
	public static final int BASE_FONT_SIZE = 13;
	/**
	 * Computed during class initialisation, so loading this class also initialises Report.
	 */
	public static final int BASE_PRINT_FONT_SIZE = Report.getPrintScale(BASE_FONT_SIZE);

	public static final Font FONT_NORMAL = new Font(Font.DIALOG, Font.PLAIN, BASE_FONT_SIZE);
	public static final Font FONT_ITALIC = new Font(Font.DIALOG, Font.ITALIC, BASE_FONT_SIZE);
	public static final Font FONT_BOLD = new Font(Font.DIALOG, Font.BOLD, BASE_FONT_SIZE);
	public static final Font FONT_ITALIC_BOLD = new Font(Font.DIALOG, Font.BOLD | Font.ITALIC, BASE_FONT_SIZE);
	public static final Font PRINT_FONT_NORMAL = new Font(Font.DIALOG, Font.PLAIN, BASE_PRINT_FONT_SIZE);
	public static final Font PRINT_FONT_ITALIC = new Font(Font.DIALOG, Font.ITALIC, BASE_PRINT_FONT_SIZE);
	public static final Font PRINT_FONT_BOLD = new Font(Font.DIALOG, Font.BOLD, BASE_PRINT_FONT_SIZE);
	public static final Font PRINT_FONT_ITALIC_BOLD = new Font(Font.DIALOG, Font.BOLD | Font.ITALIC, BASE_PRINT_FONT_SIZE);
	public static final Font FONT_MS_NORMAL = new Font(Font.MONOSPACED, Font.PLAIN, BASE_FONT_SIZE);
	public static final Font FONT_MS_ITALIC = new Font(Font.MONOSPACED, Font.ITALIC, BASE_FONT_SIZE);
	public static final Font FONT_MS_BOLD = new Font(Font.MONOSPACED, Font.BOLD, BASE_FONT_SIZE);
	public static final Font FONT_MS_ITALIC_BOLD = new Font(Font.MONOSPACED, Font.BOLD | Font.ITALIC, BASE_FONT_SIZE);
	public static final Font PRINT_FONT_MS_NORMAL = new Font(Font.MONOSPACED, Font.PLAIN, BASE_PRINT_FONT_SIZE);
	public static final Font PRINT_FONT_MS_ITALIC = new Font(Font.MONOSPACED, Font.ITALIC, BASE_PRINT_FONT_SIZE);
	public static final Font PRINT_FONT_MS_BOLD = new Font(Font.MONOSPACED, Font.BOLD, BASE_PRINT_FONT_SIZE);
	public static final Font PRINT_FONT_MS_ITALIC_BOLD = new Font(Font.MONOSPACED, Font.BOLD | Font.ITALIC, BASE_PRINT_FONT_SIZE);
	public static final Color SCREEN_COLOR = Color.BLACK;

	public static Font getFont(boolean print, boolean bold, boolean italic, boolean monospace) {
		// Nested choice in the order print, monospace, bold, italic. For example, (false, true,
		// false, true) selects FONT_ITALIC_BOLD.
		return  (print ? (monospace ? (bold ? (italic ? PRINT_FONT_MS_ITALIC_BOLD : PRINT_FONT_MS_BOLD) : (italic ? PRINT_FONT_MS_ITALIC : PRINT_FONT_MS_NORMAL)) : (bold ? (italic ? PRINT_FONT_ITALIC_BOLD : PRINT_FONT_BOLD) : (italic ? PRINT_FONT_ITALIC : PRINT_FONT_NORMAL))) :
		 (monospace ? (bold ? (italic ? FONT_MS_ITALIC_BOLD : FONT_MS_BOLD) : (italic ? FONT_MS_ITALIC : FONT_MS_NORMAL)) :
			 (bold ? (italic ? FONT_ITALIC_BOLD : FONT_BOLD) : (italic ? FONT_ITALIC : FONT_NORMAL))));
	}

	/**
	 * Low and high values are inclusive pixel offsets from the nominal line position. Normal
	 * covers 0 to 1, giving two lines; bold covers -1 to 2, giving four lines.
	 */
	public static final int LINE_WIDTH_LOW_NORMAL = 0;
	public static final int LINE_WIDTH_HIGH_NORMAL = 1;

	public static final int LINE_WIDTH_LOW_BOLD = -1;
	public static final int LINE_WIDTH_HIGH_BOLD = 2;

	public static int getLineLowIndex(boolean bold) {
		return bold ? LINE_WIDTH_LOW_BOLD : LINE_WIDTH_LOW_NORMAL;
	}
	public static int getLineHighIndex(boolean bold) {
		return bold ? LINE_WIDTH_HIGH_BOLD : LINE_WIDTH_HIGH_NORMAL;
	}

}
