/*
 * Lays out and paints a table of proportionally sized cells, either on screen as a Swing component
 * or onto a report page through printToReport. A ReportGridListener fills the layout in build, and
 * calculateSizes then turns each cell's proportional width into a pixel rectangle stored on the
 * cell. Each row is drawn in two passes: a measuring pass that finds the tallest cell, then a
 * drawing pass that paints borders and text. The listener's drawCell runs on every cell before
 * each pass so it can set font style, alignment and borders. Because the rectangles live on the
 * cells, sizes must be calculated before any drawing.
 */
package eu.prideno.raspui.reports.grid;

import eu.prideno.raspui.reports.Report;
import eu.prideno.raspui.reports.ReportCommonDraw;
import eu.prideno.raspui.reports.ReportControl;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.text.AttributedString;
import java.text.BreakIterator;

import javax.swing.JComponent;

public class ReportGrid extends JComponent implements ReportControl {

    public ReportGrid() {
        this.setPreferredSize(new Dimension(64, 64));
    }

    @Override
    public void setBounds(int x, int y, int width, int height) {
        // The layout must exist before sizes can be computed; without rows the height would be 0.
        if (!built) build();
        // getGraphics returns null until the component can be displayed; then no sizes are
        // computed and drawHeight keeps its previous value, which starts at 0.
        Graphics2D gd = (Graphics2D) getGraphics();
        if (gd != null) {
            calculateSizes(gd, width, 17, 0, 0);
        }
        // The requested height is ignored: the component is as tall as its rows plus one pixel,
        // which leaves room for bottom border lines drawn at y + height.
        super.setBounds(x, y, width, drawHeight + 1);
    }

    /**
     * Supplies the rows and per-cell styling; it holds the demo content until setGridListener
     * replaces it, and a new listener only takes effect at the next build.
     */
    ReportGridListener gridAdapter = new ReportGridDemoAdapter();

    public void setGridListener(ReportGridListener gridAdapter) {
        this.gridAdapter = gridAdapter;
    }

    ReportGridLayout gridLayout = new ReportGridLayout(this);

    /**
     * Checked by setBounds and paintComponent to decide whether build must run first.
     */
    boolean built = false;

    /**
     * Sum of all row heights from the last calculateSizes call, in the same units as rowHeight.
     */
    int drawHeight = 0;

    /**
     * Prior to draw the grid we must calculate the size of each cell and row
     * because we might be called as part of a report, in which case we inherit
     * the reports calculated rectangle and scale.
     * @param gd graphics.
     * @param rowWidth total row width including all cells.
     * @param rowHeight normal row height not counting a multiline.
     * @param offsetX x offset to the start of the row.
     * @param offsetY start y position.
     */
    void calculateSizes(Graphics2D gd, int rowWidth,
                        int rowHeight, int offsetX, int offsetY) {
        // Reset so that repeated calls do not add to an earlier total.
        drawHeight = 0;
        int dy = offsetY;
        for (int y = 0; y < gridLayout.rows.size(); y++) {
            ReportGridRow row = gridLayout.rows.get(y);
            // dx is the running sum of proportional widths, and dh is the height of the tallest
            // cell seen so far in this row.
            int dx = 0;
            int dh = 0;
            for (int x = 0; x < row.cells.size(); x++) {
                ReportGridCell cell = row.cells.get(x);
                /* Cell edges are scaled from the cumulative proportional width. */
                int dx0 = Math.round(rowWidth * dx / row.width);
                dx += cell.width;
                int dx1 = Math.round(rowWidth * dx / row.width);
                /* We have to determine the cell height if multi-line */
                int cellHeight = cell.getRowCount(gd,dx1 - dx0, rowHeight);
                if (cellHeight > dh) dh = cellHeight;
                // y comes from the running total dy, so each row starts directly below the one
                // before it.
                cell.drawRect.setBounds(dx0 + offsetX, dy, dx1 - dx0, dh);
            }
            // Every cell of the row gets the height of its tallest cell.
            for (int x = 0; x < row.cells.size(); x++) row.cells.get(x).drawRect.height = dh;
            dy += dh;
            drawHeight += dh;
        }
    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D gd = (Graphics2D)g;
        gd.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        // A translucent red dashed outline marks the component's extent, and the stroke is set
        // back to solid before any cells are drawn.
        g.setColor(new Color(1, 0, 0, 0.33f));
        float dash[] = {5,5};
        gd.setStroke(new BasicStroke(1,BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER,1,dash,0));
        g.drawRect(0,0,getWidth() - 1,getHeight() - 1);
        gd.setStroke(new BasicStroke(1));
        if (!built) build();
        // Using the width minus one puts the last right border at getWidth() - 1, the last visible
        // pixel column.
        calculateSizes(gd, getWidth() - 1, 17, 0, 0);

        g.setColor(Color.BLACK);
        for (int y = 0; y < gridLayout.rows.size(); y++) {
            ReportGridRow row = gridLayout.rows.get(y);
            int rowHeight = 0;
            for (int x = 0; x < row.cells.size(); x++) {
                ReportGridCell cell = row.cells.get(x);
                // The listener styles the cell before each pass, so the font and alignment used
                // for measuring match those used for drawing.
                gridAdapter.drawCell(cell);
                // Measuring pass: nothing is painted, and only the height the text needs is
                // returned.
                int h = drawCell(g, row, cell, false, true);
                if (h > rowHeight) rowHeight = h;
            }
            // The row keeps its measured height, while the drawing pass below places cells by the
            // rectangles from calculateSizes.
            row.effectiveHeight = rowHeight;

            /* Repeat to draw the cells now that we know the height of the biggest cell. */
            for (int x = 0; x < row.cells.size(); x++) {
                ReportGridCell cell = row.cells.get(x);
                gridAdapter.drawCell(cell);
                drawCell(g, row, cell, false, false);
            }
        }
    }

