/*
 * Paints a hint balloon: a box in the background color inset by margin, a triangular pointer drawn
 * in that margin toward hintPosition, then wrapped text in the foreground color. Each setter
 * stores its value and repaints. Hook draws no pointer because the switch has no case for it.
 */
package eu.prideno.raspui.components.hints;

import eu.prideno.raspui.components.ComponentHelper;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JComponent;

/**
 * This component is used to show a frame with instructions (also known as hint)
 * for the user. It is specially used by the guided wizard and help instructions
 * in the RasPUI framework.
 */
public class HintComponent extends JComponent {
	Color clText = new Color(0f,0f,0f);

	/**
	 * Inset of the filled box from each edge; the pointer triangle lies in this gap and is margin
	 * pixels deep and twice margin wide.
	 */
	int margin = 16;
	int padding = 16;

	/**
	 * Target coordinate in the parent's space; paintComponent subtracts getX() or getY() to turn
	 * it into a local coordinate.
	 */
	int hintPosition = 0;
	
	String text = "";
	
	HintDirection hintDirection = HintDirection.Hook;
	
	public HintDirection getHintDirection() {
		return hintDirection;
	}
	public void setHintDirection(HintDirection hintDirection) {
		this.hintDirection = hintDirection;
		repaint();
	}
	public void setHintPosition(int hintPosition) {
		this.hintPosition = hintPosition;
		repaint();
	}
	
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
		repaint();
	}
	int[] xPoints = new int[3];
	int[] yPoints = new int[3];
	
	@Override
	protected void paintComponent(Graphics g) {
		Graphics2D g2d = (Graphics2D)g;
		
		//Draw background
		g.setColor(this.getBackground());
		g.fillRect(margin, margin, this.getWidth() - margin - margin, this.getHeight() - margin - margin);
		//Draw hint direction
		switch (hintDirection) {
		// Left puts the box to the left of its target, so the tip sits on the right edge; for
		// example, hintPosition 300 with getY() 250 gives a tip at local y 50 and a base from 34
		// to 66.
		case Left:
			xPoints[0] = getWidth()-1;
			xPoints[1] = xPoints[0] - margin;
			xPoints[2] = xPoints[0] - margin;
			yPoints[0] = hintPosition - getY();
			yPoints[1] = yPoints[0] - margin;
			yPoints[2] = yPoints[0] + margin;
			g.fillPolygon(xPoints, yPoints, 3);
			break;
		case Right:
			xPoints[0] = 0;
			xPoints[1] = margin;
			xPoints[2] = margin;
			yPoints[0] = hintPosition - getY();
			yPoints[1] = yPoints[0] - margin;
			yPoints[2] = yPoints[0] + margin;
			g.fillPolygon(xPoints, yPoints, 3);
			break;
		// Bottom puts the box below its target, so the tip is on the top edge at y 0 and the base
		// is margin pixels down.
		case Bottom:
			xPoints[0] = hintPosition - getX();
			xPoints[1] = xPoints[0] + margin;
			xPoints[2] = xPoints[0] - margin;
			yPoints[0] = 0;
			yPoints[1] = margin;
			yPoints[2] = margin;
			g.fillPolygon(xPoints, yPoints, 3);
			break;
		case Top:
			xPoints[0] = hintPosition - getX();
			xPoints[1] = xPoints[0] + margin;
			xPoints[2] = xPoints[0] - margin;
			yPoints[0] = getHeight() - 1;
			yPoints[1] = yPoints[0] - margin;
			yPoints[2] = yPoints[0] - margin;
			g.fillPolygon(xPoints, yPoints, 3);
			
			break;
		}
		//Set font and color
		g.setColor(this.getForeground());
		g.setFont(this.getFont());
		g.getFontMetrics();
		//Display text
		ComponentHelper.drawStringMultiline(this, g2d, false, text, getWidth() - margin * 2 - padding * 2, margin + padding, margin + padding);
		
	}
}
