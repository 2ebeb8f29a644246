/*
 * Stacks the report's bands top to bottom in child order, starting at the margin, each as wide as
 * the report and as high as its preferred height. The report asks for the paper width plus margin
 * and spare room, and for the margin plus the bands' heights.
 */
package eu.prideno.raspui.reports;

import eu.prideno.common.components.LayoutAdapter;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;

public class ReportLayout extends LayoutAdapter {

	Report report;

	public ReportLayout(Report report) {
		this.report = report;
	}

	@Override
	public void layoutContainer(Container parent) {
		int y = Report.MARGIN;
		for (Component c : parent.getComponents()) {
			int h = c.getPreferredSize().height;
			c.setBounds(0, y, parent.getWidth(), h);
			y += h;
		}
	}

	@Override
	public Dimension preferredLayoutSize(Container parent) {
		int h = Report.MARGIN;
		for (Component c : parent.getComponents()) {
			h += c.getPreferredSize().height;
		}
		return new Dimension(report.getPaperWidthPix() + Report.MARGIN + 128, h);
	}

	@Override
	public Dimension minimumLayoutSize(Container parent) {
		return preferredLayoutSize(parent);
	}
}
