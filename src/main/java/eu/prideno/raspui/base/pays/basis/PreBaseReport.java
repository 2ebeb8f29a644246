/*
 * A Report subtype with no members of its own.
 */
package eu.prideno.raspui.base.pays.basis;

import eu.prideno.raspui.reports.Report;

public class PreBaseReport extends Report{
}
