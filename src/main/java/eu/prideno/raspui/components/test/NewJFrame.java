/*
 * A hand-run Swing demo window that places several Edit fields, a PasswordEdit, two Labels, two
 * Buttons and a QwertyKeyboard at fixed positions in an 830x566 frame. initComponents builds every
 * child and gives each one explicit bounds, because the frame uses no layout manager. main sets
 * the look and feel first and then creates the frame on the event dispatch thread. Clicking the
 * long-text button makes a java.awt.Robot generate an A key press and release, which goes to
 * whichever component has keyboard focus.
 */
package eu.prideno.raspui.components.test;

import eu.prideno.raspui.components.Button;
import eu.prideno.raspui.components.Edit;
import eu.prideno.raspui.components.Label;
import eu.prideno.raspui.components.PasswordEdit;
import eu.prideno.raspui.components.keyboards.QwertyKeyboard;

import java.awt.AWTException;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Robot;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

public class NewJFrame extends JFrame {

    public NewJFrame() {
        initComponents();
    }

    private void initComponents() {
        edit1 = new Edit();
        button1 = new Button();
        edit2 = new Edit();
        qwertyKeyboard2 = new QwertyKeyboard();
        edit3 = new Edit();
        edit4 = new Edit();
        edit6 = new Edit();
        passwordEdit1 = new PasswordEdit();
        label1 = new Label();
        label2 = new Label();
        button2 = new Button();

        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        // With a null layout, the setBounds call after each add is the only thing that sizes a
        // child, and nothing repositions the children when the frame is resized.
        getContentPane().setLayout(null);

        edit1.setText("test");
        getContentPane().add(edit1);
        edit1.setBounds(120, 100, 150, 60);

        button1.setActionCommand("A");
        // This text is far wider than the 112x48 bounds set below, so the button only shows all of
        // it when word break is on.
        button1.setText("Limited space in this component would make it clipping the text if the word break was disabled");
        button1.setVerticalResize(true);
        button1.setWordBreak(true);
        button1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                button1ActionPerformed(evt);
            }
        });
        getContentPane().add(button1);
        button1.setBounds(120, 344, 112, 48);

        edit2.setText("test");
        getContentPane().add(edit2);
        edit2.setBounds(120, 40, 150, 60);

        getContentPane().add(qwertyKeyboard2);
        qwertyKeyboard2.setBounds(120, 160, 540, 180);

        edit3.setText("test");
        getContentPane().add(edit3);
        edit3.setBounds(270, 100, 150, 60);

        edit4.setText("test");
        getContentPane().add(edit4);
        edit4.setBounds(270, 40, 150, 60);

        edit6.setText("test");
        getContentPane().add(edit6);
        edit6.setBounds(420, 40, 240, 60);

        passwordEdit1.setText("test");
        getContentPane().add(passwordEdit1);
        passwordEdit1.setBounds(420, 100, 240, 60);

        label1.setText("szła dzieweczka do laseczka, do zielonego, lalala");
        getContentPane().add(label1);
        label1.setBounds(125, 470, 590, 21);

        label2.setText("szła dzieweczka do laseczka, do zielonego, lalala");
        // label2 gets the same text as label1 but in a narrow 100x340 column with word break on,
        // while label1 shows it on one 590-pixel-wide line.
        label2.setWordBreak(true);
        getContentPane().add(label2);
        label2.setBounds(15, 155, 100, 340);

        button2.setActionCommand("A");
        button2.setText("A");
        button2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                button2ActionPerformed(evt);
            }
        });
        getContentPane().add(button2);
        button2.setBounds(50, 40, 60, 60);

        // The size is set after all children are added, and centring comes after it because
        // setLocationRelativeTo(null) centres the frame using its current size.
        setSize(new Dimension(830, 566));
        setLocationRelativeTo(null);
    }

    private void button1ActionPerformed(ActionEvent evt) {
        try {
            // The Robot constructor throws AWTException when the platform does not allow low-level
            // input control; the catch below logs that at SEVERE.
            Robot r = new Robot();
            // The synthesized key press and release go to whichever component owns keyboard focus
            // at that moment, not to a chosen field.
            r.keyPress(KeyEvent.VK_A);
            r.keyRelease(KeyEvent.VK_A);

            new QwertyKeyboard();

        } catch (AWTException ex) {
            Logger.getLogger(NewJFrame.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void button2ActionPerformed(ActionEvent evt) {
    }

    public static void main(String[] args) {
        try {
            // If the cross-platform look and feel cannot be set, the stack trace is printed and
            // startup continues with the default look and feel.
            UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
        } catch (ClassNotFoundException | IllegalAccessException | InstantiationException | UnsupportedLookAndFeelException ex) {
            ex.printStackTrace();
        }

        // The frame is built and shown on the event dispatch thread, as Swing requires for
        // component creation.
        EventQueue.invokeLater(() -> new NewJFrame().setVisible(true));
    }


    private Button button1;
    private Button button2;
    private Edit edit1;
    private Edit edit2;
    private Edit edit3;
    private Edit edit4;
    private Edit edit6;
    private Label label1;
    private Label label2;
    private PasswordEdit passwordEdit1;
    private QwertyKeyboard qwertyKeyboard2;

}
