package dgs.kioskstarter.pages;

import dgs.kioskstarter.base.BasePage;

/**
 * The UI subpage of the Application
 */
public class PwrCtrlDonePage extends BasePage {

	/**
	 * Creates new form PwrCtrlDonePage
	 */
	public PwrCtrlDonePage() {
		// A static "Please wait!" page with no buttons. Leaving it depends on other code.
		initComponents();
	}

	/**
	 * This method is called from within the constructor to initialise the form.
	 */
	@SuppressWarnings("unchecked")
	// <editor-fold defaultstate="collapsed" desc="Generated Code">
	private void initComponents() {

		label2 = new eu.prideno.raspui.components.Label();

		label2.setText("Please wait!");
		label2.setThemeColorAspect(1);
		label2.setName("label2"); // NOI18N
		add(label2);
		label2.setBounds(16, 16, 352, 24);
	}// </editor-fold>//GEN-END:initComponents

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private eu.prideno.raspui.components.Label label2;
	// End of variables declaration//GEN-END:variables
}
