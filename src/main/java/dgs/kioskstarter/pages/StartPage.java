/*
 * Builds the kiosk's device-setup screen and keeps it current with a one-second Swing timer. The
 * timer is started from justShown. On each tick while the page is visible, it copies the manager
 * address, identity string and VPN id from KioskCommonConfig into labels, and fills up to six
 * name/address rows with the machine's IPv4 addresses. The first tick that finds the page hidden
 * stops the timer, so refreshing runs only from a justShown call until the page disappears. The
 * three bottom buttons switch to a fresh TurnOffPage, RebootPage or DeploymentGroupPage.
 */
package dgs.kioskstarter.pages;

import dgs.kiosks.sdk.KioskCommonConfig;
import dgs.kioskstarter.base.BasePage;

import eu.prideno.common.logging.Log;
import eu.prideno.raspui.components.Button;
import eu.prideno.raspui.components.Label;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

import javax.swing.Timer;

public class StartPage extends BasePage {

    private Button btnReboot;
    private Button btnTurnOff;
    private Button button2;
    private Label labDeviceId;
    private Label labDgman;
    private Label labNet1;
    private Label labNet2;
    private Label labNet3;
    private Label labNet4;
    private Label labNet5;
    private Label labNet6;
    private Label labNetAddr1;
    private Label labNetAddr2;
    private Label labNetAddr3;
    private Label labNetAddr4;
    private Label labNetAddr5;
    private Label labNetAddr6;
    private Label labVpnName;
    private Label label1;
    private Label label3;
    private Label label4;
    private Label label5;
    private Label label9;

    public StartPage() {
        initComponents();
    }

    /**
     * The first refresh comes one second after this call, because the timer's initial delay equals
     * its 1000 ms period. Until then the labels keep their "..." and blank placeholders.
     */
    @Override
    protected void justShown() {
        timer.start();
    }

    /**
     * Package-private, so the tick handler and other code in this package can halt refreshing;
     * justShown starts it again.
     */
    void stopTimer() {
        timer.stop();
    }
    
