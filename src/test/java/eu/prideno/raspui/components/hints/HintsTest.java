package eu.prideno.raspui.components.hints;

import static org.junit.jupiter.api.Assertions.*;

import eu.prideno.raspui.components.Edit;
import eu.prideno.raspui.components.FocusControl;
import eu.prideno.raspui.components.FocusControlCode;
import eu.prideno.raspui.components.RaspuiPage;
import eu.prideno.raspui.components.TouchScreen;
import eu.prideno.raspui.components.Ui;

import java.awt.Dimension;

import org.junit.jupiter.api.Test;

class HintsTest {

    static class Page extends RaspuiPage implements IRaspuiHintedPage {
        final Edit mail = new Edit();

        Page() {
            mail.setHintGeneral("Your e-mail");
            mail.setHintDirection(HintDirection.Right);
            add(mail);
            mail.setBounds(20, 50, 150, 30);
        }

        @Override
        protected Dimension createDimension() {
            return new Dimension(768, 480);
        }

        @Override
        public IRaspuiHintedComponent setUpInitialHint() {
            return mail;
        }

        @Override
        public IRaspuiHintedComponent getNextHintedComponent() {
            return mail;
        }
    }

    @Test
    void hintShowsAboveThePageAndValidates() throws Exception {
        new Validator() {
            @Override
            public ValidationError validateComponent(IRaspuiValidatedComponent rv) {
                if (rv.getValue().isEmpty()) return new ValidationError("E-mail is required");
                return rv.getValue().contains("@") ? null : new ValidationError("An e-mail needs @");
            }
        }.setDefault();
        TouchScreen ts = Ui.get(() -> new TouchScreen(true));
        Ui.frame(ts, 768, 480);
        Page page = Ui.get(Page::new);
        Ui.edt(() -> ts.switchToPage(page));
        HintComponent hint = HintDispatch.getDefaultHintDispatch().hint;
        assertEquals(0, ts.getComponentZOrder(hint));
        assertEquals("Your e-mail", hint.getText());
        assertEquals(340, hint.getX());

        Ui.click(page.mail);
        long end = System.currentTimeMillis() + 3000;
        while (!page.mail.hasFocus() && System.currentTimeMillis() < end) Thread.sleep(20);
        Ui.edt(HintDispatch::proceed);
        assertEquals("E-mail is required", hint.getText());
        FocusControl.getFocusControl(null).playCtrlCode(FocusControlCode.Key, "x");
        Ui.flush();
        assertEquals("An e-mail needs @", hint.getText());

        // a page with no hinted field shows no hint
        Page none = Ui.get(() -> new Page() {
            @Override
            public IRaspuiHintedComponent setUpInitialHint() {
                return null;
            }
        });
        Ui.edt(() -> ts.switchToPage(none));
        assertEquals(0, hint.getWidth());
        Ui.edt(() -> HintDispatch.getDefaultHintDispatch().override(none.mail, "Check the address"));
        assertEquals("Check the address", hint.getText());
    }
}
