/*
 * Pairs each horizontal alignment with a flag that says whether cell text wraps at word breaks or
 * stays on one line.
 */
package eu.prideno.raspui.reports.grid;

public enum  ReportCellTextAlignment {
    LeftSingleLine(false),
    LeftWordBreak(true),
    CenterSingleLine(false),
    CenterWordBreak(true),
    RightSingleLine(false),
    RightWordBreak(true);

    ReportCellTextAlignment(boolean breaking) {
        this.breaking = breaking;
    }

    boolean breaking;

    public boolean isBreaking() {
        return breaking;
    }
}
