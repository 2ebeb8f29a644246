/*
 * Abstract container for a report section: it accepts only ReportControl children, paints a tinted
 * strip as wide as the parent Report's paper with a rounded title tab to its right, and prints its
 * children at print scale. Subclasses supply only the colour and title. Children sit 30 screen
 * pixels to the right of the band's origin, so both painting and printing account for that left
 * margin.
 */
package eu.prideno.raspui.reports;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

@SuppressWarnings("serial")
public abstract class ReportBand extends JComponent implements ReportControl {
	/**
	 * Title font, three points smaller than the base size, used only for the tab text.
	 */
	Font ftTitle = new Font(Font.DIALOG, Font.PLAIN, ReportCommonDraw.BASE_FONT_SIZE - 3);

	protected abstract Color getBandColor();
	protected abstract String getBandTitle();

	public ReportBand() {
		super();
		setPreferredSize(new Dimension(64, 64));
	}
	@Override
	public Component add(Component comp) {
		// Rejects anything that could not later be printed through printToReport, which only
		// handles ReportControl children.
		if (!(comp instanceof ReportControl))
			throw new ReportError("Only report components are accepted on the report band");
		return super.add(comp);
	}
	Report lastReport;
	/**
	 * Paper width in screen pixels from the parent Report; without such a parent it falls back to
	 * 100. Each successful call also records that parent in lastReport.
	 */
	private int getReportWidth() {
		if ((getParent() != null) && (getParent() instanceof Report)) {
			Report r = (Report) getParent();
			lastReport = r;
			return r.getPaperWidthPix();
		} else
			return 100;
	}
	@Override
	protected void paintComponent(Graphics g) {
		if (getParent() != null) {
			// A band inside any other container paints nothing; a band with no parent falls
			// through and also paints nothing.
			if (!(getParent() instanceof Report))
				return;
			Color clDesired = getBandColor();
			// Same hue with alpha 37 gives a faint background, and alpha 200 gives a nearly opaque
			// tab.
			Color clBack = new Color(clDesired.getRed(), clDesired.getGreen(), clDesired.getBlue(), 37);
			Color clTitle = new Color(clDesired.getRed(), clDesired.getGreen(), clDesired.getBlue(), 200);
			g.setColor(clBack);
			g.fillRect(Report.MARGIN, 0, getReportWidth(), getHeight());
			String title = getBandTitle();
			FontMetrics fm = g.getFontMetrics();
			int stringWidth = fm.stringWidth(title);
			// The title runs vertically when it fits along the band's height. For example, height
			// 64 and title width 40 gives 64 > 42, so the tab is rotated; with height 30 it stays
			// horizontal.
			boolean vertical = (getHeight() > stringWidth + 2);
			// The vertical tab is first drawn horizontally into an image of band-height by 16 and
			// rotated afterwards; the horizontal tab is title width plus 8 by band height.
			BufferedImage img = new BufferedImage(
					vertical ? getHeight() : stringWidth + 8,
							vertical ? 16 : getHeight(), BufferedImage.TYPE_4BYTE_ABGR_PRE);
			Graphics2D gi = img.createGraphics();
			gi.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			gi.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			gi.setColor(clTitle);
			if (vertical)
				gi.fillRoundRect(1, 0, getHeight() - 1, 24, 9, 9);
			else
				gi.fillRoundRect(0 - 20, 1, 20 + stringWidth + 8, getHeight() - 1, 9, 9);
			gi.setFont(ftTitle);
			gi.setColor(Color.white);
			fm = gi.getFontMetrics();
			gi.drawString(title, vertical ? (getHeight() / 2 - fm.stringWidth(title) / 2) : 4, vertical ? 12 : (getHeight() / 2 + 4));
			Graphics2D gd = (Graphics2D)g;
			gd.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			gd.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
			gd.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
			AffineTransform xform = new AffineTransform();
			if (vertical) {
				// After translating, the quarter-turn rotation maps the image's 16-pixel height
				// leftward, so the tab fills the column from 30 + paper width to 30 + paper width
				// + 16.
				xform.translate(Report.MARGIN + getReportWidth() + 16, 0);
				xform.rotate(Math.PI / 2.0d);
				gd.drawImage(img, xform, null);
			} else {
				gd.drawImage(img, Report.MARGIN + getReportWidth(), 0, null);
			}
		}
	}
	@Override
	public int printToReport(Report report, Graphics2D g, int x, int y, int w, int h) {
		int maxY = y;
		for (int i = 0; i < getComponentCount(); i++) {
			Component c = getComponent(i);
			if (c instanceof ReportControl) {
				ReportControl rc = (ReportControl)c;
				// Child coordinates are screen pixels relative to the band, so the 30-pixel margin
				// is removed and everything is converted to print units; y is offset by the band's
				// own print position.
				int dy = rc.printToReport(report, g, Report.getPrintScale(c.getX() - Report.MARGIN),
						y + Report.getPrintScale(c.getY()),
						Report.getPrintScale(c.getWidth()),
						Report.getPrintScale(c.getHeight()));
				if (dy > maxY)
					maxY = dy;
			}
		}
		// The next band starts below this band's full scaled height, whatever its children
		// returned.
		return y + Report.getPrintScale(getHeight());
	}
}
