package game;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * The game's music over javax.microedition.media: track 0 is the menu, track 1 the
 * battle, one MIDI file each. Quiet when nothing is loaded or no audio device answers.
 */
final class SoundPlayer {

    Player player = null;

    void load(int track) {
        if (player != null) {
            player.close();
            player = null;
        }
        try {
            player = Manager.createPlayer(getClass().getResourceAsStream("/music" + track + ".mid"), "audio/midi");
            player.realize();
            player.setLoopCount(-1);
        } catch (Throwable e) {
            if (player != null) {
                player.close();
            }
            player = null;
        }
    }

    void play() {
        try {
            if (player != null) {
                player.start();
            }
        } catch (Throwable e) {
        }
    }

    void stop() {
        try {
            if (player != null) {
                player.stop();
            }
        } catch (Throwable e) {
        }
    }
}
