import static org.junit.Assert.*;

import org.junit.Test;

/** Job 18: with Glu-Cheats-Enable, keys 3, 7 and 1 in battle fill the energy, win and lose. */
public class CheatsTest {
    @Test
    public void cheatKeysFillEnergyWinAndLose() throws Exception {
        Game.properties.put("Glu-Cheats-Enable", "true");
        Game.boot();
        // Cheats leave the text size alone: About is wrapped for the small font it is drawn in.
        Game.pick(Game.ABOUT);
        char[][] page = ((char[][][]) field("pages"))[0];
        // The panel width less the padding on both sides (the shift doubles it) and less 20.
        int width = ((Integer) field("panelW")).intValue() - (((Integer) field("panelPad")).intValue() << 1) - 20;
        // Wrapping the first line's text again must give the stored second line.
        assertArrayEquals(GameController.smallFont.wrap(new String(page[0]), width)[1], page[1]);
        Game.key(Game.SOFT_RIGHT);

        Game.pick(Game.QUICK_MATCH);
        assertTrue(Game.until(101));
        Game.key('3');
        for (int i = 2; i <= 5; i++) {
            // stats[i + 4] is the maximum of energy i, so each energy is full.
            assertEquals(PlayerState.stats[i + 4], PlayerState.stats[i]);
        }
        Game.key('7');
        assertEquals(0, PlayerState.targetStats[0]);
        assertTrue(Game.until(110));
        assertTrue("won", PlayerState.stats[0] > 0);
        Game.key(Game.FIRE);
        // A quick match ends back at the main menu, state 18.
        assertTrue(Game.until(18));

        Game.pick(Game.QUICK_MATCH);
        assertTrue(Game.until(101));
        // Character 1 comes back once with 10 HP, so the key may take two presses.
        for (int i = 0; i < 2 && PlayerState.stats[0] > 0; i++) {
            Game.key('1');
            // The extra frame lets the character's comeback take effect before the next press.
            Game.frame();
        }
        assertTrue(Game.until(110));
        assertEquals("lost", 0, PlayerState.stats[0]);
    }

    static Object field(String name) throws Exception {
        java.lang.reflect.Field f = HudScreen.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }
}
