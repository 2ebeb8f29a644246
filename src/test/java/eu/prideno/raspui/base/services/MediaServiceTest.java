package eu.prideno.raspui.base.services;

import com.sun.net.httpserver.HttpServer;

import eu.prideno.common.sdb.Record;
import eu.prideno.common.sdb.client.PgTestDb;
import eu.prideno.common.sdb.client.SdbClientConnection;
import eu.prideno.common.services.ContinuousServices;
import eu.prideno.raspui.base.pays.services.SyncStandIn;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

class MediaServiceTest {

    static SdbClientConnection db;
    static HttpServer feed;
    @TempDir
    static Path served;
    static final File MEDIA = new File("media");
    static final String PLAYLIST = "a.png 5\nclip.mp4\t2\nnotes.txt 1\n# a comment\nx\nlonely.png\n";

    @BeforeAll
    static void setUp() throws Exception {
        db = PgTestDb.fresh("svc_media_test");
        feed = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        feed.createContext("/", ex -> {
            Path f = served.resolve(ex.getRequestURI().getPath().substring(1));
            byte[] body = Files.exists(f) ? Files.readAllBytes(f) : new byte[0];
            ex.sendResponseHeaders(Files.exists(f) ? 200 : 404, body.length == 0 ? -1 : body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        feed.start();
        db.setProperty("pays.adFeed", "http://127.0.0.1:" + feed.getAddress().getPort() + "/playlist.txt");
        Files.writeString(served.resolve("a.png"), "png bytes");
        Files.writeString(served.resolve("clip.mp4"), "mp4 bytes");
        Files.writeString(served.resolve("notes.txt"), "text");
    }

    @AfterAll
    static void tearDown() {
        ContinuousServices.stopAll();
        feed.stop(0);
    }

    @BeforeEach
    void emptyMedia() throws Exception {
        Files.writeString(served.resolve("playlist.txt"), PLAYLIST);
        File[] old = MEDIA.listFiles();
        for (File f : old == null ? new File[0] : old) {
            f.delete();
        }
        if (db.getPropertyBool("mediaListDbSupport.mediaPlayListDefined")) {
            db.delete("MediaFile", db.select("MediaFile"));
            db.delete("MediaPlayList", db.select("MediaPlayList"));
        }
    }

    static Map<String, Record> rows() throws Exception {
        return db.select("MediaFile").stream().collect(Collectors.toMap(r -> r.getValue("RemoteFile"), r -> r));
    }

    static List<String> mediaFiles() {
        return List.of(MEDIA.list()).stream().sorted().collect(Collectors.toList());
    }

    @Test
    void downloadsPlaylistAndRecordsFiles() throws Exception {
        MediaService service = new MediaService(db);
        ContinuousServices.start(service);
        SyncStandIn.run(service);

        assertEquals(3, mediaFiles().size());
        Map<String, Record> rows = rows();
        assertEquals(2, rows.size());
        assertEquals("Picture", rows.get("a.png").getValue("Type"));
        assertEquals(5, rows.get("a.png").getInteger("Seconds"));
        assertEquals("Video", rows.get("clip.mp4").getValue("Type"));
        assertEquals(2, rows.get("clip.mp4").getInteger("Repeats"));
        assertTrue(new File(MEDIA, rows.get("clip.mp4").getValue("LocalFile")).isFile());
        List<Record> lists = db.select("MediaPlayList").stream().collect(Collectors.toList());
        assertEquals(1, lists.size());
        assertFalse(lists.get(0).getValue("PlayListHash").isEmpty());
    }

    @Test
    void unchangedPlaylistKeepsFilesAndChangedOneReplaces() throws Exception {
        MediaService service = new MediaService(db);
        service.execute();
        List<String> files = mediaFiles();
        Map<String, Record> before = rows();
        service.execute();
        assertEquals(files, mediaFiles());
        assertEquals(before.get("a.png").getValue("LocalFile"), rows().get("a.png").getValue("LocalFile"));

        Files.writeString(served.resolve("playlist.txt"), "a.png 7\n");
        service.execute();
        Map<String, Record> after = rows();
        assertEquals(1, after.size());
        assertEquals(7, after.get("a.png").getInteger("Seconds"));
        assertEquals(List.of(after.get("a.png").getValue("LocalFile")), mediaFiles());
        assertEquals(2, db.select("MediaPlayList").getRowCount());
    }

    @Test
    void switchingBackReloadsAndFeedErrorKeepsFiles() throws Exception {
        MediaService service = new MediaService(db);
        service.execute();
        Files.writeString(served.resolve("playlist.txt"), "a.png  7\n");
        service.execute();
        assertEquals(7, rows().get("a.png").getInteger("Seconds"));
        Files.writeString(served.resolve("playlist.txt"), PLAYLIST);
        service.execute();
        assertEquals(5, rows().get("a.png").getInteger("Seconds"));

        List<String> files = mediaFiles();
        Files.delete(served.resolve("playlist.txt"));
        assertThrows(IOException.class, service::execute);
        assertEquals(files, mediaFiles());
        assertEquals(2, rows().size());
    }
}
