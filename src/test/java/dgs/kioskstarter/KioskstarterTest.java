package dgs.kioskstarter;

import static org.junit.jupiter.api.Assertions.*;

import dgs.kiosks.sdk.KioskCommonConfig;
import dgs.kiosks.sdk.KioskCommonFiles;
import dgs.kiosks.sdk.PackFiles;
import dgs.kioskstarter.db.DB;
import dgs.kioskstarter.pages.*;

import eu.prideno.common.sdb.client.PgTestDb;
import eu.prideno.raspui.base.RaspuiApplication;
import eu.prideno.raspui.components.Button;
import eu.prideno.raspui.components.Label;
import eu.prideno.raspui.components.RaspuiPage;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The program's jobs: Kioskstarter.main once, the DgMan stand-in, clicks with java.awt.Robot. */
class KioskstarterTest {
    static final String CATALOG = "kiosk_ui_test";
    static final File CACHE = new File("/dgs/deploy/cache/kiosk-test");
    static final File POWER = new File("power.log");
    static final String PROJECT = "{\"displayName\":\"Kiosk UI\",\"version\":\"1.2.3\",\"buildInfo\":{\"buildId\":%d,\"codeName\":\"kiosk-test\",\"buildNumber\":%d,\"displayName\":\"Kiosk UI\",\"version\":\"1.2.3\"}}";

    @TempDir
    static Path data;
    static Process dgman;
    static PackFiles pack;
    static String addr;
    static Robot robot;

