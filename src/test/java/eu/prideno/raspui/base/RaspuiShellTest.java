package eu.prideno.raspui.base;

import static org.junit.jupiter.api.Assertions.*;

import eu.prideno.common.sdb.client.SdbClientConnection;
import eu.prideno.common.sdb.client.SdbManagementSystem;
import eu.prideno.common.utils.PasswordUtils;
import eu.prideno.raspui.base.data.DBHelper;
import eu.prideno.raspui.base.pays.basis.PreBasePage;
import eu.prideno.raspui.base.pays.data.Transactions;
import eu.prideno.raspui.components.BaseGraphicsTheme;
import eu.prideno.raspui.components.Button;
import eu.prideno.raspui.components.Label;
import eu.prideno.raspui.components.RaspuiPage;
import eu.prideno.raspui.components.TouchScreen;
import eu.prideno.raspui.components.Ui;

import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Runs the shell under Xvfb (DISPLAY=:99) with PostgreSQL on 127.0.0.1; RaspuiApplication.create works once per JVM. */
class RaspuiShellTest {

    static SdbClientConnection db;
    static RaspuiApplication app;
    static volatile boolean backgroundPainted;

    public static class Theme extends BaseGraphicsTheme {
        @Override public int getScreenWidth() { return 768; }
        @Override public int getScreenHeight() { return 768; }
    }

    public static class StartP extends PreBasePage {
        final Button ok = new Button();
        public StartP() {
            ok.setName("ok");
            ok.setText("OK");
            add(ok);
            ok.setBounds(20, 30, 100, 40);
        }
    }

    public static class NotReadyP extends PreBasePage {
    }

    public static class MsgP extends PreBasePage {
        final Label header = new Label();
        public MsgP(String h, String m) {
            header.setText(h);
            add(header);
        }
    }

    @BeforeAll
    static void start() throws Exception {
        db = new SdbClientConnection(SdbManagementSystem.Postgres, "shell_shell_test", "127.0.0.1", 5432, "postgres", "postgres");
        DBHelper.init(db);
        db.setProperty("com.display", 0);
        db.setProperty("com.ready", true);
        app = RaspuiApplication.create("ShellTest", false, false);
        app.registerStartPage(StartP.class);
        app.registerNotReadyPage(NotReadyP.class);
        app.registerMessagePage(MsgP.class);
        app.registerDatabase(db, false);
        app.registerGraphicsTheme(Theme.class);
        app.registerBackground((g, c) -> backgroundPainted = true);
        app.run();
        await(() -> page() instanceof StartP);
    }

    static RaspuiPage page() throws Exception {
        return Ui.get(() -> RaspuiApplication.getMainFrame() == null ? null : app.getTouchScreen().getSelectedPage());
    }

    static void await(Callable<Boolean> c) throws Exception {
        for (int i = 0; i < 50 && !c.call(); i++) Thread.sleep(100);
        assertTrue(c.call());
    }

    static String header() throws Exception {
        return Ui.get(() -> ((MsgP) app.getTouchScreen().getSelectedPage()).header.getText());
    }

    @Test
    void startsFramesAndResets() throws Exception {
        MainFrame f = RaspuiApplication.getMainFrame();
        await(() -> backgroundPainted);
        assertTrue(f.isShowing());
        assertTrue(f.isUndecorated());
        Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration().getBounds();
        assertEquals(screen, f.getBounds());
        TouchScreen ts = f.getTouchScreen();
        assertEquals(new Rectangle(0, 0, 768, 768), ts.getBounds());
        StartP p = (StartP) page();
        assertEquals(new Rectangle(0, 0, 768, 768), p.getBounds());
        assertEquals(new Rectangle(40, 60, 200, 80), p.ok.getBounds());
        assertEquals(String.valueOf(ProcessHandle.current().pid()), Files.readString(Path.of("pid")).trim());

        Ui.edt(() -> app.showMessage("Head", "Body"));
        assertEquals("Head", header());
        Ui.edt(() -> RaspuiApplication.error("Failed", "Why", "extra"));
        assertEquals("Failed", header());

        db.setProperty("com.ready", false);
        Ui.edt(app::reset);
        assertTrue(page() instanceof NotReadyP);
        db.setProperty("com.ready", true);
        Ui.edt(app::reset);
        assertTrue(page() instanceof StartP);
    }

    @Test
    void transactionsMessagesAndCancel() throws Exception {
        db.expectTable("User").expectField("Secret").expectField("Role");
        db.insertOrUpdate("User", "Secret", "sampleuser:" + PasswordUtils.getPasswordHash("1234")).addValue("Role", "Cashier").execute();
        Ui.edt(app::reset);

        Ui.edt(() -> Transactions.startNewTransaction("Nobody", "x"));
        assertEquals("Nie znaleziono u\u017cytkownika", header());

        Ui.edt(app::reset);
        RaspuiPage start = page();
        Ui.edt(() -> Transactions.startNewTransaction("sampleuser", "1234"));
        assertSame(start, page());

        Ui.edt(() -> app.showMessage("Going", "on"));
        Ui.edt(Transactions::cancelTransaction);
        StartP p = (StartP) page();
        assertFalse(Ui.get(p::canGoBack));
    }
}
