package eu.prideno.raspui.base.pays.data;

import static org.junit.jupiter.api.Assertions.*;

import eu.prideno.common.sdb.client.SdbClientConnection;
import eu.prideno.common.sdb.client.SdbManagementSystem;
import eu.prideno.raspui.base.RaspuiApplication;
import eu.prideno.raspui.components.lang.Language;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Own JVM (surefire reuseForks=false), so the started Language needs no reset. */
class FormatsTest {

    @Test
    void currencyPlacement(@TempDir Path dir) throws Exception {
        SdbClientConnection db = new SdbClientConnection(SdbManagementSystem.Postgres, "shell_formats_test", "127.0.0.1", 5432, "postgres", "postgres");
        RaspuiApplication.replaceDb(db);

        db.setProperty("com.currency.symbol", "");
        assertEquals("$1 234.56", Formats.formatCurrency(123456));
        assertEquals("$-0.05", Formats.formatCurrency(-5));
        db.setProperty("com.currency.symbol", "\u00a3");
        assertEquals("\u00a31 234.56", Formats.formatCurrency(123456));
        db.setProperty("com.currency.symbol", "z\u0142");
        assertEquals("1 234.56 z\u0142", Formats.formatCurrency(123456));

        Files.writeString(dir.resolve("pl.lang"), "currency:PLN=z\u0142\n", StandardCharsets.UTF_8);
        Files.writeString(dir.resolve("default.cfg"), "default.language=pl\n");
        Language.start(dir.toFile(), false);
        Language.switchToDefaultLang();
        db.setProperty("com.currency.symbol", "PLN");
        assertEquals("1 234.56 z\u0142", Formats.formatCurrency(123456));
    }
}
