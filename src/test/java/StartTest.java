import static org.junit.Assert.*;

import org.junit.Test;

/** Job 1: from launch to the main menu. */
public class StartTest {
    @Test
    public void startAsksLanguageAndSoundThenShowsSplashLoadingAndMainMenu() {
        // start, unlike boot, runs from launch, so the language and sound questions come first.
        Game.start();
        // No Glu-Locale: the language menu comes first.
        assertTrue(Game.until(4));
        Game.key(Game.FIRE);
        assertTrue("sound question", Game.until(30));
        // DOWN then FIRE answers Yes, which turns the music on.
        Game.key(Game.DOWN);
        Game.key(Game.FIRE);
        assertTrue(Game.until(9));
        assertTrue("Yes turns the music on", SoundPlayer.musicOn);
        assertTrue(Game.until(18));
        assertTrue("logo, loading, band wipe, splash frames, loading bar", Game.passed(new int[] {9, 10, 11, 12, 13, 14, 39, 18}));
        // A fresh full version: no Continue (nothing saved), no demo rows, no More games.
        assertArrayEquals(new int[] {Game.NEW_GAME, Game.QUICK_MATCH, Game.TUTORIAL, Game.SETTINGS, Game.HELP, Game.ABOUT, Game.EXIT}, Game.menu());
    }
}
