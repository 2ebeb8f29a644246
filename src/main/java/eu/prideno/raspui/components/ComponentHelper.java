/*
 * Static helpers shared by components: finding the enclosing RaspuiPage, checking whether that
 * page was designed at half size, and measuring or drawing word-wrapped text. Measuring uses a
 * private off-screen image for its graphics context, so it works without a visible component.
 * drawStringMultiline does both jobs and is called with measureOnly set by measureStringMultiline.
 */
package eu.prideno.raspui.components;

import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.image.BufferedImage;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;

import javax.swing.JComponent;

/**
 * Helper class for components.
 */
public class ComponentHelper {
	/**
	 * Return a page that contains the component.
	 * 
	 * @param component
	 *            component.
	 */
	public static RaspuiPage getPage(Container component) {
		// The search starts at the component itself, so a RaspuiPage passed in is returned
		// unchanged.
		Container c = component;
		while (c != null && c instanceof RaspuiPage == false) {
			c = c.getParent();
		}

		if (c != null) {
			return (RaspuiPage) c;
		}

		return null;
	}

	/**
	 * Is design-time designer working in half-size?
	 * 
	 * @param component
	 *            component
	 * @return Is design-time designer working in half-size?
	 */
	public static boolean isDesignTimeHalfSize(Container component) {
		// Starts from the parent, and a component with no parent gives null here and therefore
		// false.
		RaspuiPage page = getPage(component.getParent());
		if (page != null && page.isHalfSizeInDesignTime()) {
			return true;
		}
		return false;
	}

	final private static BufferedImage dummyImage = new BufferedImage(100, 100,
			BufferedImage.TYPE_3BYTE_BGR);

	/**
	 * Measure multiline string height that will be used.
	 * 
	 * @param comp
	 *            jcomponent for the string
	 * @param text
	 *            text to measure
	 * @param width
	 *            width for wrapping
	 * @return vertical height used for the string.
	 */
	public static int measureStringMultiline(JComponent comp, String text,
			int width) {
		return drawStringMultiline(comp, null, true, text, width, 0, 0);
	}

	/**
	 * Draw advanced (wrapped etc) string.
	 * 
	 * @param comp
	 *            jcomponent for the string
	 * @param g
	 *            graphics object where to draw (may be null if measureOnly)
	 * @param measureOnly
	 *            measure only (without actual painting)
	 * @param text
	 *            text to draw
	 * @param width
	 *            width for wrapping
	 * @param x
	 *            x position to display (ignored if measureOnly)
	 * @param y
	 *            y position to display (ignored if measureOnly)
	 * @return vertical space used
	 */
	public static int drawStringMultiline(JComponent comp, Graphics2D g,
			boolean measureOnly, String text, int width, int x, int y) {

		if (g == null) {
			// Measuring without a caller's graphics uses the shared off-screen image, so font
			// metrics are available even before anything is displayed.
			g = (Graphics2D) dummyImage.getGraphics();
		}

		// The component's font is set on the graphics object even when the caller supplied it, so
		// the caller's font changes too.
		g.setFont(comp.getFont());

		// Empty text returns before any layout, because AttributedString cannot take an attribute
		// on zero-length text.
		if (text.length() == 0) {
			return 0;
		}

		AttributedString attributedString = new AttributedString(text);
		attributedString.addAttribute(TextAttribute.FONT, g.getFont());
		AttributedCharacterIterator iterator = attributedString.getIterator();

		FontRenderContext frc = g.getFontRenderContext();
		LineBreakMeasurer measurer = new LineBreakMeasurer(iterator, frc);
		float wrappingWidth = width;

		int dy = 0;
		// Each wrapped line adds its ascent, draws at that baseline and then adds descent plus
		// leading. dy is an int, so each addition drops the fraction: ascent 10.6, then descent
		// 2.4 plus leading 0.5, gives 10 and then 12 for the first line.
		while (measurer.getPosition() < text.length()) {
			TextLayout layout = measurer.nextLayout(wrappingWidth);
			dy += layout.getAscent();
			if (measureOnly == false) {
				layout.draw(g, x, y + dy);
			}
			dy += layout.getDescent() + layout.getLeading();
		}

		return dy;
	}
}
