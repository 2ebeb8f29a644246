/*
 * Builds a simple message page with a title line, a second line and a word-wrapped body, and
 * switches the touch screen to it. Every static showMessage overload ends in the three-text
 * version, which creates the page, sets the three labels and switches to it. Shorter overloads
 * pass empty text for the missing parts, and those taking a Runnable set it as the OK action after
 * the switch. Pressing OK runs that action if one is set, else goes back one page.
 */
package dgs.kioskstarter.pages;

import dgs.kioskstarter.base.BasePage;

import eu.prideno.raspui.base.RaspuiApplication;
import eu.prideno.raspui.components.Label;

/**
 * The UI subpage of the Application
 */
public class MessagePage extends BasePage {

	/**
	 * Creates new form MessagePage
	 */
	public MessagePage() {
		initComponents();
	}

	/**
	 * Fills only the first line and the body; the second line keeps the text set in
	 * initComponents.
	 */
	public MessagePage(String firstLine, String body) {
		initComponents();
		label1.setText(firstLine);
		label2.setText(body);
	}

	/**
	 * This method is called from within the constructor to initialise the form.
	 */
	@SuppressWarnings("unchecked")
	// <editor-fold defaultstate="collapsed" desc="Generated Code">
	private void initComponents() {

		label1 = new Label();
		btnOK = new eu.prideno.raspui.components.Button();
		label2 = new Label();
		label3 = new Label();

		label1.setText("1");
		label1.setThemeColorAspect(1);
		label1.setTranslate(false);
		label1.setName("label1"); // NOI18N
		label1.setToolTipText("");
		add(label1);
		label1.setBounds(20, 100, 350, 30);

		btnOK.setActionCommand("next");
		btnOK.setText("OK");
		btnOK.setName("btnOK"); // NOI18N
		btnOK.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				btnOKActionPerformed(evt);
			}
		});
		add(btnOK);
		btnOK.setBounds(110, 290, 160, 60);

		label2.setText("3");
		label2.setThemeColorAspect(1);
		label2.setTranslate(false);
		label2.setWordBreak(true);
		label2.setName("label2"); // NOI18N
		label2.setToolTipText("");
		add(label2);
		label2.setBounds(20, 180, 350, 72);

		// Placed between label1 and the body, so the on-screen order is label1, label3, then
		// label2.
		label3.setText("2");
		label3.setThemeColorAspect(1);
		label3.setTranslate(false);
		label3.setName("label3"); // NOI18N
		label3.setToolTipText("");
		add(label3);
		label3.setBounds(20, 140, 350, 30);
	}// </editor-fold>//GEN-END:initComponents

	private void btnOKActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_btnOKActionPerformed
		// A caller's action replaces the default back navigation entirely, so that action must
		// navigate itself if needed.
		if (onOkButton != null) {
			onOkButton.run();
		} else {
			goBack();
		}
	}// GEN-LAST:event_btnOKActionPerformed

	/**
	 * Null unless an overload taking a Runnable has set it.
	 */
	Runnable onOkButton;

	public static MessagePage showMessage(String firstLine, String body, String secondLine, Runnable onOk) {
		var showMessage = showMessage(firstLine, body, secondLine);
		// Set after the page has been switched to, before the caller gets the page back.
		showMessage.onOkButton = onOk;
		return showMessage;
	}

	public static MessagePage showMessage(String firstLine, String body, String secondLine) {
		var mp = new MessagePage();
		mp.label1.setText(firstLine);
		mp.label2.setText(body);
		mp.label3.setText(secondLine);
		RaspuiApplication.getApplication().getTouchScreen().switchToPage(mp);
		return mp;
	}

	public static MessagePage showMessage(String firstLine, String body, Runnable onOk) {
		var showMessage = showMessage(firstLine, body, "");
		showMessage.onOkButton = onOk;
		return showMessage;
	}

	public static MessagePage showMessage(String firstLine, String body) {
		// The empty second line clears the placeholder text set in initComponents.
		return showMessage(firstLine, body, "");
	}

	public static MessagePage showMessage(String firstLine, Runnable onOk) {
		var showMessage = showMessage(firstLine, "", "");
		showMessage.onOkButton = onOk;
		return showMessage;
	}

	public static MessagePage showMessage(String firstLine) {
		return showMessage(firstLine, "", "");
	}

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private eu.prideno.raspui.components.Button btnOK;
	private eu.prideno.raspui.components.Label label1;
	private eu.prideno.raspui.components.Label label2;
	private eu.prideno.raspui.components.Label label3;
	// End of variables declaration//GEN-END:variables
}
