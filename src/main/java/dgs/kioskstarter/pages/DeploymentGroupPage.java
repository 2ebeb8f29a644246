/*
 * Lists the deployment targets offered by the management server and lets the user pick one, five
 * per screen. Each time the page is shown, justShown resets to the first screen and starts a
 * background thread. That thread, in readGroups, refills the shared groups list from
 * KioskDgManClient, then returns to the event thread to call listButtons or to show an error
 * message. listButtons rebuilds the button panel for the current pageNo and decides which paging
 * buttons are visible; the Next and Previous handlers only move pageNo and rebuild. Picking a
 * target button opens ConfirmTargetPage for that target.
 */
package dgs.kioskstarter.pages;

import dgs.kiosks.sdk.KioskCommonConfig;
import dgs.kiosks.sdk.KioskDgManClient;
import dgs.kioskstarter.base.BasePage;

import eu.prideno.cd.server.api.dto.DeploymentTargetAccessDTO;
import eu.prideno.common.logging.Log;
import eu.prideno.raspui.components.Button;

import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The UI subpage of the Application
 */
public class DeploymentGroupPage extends BasePage {

	/**
	 * Creates new form DeploymentGroupPage
	 */
	public DeploymentGroupPage() {
		initComponents();
		// Shows the server address the list is fetched from. The paging buttons stay hidden until
		// listButtons decides their visibility.
		labDgman.setText(KioskCommonConfig.getDgmanAddr());
		btnNext.setVisible(false);
		btnPrev.setVisible(false);
	}

	/**
	 * Zero-based screen index. btnsPerPage matches the five rows of the list panel's grid layout.
	 */
	int pageNo = 0;
	int btnsPerPage = 5;

