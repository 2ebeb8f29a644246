/*
 * Runs the installation for a chosen deployment target on a worker thread and reports progress on
 * screen. Constructing the page calls install, which launches asyncInstall. That method assigns
 * the device to the target and writes the management console API address and the target's access
 * key to the master console config file. Then, for each project, it downloads the build's files
 * into a deployment cache, checks that every name stays inside that cache, prepares the files and
 * runs the build scripts. On success it writes "ui" to the stage file and offers a reboot; on any
 * exception it shows the message and offers a reboot to retry. All label changes are posted to the
 * event thread.
 */
package dgs.kioskstarter.pages;

import dgs.kiosks.sdk.KioskCommonConfig;
import dgs.kiosks.sdk.KioskCommonFiles;
import dgs.kiosks.sdk.KioskDgManClient;
import dgs.kiosks.sdk.ManagementConsoleClientConfig;
import dgs.kioskstarter.base.BasePage;

import eu.prideno.cd.server.api.dto.DeploymentTargetAccessDTO;
import eu.prideno.cd.server.api.dto.InstallationStartDTO;
import eu.prideno.common.utils.ThreadUtils;
import eu.prideno.rc.deployments.DgrcDeployment;

import java.awt.EventQueue;
import java.io.File;
import java.io.IOException;

/**
 * The UI subpage of the Application
 */
public class InstallPage extends BasePage {

	/**
	 * Creates new form InstallPage
	 */
	public InstallPage(DeploymentTargetAccessDTO target) {
		initComponents();
		btnRetry.setVisible(false);
		btnDone.setVisible(false);
		this.target = target;
		// Installation starts as soon as the page is built, before it is shown.
		install();
	}

	private void install() {
		btnAgain.setVisible(false);
		new Thread(() -> asyncInstall()).start();
	}

	private void asyncInstall() {
		try {
			status("Assigning to the deployment target");
			KioskDgManClient api = new KioskDgManClient();
			// Each step throws on failure. That jumps to the error display and skips every later
			// step, including the stage file switch.
			api.assignToTarget(target.getTargetId());
			ThreadUtils.sleep(1000);
			status("Configuring master link for the agent");
			ManagementConsoleClientConfig mccc = new ManagementConsoleClientConfig();
			mccc.setApiUrl(KioskCommonConfig.getDgmanAddr());
			mccc.setDeploymentTargetKey(target.getAccessKey());
			// The config file holds the API address on the first line and the deployment target
			// key on the second.
			KioskCommonConfig.updateConfigValue(KioskCommonFiles.MASTER_CONSOLE_CONFIG_FILE, mccc.getApiUrl() + "\n" + mccc.getDeploymentTargetKey());
			ThreadUtils.sleep(1000);
			for (var project : target.getProjects()) {
				var buildInfo = project.getBuildInfo();
				// One deployment object per project collects that build's files in its cache
				// directory.
				var deployment = new DgrcDeployment(buildInfo);
				status("Installing " + buildInfo.getDisplayName() + " " + buildInfo.getVersion());
				// The server answers with the list of file names that belong to this build.
				InstallationStartDTO isdto = api.installBuild("" + buildInfo.getBuildId());
				for (var filename : isdto.getFiles()) {
					var file = new File(deployment.getCacheDir(), filename);
					// Checked before downloading, so a file name from the server cannot make the
					// download write outside the cache directory.
					requireInside(new File(deployment.getCacheDir(), "."), file, filename);
					api.downloadFile(file, "" + buildInfo.getBuildId(), filename);
					deployment.addFile(file);
				}
				// Progress text from the prepare and script steps is forwarded to the status
				// label.
				deployment.prepareFiles(text -> status(text));
				deployment.runScripts(text -> status(text));
				ThreadUtils.sleep(1000);
			}
			// deployment done - replace the main UI stage with another one
			status("Replacing start script for UI");
			// Reached only after every project has installed; the page then tells the user that a
			// reboot starts the UI.
			KioskCommonConfig.updateConfigValue(KioskCommonFiles.STAGE_FILE, "ui");

			// touch screen - show the result
			EventQueue.invokeLater(() -> {
				labTitle.setText("Done");
				labStatus.setText("Reboot to start the user interface");
				btnDone.setVisible(true);
			});

		} catch (Exception ex) {
			// touch screen - show the error
			EventQueue.invokeLater(() -> {
				labTitle.setText("Error");
				labStatus.setText("The operation failed");
				labStatusMsg.setText(ex.getMessage());
				btnRetry.setVisible(true);
			});
		}
		EventQueue.invokeLater(() -> {
		});
	}

