/*
 * Shows a confirmation screen before powering the machine off. The button named btnReboot,
 * labelled "Do it!", launches an OS shutdown command and switches to PwrCtrlDonePage, while
 * "Cancel" calls goBack. Layout and flow match RebootPage, apart from the red button colour, the
 * label text and the commands run.
 */
package dgs.kioskstarter.pages;

import dgs.kioskstarter.base.BasePage;

import eu.prideno.common.logging.Log;
import eu.prideno.common.utils.os.OSFamily;
import eu.prideno.raspui.components.Button;
import eu.prideno.raspui.components.Label;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

public class TurnOffPage extends BasePage {

    public TurnOffPage() {
        initComponents();
    }
    private void initComponents() {

        label1 = new Label();
        btnReboot = new Button();
        button3 = new Button();
        label2 = new Label();

        label1.setText("Please confirm.");
        label1.setThemeColorAspect(1);
        label1.setName("label1");
        add(label1);
        label1.setBounds(16, 56, 352, 24);

        btnReboot.setBackground(new Color(204, 0, 0));
        btnReboot.setText("Do it!");
        btnReboot.setThemeColors(false);
        btnReboot.setName("btnReboot");
        btnReboot.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnRebootActionPerformed(evt);
            }
        });
        add(btnReboot);
        btnReboot.setBounds(16, 96, 120, 56);

        button3.setText("Cancel");
        button3.setName("button3");
        button3.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                button3ActionPerformed(evt);
            }
        });
        add(button3);
        button3.setBounds(16, 160, 120, 56);

        label2.setText("You are about to shut down the computer.");
        label2.setThemeColorAspect(1);
        label2.setName("label2");
        add(label2);
        label2.setBounds(16, 16, 352, 24);

    }

    /**
     * ProcessBuilder.start() does not wait for the command to finish, so PwrCtrlDonePage is shown
     * straight after the launch. An IOException from a failed launch is logged and the switch to
     * that page still happens.
     */
    private void btnRebootActionPerformed(ActionEvent evt) {

        if (OSFamily.getCurrent() == OSFamily.Windows) {
            try {
                // /s asks for a shutdown rather than a restart; /f forces applications closed and
                // /t 0 removes the delay.
                new ProcessBuilder("shutdown", "/f", "/s", "/t", "0").start();
            } catch (IOException ex) {
                Log.error("Error while executing the reboot routine", ex);
            }
        } else {
            try {
                // On other systems this runs the shutdown command with the argument 0, passed as a
                // separate token rather than through a shell.
                new ProcessBuilder("shutdown", "0").start();
            } catch (IOException ex) {
                Log.error("Error while executing the reboot routine", ex);
            }
        }

        switchToPage(new PwrCtrlDonePage());

    }

    private void button3ActionPerformed(ActionEvent evt) {
        goBack();
    }

    private Button btnReboot;
    private Button button3;
    private Label label1;
    private Label label2;

}
