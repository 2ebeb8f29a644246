/*
 * Implements every grid callback as a no-op, so a subclass overrides only the build or styling
 * steps it needs.
 */
package eu.prideno.raspui.reports.grid;

public class ReportGridAdapter implements ReportGridListener {

    @Override
    public void onBuildHeader(ReportGridLayout grid) {

    }

    @Override
    public void onBuildData(ReportGridLayout grid) {

    }

    @Override
    public void onBuildFooter(ReportGridLayout grid) {

    }

    @Override
    public void drawCell(ReportGridCell cell) {

    }
}
