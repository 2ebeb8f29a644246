/*
 * Holds one grid cell's text, proportional width, style and border flags, plus the pixel rectangle
 * the grid computes for it. ReportGridRow.addCell creates cells and fills their package-private
 * fields directly. The listener's drawCell changes style through the setters before each pass.
 * ReportGrid reads everything back when sizing and painting, and calls getRowCount to measure
 * wrapped text height.
 */
package eu.prideno.raspui.reports.grid;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.text.AttributedString;
import java.text.BreakIterator;

public class ReportGridCell {

    public ReportGridCell(ReportDocumentPart documentPart, ReportGridRow gridRow,
                          ReportGridLayout gridLayout, ReportGrid grid) {
        this.documentPart = documentPart;
        this.gridRow = gridRow;
        this.gridLayout = gridLayout;
        this.grid = grid;
    }

    /**
     * Proportional width: only its share of the row's total width matters, never its raw value in
     * pixels.
     */
    int width;
    String text;
    /**
     * Set by addCell; getRowCount and drawCell both call isBreaking on it.
     */
    ReportCellTextAlignment textAlignment;
    boolean italic = false;
    boolean bold = false;
    boolean monospace = false;

    /* Border. */
    boolean borderTop = true;
    boolean borderLeft = true;
    boolean borderBottom = true;
    boolean borderRight = true;

    public void setBorder(boolean border) {
        this.borderTop = border;
        this.borderLeft = border;
        this.borderBottom = border;
        this.borderRight = border;
    }

    /**
     * Arguments go left, top, right, bottom, the order of ReportBorderEdge, which differs from the
     * order the fields are declared in.
     */
    public void setBorder(boolean borderLeft, boolean borderTop, boolean borderRight,
                          boolean borderBottom) {
        this.borderTop = borderTop;
        this.borderLeft = borderLeft;
        this.borderBottom = borderBottom;
        this.borderRight = borderRight;
    }

    public boolean isBorderTop() {
        return borderTop;
    }

    public void setBorderTop(boolean borderTop) {
        this.borderTop = borderTop;
    }

    public boolean isBorderLeft() {
        return borderLeft;
    }

    public void setBorderLeft(boolean borderLeft) {
        this.borderLeft = borderLeft;
    }

    public boolean isBorderBottom() {
        return borderBottom;
    }

    public void setBorderBottom(boolean borderBottom) {
        this.borderBottom = borderBottom;
    }

    public boolean isBorderRight() {
        return borderRight;
    }

    public void setBorderRight(boolean borderRight) {
        this.borderRight = borderRight;
    }

    /* Drawing cell rectangle: actual X, Y, width height. */
    Rectangle drawRect = new Rectangle();

    /**
     * Position within the row, counting from 0 in the order the cells were added.
     */
    int cellIndex;

    /**
     * Copied from the row when the cell is created.
     */
    ReportDocumentPart documentPart;

    ReportGridRow gridRow;

    ReportGridLayout gridLayout;

    ReportGrid grid;

    public ReportGrid getGrid() {
        return grid;
    }

    public void setGrid(ReportGrid grid) {
        this.grid = grid;
    }

    public ReportGridRow getGridRow() {
        return gridRow;
    }

    public ReportGridLayout getGridLayout() {
        return gridLayout;
    }

    public ReportDocumentPart getDocumentPart() {
        return documentPart;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }


    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getCellIndex() {
        return cellIndex;
    }

    public ReportCellTextAlignment getTextAlignment() {
        return textAlignment;
    }

    public void setTextAlignment(ReportCellTextAlignment textAlignment) {
        this.textAlignment = textAlignment;
    }


    public boolean isItalic() {
        return italic;
    }

    public void setItalic(boolean italic) {
        this.italic = italic;
    }

    public boolean isBold() {
        return bold;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public boolean isMonospace() {
        return monospace;
    }

    public void setMonospace(boolean monospace) {
        this.monospace = monospace;
    }

    @Override
    public String toString() {
        // gridRow must be non-null here.
        return "GridCell{" +
                "text=" + text +
                ", cellIndex=" + cellIndex +
                ", gridRow=" + gridRow.toString() +
                '}';
    }

    /** Height of the word-wrapped text, or defaultHeight for single-line or empty text. */
    int getRowCount(Graphics2D g, int width, int defaultHeight) {
        // Returns before any measuring for non-wrapping cells and for null or empty text.
        if (!textAlignment.isBreaking() || text == null || text.length() <= 0)
            return defaultHeight;
        // Text is measured with the font currently set on g, not with this cell's bold, italic or
        // monospace settings.
        FontRenderContext frc = g.getFontRenderContext();
        AttributedString as = new AttributedString(text);
        as.addAttribute(TextAttribute.FONT, g.getFont());
        BreakIterator wordInstance = BreakIterator.getWordInstance();
        LineBreakMeasurer lbm = new LineBreakMeasurer(as.getIterator(), wordInstance, frc);
        float wrappingWidth = width;
        int h = 0;
        while (lbm.getPosition() < text.length()) {
            TextLayout layout = lbm.nextLayout(wrappingWidth);
            // h is an int, so each line's float height is truncated when it is added: a line of
            // 11.6 + 3.2 + 0.5 = 15.3 adds 15.
            h += layout.getAscent() + layout.getDescent() + layout.getLeading();
        }
        // Example: three wrapped lines of 15.3 each give 15 + 15 + 15 = 45.
        return h;
    }
}
