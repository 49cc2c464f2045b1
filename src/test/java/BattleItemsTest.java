/*
 * Plays a quick match with cheats on and uses the item bar below the board twice: key 3 fills the
 * energy, and UP from the bottom row enters the bar. FIRE on the first item casts it at once. FIRE
 * on the third item first asks for a cell, and that cell alone is marked. The test checks the
 * phase reached, the energy paid and the damage done.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Job 9: items in battle: the item bar, a cast paid with energy, an item aimed at a cell. */
public class BattleItemsTest {
    /**
     * The loop stops after 9 presses, enough to climb all 8 board rows into the bar, so a cursor
     * that never gets there fails the assert instead of looping.
     */
    private static void enterItemBar() {
        for (int i = 0; i < 9 && !GameController.selectionActive; i++) {
            Game.key(Game.UP);
        }
        assertTrue(GameController.selectionActive);
    }

    @Test
    public void itemBarCastsADamageItemAndATargetedItem() {
        Game.properties.put("Glu-Cheats-Enable", "true");
        Game.boot();
        // Quick match equips items 0 (damage), 5, 10 (one cell) and 15.
        Game.pick(Game.QUICK_MATCH);
        assertTrue(Game.until(101));
        Game.key('3');
        enterItemBar();
        Game.key(Game.UP);
        assertFalse("UP leaves the bar for the bottom row", GameController.selectionActive);
        assertEquals(7, Board.cursorRow());
        enterItemBar();

        // Item 0 is paid from stats[2] and hits targetStats[0]. Both are read just before FIRE so
        // the asserts check the exact deltas of 5 and 6.
        short energy = PlayerState.stats[2];
        int hp = PlayerState.targetStats[0];
        Game.key(Game.FIRE);
        assertEquals("cast", 11, GameController.phase);
        assertEquals("cost 5 paid", energy - 5, PlayerState.stats[2]);
        assertEquals("6 damage", hp - 6, PlayerState.targetStats[0]);

        // After the cast the opponent plays, so the test waits for the player's turn in phase 0
        // and refills the energy with key 3 before the second cast.
        Game.untilPlayerTurn();
        Game.key('3');
        enterItemBar();
        // Two RIGHT presses move the bar cursor to the slot that maps to item 10.
        Game.key(Game.RIGHT);
        Game.key(Game.RIGHT);
        assertEquals(10, Inventory.slotMap[Inventory.cursorBase]);
        energy = PlayerState.stats[4];
        Game.key(Game.FIRE);
        assertEquals("choose a cell", 18, GameController.phase);
        assertEquals("cost 3 paid", energy - 3, PlayerState.stats[4]);
        // The presses end on row 2, column 1, which the count below requires to be the only marked
        // cell of the 64.
        Game.key(Game.DOWN);
        Game.key(Game.DOWN);
        Game.key(Game.RIGHT);
        Game.key(Game.FIRE);
        assertEquals("the cell is cleared", 5, GameController.phase);
        int marked = 0;
        for (int r = 0; r < 8; r++) {
            for (int c = 0; c < 8; c++) {
                marked += Board.marked[r][c] ? 1 : 0;
            }
        }
        assertTrue(Board.marked[2][1] && marked == 1);
    }
}
