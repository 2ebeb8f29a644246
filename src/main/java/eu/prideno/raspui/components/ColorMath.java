/*
 * Returns a new Color with the same red, green and blue but the given alpha; the Color constructor
 * rejects alpha outside 0 to 255.
 */
package eu.prideno.raspui.components;

import java.awt.Color;

/**
 * Helper functions that work with colors.
 */
public class ColorMath {
	/**
	 * Return the same color but with replaced alpha.
	 * 
	 * @param cl
	 *            original colour.
	 * @param alpha
	 *            new alpha to replace with (0...255).
	 */
	public static Color replaceAlpha(Color cl, int alpha) {
		int r = cl.getRed();
		int g = cl.getGreen();
		int b = cl.getBlue();
		return new Color(r, g, b, alpha);
	}

}
