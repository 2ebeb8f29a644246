/*
 * Supplies sample invoice-style content: two header rows, two data rows and one footer row, styled
 * in drawCell. The widths are chosen so that spans line up. In the first header row, 400 + 400
 * covers Id + Name (100 + 300) and VAT + Price (200 + 200), and the footer's 400 covers the first
 * two columns.
 */
package eu.prideno.raspui.reports.grid;

public class ReportGridDemoAdapter implements ReportGridListener {

    @Override
    public void onBuildHeader(ReportGridLayout grid) {
        grid.addRow()
                .addCell(400, "Item description")
                .addCell(400, "Tax values");
        grid.addRow()
                .addCell(100, "Id")
                .addCell(300, "Name")
                .addCell(200, "VAT")
                .addCell(200,"Price");
    }

    @Override
    public void onBuildData(ReportGridLayout grid) {
        grid.addRow()
                .addCell(100, "#1")
                .addCell(300,"Date record 1")
                .addCell(200, "20%")
                .addCell(200, "  100.00");
        grid.addRow()
                .addCell(100, "#2")
                .addCell(300,"Date record 2")
                .addCell(200, "20%")
                .addCell(200,"1,120.67");
    }

    @Override
    public void onBuildFooter(ReportGridLayout grid) {
        grid.addRow()
                .addCell(400, "SUM")
                .addCell(200, "224,13")
                .addCell(200,"1,220.67");
    }

    @Override
    public void drawCell(ReportGridCell cell) {
        // The rules run in this order, and later ones override earlier ones. They only ever set
        // values, so nothing is reset between passes. Data cells in columns 0 and 1 keep the
        // LeftWordBreak default from addCell.
        if (cell.getDocumentPart() == ReportDocumentPart.Header) {
            cell.setBold(true);
            cell.setTextAlignment(ReportCellTextAlignment.CenterSingleLine);
        }
        if (cell.getDocumentPart() == ReportDocumentPart.Footer) {
            cell.setBold(true);
            cell.setTextAlignment(ReportCellTextAlignment.RightSingleLine);
        }
        /* Apply monospace to all fields of the footer but the first */
        if (cell.getDocumentPart() == ReportDocumentPart.Footer && cell.getCellIndex() >= 1)
            cell.setMonospace(true);

        /* Cells from the third column on are right-aligned outside the header */
        if (cell.getCellIndex() >= 2 && cell.getDocumentPart() != ReportDocumentPart.Header) {
            cell.setMonospace(true);
            cell.setTextAlignment(ReportCellTextAlignment.RightSingleLine);
        }

        /* Cell merge */
        if (cell.getCellIndex() == 0 && cell.getDocumentPart() == ReportDocumentPart.Footer)
            cell.setBorder(false);
    }
}
