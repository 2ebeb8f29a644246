/*
 * One grid row: an ordered list of cells whose proportional widths add up to the row's width,
 * which calculateSizes divides by to turn widths into pixels.
 */
package eu.prideno.raspui.reports.grid;

import java.util.ArrayList;

public class ReportGridRow {

    public ReportGridRow(ReportGrid grid, ReportGridLayout gridLayout,
                         ReportDocumentPart documentPart) {
        this.grid = grid;
        this.gridLayout = gridLayout;
        this.documentPart = documentPart;
    }

    ArrayList<ReportGridCell> cells = new ArrayList<>();

    /**
     * Sum of the cells' proportional widths, which grows with every addCell.
     */
    int width = 0;

    int nextCellIndex = 0;

    /* Calculated while drawing as the height of the tallest cell in the row */
    int effectiveHeight = 0;

    ReportGrid grid;
    ReportGridLayout gridLayout;
    ReportDocumentPart documentPart;

    public ReportGridRow addCell(int width, String text) {
        // Cells added without an alignment wrap at word breaks and align left.
        return addCell(width, text, ReportCellTextAlignment.LeftWordBreak);
    }

    /**
     * The position and actual width cannot be determinated
     * until we have calculated all columns using row.width.
     * @param width proportional width in pixels.
     * @param text cell text.
     * @param textAlignement cell alignment.
     * @return this.
     */
    public ReportGridRow addCell(int width, String text, ReportCellTextAlignment textAlignement) {
        // Keeps the row total equal to the sum of all cell widths; the method returns this so
        // calls can be chained, as the demo adapter does.
        this.width += width;
        ReportGridCell cell = new ReportGridCell(documentPart, this, gridLayout, grid);
        cell.text = text;
        cell.textAlignment = textAlignement;
        cell.width = width;
        cell.cellIndex = nextCellIndex++;
        cells.add(cell);
        return this;
    }

    /**
     * Set by ReportGridLayout.addRow and counts from 0 within each document part.
     */
    int rowIndex;

    public int getRowIndex() {
        return rowIndex;
    }


    @Override
    public String toString() {
        return "GridRow{" +
                "rowIndex=" + rowIndex +
                '}';
    }

}
