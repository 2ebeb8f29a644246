package eu.prideno.raspui.components.hints;

import eu.prideno.raspui.components.IRaspuiDesigntimeComponent;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JComponent;

/**
 * This hint will mark a component for the setup wizard (SW).
 * The marker frame is only drawn during design-time. 
 * The functionality of the setup wizard will be done using the TouchScreen and
 * the HintDispatch classes.
 */

public class HintHook extends JComponent implements IRaspuiDesigntimeComponent {
	String hintText = "";
	public HintHook() {
		// This default size sets how large a new marker appears.
		setSize(160, 60);
	}
	
	@Override
	protected void paintComponent(Graphics g) {
		Graphics2D g2d = (Graphics2D)g;
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(Color.magenta);
		// At runtime only the colour is set, so nothing visible is drawn.
		if (!runtimeUse) {
			float[] dash = {5,5};
			g2d.setStroke(new BasicStroke(1,BasicStroke.CAP_SQUARE,BasicStroke.JOIN_MITER,1,dash,0));
			g.drawRect(0, 0, getWidth()-1,getHeight()-1);
		}
	}
	
	boolean runtimeUse = false;
	/**
	 * Use this control in runtime.
	 */
	@Override
	public void useInRuntime() {
		// runtimeUse only goes from false to true; nothing here resets it.
		runtimeUse = true;
	}
}