    /* Here we can be called by the Report if drawing onto a printer */
    @Override
    public int printToReport(Report report, Graphics2D g, int x, int y, int w, int h) {
        // Uses the report's scaled line height and places the grid at x, y across the page width
        // w.
        calculateSizes(g, w, Report.getPrintScale(17), x, y);
        int dy = y;
        g.setColor(Color.BLACK);
        for (int iy = 0; iy < gridLayout.rows.size(); iy++) {
            ReportGridRow row = gridLayout.rows.get(iy);
            int rowHeight = 0;
            for (int ix = 0; ix < row.cells.size(); ix++) {
                ReportGridCell cell = row.cells.get(ix);
                gridAdapter.drawCell(cell);
                int rh = drawCell(g, row, cell, true, true);
                if (rh > rowHeight) rowHeight = rh;
            }
            row.effectiveHeight = rowHeight;
            // dy advances by each row's measured height, not by the rectangle heights from
            // calculateSizes.
            dy += row.effectiveHeight;

            /* Repeat to draw the cells now that we know the height of the biggest cell. */
            for (int ix = 0; ix < row.cells.size(); ix++) {
                ReportGridCell cell = row.cells.get(ix);
                gridAdapter.drawCell(cell);
                drawCell(g, row, cell, true, false);
            }
        }
        // The y just below the last row, counted by measured heights.
        return dy;
    }

    /**
     * Clears and refills the rows from the current listener, so earlier rows are discarded.
     */
    public void build() {
        gridLayout.build(gridAdapter);
    }

