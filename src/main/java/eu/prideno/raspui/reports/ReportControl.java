/*
 * Contract for anything a band can print: it draws at the given print coordinates and returns the
 * next y.
 */
package eu.prideno.raspui.reports;

import java.awt.Graphics2D;

public interface ReportControl {
	// Returns the top coordinate of the next vertical item
	int printToReport(Report report, Graphics2D g, int x, int y, int w, int h);
}
