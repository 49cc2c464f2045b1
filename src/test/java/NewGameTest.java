/*
 * Plays a new game from the main menu: it answers the tutorial question, passes the story text,
 * then cycles and confirms a character. It then checks that the hub is reached after the first
 * dialogue, and that the campaign is fresh: class 1, no gold, one item equipped, and dirtyState
 * false.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Job 6: new game through the tutorial question, the story, character select and the first dialogue. */
public class NewGameTest {
    @Test
    public void newGameChoosesACharacterAndReachesTheHub() {
        Game.boot();
        Game.pick(Game.NEW_GAME);
        assertTrue("tutorial question", Game.until(115));
        assertTrue(LevelScreen.dialogOpen);
        // LEFT then FIRE answers the tutorial question; the story text, state 123, follows.
        Game.key(Game.LEFT);
        Game.key(Game.FIRE);
        assertTrue("story text", Game.until(123));
        Game.key(Game.FIRE);
        assertTrue("character select", Game.until(107));
        // Four RIGHT presses wrap the selection through 1, 2, 3, 0; the fifth leaves it at 1, the
        // class then confirmed.
        for (int i = 1; i <= 4; i++) {
            Game.key(Game.RIGHT);
            assertEquals(i % 4, MenuInit.selectedIndex);
        }
        Game.key(Game.RIGHT);
        Game.key(Game.FIRE);
        // FIRE only opens the confirm box; LEFT then FIRE accepts it.
        assertEquals("the confirm box is open", 107, Game.state());
        Game.key(Game.LEFT);
        Game.key(Game.FIRE);
        assertTrue(Game.until(104));
        assertTrue("the first dialogue comes before the hub", Game.passed(new int[] {107, 108, 127, 118, 108, 104}));
        assertEquals(1, PlayerState.playerClass);
        assertEquals("gold", 0, PlayerState.stats[13]);
        assertEquals("the one starting item, equipped", 0, Inventory.slotMap[0]);
        assertFalse("a campaign to save", GameController.dirtyState);
    }
}
