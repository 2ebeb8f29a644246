/*
 * Report element that shows an Icon stretched to its bounds, with a dashed magenta outline only on
 * screen. When printed it draws the icon into the given print rectangle. Only ImageIcon instances
 * are drawn; other Icon types leave the area empty but still take up space.
 */
package eu.prideno.raspui.reports;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;

@SuppressWarnings("serial")
public class ReportImage extends JComponent implements ReportControl {
	Icon image;
	
	public ReportImage() {
		super();
		setPreferredSize(new Dimension(64,64));
	}

	public Icon getImage() { return image; }
	public void setImage(Icon image) {
		this.image = image;
		repaint();
	}
	@Override
	protected void paintComponent(Graphics g) {
		Graphics2D g2d = (Graphics2D)g;
		// Magenta at one-third opacity with a 5-on/5-off dash marks the control's bounds while
		// editing.
		g.setColor(new Color(1.0f, 0.0f, 1.0f, 0.33f));
		float[] dash = { 5.0f, 5.0f };
		g2d.setStroke(new BasicStroke(1.0f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 1.0f, dash, 0.0f));
		g.drawRect(0, 		0, getWidth() - 1, getHeight() - 1);
		if ((image != null) && (image instanceof ImageIcon)) {
			ImageIcon ii = (ImageIcon)image;
			g.drawImage(ii.getImage(), 0, 0, getWidth(), getHeight(), null);
		}
	}
	@Override
	public int printToReport(Report report, Graphics2D g, int x, int y, int w, int h) {
		if ((image != null) && (image instanceof ImageIcon)) {
			ImageIcon ii = (ImageIcon)image;
			g.drawImage(ii.getImage(), x, y, w, h, null);
		}
		// Advances by the full height even when no image was drawn.
		return y + h;
	}
}
