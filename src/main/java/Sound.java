import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class Sound {
    public static Player activePlayer;
    public boolean enabled;
    public byte currentTrack;
    private byte activeTrack = -1;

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
                // the track that was paused goes on where it stopped
                activePlayer.start();
                return;
            }
            stop(activeTrack);
            InputStream in = getClass().getResourceAsStream("/sound/" + track + ".wav");
            if (in == null) {
                return;
            }
            activePlayer = Manager.createPlayer(in, "audio/x-wav");
            activeTrack = track;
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
        }
    }

    public final void pause(byte track) {
        if (activePlayer != null && activeTrack == track) {
            try {
                activePlayer.stop();
            } catch (Exception e) {
                stop(track);
            }
        }
    }
}
