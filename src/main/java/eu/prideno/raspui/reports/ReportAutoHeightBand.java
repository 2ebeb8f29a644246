/*
 * A report band whose printed height follows its content. It prints each ReportControl child at
 * its position relative to the topmost visible child, and returns the lowest end Y those children
 * report, or the incoming y when there is nothing to place.
 */
package eu.prideno.raspui.reports;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;

public class ReportAutoHeightBand extends ReportBand {

    Color clBackground = new Color(0f, 0.4f, 1f);

    @Override
    protected Color getBandColor() {
        return clBackground;
    }

    @Override
    protected String getBandTitle() {
        return "Auto";
    }

    @Override
    public int printToReport(Report report, Graphics2D g, int x, int y, int w, int h) {
        // An empty band takes no height: the next band starts at the same y.
        if (getComponentCount()==0) {
            return y;
        }
        // Only visible children set the start, so empty space above the first visible child is not
        // printed.
        int firstY = Integer.MAX_VALUE;
        for(int i=0;i<getComponentCount();i++) {
            Component c = getComponent(i);
            if (c.isVisible()) {
                if (c.getY()<firstY) {
                    firstY = c.getY();
                }
            }
        }
        // Every child is hidden, so the band takes no height.
        if (firstY==Integer.MAX_VALUE) {
            return y;
        }
        int maxY = y;
        for (int i = 0; i < getComponentCount(); i++) {
            Component c = getComponent(i);
            if (c instanceof ReportControl) {
                ReportControl rc = (ReportControl) c;
                // Positions are converted to printer dots relative to the band: a child at screen
                // Y 50 with firstY 20 is printed at y + 60.
                int dy = rc.printToReport(report,
                        g,
                        Report.getPrintScale(c.getX()-Report.MARGIN),
                        y + Report.getPrintScale(c.getY() - firstY),
                        Report.getPrintScale(c.getWidth()),
                        Report.getPrintScale(c.getHeight())
                );
                // The band's end is the largest end any child reports, not their sum, so
                // side-by-side children do not add height.
                if (dy>maxY) {
                    maxY = dy;
                }
            }
        }

        return maxY;
    }

}
