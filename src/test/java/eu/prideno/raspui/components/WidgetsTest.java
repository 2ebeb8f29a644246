package eu.prideno.raspui.components;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.MouseEvent;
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

        PasswordEdit pwd = Ui.get(PasswordEdit::new);
        Ui.edt(() -> pwd.setText("abc"));
        assertEquals("***", pwd.getDisplayableText());
        assertEquals("abc", pwd.getValue());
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
