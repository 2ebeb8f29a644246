/*
 * Shows the media listed in the database's MediaFile table in an endless rotation, putting either
 * the video player or an image component inside itself for each entry. start() creates the player
 * once, loads the list and begins playback. After that, playNext drives everything: video end
 * events, the one-shot image timer and missing files all lead back to it. An empty list starts a
 * 30-second reload timer that tries again. addMouseListener needs start() to have run first,
 * because videoPlayer is null until then.
 */
package eu.prideno.raspui.base.components;

import eu.prideno.common.files.PathBuilder;
import eu.prideno.common.logging.Log;
import eu.prideno.common.sdb.Recordset;
import eu.prideno.common.sdb.client.SdbClientConnection;
import eu.prideno.raspui.base.utils.MediaFile;
import eu.prideno.raspui.components.external.VlcVideoPlayer;

import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.Timer;

import uk.co.caprica.vlcj.player.MediaPlayer;
import uk.co.caprica.vlcj.player.MediaPlayerEventAdapter;

public class MediaFeed extends JComponent {

    public static final String MEDIA_PATH = "media";

    /**
     * Static, so every MediaFeed shares one player; the first start() creates it and later calls
     * reuse it.
     */
    static VlcVideoPlayer videoPlayer;
    /**
     * Plays of the current video still left; set from the entry's count in playNext and counted
     * down in finished.
     */
    int mediaRepeats = 0;
    ArrayList<MediaFile> mediaList = new ArrayList<>();
    int currentMediaIndex = 0;
    Image image = new Image();
    /**
     * Set to fire once in the constructor; triggerDisplayTimer sets its delay for each entry, and
     * firing it moves on to the next entry.
     */
    Timer imageDisplayTimer = new Timer(10000, e -> playNext());
    Timer reloadMediaListTimer = new Timer(30 * 1000, e -> { refreshMediaList(); startPlayingMediaList(); });

    private SdbClientConnection db;
    public void setDb(SdbClientConnection db) {
        this.db = db;
    }

    /**
     * Stretches the loaded picture over the whole component; draws nothing until a picture has
     * loaded, or when ImageIO.read finds no reader and returns null.
     */
    class Image extends JComponent {
        BufferedImage image = null;
        @Override
        protected void paintComponent(Graphics g) {
            if (image != null) {
                g.drawImage(image, 0, 0, getWidth(), getHeight(), null);
            }
        }
        public void loadImage(File file) throws IOException {
            image = ImageIO.read(file);
            repaint();
        }
    }

    MediaPlayerEventAdapter mediaPlayerEventAdapter = new MediaPlayerEventAdapter() {
        @Override
        public void finished(MediaPlayer mediaPlayer) {
            // A count of 3 plays the video three times: 3 becomes 2, then 1, then 0, which moves
            // on. A count of 0 or 1 plays it once.
            mediaRepeats--;
            if(mediaRepeats>0) {
                videoPlayer.play();
            } else {
                playNext();
            }
        }
    };

    public MediaFeed() {
        imageDisplayTimer.setRepeats(false);
        reloadMediaListTimer.setRepeats(false);
    }

    /**
     * Listeners go to the child components, since they cover the feed and receive the clicks.
     */
    @Override
    public synchronized void addMouseListener(MouseListener l) {
        image.addMouseListener(l);
        videoPlayer.addMouseListener(l);
    }

    public void start() {
        try {
            if(videoPlayer == null) {
                videoPlayer = new VlcVideoPlayer();
                videoPlayer.addMediaPlayerEventListener(mediaPlayerEventAdapter);
            }
            refreshMediaList();
            startPlayingMediaList();
            image.setBounds(0,0,1280,800);
            videoPlayer.setBounds(0,0,1280,800);
        } catch (Exception ex) {
            Log.error(ex);
        }
    }

    public void stop() {
        videoPlayer.stop();
    }

    /**
     * An empty list does not play; the reload timer fetches the list again after 30 seconds and
     * starts playing from there.
     */
    private void startPlayingMediaList() {
        if(mediaList.isEmpty()) {
            reloadMediaListTimer.start();
            return;
        }
        // -1 so the increment in playNext lands on the first entry, index 0.
        currentMediaIndex = -1;
        playNext();
    }

    private void playNext() {
        // Stops any video that is running, including when the next entry is an image.
        videoPlayer.stop();
        currentMediaIndex++;
        if (currentMediaIndex >= mediaList.size()) {
            currentMediaIndex = 0;
        }
        File currentMediaFile = mediaList.get(currentMediaIndex).getFile();
        // A file that has gone from disk reloads the whole list and restarts from the first entry.
        if(!currentMediaFile.exists()) {
            refreshMediaList();
            startPlayingMediaList();
            return;
        }
        if(isVideoFile(currentMediaFile)) {
            videoPlayer.prepare(currentMediaFile);
            add(videoPlayer);
            remove(image);
            mediaRepeats = mediaList.get(currentMediaIndex).getRepeats();
            // Play waits on the event queue so the newly added player can become displayable. If
            // it still isn't, the display timer calls playNext after 50 ms, which moves on to the
            // next entry.
            EventQueue.invokeLater(() -> {
                if(videoPlayer.isDisplayable()) {
                    videoPlayer.play();
                } else {
                    triggerDisplayTimer(50);
                }
            });
        } else {
            // Image
            try {
                image.loadImage(currentMediaFile);
            } catch (IOException e) {
                Log.error(e);
                // An image that can't be read is skipped, and the next entry follows after 50 ms.
                triggerDisplayTimer(50);
                return;
            }
            // For images the count is seconds on screen: 5 gives a 5000 ms timer.
            triggerDisplayTimer(mediaList.get(currentMediaIndex).getRepeats() * 1000);
            add(image);
            remove(videoPlayer);
        }
        // The children were just swapped, so layout and painting must be redone.
        invalidate();
        validate();
        repaint();
    }

    private void triggerDisplayTimer(int millis) {
        imageDisplayTimer.setDelay(millis);
        // Both delays are set because start() waits for the initial delay and the timer fires only
        // once.
        imageDisplayTimer.setInitialDelay(millis);
        imageDisplayTimer.start();
    }

    private void refreshMediaList() {
        mediaList.clear();
        try {
            if(db == null) {
                Log.warning("Databaset client not set for media feed");
            }
            Recordset rsMF = db.select("MediaFile");
            while (!rsMF.eof()) {
                String repeats;
                // Seconds wins over Repeats when filled in. Either value becomes the one count,
                // which means plays for a video and seconds for an image. A non-numeric count
                // makes parseInt throw NumberFormatException out of this method.
                if (rsMF.isNullOrEmpty("Seconds")) {
                    repeats = rsMF.getValue("Repeats");
                } else {
                    repeats = rsMF.getValue("Seconds");
                }
                // Relative to the working directory's media folder.
                File file = new File("media/" + rsMF.getValue("LocalFile"));
                MediaFile mediaFile = new MediaFile(file, Integer.parseInt(repeats));
                mediaList.add(mediaFile);
                rsMF.next();
            }
        } catch (IOException e) {
            Log.error(e);
        }
    }

    private boolean isVideoFile(File file) {
        String extension = PathBuilder.getExtension(file.getName());
        // Only avi and mp4 are treated as video, in any letter case; every other extension is
        // loaded as an image.
        return extension.equalsIgnoreCase("avi") || extension.equalsIgnoreCase("mp4");
    }

}
