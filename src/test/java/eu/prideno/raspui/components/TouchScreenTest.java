package eu.prideno.raspui.components;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class TouchScreenTest {

    static final List<String> events = new ArrayList<>();

    static class Page extends RaspuiPage implements ActionListener {
        final Button ok = new Button();

        Page(String name) {
            setName(name);
            ok.setText("OK " + name);
            add(ok);
            ok.setBounds(10, 20, 60, 30);
        }

        @Override
        protected Dimension createDimension() {
            return new Dimension(768, 480);
        }

        @Override
        protected void justShown() {
            events.add(getName() + " shown");
        }

        @Override
        protected void justHidden() {
            events.add(getName() + " hidden");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            events.add("action " + e.getActionCommand());
        }
    }

    @Test
    void switchesScalesAndGoesBack() throws Exception {
        Font font = new Font(Font.SERIF, Font.BOLD, 21);
        GraphicsTheme.setGraphicsThemeIntf(new BaseGraphicsTheme() {
            @Override
            public Font getDefaultFont(int aspect) {
                return font;
            }

            @Override
            public Color getDefaultBackground(int aspect) {
                return Color.BLUE;
            }
        });
        TouchScreen ts = Ui.get(() -> new TouchScreen(true));
        Ui.frame(ts, 768, 480);
        Page a = Ui.get(() -> new Page("A"));
        Page b = Ui.get(() -> new Page("B"));
        Page c = Ui.get(() -> new Page("C"));
        assertEquals(new Dimension(384, 240), a.getPreferredSize());
        List<String> changes = new ArrayList<>();
        ts.addPageListener((from, to) -> changes.add((from == null ? null : from.getName()) + ">" + to.getName()));

        Ui.edt(() -> ts.switchToPage(a));
        assertEquals(new Rectangle(0, 0, 768, 480), a.getBounds());
        assertEquals(new Rectangle(20, 40, 120, 60), a.ok.getBounds());
        assertEquals(20, a.ok.margin);
        assertEquals(font, a.ok.getFont());
        assertEquals(Color.BLUE, a.ok.getBackground());
        Ui.click(a.ok);
        assertEquals(List.of("A shown", "action OK A"), events);

        Ui.edt(() -> ts.switchToPage(b));
        Ui.edt(() -> ts.switchToPage(c));
        assertEquals(List.of("null>A", "A>B", "B>C"), changes);
        assertTrue(ts.canGoBack(2));
        assertFalse(ts.canGoBack(3));
        events.clear();
        Ui.edt(UIAnimationTimer::start);
        Ui.edt(() -> ts.goBack(2));
        assertSame(a, ts.getSelectedPage());
        assertEquals(1, ts.pageHistoryStack.size());
        assertFalse(ts.canGoBack());
        long end = System.currentTimeMillis() + 3000;
        while (a.getParent() != ts && System.currentTimeMillis() < end) Thread.sleep(50);
        Ui.flush();
        assertSame(ts, a.getParent());
        assertNull(c.getParent());
        assertEquals(List.of("C hidden", "A shown"), events);
        Ui.edt(() -> ts.goBack(5));
        assertSame(a, ts.getSelectedPage());
        // a later animated switch waits for its own ticks
        Ui.edt(() -> {
            ts.switchToPage(b, Animation.getRollbackAnimation());
            ts.redrawOnTimer();
        });
        assertNull(b.getParent());
    }
}
