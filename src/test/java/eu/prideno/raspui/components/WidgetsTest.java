package eu.prideno.raspui.components;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class WidgetsTest {

    @Test
    void editTypesAndMasks() throws Exception {
        Edit edit = Ui.get(Edit::new);
        Ui.edt(() -> edit.setText("ab"));
        Ui.click(edit);
        assertTrue(edit.isRaspuiFocused());
        FocusControl fc = FocusControl.getFocusControl(null);
        fc.playCtrlCode(FocusControlCode.Key, "c");
        Ui.flush();
        assertEquals("abc", edit.getText());
        fc.playCtrlCode(FocusControlCode.Left, "");
        fc.playCtrlCode(FocusControlCode.Backspace, "");
        fc.playCtrlCode(FocusControlCode.Key, "ą");
        Ui.flush();
        assertEquals("ac", edit.getText());
        Ui.edt(() -> {
            edit.setAlphabet(null);
            edit.keyAdapter.keyTyped(new KeyEvent(edit, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, 'ż'));
        });
        assertEquals("ażc", edit.getText());
        // the caret thread lets the JVM end once the windows are gone
        assertEquals(List.of(true), Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getName().equals("Focus repaint")).map(Thread::isDaemon).toList());

        PasswordEdit pwd = Ui.get(PasswordEdit::new);
        Ui.edt(() -> pwd.setText("abc"));
        assertEquals("***", pwd.getDisplayableText());
        assertEquals("abc", pwd.getValue());
    }

    @Test
    void labelsShowAndWrapAtWords() throws Exception {
        Checkbox box = new Checkbox();
        box.setText("Mark");
        box.setOpaque(true);
        box.setSelected(true);
        box.setBackground(Color.BLUE);
        box.setForeground(Color.YELLOW);
        box.setSize(150, 40);
        BufferedImage img = new BufferedImage(150, 40, BufferedImage.TYPE_INT_RGB);
        box.paintComponent(img.createGraphics());
        boolean text = false;
        for (int x = 30; x < 147; x++)
            for (int y = 3; y < 37; y++) text |= img.getRGB(x, y) != Color.BLUE.getRGB();
        assertTrue(text);

        Button b = new Button();
        b.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
        b.setWordBreak(true);
        b.verticalResizable = true;
        b.setText("aaaa");
        int line = b.verticalResize(false, 88, 60) - 4 * b.margin;
        b.setText("aaaa bbbb cccc dddd");
        assertEquals(4 * line, b.verticalResize(false, 88, 60) - 4 * b.margin);
    }

    @Test
    void checkboxGroupRules() throws Exception {
        Panel parent = new Panel();
        Panel other = new Panel();
        Checkbox a = new Checkbox(), b = new Checkbox(), c = new Checkbox();
        List<String> commands = new ArrayList<>();
        for (Checkbox x : new Checkbox[] {a, b, c}) {
            x.setText("box");
            x.addActionListener(e -> commands.add(e.getActionCommand()));
            x.setSelectGroup("g");
        }
        parent.add(a);
        parent.add(b);
        other.add(c);
        a.setSelected(true);
        c.setSelected(true);

        Ui.click(b);
        assertTrue(b.isSelected());
        assertFalse(a.isSelected());
        assertTrue(c.isSelected());
        Ui.click(b);
        assertTrue(b.isSelected());
        b.setAllowAllUp(true);
        Ui.click(b);
        assertFalse(b.isSelected());
        assertEquals(List.of("box", "box", "box"), commands);
        assertEquals("false", b.getValue());
    }

    @Test
    void hiddenFieldTriplePress() throws Exception {
        HiddenField hf = new HiddenField("", "secret", 0, 0);
        List<String> fired = new ArrayList<>();
        hf.addActionListener(e -> fired.add(e.getActionCommand()));
        Ui.edt(() -> {
            for (int i = 0; i < 4; i++) Ui.mouse(hf, MouseEvent.MOUSE_PRESSED, 1, 1);
        });
        assertEquals(List.of("secret"), fired);
        HiddenField off = new HiddenField("", "off", 0, 0);
        off.addActionListener(e -> fired.add(e.getActionCommand()));
        off.setEnabled(false);
        Ui.edt(() -> {
            for (int i = 0; i < 3; i++) Ui.mouse(off, MouseEvent.MOUSE_PRESSED, 1, 1);
        });
        assertEquals(List.of("secret"), fired);
    }
}
