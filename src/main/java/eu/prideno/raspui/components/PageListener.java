package eu.prideno.raspui.components;

/**
 * abstract RaspuiPage listener interface
 *
 * The PageListener listens to page changes
 * of RaspuiPage.
 */
public interface PageListener {

	/**
	 * Receive notification that a page
	 * <B>oldPage</B> is changing to another
	 * <B>newPage</B>.
	 * 
	 * @param oldPage the previous page
	 * @param newPage the new page
	 */
	void pageChanging(RaspuiPage oldPage, RaspuiPage newPage);

}