    /**
     * Draws one cell inside its drawRect, or only measures it when measure is true, and returns
     * the height its text needs. When print is true it picks the print font and scales the fixed
     * offsets with Report.getPrintScale; on screen the baseline is 13, the line height 17 and the
     * indent 4.
     */
    private int drawCell(Graphics g, ReportGridRow row,
                         ReportGridCell cell, boolean print, boolean measure) {

        /* Standard border */
        g.setColor(ReportCommonDraw.SCREEN_COLOR);
        // Each border line is drawn once for every offset from the low to the high line index,
        // which sets its thickness. Right and bottom lines sit at x + width and y + height, on the
        // next cell's left or top edge.
        if (!measure) for (int i = ReportCommonDraw.getLineLowIndex(false); i <= ReportCommonDraw.getLineHighIndex(false); i++) {
            if (cell.isBorderLeft())
                g.drawLine(cell.drawRect.x + i, cell.drawRect.y, cell.drawRect.x + i, cell.drawRect.y + cell.drawRect.height);
            if (cell.isBorderRight())
                g.drawLine(cell.drawRect.width + cell.drawRect.x + i, cell.drawRect.y, cell.drawRect.x + cell.drawRect.width + i, cell.drawRect.y + cell.drawRect.height);
            if (cell.isBorderTop())
                g.drawLine(cell.drawRect.x, cell.drawRect.y + i, cell.drawRect.x + cell.drawRect.width, cell.drawRect.y + i);
            if (cell.isBorderBottom())
                g.drawLine(cell.drawRect.x, cell.drawRect.y + cell.drawRect.height + i, cell.drawRect.x + cell.drawRect.width, cell.drawRect.y + cell.drawRect.height + i);
        }

        /* Write the text */
        Font font = ReportCommonDraw.getFont(print, cell.isBold(), cell.isItalic(), cell.isMonospace());
        g.setFont(font);

        FontMetrics fm = g.getFontMetrics();
        int baseline = print ?  Report.getPrintScale(ReportCommonDraw.BASE_FONT_SIZE) : ReportCommonDraw.BASE_FONT_SIZE;
        int estLineHeight = print ? Report.getPrintScale(17) : 17;
        int indent = print ? Report.getPrintScale(4) : 4;
        String text = cell.getText();
        Graphics2D gd = (Graphics2D) g;
        /* Word-wrapped text is laid out line by line with a LineBreakMeasurer */
        int h = 0;
        // A WordBreak cell with null or empty text falls into the single-line branch, where no
        // case matches, so nothing is drawn and the fixed line height is returned.
        if (cell.getTextAlignment().isBreaking() && text != null && text.length() > 0) {
            FontRenderContext frc = gd.getFontRenderContext();
            AttributedString as = new AttributedString(text);
            as.addAttribute(TextAttribute.FONT, g.getFont());
            BreakIterator wordInstance = BreakIterator.getWordInstance();
            LineBreakMeasurer lbm = new LineBreakMeasurer(as.getIterator(), wordInstance, frc);
            // Lines wrap at the full rectangle width; the indent only shifts left- and
            // right-aligned lines.
            float wrappingWidth = cell.drawRect.width;
            while (lbm.getPosition() < text.length()) {
                TextLayout layout = lbm.nextLayout(wrappingWidth);
                // Each line's baseline is its ascent below the bottom of the line before, so the
                // line is drawn at y + h before descent and leading are added; h is an int, so
                // each float added is truncated.
                h += layout.getAscent();
                if (!measure) switch(cell.getTextAlignment()) {
                    case CenterWordBreak:
                        // Example: in a 200 px cell, a 60 px line starts at x + 70.
                        layout.draw(gd, cell.drawRect.x + (cell.drawRect.width - (int)layout.getBounds().getWidth()) / 2,
                                cell.drawRect.y + h);
                        break;
                    case RightWordBreak:
                        // The indent keeps right-aligned lines away from the right border, just as
                        // it does on the left for LeftWordBreak.
                        layout.draw(gd, cell.drawRect.x + cell.drawRect.width - (int)layout.getBounds().getWidth() - indent,
                                cell.drawRect.y + h);
                        break;
                    case LeftWordBreak:
                        layout.draw(gd, cell.drawRect.x + indent, cell.drawRect.y + h);
                        break;
                }
                h += layout.getDescent() + layout.getLeading();
            }
        }
        else {
            // Nothing here limits single-line text to the cell, so a long string is drawn past the
            // cell's edges.
            if (!measure) switch (cell.getTextAlignment()) {
                case CenterSingleLine:
                    // The centre is the cell's middle minus half the string width, measured with
                    // the current font's metrics.
                    g.drawString(text,
                            cell.drawRect.x + cell.drawRect.width / 2 - fm.stringWidth(text) / 2, cell.drawRect.y + baseline);
                    break;
                case RightSingleLine:
                    g.drawString(text, cell.drawRect.x + cell.drawRect.width - fm.stringWidth(text) - indent,
                            cell.drawRect.y + baseline);
                    break;
                case LeftSingleLine:
                    g.drawString(text, cell.drawRect.x + indent, cell.drawRect.y + baseline);
                    break;
            }
            // Single-line cells always report the fixed line height, whatever the font size.
            h = estLineHeight;
        }
        return h;
    }
}
