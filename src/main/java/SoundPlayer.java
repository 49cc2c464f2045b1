import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Plays the sound resources through MMAPI on two channels: looping tracks are music and play
 * while musicOn, one-shots are effects and play while effectsOn. A new sound replaces the one on
 * its channel. No method throws: the device may have no audio, and the callers run in update,
 * paint and resume paths without a try.
 */
public final class SoundPlayer {

    // Music setting: the answer to the startup question, and the first settings row
    public static boolean musicOn;
    // Sound-effects setting: the second settings row, kept in store 0
    public static boolean effectsOn;

    // The sample played to confirm that effects were switched on
    private static final int EFFECTS_SAMPLE = 184549671;

    // Index 0 plays music, 1 effects
    private static final Player[] players = new Player[2];

    public static void play(int id, boolean loop) {
        // Music depends only on musicOn and effects only on effectsOn. A sound on a channel that
        // is switched off is skipped, and the channel's current player keeps going.
        if (loop ? !musicOn : !effectsOn) {
            return;
        }
        int channel = loop ? 0 : 1;
        // The old player is closed before loading, so a failed load still leaves the channel
        // silent.
        close(channel);
        try {
            // A missing resource plays nothing.
            byte[] data = StringTable.readBytes(id);
            if (data != null) {
                Player player = players[channel] = Manager.createPlayer(new ByteArrayInputStream(data), "audio/x-wav");
                if (loop) {
                    // A loop count of -1 repeats the track until the player is stopped or closed.
                    player.setLoopCount(-1);
                }
                player.start();
            }
        } catch (Throwable t) {
            // Any failure, including an unsupported format, leaves the channel empty instead of
            // holding a broken player.
            close(channel);
        }
    }

    // Halts both channels but keeps the players until release().
    public static void stop() {
        for (int i = 0; i < players.length; i++) {
            try {
                if (players[i] != null) {
                    players[i].stop();
                }
            } catch (Throwable t) {
            }
        }
    }

    public static void release() {
        close(0);
        close(1);
    }

    // On pause and exit nothing may keep the audio device.
    public static void stopAll() {
        stop();
        release();
    }

    // Ends the current track; an effect still playing finishes.
    public static void stopMusic() {
        close(0);
    }

    // The setting itself stays in musicOn; switching the channel off only silences the track, and
    // the next play starts music again.
    public static void setMusicOn(boolean on) {
        if (!on) {
            stopMusic();
        }
    }

    public static void setSoundOn(boolean on) {
        effectsOn = on;
        if (!on) {
            // stopAll closes both channels, so switching effects off also ends the music.
            stopAll();
        }
    }

    // Runs when effects are switched on: a sample confirms it, as one does for music.
    public static void startEffects() {
        // play returns at once unless effectsOn is already true, so effectsOn must be set first.
        play(EFFECTS_SAMPLE, false);
    }

    private static void close(int channel) {
        try {
            if (players[channel] != null) {
                players[channel].close();
            }
        } catch (Throwable t) {
        }
        // The slot is cleared even when close throws, so the next play starts from an empty slot.
        players[channel] = null;
    }
}
