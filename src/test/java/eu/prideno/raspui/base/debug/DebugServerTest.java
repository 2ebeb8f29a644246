package eu.prideno.raspui.base.debug;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.Gson;

import eu.prideno.common.net.SocketIO;
import eu.prideno.raspui.base.RaspuiApplication;
import eu.prideno.raspui.base.data.DBHelper;
import eu.prideno.raspui.base.devices.CashAccept;
import eu.prideno.raspui.base.devices.DeviceFixture.Recorder;
import eu.prideno.raspui.base.devices.Switches;
import eu.prideno.raspui.components.Button;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Opens the demo in this JVM (Xvfb on DISPLAY=:99, PostgreSQL on 127.0.0.1); the ports 49088/49089 are fixed. */
class DebugServerTest {

    static final Gson GSON = new Gson();

    record Reply(int code, String type, byte[] body) {
        String text() {
            return new String(body, StandardCharsets.UTF_8).trim();
        }
    }

    static Reply http(String route, String body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:49089/" + route).openConnection();
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestMethod("POST");
            c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        }
        int code = c.getResponseCode();
        try (InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new Reply(code, c.getContentType(), in.readAllBytes());
        }
    }

    static String get(String route) throws IOException {
        return http(route, null).text();
    }

    static String post(String route, String body) throws IOException {
        Reply r = http(route, body);
        assertEquals(200, r.code(), r.text());
        return r.text();
    }

    static Map<?, ?> page() throws IOException {
        return GSON.fromJson(get("page"), Map.class);
    }

    static void awaitPage(String name) throws Exception {
        for (int i = 0; i < 30 && !name.equals(page().get("name")); i++) Thread.sleep(100);
        assertEquals(name, page().get("name"));
    }

    static Map<?, ?> element(String type) throws IOException {
        return ((List<Map<?, ?>>) page().get("elements")).stream().filter(e -> type.equals(e.get("type"))).findFirst().orElseThrow();
    }

    /** A status client on port 49088. */
    static class Status implements AutoCloseable {
        final Socket socket = new Socket("127.0.0.1", 49088);
        final SocketIO io = new SocketIO(socket);

        Status() throws IOException {
            socket.setSoTimeout(2000);
        }

        Map<?, ?> await(Predicate<Map<?, ?>> p) throws IOException {
            while (true) {
                assertEquals(1, io.readInt());
                Map<?, ?> s = GSON.fromJson(io.readString(), Map.class);
                io.writeInt(0);
                if (p.test(s)) return s;
            }
        }

        public void close() throws IOException {
            io.close();
        }
    }

    @BeforeAll
    static void start() throws Exception {
        DebugServerDemo.main(new String[] {"true", "shell_debugserver_test"});
        for (int i = 0; i < 100; i++) {
            try {
                if (get("page").contains("DemoStartPage")) return;
            } catch (IOException notYet) {
            }
            Thread.sleep(100);
        }
        fail("demo did not start");
    }

    @BeforeEach
    void reset() throws Exception {
        assertEquals("null", get("reset"));
        RaspuiStatus.getInstance().setEmulationAllowed(true);
        awaitPage("DemoStartPage");
    }

    @Test
    void pageClickAndReset() throws Exception {
        assertEquals("Page", element("Page").get("type"));
        Map<?, ?> next = element("Button");
        assertEquals("next", next.get("name"));
        assertEquals("Next", next.get("value"));
        assertEquals(List.of(100.0, 200.0, 200.0, 80.0), List.of(next.get("x"), next.get("y"), next.get("width"), next.get("height")));
        assertEquals("Start", element("Label").get("value"));

        AtomicBoolean onEventThread = new AtomicBoolean();
        EventQueue.invokeAndWait(() -> {
            for (Component c : RaspuiApplication.getMainFrame().getTouchScreen().getSelectedPage().getComponents()) {
                if (c instanceof Button) ((Button) c).addActionListener(e -> onEventThread.set(EventQueue.isDispatchThread()));
            }
        });
        assertEquals("true", post("click", "{\"factor\":\"value\",\"value\":\"Next\"}"));
        assertTrue(onEventThread.get());
        assertEquals("null", get("wait"));
        awaitPage("DemoSecondPage");
        assertEquals("null", get("reset"));
        awaitPage("DemoStartPage");
    }

    @Test
    void clickByNameAndGuid() throws Exception {
        assertEquals("true", post("click", "{\"factor\":\"name\",\"value\":\"next\"}"));
        awaitPage("DemoSecondPage");
        reset();
        String guid = (String) element("Button").get("guid");
        assertEquals("true", post("click", "{\"factor\":\"guid\",\"value\":\"" + guid + "\"}"));
        awaitPage("DemoSecondPage");
        reset();
        assertEquals("false", post("click", "{\"factor\":\"text\",\"value\":\"Next\"}"));
        Thread.sleep(300);
        assertEquals("DemoStartPage", page().get("name"));
    }

    @Test
    void recordsRealPresses() throws Exception {
        get("record");
        assertEquals("true", post("click", "{\"factor\":\"point\",\"x\":200,\"y\":240}"));
        awaitPage("DemoSecondPage");
        List<Map<String, Map<?, ?>>> clicks = GSON.fromJson(get("record"), List.class);
        assertEquals(1, clicks.size());
        assertEquals("Button", clicks.get(0).get("element").get("type"));
        double x = (Double) ((Map<?, ?>) clicks.get(0)).get("componentX"), y = (Double) ((Map<?, ?>) clicks.get(0)).get("componentY");
        assertTrue(x >= 0 && x < 200 && y >= 0 && y < 80, x + "," + y);
        assertEquals("[]", get("record"));
    }

    @Test
    void busyScreenAndUnknown() throws Exception {
        assertEquals("true", get("busy"));
        Reply screen = http("screen", null);
        assertEquals("image/JPEG", screen.type());
        BufferedImage img = ImageIO.read(new ByteArrayInputStream(screen.body()));
        assertEquals(768, img.getWidth());
        assertEquals(768, img.getHeight());
        Reply unknown = http("pages", null);
        assertEquals(404, unknown.code());
        assertEquals(404.0, GSON.fromJson(unknown.text(), Map.class).get("code"));
        Reply failed = http("dev-status", "{\"device\":\"bill\",\"register\":\"Jammed\",\"value\":\"1\"}");
        assertEquals(500, failed.code());
        assertNotNull(GSON.fromJson(failed.text(), Map.class).get("target"), failed.text());
    }

    @Test
    void statusPushesFirstAndOnChange() throws Exception {
        try (Status st = new Status()) {
            Map<?, ?> s = st.await(m -> true);
            assertEquals(true, s.get("emulationAllowed"));
            assertEquals((double) ProcessHandle.current().pid(), s.get("processId"));
            assertEquals("Linux", s.get("osName"));
            RaspuiStatus.getInstance().setTransactionId(42);
            assertEquals(42.0, st.await(m -> true).get("transactionId"));
        }
        new RaspuiStatus().setTransactionId(7); // a status no debug server is attached to
    }

    @Test
    void emulatedPayoutAndSwitch() throws Exception {
        Recorder l = new Recorder();
        try (Status st = new Status()) {
            st.await(m -> true);
            CashAccept.payOut(1000, l);
            st.await(m -> Boolean.TRUE.equals(m.get("awaitingCashOut")) && m.get("cashRequested").equals(1000.0));
            assertEquals("null", post("cash-in", "{\"container\":\"hopper1\",\"value\":200,\"count\":-2}"));
            assertEquals("coinDispensed 0 hopper1 200 2 PLN", l.next());
            assertEquals("null", get("cash-done"));
            assertEquals("payoutComplete 1000 600", l.next());
            st.await(m -> Boolean.FALSE.equals(m.get("awaitingCashOut")));
        }
        Switches.attachSwitchListener(l);
        assertEquals("null", post("gpio", "{\"id\":2,\"value\":true}"));
        assertEquals("switchedOn C", l.next());
        Switches.detachSwitchListener(l);
    }

    @Test
    void emulationOffDoesNothing() throws Exception {
        Recorder l = new Recorder();
        DBHelper.setState("dev.bill.accepting", "bill", false);
        CashAccept.payOut(1000, l);
        RaspuiStatus.getInstance().setEmulationAllowed(false);
        String devStatus = "{\"device\":\"BillAcceptor\",\"register\":\"Accepting\",\"value\":true}";
        assertEquals("null", post("cash-in", "{\"container\":\"hopper1\",\"value\":200,\"count\":-2}"));
        assertEquals("null", get("cash-done"));
        assertEquals("null", post("dev-status", devStatus));
        assertNull(l.none());
        assertEquals("0", DBHelper.getState("dev.bill.accepting", "bill"));

        RaspuiStatus.getInstance().setEmulationAllowed(true);
        assertEquals("null", get("cash-done"));
        assertEquals("payoutComplete 1000 1000", l.next());
        assertEquals("null", post("dev-status", devStatus));
        assertEquals("1", DBHelper.getState("dev.bill.accepting", "bill"));
    }
}
