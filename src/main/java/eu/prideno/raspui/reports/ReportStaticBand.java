/*
 * Band shown in green with the title "Static"; it adds nothing beyond colour and title.
 */
package eu.prideno.raspui.reports;

import java.awt.Color;

public class ReportStaticBand extends ReportBand {
	Color clBackground = new Color(0.0f, 1.0f, 0.0f);

	@Override
	protected Color getBandColor() {
		return clBackground;
	}

	@Override
	protected String getBandTitle() {
		return "Static";
	}
	
}
