/*
 * Text element for report bands. A single private draw routine serves both screen painting and
 * printing: on screen it adds a dashed blue outline and uses screen fonts, and in print it uses
 * the scaled print fonts. The alignment chooses between one-line placement and word wrapping. The
 * value it returns is the next y for printToReport.
 */
package eu.prideno.raspui.reports;

import eu.prideno.raspui.reports.grid.ReportCellTextAlignment;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;

import javax.swing.JComponent;

@SuppressWarnings("serial")
public class ReportLabel extends JComponent implements ReportControl {
	/**
	 * Style flags passed together to ReportCommonDraw.getFont; each setter repaints.
	 */
	boolean bold, italic, monospace;
	ReportCellTextAlignment alignment = ReportCellTextAlignment.LeftSingleLine;

	public ReportLabel() {
		super();
		setPreferredSize(new Dimension(100,16));
		setText("Label");
	}

	public ReportCellTextAlignment getAlignment() { return alignment; }
	public void setAlignment(ReportCellTextAlignment alignment) { this.alignment = alignment; repaint(); }
	public boolean isBold() { return bold; }
	public void setBold(boolean bold) { this.bold = bold; repaint(); }
	public boolean isItalic() { return italic; }
	public void setItalic(boolean italic) { this.italic = italic; repaint(); }
	public boolean isMonospace() { return monospace; }
	public void setMonospace(boolean monospace) { this.monospace = monospace; repaint(); }
	String text = "";
	public String getText() { return text; }
	public void setText(String text) {
		this.text = text;
		repaint();
	}
	
	/**
	 * Returns the y just below the drawn text, or 0 for null text.
	 */
	private int draw(Graphics g, int x, int y, int w, int h, boolean print) {
		if (text == null)
			return 0;
		// The outline uses the component's own size, not x, y, w and h, because it only applies to
		// on-screen painting at the origin.
		if (!print) {
			Graphics2D g2d = (Graphics2D)g;
			g.setColor(new Color(0.0f, 0.0f, 1.0f, 0.33f));
			float[] dash = { 5.0f, 5.0f };
			g2d.setStroke(new BasicStroke(1.0f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 1.0f, dash, 0.0f));
			g.drawRect(0, 		0, getWidth() - 1, getHeight() - 1);
		}
		g.setColor(ReportCommonDraw.SCREEN_COLOR);
		g.setFont(ReportCommonDraw.getFont(print, bold, italic, monospace));
		FontMetrics fm = g.getFontMetrics();
		// The baseline is placed one font size below the top rather than using the font's ascent.
		// In print the same size is scaled through Report.getPrintScale.
		int baseline = (print ? Report.getPrintScale(ReportCommonDraw.BASE_FONT_SIZE) : ReportCommonDraw.BASE_FONT_SIZE);
		switch (getAlignment()) {
		case CenterSingleLine:
			// Centre example: x = 0, w = 100 and text width 40 draws at 50 - 20 = 30.
			g.drawString(text, x + w / 2 - fm.stringWidth(text) / 2, y + baseline);
			return y + h;
		case RightSingleLine:
			g.drawString(text, x + w - fm.stringWidth(text), y + baseline);
			return y + h;
		case LeftSingleLine:
			g.drawString(text, x, y + baseline);
			return y + h;
		// Wraps the text to width w using the current font. Each line is drawn at its ascent below
		// the running offset, then the offset moves by descent plus leading, and is placed like
		// the single-line case of its alignment. The returned y depends on the text length, not
		// on h; empty text takes no room.
		case CenterWordBreak:
		case RightWordBreak:
		case LeftWordBreak:
			if (text.isEmpty())
				return y;
			AttributedString attributedString = new AttributedString(text);
			attributedString.addAttribute(TextAttribute.FONT, g.getFont());
			AttributedCharacterIterator iterator = attributedString.getIterator();
			Graphics2D g2d = (Graphics2D) g;
			FontRenderContext frc = g2d.getFontRenderContext();
			LineBreakMeasurer measurer = new LineBreakMeasurer(iterator, frc);

			float wrappingWidth = w;
			int dy = 0;
			while (measurer.getPosition() < text.length()) {
				TextLayout layout = measurer.nextLayout(wrappingWidth);
				dy += layout.getAscent();
				int lw = (int) layout.getVisibleAdvance();
				layout.draw(g2d, getAlignment() == ReportCellTextAlignment.CenterWordBreak ? x + w / 2 - lw / 2
						: getAlignment() == ReportCellTextAlignment.RightWordBreak ? x + w - lw : x, y + dy);
				dy += layout.getDescent() + layout.getLeading();
			}
			return y + dy;
		default:
			break;
		}
		return 0;
	}
	@Override
	protected void paintComponent(Graphics g) {
		// One pixel is taken off width and height so that drawing stays inside the component.
		draw(g, 0, 0, getWidth() - 1, getHeight() - 1, false);
	}
	@Override
	public int printToReport(Report report, Graphics2D g, int x, int y, int w, int h) {
		return draw(g, x, y, w, h, true);
	}

}
