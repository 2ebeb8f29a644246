/*
 * Acts as an empty container that draws nothing at runtime and a green dashed outline at design
 * time, so designers can see its bounds. useInRuntime flips the flag once, and only when the
 * enclosing touch screen is in runtime mode, then repaints so the outline disappears.
 */
package eu.prideno.raspui.components;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JComponent;

/**
 * RASPUI lightweight implementation of panel component.
 */
public class Panel extends JComponent implements IRaspuiDesigntimeComponent {

	/**
	 * Paints component.
	 */
	@Override
	protected void paintComponent(Graphics g) {

		Graphics2D g2d = (Graphics2D) g;

		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		// At runtime nothing is painted, so the panel is see-through and only its children show.
		if (!runtimeUse) {
			g.setColor(Color.green);
			float dash[] = { 5.0f, 5.0f };
			g2d.setStroke(new BasicStroke(1.0f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 1.0f, dash, 0.0f));

			g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
		}
	}

	/**
	 * Flag indicating, if the component is already in runtime use mode.
	 */
	boolean runtimeUse = false;

	/**
	 * Adjusts the component for runtime.
	 */
	@Override
	public void useInRuntime() {

		// Check if the touchscreen is runtime usable
		TouchScreen touchScreen = TouchScreen.find(this);
		// Returns without setting the flag, leaving the panel in design mode until a later call
		// finds the touch screen ready.
		if (touchScreen != null && !touchScreen.isRuntimeUse()) {
			return;
		}

		if (runtimeUse) {
			return;
		}
		runtimeUse = true;

		// Repaints so the design-time outline drawn before the switch is cleared.
		repaint();
	}
}