	private void btnNextActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_btnNextActionPerformed
		pageNo++;
		listButtons();
	}// GEN-LAST:event_btnNextActionPerformed

	private void btnPrevActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_btnPrevActionPerformed
		pageNo--;
		listButtons();
	}// GEN-LAST:event_btnPrevActionPerformed

	private void btnCancelActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_btnCancelActionPerformed
		goBack();
	}// GEN-LAST:event_btnCancelActionPerformed

	class AccountButton extends Button {

		/**
		 * The target this button stands for, passed on when it is clicked.
		 */
		DeploymentTargetAccessDTO target;

		public AccountButton(DeploymentTargetAccessDTO target) {
			this.target = target;
			setText(target.getDisplayName());
			setTranslate(false);
			setMargin(8);
			runtimeUse = true;
			attachTheme();
		}

		/**
		 * Empty override: the constructor already set runtimeUse and attached the theme, so
		 * nothing more is done here.
		 */
		@Override
		public void useInRuntime() {
		}

		@Override
		public void click() {
			// Uses the enclosing page to switch to the confirmation screen for this button's
			// target.
			DeploymentGroupPage.this.switchToPage(new ConfirmTargetPage(target));
		}

	}

	void listButtons() {
		// Empties the panel before the current screen's buttons are added.
		while (list.getComponentCount() > 0) {
			list.remove(0);
		}
		// The first target index shown on this screen; for example, page 2 at five per page starts
		// at index 10.
		int acIndexStart = pageNo * btnsPerPage;
		int acIndex = acIndexStart;
		for (int i = 0; i < btnsPerPage; i++) {
			acIndex = acIndexStart + i;
			if (acIndex >= groups.size()) {
				break;
			}
			AccountButton btn = new AccountButton(groups.get(acIndex));
			list.add(btn);
		}
		btnPrev.setVisible(pageNo > 0);
		// acIndex ends on the last index tried. With 12 targets, page 2 adds indices 10 and 11,
		// stops at 12, and 12 < 11 hides Next; on page 0 it ends at 4, and 4 < 11 shows Next. With
		// exactly 10 targets, page 1 ends at 9, so Next is hidden.
		btnNext.setVisible(acIndex < groups.size() - 1);
		validate();
		invalidate();
		repaint();
	}

	/**
	 * Shared between the loader thread and the event thread; the loader clears and fills it while
	 * holding its own lock.
	 */
	final ArrayList<DeploymentTargetAccessDTO> groups = new ArrayList<>();
	
	/**
	 * This method is called from within the constructor to initialise the form.
	 */
	@SuppressWarnings("unchecked")
	// <editor-fold defaultstate="collapsed" desc="Generated Code">
	private void initComponents() {

		label2 = new eu.prideno.raspui.components.Label();
		label3 = new eu.prideno.raspui.components.Label();
		labDgman = new eu.prideno.raspui.components.Label();
		list = new javax.swing.JPanel();
		btnNext = new eu.prideno.raspui.components.Button();
		btnPrev = new eu.prideno.raspui.components.Button();
		btnCancel = new eu.prideno.raspui.components.Button();

		label2.setText("Loading...");
		label2.setThemeColorAspect(1);
		label2.setName("label2"); // NOI18N
		add(label2);
		label2.setBounds(8, 80, 368, 24);

		label3.setText("Assigning to a deployment target on");
		label3.setThemeColorAspect(1);
		label3.setName("label3"); // NOI18N
		add(label3);
		label3.setBounds(8, 16, 368, 24);

		labDgman.setText("...");
		labDgman.setThemeColorAspect(1);
		labDgman.setName("labDgman"); // NOI18N
		add(labDgman);
		labDgman.setBounds(40, 40, 336, 24);

		list.setName("list"); // NOI18N
		list.setOpaque(false);
		list.setLayout(new java.awt.GridLayout(5, 0));
		add(list);
		list.setBounds(15, 112, 354, 192);

		btnNext.setActionCommand("cancel");
		btnNext.setText("Next page");
		btnNext.setName("btnNext"); // NOI18N
		btnNext.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				btnNextActionPerformed(evt);
			}
		});
		add(btnNext);
		btnNext.setBounds(256, 312, 120, 60);

		btnPrev.setActionCommand("cancel");
		btnPrev.setText("Previous page");
		btnPrev.setName("btnPrev"); // NOI18N
		btnPrev.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				btnPrevActionPerformed(evt);
			}
		});
		add(btnPrev);
		btnPrev.setBounds(136, 312, 120, 60);

		btnCancel.setActionCommand("cancel");
		btnCancel.setText("Back");
		btnCancel.setName("btnCancel"); // NOI18N
		btnCancel.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				btnCancelActionPerformed(evt);
			}
		});
		add(btnCancel);
		btnCancel.setBounds(8, 312, 120, 60);
	}// </editor-fold>//GEN-END:initComponents

	@Override
	protected void justShown() {
		pageNo = 0;
		// The server call runs off the event thread, so the screen keeps showing "Loading..."
		// meanwhile.
		new Thread(() -> readGroups()).start();
	}

	private void readGroups() {
		synchronized (groups) {
			groups.clear();
		}
		try {
			KioskDgManClient kdmc = new KioskDgManClient();
			DeploymentTargetAccessDTO[] targets = kdmc.listDeploymentTargets();
			synchronized (groups) {
				groups.addAll(Arrays.asList(targets));
			}
			EventQueue.invokeLater(() -> {
				// If the user has left the page before the list arrives, nothing is updated.
				if (!isVisible()) {
					return;
				}
				label2.setText("Choose the deployment target");
				listButtons();
			});
		} catch (Exception ex) {
			Log.error(ex);
			EventQueue.invokeLater(() -> {
				if (!isVisible()) {
					return;
				}
				MessagePage.showMessage("Failed to load target list", ex.getMessage(), () -> {
					// The error message is itself a page on top of this one, so going back two
					// steps leaves both the message and this page.
					goBack(2);
				});
			});
		}
	}

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private eu.prideno.raspui.components.Button btnCancel;
	private eu.prideno.raspui.components.Button btnNext;
	private eu.prideno.raspui.components.Button btnPrev;
	private eu.prideno.raspui.components.Label labDgman;
	private eu.prideno.raspui.components.Label label2;
	private eu.prideno.raspui.components.Label label3;
	private javax.swing.JPanel list;
	// End of variables declaration//GEN-END:variables
}
