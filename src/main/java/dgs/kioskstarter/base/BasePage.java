package dgs.kioskstarter.base;

import dgs.kioskstarter.buildinfo.BuildInfoKioskstarter;

import eu.prideno.raspui.base.pays.basis.PreBasePage;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

/**
 * Class extending {@link PreBasePage} with custom behaviour.
 */
@SuppressWarnings("serial")
public class BasePage extends PreBasePage {

	// a semi-transparent overlay with build info
	Font versionStampFont = new Font(Font.DIALOG, Font.PLAIN, 12);
	Color versionSytampColor = new Color(1f, 1f, 1f, 0.5f);

	/**
	 * Custom painting of the BasePage
	 */
	@Override
	protected void paintComponent(Graphics g) {

		// display red border around the page when not in runtime use 
		if (!runtimeUse) {
			g.setColor(Color.red);
			// The 384 x 384 frame matches the page area that the page layouts are laid out within.
			// Returning here means the version stamp is only drawn in runtime use.
			g.drawRect(0, 0, 384, 384);
			return;
		}

		// in runtime use, display the version in the corner
		g.setColor(versionSytampColor);
		g.setFont(versionStampFont);
		FontMetrics fm = g.getFontMetrics();
		// Only the text before the first "<" is shown. For example, "kiosk-starter 2020-12.r42
		// <...>" becomes "kiosk-starter 2020-12.r42".
		String ver = BuildInfoKioskstarter.VERSION_NAME.split("<", 2)[0].trim();
		// The text is right-aligned with an 8 px gap from the right edge. The 12 is the baseline
		// y, which fits the 12 pt font.
		g.drawString(ver, getWidth() - 8 - fm.stringWidth(ver), 12);

	}

}
