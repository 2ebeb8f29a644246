/*
 * Shows a confirmation screen for assigning the device to one deployment target, and hands that
 * target to the installer if the user agrees. The constructor builds the widgets first, then fills
 * the group label with the target's display name and the project label with one entry per project.
 * Back returns to the previous page. Confirm switches to a new InstallPage for the same target,
 * which starts installing as soon as it is constructed.
 */
package dgs.kioskstarter.pages;

import dgs.kioskstarter.base.BasePage;

import eu.prideno.cd.server.api.dto.DeploymentTargetAccessDTO;

/**
 * The UI subpage of the Application
 */
public class ConfirmTargetPage extends BasePage {

	/**
	 * Creates new form ConfirmTargetPage
	 */
	public ConfirmTargetPage(DeploymentTargetAccessDTO target) {
		initComponents();
		this.target = target;

		labGroup.setText(target.getDisplayName());
		// The separator is added only before the second and later entries. For example, projects A
		// at 1.2 and B with no version give "A 1.2, \nB (no build avaiable)".
		StringBuilder sb = new StringBuilder();
		target.getProjects().forEach(p -> {

			if (sb.length() != 0) {
				sb.append(", \n");
			}
			// A null version means the target has no build for this project, so placeholder text
			// is shown in its place.
			String version = p.getVersion();
			sb.append(p.getDisplayName()).append(" ").append(version == null ? "(no build avaiable)" : version);
		});
		labProjects.setText(sb.toString());
	}

	/**
	 * This method is called from within the constructor to initialise the form.
	 */
	@SuppressWarnings("unchecked")
	// <editor-fold defaultstate="collapsed" desc="Generated Code">
	private void initComponents() {

		label2 = new eu.prideno.raspui.components.Label();
		labProjects = new eu.prideno.raspui.components.Label();
		label4 = new eu.prideno.raspui.components.Label();
		label3 = new eu.prideno.raspui.components.Label();
		labGroup = new eu.prideno.raspui.components.Label();
		btnCancel = new eu.prideno.raspui.components.Button();
		btnConfirm = new eu.prideno.raspui.components.Button();

		label2.setText("The following projects will be installed");
		label2.setThemeColorAspect(1);
		label2.setName("label2"); // NOI18N
		add(label2);
		label2.setBounds(16, 144, 352, 24);

		labProjects.setText("...");
		labProjects.setThemeColorAspect(1);
		labProjects.setName("labProjects"); // NOI18N
		add(labProjects);
		// This box is much taller than the other labels so that several project entries fit below
		// the group name.
		labProjects.setBounds(32, 176, 336, 120);

		label4.setText("Please confirm");
		label4.setThemeColorAspect(1);
		label4.setName("label4"); // NOI18N
		add(label4);
		label4.setBounds(16, 16, 352, 24);

		label3.setText("Assigning this device to the deployment group");
		label3.setThemeColorAspect(1);
		label3.setName("label3"); // NOI18N
		add(label3);
		label3.setBounds(16, 64, 352, 24);

		labGroup.setText("...");
		labGroup.setThemeColorAspect(1);
		labGroup.setName("labGroup"); // NOI18N
		add(labGroup);
		labGroup.setBounds(32, 96, 336, 24);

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

		btnConfirm.setActionCommand("cancel");
		btnConfirm.setText("Confirm");
		btnConfirm.setName("btnConfirm"); // NOI18N
		btnConfirm.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				btnConfirmActionPerformed(evt);
			}
		});
		add(btnConfirm);
		btnConfirm.setBounds(256, 312, 112, 60);
	}// </editor-fold>//GEN-END:initComponents

	private void btnCancelActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_btnCancelActionPerformed
		goBack();
	}// GEN-LAST:event_btnCancelActionPerformed

	private void btnConfirmActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_btnConfirmActionPerformed
		// InstallPage begins the installation in its constructor, so this click alone starts the
		// work.
		switchToPage(new InstallPage(target));
	}// GEN-LAST:event_btnConfirmActionPerformed

	/**
	 * Kept so that Confirm can pass the same target on to InstallPage.
	 */
	private final DeploymentTargetAccessDTO target;

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private eu.prideno.raspui.components.Button btnCancel;
	private eu.prideno.raspui.components.Button btnConfirm;
	private eu.prideno.raspui.components.Label labGroup;
	private eu.prideno.raspui.components.Label labProjects;
	private eu.prideno.raspui.components.Label label2;
	private eu.prideno.raspui.components.Label label3;
	private eu.prideno.raspui.components.Label label4;
	// End of variables declaration//GEN-END:variables
}