    @BeforeAll
    static void start() throws Exception {
        dgman = new ProcessBuilder(ProcessHandle.current().info().command().orElse("java"),
                System.getProperty("basedir") + "/stubs/dgman/DgManStub.java", "" + freePort(), data.toString()).redirectErrorStream(true).start();
        CompletableFuture<String> started = new CompletableFuture<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(dgman.getInputStream()))) {
                for (String line; (line = in.readLine()) != null; )
                    if (line.startsWith("DgMan stand-in on ")) started.complete(line.replaceAll("DgMan stand-in on (\\S+)/ .*", "$1"));
            } catch (Exception ignored) {
            }
            started.completeExceptionally(new IllegalStateException("DgMan stand-in ended"));
        });
        reader.setDaemon(true);
        reader.start();
        addr = started.get(120, TimeUnit.SECONDS);
        Files.writeString(data.resolve("devices.txt"), "kiosk-test:tok\n");

        pack = new PackFiles();
        pack.write(KioskCommonFiles.DGMAN_ADDR_FILE, addr);
        pack.write(KioskCommonFiles.IDENTITY_STRING_FILE, "kiosk-test");
        pack.write(KioskCommonFiles.TOKEN_FILE, "tok\n");
        pack.write(KioskCommonFiles.VPN_ID_FILE, "vpn-test");
        pack.remember(KioskCommonFiles.MASTER_CONSOLE_CONFIG_FILE);
        pack.remember(KioskCommonFiles.STAGE_FILE);
        pack.mkdirs(CACHE.getParentFile());
        deleteTree(CACHE);
        PgTestDb.drop(CATALOG);
        Files.writeString(Path.of("db.conf"), "DBMS=Postgres\nHost=127.0.0.1\nPort=5432\nUsername=postgres\nPassword=postgres\nCatalog=" + CATALOG + "\n");
        Files.deleteIfExists(POWER.toPath());
        robot = new Robot();
        Kioskstarter.main(new String[0]);
        Files.delete(Path.of("db.conf"));
    }

    @AfterAll
    static void stop() throws Exception {
        dgman.destroy();
        deleteTree(CACHE);
        if (pack != null) pack.close();
        Files.deleteIfExists(Path.of("db.conf"));
        PgTestDb.drop(CATALOG);
    }

    @BeforeEach
    void home() throws Exception {
        deleteTree(data.resolve("targets").toFile());
        deleteTree(data.resolve("builds").toFile());
        deleteTree(data.resolve("assignments.txt").toFile());
        waitFor(RaspuiPage.class);
        edt(() -> RaspuiApplication.getApplication().reset());
        waitFor(StartPage.class);
    }

    static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    static void deleteTree(File f) {
        File[] kids = f.listFiles();
        if (kids != null) for (File k : kids) deleteTree(k);
        f.delete();
    }

    static void write(String name, String text) throws Exception {
        Path p = data.resolve(name);
        Files.createDirectories(p.getParent());
        Files.writeString(p, text);
    }

    static void target(String id, String name, String... projects) throws Exception {
        write("targets/" + id + ".json", "{\"targetId\":\"" + id + "\",\"displayName\":\"" + name + "\",\"accessKey\":\"" + id + "-key\",\"projects\":["
                + String.join(",", projects) + "]}");
    }

    static <T> T get(Callable<T> c) throws Exception {
        if (EventQueue.isDispatchThread()) return c.call();
        AtomicReference<T> r = new AtomicReference<>();
        AtomicReference<Exception> err = new AtomicReference<>();
        EventQueue.invokeAndWait(() -> {
            try {
                r.set(c.call());
            } catch (Exception e) {
                err.set(e);
            }
        });
        if (err.get() != null) throw err.get();
        return r.get();
    }

    static void edt(Runnable r) throws Exception {
        get(() -> {
            r.run();
            return null;
        });
    }

    static RaspuiPage page() throws Exception {
        return get(() -> RaspuiApplication.getApplication().getTouchScreen().getSelectedPage());
    }

    /** Waits up to 10 s for a page of this class to be selected, showing and in place. */
    static <P extends RaspuiPage> P waitFor(Class<P> type) throws Exception {
        for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            RaspuiPage p = RaspuiApplication.getMainFrame() == null ? null : page();
            if (type.isInstance(p) && get(() -> p.isShowing() && p.getX() == 0 && p.getY() == 0)) {
                Thread.sleep(100);
                return type.cast(p);
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + ", selected: " + page());
    }

    /** The showing components of the selected page with this name (or, for buttons, text). */
    static List<Component> find(String key) throws Exception {
        return get(() -> {
            List<Component> out = new ArrayList<>();
            collect(page(), key, out);
            return out;
        });
    }

    static void collect(Container c, String key, List<Component> out) {
        for (Component k : c.getComponents()) {
            if (k.isShowing() && (key.equals(k.getName()) || k instanceof Button b && key.equals(b.getText()))) out.add(k);
            if (k instanceof Container kc) collect(kc, key, out);
        }
    }

    static String text(String name) throws Exception {
        return get(() -> ((Label) find(name).get(0)).getText());
    }

    /** Clicks the centre of the named component with the Robot, then waits for the expected page. */
    static <P extends RaspuiPage> P click(String key, Class<P> expected) throws Exception {
        List<Component> found = List.of();
        for (long end = System.currentTimeMillis() + 10_000; found.isEmpty() && System.currentTimeMillis() < end; Thread.sleep(50)) found = find(key);
        assertFalse(found.isEmpty(), "no " + key + " on " + page());
        Component c = found.get(0);
        Point p = get(() -> c.getLocationOnScreen());
        robot.mouseMove(p.x + c.getWidth() / 2, p.y + c.getHeight() / 2);
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        return waitFor(expected);
    }

    static void waitUntil(Callable<Boolean> done, String what) throws Exception {
        for (long end = System.currentTimeMillis() + 30_000; !get(done); Thread.sleep(100))
            assertTrue(System.currentTimeMillis() < end, what);
    }

    @Test
    void startsOnStatusPage() throws Exception {
        String pid = "" + ProcessHandle.current().pid();
        assertEquals(pid, Files.readString(Path.of("pid")));
        assertEquals("kill -9 " + pid, Files.readString(Path.of("ui-kill.sh")));
        assertTrue(new File("ui-kill.sh").canExecute());
        assertTrue(new File("logs").isDirectory());
        assertTrue(DB.getDB().getPropertyBool("com.ready"));
    }

    @Test
    void statusPageShowsProvisioning() throws Exception {
        String name = null, ip = null;
        for (NetworkInterface n : Collections.list(NetworkInterface.getNetworkInterfaces()))
            for (InetAddress a : Collections.list(n.getInetAddresses()))
                if (ip == null && a instanceof Inet4Address && !a.getHostAddress().equals("127.0.0.1")) {
                    name = n.getDisplayName();
                    ip = a.getHostAddress();
                }
        List<String> want = List.of(addr, "kiosk-test", "vpn-test", "" + name, "" + ip);
        Callable<List<String>> shown = () -> List.of(text("labDgman"), text("labDeviceId"), text("labVpnName"), text("labNet1"), text("labNetAddr1"));
        for (long end = System.currentTimeMillis() + 3000; !want.equals(shown.call()) && System.currentTimeMillis() < end; ) Thread.sleep(100);
        assertEquals(want, shown.call());
    }

    void powerFlow(String button, Class<? extends RaspuiPage> confirm, String record) throws Exception {
        click(button, confirm);
        click("button3", StartPage.class);
        assertFalse(POWER.exists());
        click(button, confirm);
        String first = System.getenv("PATH").split(":")[0];
        assertTrue(first.endsWith("/stubs/bin") && new File(first, record.split(" ")[0]).canExecute(), "PATH must start with stubs/bin: " + first);
        click("btnReboot", PwrCtrlDonePage.class);
        assertEquals("Please wait!", text("label2"));
        waitUntil(() -> POWER.exists() && Files.readAllLines(POWER.toPath()).equals(List.of(record)), "power.log: " + record);
        Files.delete(POWER.toPath());
    }

    @Test
    void rebootAsksThenRecords() throws Exception {
        powerFlow("btnReboot", RebootPage.class, "reboot");
    }

    @Test
    void turnOffAsksThenRecords() throws Exception {
        powerFlow("btnTurnOff", TurnOffPage.class, "shutdown 0");
    }

    @Test
    void targetListPages() throws Exception {
        for (int i = 1; i <= 6; i++) target("t0" + i, "Lobby " + i);
        click("button2", DeploymentGroupPage.class);
        waitUntil(() -> find("Lobby 5").size() == 1, "five targets");
        assertEquals(List.of(5, 1, 0), List.of(get(() -> ((Container) find("list").get(0)).getComponentCount()), find("btnNext").size(), find("btnPrev").size()));
        click("btnNext", DeploymentGroupPage.class);
        waitUntil(() -> find("Lobby 6").size() == 1 && find("Lobby 1").isEmpty(), "second page");
        assertEquals(List.of(0, 1), List.of(find("btnNext").size(), find("btnPrev").size()));
        click("btnPrev", DeploymentGroupPage.class);
        waitUntil(() -> find("Lobby 5").size() == 1, "first page again");
        click("btnCancel", StartPage.class);
    }

    @Test
    void targetListErrorReturnsToStart() throws Exception {
        String closed = "http://127.0.0.1:" + freePort();
        pack.write(KioskCommonFiles.DGMAN_ADDR_FILE, closed);
        try {
            click("button2", MessagePage.class);
            assertEquals("Failed to load target list", text("label1"));
            assertEquals("Error while connecting to " + closed + "/api/devinit/target/list", text("label2"));
            click("btnOK", StartPage.class);
        } finally {
            pack.write(KioskCommonFiles.DGMAN_ADDR_FILE, addr);
        }
    }

    @Test
    void confirmListsProjects() throws Exception {
        target("t01", "Shop", String.format(PROJECT, 1, 1), "{\"displayName\":\"Tools\"}");
        click("button2", DeploymentGroupPage.class);
        click("Shop", ConfirmTargetPage.class);
        assertEquals("Shop", text("labGroup"));
        assertEquals("Kiosk UI 1.2.3, \nTools (no build avaiable)", text("labProjects"));
        click("btnCancel", DeploymentGroupPage.class);
    }

    /** A build of code name kiosk-test: package.zip with app/hello.txt, the file list and a deploy script. */
    static void build(int id, String fileList) throws Exception {
        Files.createDirectories(data.resolve("builds/" + id));
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(data.resolve("builds/" + id + "/package.zip")))) {
            zip.putNextEntry(new ZipEntry("app/hello.txt"));
            zip.write("hello".getBytes());
        }
        write("builds/" + id + "/deploy-file-list.txt", fileList);
        write("builds/" + id + "/deploy-linux.sh", "#!/bin/sh\necho \"$1 $2\" > installed.txt\n");
        target("t" + id, "Build " + id, String.format(PROJECT, id, id));
    }

    static InstallPage install(int id, String title) throws Exception {
        click("button2", DeploymentGroupPage.class);
        click("Build " + id, ConfirmTargetPage.class);
        InstallPage page = click("btnConfirm", InstallPage.class);
        waitUntil(() -> text("labTitle").equals(title), title + ", not " + text("labStatus") + " " + text("labStatusMsg"));
        return page;
    }

    @Test
    void installDeploysBuild() throws Exception {
        build(5, "app/hello.txt\n");
        install(5, "Done");
        assertEquals(List.of(1, 0), List.of(find("btnDone").size(), find("btnRetry").size()));
        assertEquals("kiosk-test t5\n", Files.readString(data.resolve("assignments.txt")));
        assertEquals(List.of(addr, "t5-key"), Files.readAllLines(KioskCommonFiles.MASTER_CONSOLE_CONFIG_FILE.toPath()));
        assertEquals(List.of(addr, "t5-key"), List.of(KioskCommonConfig.getMasterConsoleConfig().getApiUrl(), KioskCommonConfig.getMasterConsoleConfig().getDeploymentTargetKey()));
        assertEquals("ui", Files.readString(KioskCommonFiles.STAGE_FILE.toPath()));
        assertTrue(new File(CACHE, "5/app/hello.txt").isFile());
        assertFalse(new File(CACHE, "5/package.zip").exists());
        assertEquals("kiosk-test 5\n", Files.readString(new File(CACHE, "5/installed.txt").toPath()));
        click("btnDone", RebootPage.class);
    }

    @Test
    void installStopsOnMissingRequiredFile() throws Exception {
        pack.delete(KioskCommonFiles.STAGE_FILE);
        build(7, "app/missing.txt\n");
        install(7, "Error");
        assertEquals(List.of("The operation failed", "Pre-deployment qualification failed"), List.of(text("labStatus"), text("labStatusMsg")));
        assertEquals(List.of(0, 1), List.of(find("btnDone").size(), find("btnRetry").size()));
        assertFalse(KioskCommonFiles.STAGE_FILE.exists());
        click("btnRetry", RebootPage.class);
    }

    @Test
    void installRejectsNameOutsideCache() throws Exception {
        build(6, "");
        write("builds/6.list", "../escape.txt\n");
        write("builds/escape.txt", "x");
        install(6, "Error");
        assertEquals("Invalid file name in the build: ../escape.txt", text("labStatusMsg"));
        assertFalse(new File(CACHE, "escape.txt").exists());
    }
}
