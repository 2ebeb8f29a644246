/*
 * Names the four sides of a cell border: left, top, right and bottom.
 */
package eu.prideno.raspui.reports.grid;

public enum ReportBorderEdge {
    Left,
    Top,
    Right,
    Bottom
}
