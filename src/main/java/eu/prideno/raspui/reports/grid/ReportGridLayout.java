/*
 * Collects the grid's rows in one list, in the order the listener adds them: header, then data,
 * then footer.
 */
package eu.prideno.raspui.reports.grid;

import java.util.ArrayList;

public class ReportGridLayout {

    public ReportGridLayout(ReportGrid grid) {
        this.grid =grid;
    }

    ReportGrid grid;

    ArrayList<ReportGridRow> rows = new ArrayList<>();

    ReportDocumentPart documentPart;

    int nextRowIndex = 0;

    /**
     * The Data given to the constructor is replaced by the current part, which is null for rows
     * added before any build.
     */
    public ReportGridRow addRow() {
        ReportGridRow row = new ReportGridRow(grid, this, ReportDocumentPart.Data);
        row.rowIndex = nextRowIndex++;
        row.documentPart = documentPart;
        rows.add(row);
        return row;
    }

    /**
     * Each call starts over; row indexes restart at 0 for every part.
     */
    void build(ReportGridListener adapter) {
        rows.clear();
        nextRowIndex = 0;

        documentPart = ReportDocumentPart.Header;
        adapter.onBuildHeader(this);

        nextRowIndex = 0;
        documentPart = ReportDocumentPart.Data;
        adapter.onBuildData(this);

        nextRowIndex = 0;
        documentPart = ReportDocumentPart.Footer;
        adapter.onBuildFooter(this);
    }

}