	/**
	 * This method is called from within the constructor to initialise the form.
	 */
	@SuppressWarnings("unchecked")
	// <editor-fold defaultstate="collapsed" desc="Generated Code">
	private void initComponents() {

		labStatus = new eu.prideno.raspui.components.Label();
		labTitle = new eu.prideno.raspui.components.Label();
		btnRetry = new eu.prideno.raspui.components.Button();
		labStatusMsg = new eu.prideno.raspui.components.Label();
		btnDone = new eu.prideno.raspui.components.Button();
		btnAgain = new eu.prideno.raspui.components.Button();

		labStatus.setText("...");
		labStatus.setThemeColorAspect(1);
		labStatus.setTranslate(false);
		labStatus.setName("labStatus"); // NOI18N
		add(labStatus);
		labStatus.setBounds(16, 72, 352, 24);

		labTitle.setText("Please wait....");
		labTitle.setThemeColorAspect(1);
		labTitle.setTranslate(false);
		labTitle.setName("labTitle"); // NOI18N
		add(labTitle);
		labTitle.setBounds(16, 16, 352, 24);

		btnRetry.setBackground(new java.awt.Color(204, 0, 0));
		btnRetry.setText("Reboot and try again");
		btnRetry.setThemeColors(false);
		btnRetry.setName("btnRetry"); // NOI18N
		btnRetry.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				btnRetryActionPerformed(evt);
			}
		});
		add(btnRetry);
		btnRetry.setBounds(8, 312, 160, 56);

		labStatusMsg.setThemeColorAspect(1);
		labStatusMsg.setTranslate(false);
		labStatusMsg.setWordBreak(true);
		labStatusMsg.setName("labStatusMsg"); // NOI18N
		add(labStatusMsg);
		labStatusMsg.setBounds(16, 104, 352, 192);

		btnDone.setBackground(new java.awt.Color(51, 153, 0));
		btnDone.setText("Reboot to UI");
		btnDone.setThemeColors(false);
		btnDone.setName("btnDone"); // NOI18N
		btnDone.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				btnDoneActionPerformed(evt);
			}
		});
		add(btnDone);
		btnDone.setBounds(240, 312, 128, 56);

		btnAgain.setBackground(new java.awt.Color(0, 51, 204));
		btnAgain.setText("<<");
		btnAgain.setThemeColors(false);
		btnAgain.setName("btnAgain"); // NOI18N
		btnAgain.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				btnAgainActionPerformed(evt);
			}
		});
		add(btnAgain);
		btnAgain.setBounds(168, 312, 72, 56);
	}// </editor-fold>//GEN-END:initComponents

	private void btnRetryActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_btnRetryActionPerformed
		switchToPage(new RebootPage());
	}// GEN-LAST:event_btnRetryActionPerformed

	private void btnDoneActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_btnDoneActionPerformed
		switchToPage(new RebootPage());
	}// GEN-LAST:event_btnDoneActionPerformed

	private void btnAgainActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_btnAgainActionPerformed
		install();
	}// GEN-LAST:event_btnAgainActionPerformed

	/**
	 * Fixed for the life of the page; every run of install uses it.
	 */
	private final DeploymentTargetAccessDTO target;

	/**
	 * Compares canonical paths, so "." and ".." segments and symbolic links are resolved first.
	 * Path.startsWith matches whole name elements. With cache dir /c, "a/b" passes, "../x"
	 * resolves to /x and fails, and a sibling such as /c2/x fails. A name of "." resolves to /c
	 * itself and is rejected, because a file cannot be the directory.
	 */
	private static void requireInside(File base, File file, String name) throws IOException {
		var basePath = base.getCanonicalFile().toPath();
		var filePath = file.getCanonicalFile().toPath();
		if (filePath.equals(basePath) || !filePath.startsWith(basePath)) {
			throw new IOException("Invalid file name in the build: " + name);
		}
	}

	/**
	 * Can be called from the worker thread, because the label update is queued onto the event
	 * thread.
	 */
	private void status(String text) {
		EventQueue.invokeLater(() -> {
			labStatus.setText(text);
		});
	}

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private eu.prideno.raspui.components.Button btnAgain;
	private eu.prideno.raspui.components.Button btnDone;
	private eu.prideno.raspui.components.Button btnRetry;
	private eu.prideno.raspui.components.Label labStatus;
	private eu.prideno.raspui.components.Label labStatusMsg;
	private eu.prideno.raspui.components.Label labTitle;
	// End of variables declaration//GEN-END:variables
}
