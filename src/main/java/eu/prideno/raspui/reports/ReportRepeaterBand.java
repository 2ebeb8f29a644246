/*
 * Band shown in red with the title "Repeater"; its painting is inherited unchanged from
 * ReportBand.
 */
package eu.prideno.raspui.reports;

import java.awt.Color;
import java.awt.Graphics;

public class ReportRepeaterBand extends ReportBand {
	Color clBackground = new Color(1.0f, 0.0f, 0.0f);

	@Override
	protected Color getBandColor() {
		return clBackground;
	}

	@Override
	protected String getBandTitle() {
		return "Repeater";
	}
	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
	}

}
