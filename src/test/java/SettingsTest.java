/*
 * Toggles music and then effects by their item ids in settings, each switch leaving the other as
 * it was. It then leaves settings and rereads store 0 to show that the effects switch was saved.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Job 2: the music and effects switches, and effects kept in store 0. */
public class SettingsTest {
    @Test
    public void musicAndEffectsToggleAndEffectsSurviveARestart() {
        Game.boot();
        boolean music = SoundPlayer.musicOn;
        boolean effects = SoundPlayer.effectsOn;
        Game.pick(Game.SETTINGS);
        assertEquals(23, Game.state());
        Game.pick(570360274);
        assertEquals(!music, SoundPlayer.musicOn);
        assertEquals(effects, SoundPlayer.effectsOn);
        Game.pick(570360971);
        assertEquals(!effects, SoundPlayer.effectsOn);
        assertEquals(!music, SoundPlayer.musicOn);
        Game.key(Game.SOFT_RIGHT);
        assertEquals(18, Game.state());
        // A restart reads store 0 again.
        SoundPlayer.effectsOn = effects;
        // Effects are set back in memory first, so only the value read from store 0 can flip it
        // again.
        GameMain.loadRecordStore();
        assertEquals(!effects, SoundPlayer.effectsOn);
    }
}
