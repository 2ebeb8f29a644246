package eu.prideno.raspui.testable;

import static org.junit.jupiter.api.Assertions.*;

import eu.prideno.raspui.components.Button;
import eu.prideno.raspui.components.Checkbox;
import eu.prideno.raspui.components.Edit;
import eu.prideno.raspui.components.Label;
import eu.prideno.raspui.components.Panel;
import eu.prideno.raspui.components.PasswordEdit;
import eu.prideno.raspui.components.RaspuiPage;
import eu.prideno.raspui.components.TouchScreen;
import eu.prideno.raspui.components.Ui;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

import org.junit.jupiter.api.Test;

class SnapshotTest {

    static class Page extends RaspuiPage {
        final Button ok = new Button();
        final Panel panel = new Panel();
        final Label label = new Label();
        final PasswordEdit pwd = new PasswordEdit();
        final JComponent[] inPanel = {new Button(), new Checkbox(), new Edit(), new PasswordEdit()};

        Page() {
            ok.setName("ok");
            ok.setText("OK");
            add(ok);
            ok.setBounds(10, 20, 60, 30);
            add(panel);
            panel.setBounds(100, 100, 150, 100);
            label.setText("in panel");
            panel.add(label);
            label.setBounds(10, 10, 50, 20);
            for (int i = 0; i < inPanel.length; i++) {
                panel.add(inPanel[i]);
                inPanel[i].setBounds(10, 40 + 10 * i, 30, 10);
            }
            pwd.setText("secret");
            add(pwd);
            pwd.setBounds(10, 200, 100, 30);
        }

        @Override
        protected Dimension createDimension() {
            return new Dimension(768, 480);
        }
    }

    @Test
    void positionsInPageCoordinates() throws Exception {
        TouchScreen ts = Ui.get(() -> new TouchScreen(true));
        Page page = Ui.get(Page::new);
        Ui.edt(() -> {
            ts.setSize(768, 480);
            ts.switchToPage(page);
            ts.doLayout();
        });

        PageElementSnapshot s = page.ok.getSnapshot();
        assertArrayEquals(new int[] {20, 40, 120, 60}, new int[] {s.x, s.y, s.width, s.height});
        assertEquals("ok", s.name);
        assertEquals("OK", s.value);
        PageElementSnapshot l = page.label.getSnapshot();
        assertEquals(220, l.x);
        assertEquals(220, l.y);
        for (int i = 0; i < page.inPanel.length; i++) {
            PageElementSnapshot n = ((IRaspuiTestable) page.inPanel[i]).getSnapshot();
            assertArrayEquals(new int[] {220, 280 + 20 * i}, new int[] {n.x, n.y});
        }
        PageElementSnapshot p = page.getSnapshot();
        assertArrayEquals(new int[] {0, 0, 768, 480}, new int[] {p.x, p.y, p.width, p.height});
        assertEquals("***", page.pwd.getSnapshot().value);

        List<PageClickReport> clicks = new ArrayList<>();
        Ui.click(page.ok, 1, 1);
        RaspuiActionBuffer.flush(clicks);
        assertTrue(clicks.isEmpty());
        Ui.click(page.ok, 5, 6);
        RaspuiActionBuffer.flush(clicks);
        assertEquals(1, clicks.size());
        PageClickReport r = clicks.get(0);
        assertEquals("Button", r.element.type);
        assertEquals(5, r.componentX);
        assertEquals(25, r.screenX);
        assertEquals(46, r.screenY);
    }
}
