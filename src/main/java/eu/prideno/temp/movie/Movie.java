package eu.prideno.temp.movie;

import java.awt.event.MouseListener;
import java.io.File;

import uk.co.caprica.vlcj.binding.internal.libvlc_state_t;
import uk.co.caprica.vlcj.component.EmbeddedMediaPlayerComponent;
import uk.co.caprica.vlcj.player.MediaPlayer;
import uk.co.caprica.vlcj.player.MediaPlayerEventAdapter;
import uk.co.caprica.vlcj.player.MediaPlayerEventListener;

/**
 * An embedded VLC player panel. vlcj resets the media just after every end, so calls made once a
 * clip has ended are recorded and carried out when that reset is done.
 */
public class Movie extends EmbeddedMediaPlayerComponent {

    private boolean resetPending = false;
    private File pendingFile = null;
    private boolean playWanted = false;

    public Movie() {
        super();
        getMediaPlayer().addMediaPlayerEventListener(new MediaPlayerEventAdapter() {
            @Override
            public void newMedia(MediaPlayer mediaPlayer) {
                afterReset();
            }
        });
    }

    public synchronized void prepare(File f) {
        if (deferred()) {
            pendingFile = f;
        } else {
            getMediaPlayer().prepareMedia(f.getAbsolutePath());
        }
    }

    public synchronized void play() {
        if (deferred()) {
            playWanted = true;
        } else {
            getMediaPlayer().play();
        }
    }

    public synchronized void stop() {
        if (deferred()) {
            playWanted = false;
        } else {
            getMediaPlayer().stop();
        }
    }

    public void addMediaPlayerEventListener(MediaPlayerEventListener l) {
        getMediaPlayer().addMediaPlayerEventListener(l);
    }

    /**
     * The video surface covers the panel and receives the presses, so listeners go to both.
     */
    @Override
    public synchronized void addMouseListener(MouseListener l) {
        super.addMouseListener(l);
        getVideoSurface().addMouseListener(l);
    }

    /**
     * A call made while the player stands at the end of a clip would be undone by vlcj's reset.
     */
    private boolean deferred() {
        if (!resetPending && getMediaPlayer().getMediaPlayerState() == libvlc_state_t.libvlc_Ended) {
            resetPending = true;
        }
        return resetPending;
    }

    private synchronized void afterReset() {
        if (!resetPending) {
            return;
        }
        resetPending = false;
        if (pendingFile != null) {
            getMediaPlayer().prepareMedia(pendingFile.getAbsolutePath());
            pendingFile = null;
        }
        if (playWanted) {
            playWanted = false;
            getMediaPlayer().play();
        }
    }
}
