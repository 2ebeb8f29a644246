/*
 * Report element that draws any chosen subset of the four edges of its box as black lines; on
 * screen it also shows a dashed green outline of its bounds. Each enabled edge is drawn once for
 * every offset in ReportCommonDraw's normal line range, which makes the line thicker. By default
 * only the top edge is enabled.
 */
package eu.prideno.raspui.reports;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JComponent;

@SuppressWarnings("serial")
public class ReportRectangle extends JComponent implements ReportControl {
	boolean leftLine = false;
	boolean topLine = true;
	boolean rightLine = false;
	boolean bottomLine = false;

	public boolean isLeftLine() { return leftLine; }
	public void setLeftLine(boolean leftLine) {
		this.leftLine = leftLine;
		repaint();
	}
	public boolean isTopLine() { return topLine; }
	public void setTopLine(boolean topLine) {
		this.topLine = topLine;
		repaint();
	}
	public boolean isRightLine() { return rightLine; }
	public void setRightLine(boolean rightLine) {
		this.rightLine = rightLine;
		repaint();
	}
	public boolean isBottomLine() { return bottomLine; }
	public void setBottomLine(boolean bottomLine) {
		this.bottomLine = bottomLine;
		repaint();
	}
	public ReportRectangle() {
		super();
		setPreferredSize(new Dimension(40,40));
	}
	/**
	 * The box runs from (x, y) to (x + w, y + h), and the bottom and right edges are drawn at
	 * those far coordinates.
	 */
	private void draw(Graphics g, int x, int y, int w, int h, boolean print) {
		if (!print) {
			Graphics2D g2d = (Graphics2D)g;
			g.setColor(new Color(0.0f, 1.0f, 0.0f, 0.33f));
			float[] dash = { 5.0f, 5.0f };
			g2d.setStroke(new BasicStroke(1.0f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 1.0f, dash, 0.0f));
			g.drawRect(0, 		0, getWidth() - 1, getHeight() - 1);
			// Resets to a plain solid stroke so that the edges below are not dashed.
			g2d.setStroke(new BasicStroke());
		}
		g.setColor(ReportCommonDraw.SCREEN_COLOR);
		// With the normal range of 0 to 1, each edge is two adjacent one-pixel lines. For example,
		// with y = 10 the top edge is drawn at y 10 and 11, and those lines extend beyond the box
		// toward the bottom and right.
		for (int i = ReportCommonDraw.getLineLowIndex(false); i <= ReportCommonDraw.getLineHighIndex(false); i++) {
			if (topLine)
				g.drawLine(x, 		y + i, 		x + w, 		y + i);
			if (bottomLine)
				g.drawLine(x, 		y + h + i, 	x + w, 		y + h + i);
			if (leftLine)
				g.drawLine(x + i, 	y, 			x + i, 		y + h);
			if (rightLine)
				g.drawLine(x + w + i, 	y, 		x + w + i, 	y + h);
		}
	}
	@Override
	protected void paintComponent(Graphics g) {
		draw(g, 0, 0, getWidth() - 1, getHeight() - 1, false);
	}
	@Override
	public int printToReport(Report report, Graphics2D g, int x, int y, int w, int h) {
		draw(g, x, y, w, h, true);
		// The next item starts directly below the box; the edge lines themselves do not add to the
		// height.
		return y + h;
	}
}
