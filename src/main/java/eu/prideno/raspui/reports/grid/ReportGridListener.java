/*
 * Callbacks that fill a grid layout part by part and style each cell before it is drawn.
 */
package eu.prideno.raspui.reports.grid;

public interface ReportGridListener {

    void onBuildHeader(ReportGridLayout grid);

    void onBuildData(ReportGridLayout grid);

    void onBuildFooter(ReportGridLayout grid);

    void drawCell(ReportGridCell cell);
}
