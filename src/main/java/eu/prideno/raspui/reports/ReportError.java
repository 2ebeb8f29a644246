/*
 * Unchecked exception for report layout errors, such as adding a non-report child.
 */
package eu.prideno.raspui.reports;

@SuppressWarnings("serial")
public class ReportError extends RuntimeException {
	public ReportError(String msg) {
		super(msg);
	}
}
