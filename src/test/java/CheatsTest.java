import static org.junit.Assert.*;

import org.junit.Test;

/** Job 18: with Glu-Cheats-Enable, keys 3, 7 and 1 in battle fill the energy, win and lose. */
public class CheatsTest {
    @Test
    public void cheatKeysFillEnergyWinAndLose() {
        Game.properties.put("Glu-Cheats-Enable", "true");
        Game.boot();
        Game.pick(Game.QUICK_MATCH);
        assertTrue(Game.until(101));
        Game.key('3');
        for (int i = 2; i <= 5; i++) {
            assertEquals(PlayerState.stats[i + 4], PlayerState.stats[i]);
        }
        Game.key('7');
        assertEquals(0, PlayerState.targetStats[0]);
        assertTrue(Game.until(110));
        assertTrue("won", PlayerState.stats[0] > 0);
        Game.key(Game.FIRE);
        assertTrue(Game.until(18));

        Game.pick(Game.QUICK_MATCH);
        assertTrue(Game.until(101));
        // Character 1 comes back once with 10 HP, so the key may take two presses.
        for (int i = 0; i < 2 && PlayerState.stats[0] > 0; i++) {
            Game.key('1');
            Game.frame();
        }
        assertTrue(Game.until(110));
        assertEquals("lost", 0, PlayerState.stats[0]);
    }
}
