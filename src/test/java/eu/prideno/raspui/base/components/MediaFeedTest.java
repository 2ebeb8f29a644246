package eu.prideno.raspui.base.components;

import eu.prideno.common.sdb.client.PgTestDb;
import eu.prideno.common.sdb.client.SdbClientConnection;
import eu.prideno.raspui.base.pays.services.MediaServiceDbSupport;

import java.awt.EventQueue;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;
import javax.swing.JFrame;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import uk.co.caprica.vlcj.player.MediaPlayer;
import uk.co.caprica.vlcj.player.MediaPlayerEventAdapter;

import static org.junit.jupiter.api.Assertions.*;

// The first feed started owns the shared player's finished events, so the video test runs first.
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MediaFeedTest {

    static SdbClientConnection db;
    JFrame frame;
    MediaFeed feed;

    @BeforeAll
    static void setUp() throws Exception {
        db = PgTestDb.fresh("svc_mediafeed_test");
        MediaServiceDbSupport.initializeMediaService(db);
        new File("media").mkdirs();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", new File("media/a.png"));
        Files.write(new File("media/clip.avi").toPath(), mjpegAvi(160, 120, 10, 10));
    }

    @BeforeEach
    void newFeed() throws Exception {
        db.delete("MediaFile", db.select("MediaFile"));
        feed = new MediaFeed();
        feed.setDb(db);
        EventQueue.invokeAndWait(() -> {
            frame = new JFrame();
            frame.setUndecorated(true);
            frame.setBounds(0, 0, 640, 400);
            frame.getContentPane().setLayout(null);
            feed.setBounds(0, 0, 640, 400);
            frame.add(feed);
            frame.setVisible(true);
        });
    }

    @AfterEach
    void dispose() throws Exception {
        feed.imageDisplayTimer.stop();
        feed.reloadMediaListTimer.stop();
        EventQueue.invokeAndWait(() -> frame.dispose());
    }

    static void row(String file, String type, String column, int value) throws Exception {
        db.insert("MediaFile").addValue("LocalFile", file).addValue("Type", type).addValue(column, value).execute();
    }

    @Test
    @Order(1)
    void cyclesImageAndRepeatedVideo() throws Exception {
        row("a.png", "Picture", "Seconds", 1);
        row("clip.avi", "Video", "Repeats", 2);
        EventQueue.invokeAndWait(() -> feed.start());
        AtomicInteger finished = new AtomicInteger();
        MediaFeed.videoPlayer.addMediaPlayerEventListener(new MediaPlayerEventAdapter() {
            @Override
            public void finished(MediaPlayer mediaPlayer) {
                finished.incrementAndGet();
            }
        });
        List<MouseEvent> clicks = new ArrayList<>();
        feed.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                clicks.add(e);
            }
        });
        assertSame(feed.image, feed.getComponent(0));
        EventQueue.invokeAndWait(() -> feed.image.dispatchEvent(new MouseEvent(feed.image, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, false)));
        assertEquals(1, clicks.size());

        await(15000, () -> finished.get() == 2);
        await(5000, () -> feed.currentMediaIndex == 0 && feed.getComponentCount() == 1 && feed.getComponent(0) == feed.image);
        assertEquals(2, finished.get());
    }

    @Test
    @Order(2)
    void emptyListStartsWhenRowsArrive() throws Exception {
        EventQueue.invokeAndWait(() -> feed.start());
        assertEquals(0, feed.getComponentCount());
        assertTrue(feed.reloadMediaListTimer.isRunning());

        row("a.png", "Picture", "Seconds", 5);
        db.insert("MediaFile").addValue("LocalFile", "clip.avi").addValue("Type", "Video").addValue("Repeats", 1).execute();
        EventQueue.invokeAndWait(() -> {
            for (ActionListener l : feed.reloadMediaListTimer.getActionListeners()) {
                l.actionPerformed(null);
            }
        });
        assertEquals(2, feed.mediaList.size());
        assertSame(feed.image, feed.getComponent(0));
        assertEquals(0, feed.currentMediaIndex);
    }

    @Test
    @Order(3)
    void missingFileReloads() throws Exception {
        row("a.png", "Picture", "Seconds", 1);
        row("gone.png", "Picture", "Seconds", 1);
        EventQueue.invokeAndWait(() -> feed.start());
        row("a.png", "Picture", "Seconds", 1);
        await(5000, () -> feed.mediaList.size() == 3 && feed.currentMediaIndex == 0);
        assertSame(feed.image, feed.getComponent(0));
    }

    @Test
    @Order(4)
    void unreadableImagesWaitForTheTimer() throws Exception {
        Files.write(new File("media/bad.png").toPath(), Arrays.copyOf(Files.readAllBytes(new File("media/a.png").toPath()), 30));
        row("bad.png", "Picture", "Seconds", 1);
        row("bad.png", "Picture", "Seconds", 1);
        EventQueue.invokeAndWait(() -> feed.start());
        assertTrue(feed.imageDisplayTimer.isRunning());
    }

    static void await(long millis, java.util.function.BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end, "condition not met in time");
            Thread.sleep(50);
        }
    }

    /**
     * A Motion-JPEG AVI of frames of changing colour.
     */
    static byte[] mjpegAvi(int w, int h, int fps, int frames) throws Exception {
        List<byte[]> jpegs = new ArrayList<>();
        for (int i = 0; i < frames; i++) {
            BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics g = img.getGraphics();
            g.setColor(new java.awt.Color(i * 25, 80, 200 - i * 20));
            g.fillRect(0, 0, w, h);
            ByteArrayOutputStream jpg = new ByteArrayOutputStream();
            ImageIO.write(img, "jpg", jpg);
            jpegs.add(jpg.toByteArray());
        }
        int movi = 4;
        for (byte[] j : jpegs) {
            movi += 8 + j.length + (j.length & 1);
        }
        int hdrl = 4 + 8 + 56 + 8 + 4 + 8 + 56 + 8 + 40;
        int idx = 16 * frames;
        ByteBuffer b = ByteBuffer.allocate(12 + 8 + hdrl + 8 + movi + 8 + idx).order(ByteOrder.LITTLE_ENDIAN);
        fourcc(b, "RIFF").putInt(b.capacity() - 8);
        fourcc(b, "AVI ");
        fourcc(b, "LIST").putInt(hdrl);
        fourcc(b, "hdrl");
        fourcc(b, "avih").putInt(56).putInt(1000000 / fps).putInt(0).putInt(0).putInt(0x10).putInt(frames)
                .putInt(0).putInt(1).putInt(w * h * 3).putInt(w).putInt(h).putInt(0).putInt(0).putInt(0).putInt(0);
        fourcc(b, "LIST").putInt(4 + 8 + 56 + 8 + 40);
        fourcc(b, "strl");
        fourcc(fourcc(fourcc(b, "strh").putInt(56), "vids"), "MJPG").putInt(0).putInt(0).putInt(0).putInt(1)
                .putInt(fps).putInt(0).putInt(frames).putInt(w * h * 3).putInt(-1).putInt(0)
                .putShort((short) 0).putShort((short) 0).putShort((short) w).putShort((short) h);
        fourcc(b, "strf").putInt(40).putInt(40).putInt(w).putInt(h).putShort((short) 1).putShort((short) 24);
        fourcc(b, "MJPG").putInt(w * h * 3).putInt(0).putInt(0).putInt(0).putInt(0);
        fourcc(b, "LIST").putInt(movi);
        fourcc(b, "movi");
        for (byte[] j : jpegs) {
            fourcc(b, "00dc").putInt(j.length).put(j);
            if ((j.length & 1) == 1) {
                b.put((byte) 0);
            }
        }
        fourcc(b, "idx1").putInt(idx);
        int offset = 4;
        for (byte[] j : jpegs) {
            fourcc(b, "00dc").putInt(0x10).putInt(offset).putInt(j.length);
            offset += 8 + j.length + (j.length & 1);
        }
        return b.array();
    }

    static ByteBuffer fourcc(ByteBuffer b, String code) {
        return b.put(code.getBytes(java.nio.charset.StandardCharsets.US_ASCII));
    }
}
