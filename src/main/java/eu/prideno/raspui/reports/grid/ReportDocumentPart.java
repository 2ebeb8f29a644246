/*
 * Marks which section a row or cell belongs to: header, data or footer.
 */
package eu.prideno.raspui.reports.grid;

public enum ReportDocumentPart {
    Header,
    Data,
    Footer
}
