/*
 * Exercises Inventory.selectSlot and placeAt on both sides. freshSides gives both sides the same
 * stats and lays the no-move board before each test, and marked counts the flagged cells.
 * selectSlot returns 11 when the item acts at once, 18 when it waits for placeAt to name a cell,
 * and -1 when it is refused.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Items: the cost in energy, the refusal, an effect, and the target of an aimed item. */
public class InventoryTest {
    @BeforeClass
    public static void boot() {
        Game.boot();
        Board.init();
    }

    @Before
    public void freshSides() {
        PlayerState.playerClass = 0;
        // Both sides get 30 in indexes 0 and 1, 0 in 2 to 5 and 40 in 6 to 9, with no effect
        // active.
        for (int i = 0; i < 2; i++) {
            short[] side = i == 0 ? PlayerState.stats : PlayerState.targetStats;
            side[0] = side[1] = 30;
            for (int e = 2; e <= 5; e++) {
                side[e] = 0;
                side[e + 4] = 40;
            }
            GameController.effectActive[i] = false;
        }
        BoardTest.noMoveBoard();
    }

    /**
     * Counts flagged cells on the 8 by 8 board, so one cell (1) can be told from a whole row or
     * column (8).
     */
    private static int marked() {
        int n = 0;
        for (int r = 0; r < 8; r++) {
            for (int c = 0; c < 8; c++) {
                n += Board.marked[r][c] ? 1 : 0;
            }
        }
        return n;
    }

    @Test
    public void castingPaysTheCostAndHitsTheOpponent() {
        // 7 in stat 2 less the cost leaves 2, so item 0 costs 5; the opponent's HP falls from 30
        // to 24.
        PlayerState.stats[2] = 7;
        assertEquals(11, Inventory.selectSlot(0, true));
        assertEquals(2, PlayerState.stats[2]);
        assertEquals(24, PlayerState.targetStats[0]);
    }

    @Test
    public void castingIsRefusedWithoutTheEnergyOrTheItem() {
        // 4 is one short of the cost of 5, so nothing is spent and the opponent keeps 30.
        PlayerState.stats[2] = 4;
        assertEquals(-1, Inventory.selectSlot(0, true));
        assertEquals(4, PlayerState.stats[2]);
        assertEquals(30, PlayerState.targetStats[0]);
        assertEquals("empty slot", -1, Inventory.selectSlot(-1, true));
    }

    @Test
    public void shieldItemTakesTheOpponentsNextHit() {
        // Item 15 takes the 5 in stat 5, puts a shield of 8 in stat 3 and sets effectActive[0].
        PlayerState.stats[5] = 5;
        assertEquals(11, Inventory.selectSlot(15, true));
        assertEquals(0, PlayerState.stats[5]);
        assertEquals(8, PlayerState.stats[3]);
        assertTrue(GameController.effectActive[0]);
        // With false the opponent uses item 0; the shield of 8 takes all 6 damage, so HP stays 30
        // and 2 of the shield is left.
        PlayerState.targetStats[2] = 5;
        assertEquals(11, Inventory.selectSlot(0, false));
        assertEquals("6 damage absorbed", 30, PlayerState.stats[0]);
        assertEquals(2, PlayerState.stats[3]);
    }

    @Test
    public void aimedItemsClearTheCellItsRowItsColumnOrItsKind() {
        // 30 in stat 4 pays for the four aimed items; 3 is left at the end, so together they cost
        // 27.
        PlayerState.stats[4] = 30;
        assertEquals("choose a cell", 18, Inventory.selectSlot(10, true));
        Inventory.placeAt(3, 5);
        assertTrue(Board.marked[3][5] && marked() == 1);
        assertEquals(18, Inventory.selectSlot(11, true));
        Inventory.placeAt(3, 5);
        assertTrue("row", Board.marked[3][0] && Board.marked[3][7] && marked() == 8);
        assertEquals(18, Inventory.selectSlot(12, true));
        Inventory.placeAt(3, 5);
        assertTrue("column", Board.marked[0][5] && Board.marked[7][5] && marked() == 8);
        assertEquals(18, Inventory.selectSlot(13, true));
        Inventory.placeAt(3, 5);
        // Aimed at row 3, column 5 of the board from freshSides, this item flags 21 cells, [0][2]
        // among them but not [0][0].
        assertTrue("every piece of that kind", Board.marked[0][2] && !Board.marked[0][0] && marked() == 21);
        assertEquals(3, PlayerState.stats[4]);
    }
}
