package eu.prideno.raspui.components.lang;

import static org.junit.jupiter.api.Assertions.*;

import eu.prideno.raspui.components.Button;
import eu.prideno.raspui.components.RaspuiPage;

import java.awt.Dimension;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LanguageTest {

    static class Page extends RaspuiPage {
        final Button ok = new Button();
        final Button other = new Button();

        Page() {
            ok.setName("btnOk");
            ok.setText("OK");
            add(ok);
            other.setName("btnOther");
            other.setText("Other");
            add(other);
        }

        @Override
        protected Dimension createDimension() {
            return new Dimension(768, 480);
        }
    }

    @AfterEach
    void reset() {
        Language.languages = null;
        Language.activeLanguage = null;
    }

    @Test
    void translatesPageComponents(@TempDir Path dir) throws Exception {
        String key = Page.class.getCanonicalName();
        Files.writeString(dir.resolve("pl.lang"), key + ":btnOk=Zatwierdź\n" + key + ":text[Cancel]=Anuluj\n",
                StandardCharsets.UTF_8);
        Files.writeString(dir.resolve("en.lang"), key + ":btnOk=Confirm\n", StandardCharsets.UTF_8);
        Files.writeString(dir.resolve("default.cfg"), "default.language=pl\n");
        Page page = new Page();
        Language.switchTo("pl");
        assertEquals("OK", Language.get(page.ok));

        Language.start(dir.toFile(), true);
        assertEquals("Zatwierdź", Language.get(page.ok));
        assertEquals("Anuluj", Language.get(page, "Cancel", "Cancel"));
        assertEquals("Other", Language.get(page.other));
        File unsupported = dir.resolve("pl.lang.unsupported").toFile();
        assertTrue(Files.readString(unsupported.toPath()).contains(key + ":btnOther=Other"));

        Language.switchTo("en");
        assertEquals("Confirm", Language.get(page.ok));
        Language.switchTo("xx");
        assertEquals("Confirm", Language.get(page.ok));
        Language.switchToDefaultLang();
        assertEquals("Zatwierdź", Language.get(page.ok));
    }
}
