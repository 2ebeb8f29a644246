package eu.prideno.raspui.components.keyboards;

import static org.junit.jupiter.api.Assertions.*;

import eu.prideno.raspui.components.Button;
import eu.prideno.raspui.components.Edit;
import eu.prideno.raspui.components.FocusControl;
import eu.prideno.raspui.components.Ui;
import eu.prideno.raspui.components.keyboards.extended.ExtendedKeyboard;

import java.awt.Component;
import java.awt.Container;

import org.junit.jupiter.api.Test;

class KeyboardsTest {

    static Button key(Container kb, String text) {
        for (Component c : kb.getComponents()) {
            if (c.isVisible() && text.equals(((Button) c).getText())) return (Button) c;
        }
        throw new AssertionError("no key " + text);
    }

    static void press(Container kb, String text) throws Exception {
        Ui.click(key(kb, text));
        Ui.edt(kb::doLayout);
    }

    @Test
    void extendedAndQwertyTypeIntoFocusedEdit() throws Exception {
        Edit edit = Ui.get(Edit::new);
        FocusControl.getFocusControl(edit).changeFocus(edit);
        ExtendedKeyboard ext = Ui.get(ExtendedKeyboard::new);
        Ui.flush();
        Ui.edt(() -> {
            ext.setSize(585, 180);
            ext.doLayout();
        });
        press(ext, "q");
        assertEquals("q", edit.getText());
        int qx = key(ext, "q").getX();
        press(ext, "↑Aa");
        assertEquals("SimpleShift", ext.getView());
        assertEquals(qx, key(ext, "Q").getX());
        press(ext, "Q");
        assertEquals("qQ", edit.getText());
        press(ext, "ąęć…");
        assertEquals("SimpleLangShift", ext.getView());
        press(ext, "Kasuj");
        assertEquals("q", edit.getText());
        press(ext, "ąęć…");
        press(ext, "↓Aa");
        assertEquals("SimpleNormal", ext.getView());

        Ui.edt(() -> ext.setView("WideNormal"));
        Ui.flush();
        press(ext, "↑Aa");
        assertEquals("WideShift", ext.getView());
        press(ext, "Z");
        press(ext, "ąęć…");
        assertEquals("WideLangShift", ext.getView());
        assertEquals("qZ", edit.getText());

        QwertyKeyboard qwerty = Ui.get(QwertyKeyboard::new);
        Ui.edt(() -> {
            qwerty.setSize(540, 180);
            qwerty.doLayout();
        });
        assertEquals(90, key(qwerty, "Kasuj").getWidth());
        assertEquals(135, key(qwerty, " ").getWidth());
        press(qwerty, "a");
        press(qwerty, "←");
        press(qwerty, "_");
        assertEquals("qZ_a", edit.getText());
        press(qwerty, "Kasuj");
        assertEquals("qZa", edit.getText());
    }

    @Test
    void unknownViewIsEmpty() throws Exception {
        ExtendedKeyboard ext = Ui.get(ExtendedKeyboard::new);
        Ui.flush();
        assertEquals(46, ext.getComponentCount());
        Ui.edt(() -> ext.setView("Nope"));
        Ui.flush();
        assertEquals(0, ext.getComponentCount());
    }
}
