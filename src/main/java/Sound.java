import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class Sound {
    public static Player activePlayer;
    public boolean enabled;
    public byte currentTrack;
    private byte activeTrack = -1;
    private int activeLoops;
    private boolean paused;

    // plays a track over and over
    public final void play(byte track) {
        start(track, -1);
    }

    // plays a track once
    public final void playSingle(byte track) {
        start(track, 1);
    }

    private void start(byte track, int loops) {
        currentTrack = track;
        if (!enabled) {
            return;
        }
        try {
            if (activePlayer != null && activeTrack == track) {
                if (!paused) {
                    // the track is playing already
                    activePlayer.start();
                    return;
                }
                // this host closes the line of a stopped player: a paused track starts again from a new one
                loops = activeLoops;
            }
            stop(activeTrack);
            InputStream in = getClass().getResourceAsStream("/sound/" + track + ".wav");
            if (in == null) {
                return;
            }
            activePlayer = Manager.createPlayer(in, "audio/x-wav");
            activeTrack = track;
            activeLoops = loops;
            activePlayer.setLoopCount(loops);
            activePlayer.start();
        } catch (Exception e) {
            // a track that cannot be played is skipped
            stop(track);
        }
    }

    public final void stop(byte track) {
        if (activePlayer != null && activeTrack == track) {
            activePlayer.close();
            activePlayer = null;
            activeTrack = -1;
            paused = false;
        }
    }

    public final void pause(byte track) {
        if (activePlayer != null && activeTrack == track) {
            try {
                activePlayer.stop();
                paused = true;
            } catch (Exception e) {
                stop(track);
            }
        }
    }
}
