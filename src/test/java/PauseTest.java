import static org.junit.Assert.*;

import org.junit.Test;

/** Job 10: the pause menu in battle, and the pause when the game is hidden. */
public class PauseTest {
    @Test
    public void pauseMenuResumesRestartsPausesWhenHiddenAndQuitsToTheMenu() throws Exception {
        Game.boot();
        Game.pick(Game.QUICK_MATCH);
        assertTrue(Game.until(101));
        Game.key(Game.SOFT_RIGHT);
        assertEquals(29, Game.state());
        Game.pick(570360485);
        assertEquals("Resume", 101, Game.state());

        // Cloned so the comparison sees the old values; checking two rows keeps a chance repeat of
        // one row from failing the test.
        byte[] row = (byte[]) Board.grid[0].clone();
        byte[] row2 = (byte[]) Board.grid[1].clone();
        Game.key(Game.SOFT_RIGHT);
        Game.pick(570360302);
        assertEquals(30, Game.state());
        Game.pick(Game.YES);
        assertTrue(Game.until(101));
        assertTrue("Restart deals a new board", !java.util.Arrays.equals(row, Board.grid[0]) || !java.util.Arrays.equals(row2, Board.grid[1]));

        // Hidden while the loop runs, then shown again: the battle comes back paused.
        Game.show(101);
        Game.hide();
        Game.show(29);
        Game.hide();
        assertEquals(29, Game.state());
        Game.key(Game.SOFT_RIGHT);
        assertEquals("BACK resumes", 101, Game.state());

        Game.key(Game.SOFT_RIGHT);
        Game.pick(570360699);
        assertEquals(30, Game.state());
        Game.pick(Game.YES);
        // Quitting asks first like Restart: state 30 comes before the main menu.
        assertTrue(Game.until(18));
    }
}
