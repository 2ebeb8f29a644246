package eu.prideno.raspui.components;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JComponent;

/**
 * The spot shown where the touch screen was pressed. It fills its whole bounds with an oval in the
 * foreground colour; TouchScreen sets the colour from the theme and shrinks the bounds on every
 * timer tick.
 */
public class TouchPointer extends JComponent {

	@Override
	protected void paintComponent(Graphics g) {
		Graphics2D g2d = (Graphics2D) g;
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setColor(getForeground());
		g2d.fillOval(0, 0, getWidth(), getHeight());
	}
}