    /**
     * Creates every label and button, adds it to the page and fixes its bounds. The six interface
     * rows run from y=160 to y=280 in 24-pixel steps, with names at x=32 and addresses at x=264.
     * Turn off, Reboot and Install UI sit in one row below them at y=320.
     */
    private void initComponents() {

        label1 = new Label();
        btnReboot = new Button();
        button2 = new Button();
        btnTurnOff = new Button();
        labNet6 = new Label();
        label3 = new Label();
        label4 = new Label();
        label5 = new Label();
        labDgman = new Label();
        labDeviceId = new Label();
        labVpnName = new Label();
        label9 = new Label();
        labNet1 = new Label();
        labNet2 = new Label();
        labNet3 = new Label();
        labNet4 = new Label();
        labNet5 = new Label();
        labNetAddr1 = new Label();
        labNetAddr2 = new Label();
        labNetAddr3 = new Label();
        labNetAddr4 = new Label();
        labNetAddr5 = new Label();
        labNetAddr6 = new Label();

        label1.setText("Vpn name");
        label1.setThemeColorAspect(1);
        label1.setName("label1");
        add(label1);
        label1.setBounds(32, 96, 104, 24);

        btnReboot.setBackground(new Color(204, 0, 0));
        btnReboot.setText("Reboot");
        btnReboot.setThemeColors(false);
        btnReboot.setName("btnReboot");
        btnReboot.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnRebootActionPerformed(evt);
            }
        });
        add(btnReboot);
        btnReboot.setBounds(128, 320, 120, 56);

        button2.setBackground(new Color(0, 102, 0));
        button2.setText("Install UI");
        button2.setThemeColors(false);
        button2.setName("button2");
        button2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                button2ActionPerformed(evt);
            }
        });
        add(button2);
        button2.setBounds(256, 320, 120, 56);

        btnTurnOff.setBackground(new Color(204, 0, 0));
        btnTurnOff.setText("Turn off");
        btnTurnOff.setThemeColors(false);
        btnTurnOff.setName("btnTurnOff");
        btnTurnOff.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnTurnOffActionPerformed(evt);
            }
        });
        add(btnTurnOff);
        btnTurnOff.setBounds(8, 320, 120, 56);

        labNet6.setText(" ");
        labNet6.setThemeColorAspect(1);
        labNet6.setName("labNet6");
        add(labNet6);
        labNet6.setBounds(32, 280, 224, 24);

        label3.setText("DgMan");
        label3.setThemeColorAspect(1);
        label3.setName("label3");
        add(label3);
        label3.setBounds(32, 48, 104, 24);

        label4.setText("Device Id");
        label4.setThemeColorAspect(1);
        label4.setName("label4");
        add(label4);
        label4.setBounds(32, 72, 104, 24);

        label5.setText("Device setup");
        label5.setThemeColorAspect(1);
        label5.setName("label5");
        add(label5);
        label5.setBounds(16, 16, 352, 24);

        labDgman.setText("...");
        labDgman.setThemeColorAspect(1);
        labDgman.setName("labDgman");
        add(labDgman);
        labDgman.setBounds(144, 48, 224, 24);

        labDeviceId.setText("...");
        labDeviceId.setThemeColorAspect(1);
        labDeviceId.setName("labDeviceId");
        add(labDeviceId);
        labDeviceId.setBounds(144, 72, 224, 24);

        labVpnName.setText("...");
        labVpnName.setThemeColorAspect(1);
        labVpnName.setName("labVpnName");
        add(labVpnName);
        labVpnName.setBounds(144, 96, 224, 24);

        label9.setText("Network configuration");
        label9.setThemeColorAspect(1);
        label9.setName("label9");
        add(label9);
        label9.setBounds(16, 128, 352, 24);

        labNet1.setText(" ");
        labNet1.setThemeColorAspect(1);
        labNet1.setName("labNet1");
        add(labNet1);
        labNet1.setBounds(32, 160, 224, 24);

        labNet2.setText(" ");
        labNet2.setThemeColorAspect(1);
        labNet2.setName("labNet2");
        add(labNet2);
        labNet2.setBounds(32, 184, 224, 24);

        labNet3.setText(" ");
        labNet3.setThemeColorAspect(1);
        labNet3.setName("labNet3");
        add(labNet3);
        labNet3.setBounds(32, 208, 224, 24);

        labNet4.setText(" ");
        labNet4.setThemeColorAspect(1);
        labNet4.setName("labNet4");
        add(labNet4);
        labNet4.setBounds(32, 232, 224, 24);

        labNet5.setText(" ");
        labNet5.setThemeColorAspect(1);
        labNet5.setName("labNet5");
        add(labNet5);
        labNet5.setBounds(32, 256, 224, 24);

        labNetAddr1.setText(" ");
        labNetAddr1.setThemeColorAspect(1);
        labNetAddr1.setName("labNetAddr1");
        add(labNetAddr1);
        labNetAddr1.setBounds(264, 160, 104, 24);

        labNetAddr2.setText(" ");
        labNetAddr2.setThemeColorAspect(1);
        labNetAddr2.setName("labNetAddr2");
        add(labNetAddr2);
        labNetAddr2.setBounds(264, 184, 104, 24);

        labNetAddr3.setText(" ");
        labNetAddr3.setThemeColorAspect(1);
        labNetAddr3.setName("labNetAddr3");
        add(labNetAddr3);
        labNetAddr3.setBounds(264, 208, 104, 24);

        labNetAddr4.setText(" ");
        labNetAddr4.setThemeColorAspect(1);
        labNetAddr4.setName("labNetAddr4");
        add(labNetAddr4);
        labNetAddr4.setBounds(264, 232, 104, 24);

        labNetAddr5.setText(" ");
        labNetAddr5.setThemeColorAspect(1);
        labNetAddr5.setName("labNetAddr5");
        add(labNetAddr5);
        labNetAddr5.setBounds(264, 256, 104, 24);

        labNetAddr6.setText(" ");
        labNetAddr6.setThemeColorAspect(1);
        labNetAddr6.setName("labNetAddr6");
        add(labNetAddr6);
        labNetAddr6.setBounds(264, 280, 104, 24);

    }

    private void btnRebootActionPerformed(ActionEvent evt) {
        switchToPage(new RebootPage());
    }

    private void btnTurnOffActionPerformed(ActionEvent evt) {
        switchToPage(new TurnOffPage());
    }

    private void button2ActionPerformed(ActionEvent evt) {
        switchToPage(new DeploymentGroupPage());
    }

    /**
     * Field initialisers run before the constructor body, so the timer exists before
     * initComponents creates the labels. The lambda reads the label fields only when a tick fires,
     * which is after construction. javax.swing.Timer fires on the event dispatch thread, so the
     * handler can update labels directly.
     */
    Timer timer = new Timer(1000, ev -> {
        // A hidden page stops its own timer here, so no refreshing or interface scanning goes on
        // while another page is shown.
        if (!isVisible()) {
            stopTimer();
            return;
        }

        // The arrays are rebuilt each tick from the current fields and pair rows by index. Their
        // fixed length of six is why the loop below must stop when nid reaches 6.
        Label NET_NAME[] = {labNet1, labNet2, labNet3, labNet4, labNet5, labNet6};
        Label NET_ADDR[] = {labNetAddr1, labNetAddr2, labNetAddr3, labNetAddr4, labNetAddr5, labNetAddr6};

        try {

            // These three reads are inside the try, so an exception from KioskCommonConfig also
            // skips the interface listing for this tick.
            labDgman.setText(KioskCommonConfig.getDgmanAddr());
            labDeviceId.setText(KioskCommonConfig.getIdentityString());
            labVpnName.setText(KioskCommonConfig.getVpnId());

            // nid counts addresses written so far and is the index of the next free row. It counts
            // addresses, not interfaces, so an interface with two IPv4 addresses fills two rows
            // that both show its display name.
            int nid = 0;
            Enumeration e = NetworkInterface.getNetworkInterfaces();
            while (e.hasMoreElements()) {
                NetworkInterface n = (NetworkInterface) e.nextElement();
                Enumeration ee = n.getInetAddresses();
                while (ee.hasMoreElements()) {
                    InetAddress i = (InetAddress) ee.nextElement();

                    // only non-loopback IPv4 addresses are listed
                    if (i.getAddress().length != 4) {
                        continue;
                    }

                    if (i.getHostAddress().equals("127.0.0.1")) {
                        continue;
                    }

                    NET_NAME[nid].setText(n.getDisplayName());
                    NET_ADDR[nid].setText(i.getHostAddress());

                    // Returning leaves the whole lambda, not just the inner loop, so once six rows
                    // are filled the remaining interfaces are not read this tick. Without this
                    // check, index 6 would overflow both arrays.
                    if (++nid == 6) {
                        return;
                    }

                }
            }

        } catch (Exception ex) {
            // The failure is logged and this tick ends, but the timer keeps running, so the next
            // tick tries again a second later. Rows written before the failure keep their new
            // text.
            Log.error("Error while listing interfaces", ex);
        }
    });

}
