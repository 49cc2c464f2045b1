/*
 * Checks how Enemies.pickNext chooses the opponent's move. Before each test the board has exactly
 * one matching swap, each opponent energy is 10 with a cap of 10, no item is equipped and the
 * player has 30 of 30 HP. Each test then changes one thing: an equipped item, the energy to pay
 * for it, or one low energy.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The opponent's move choice (Enemies.pickNext) on a board with one possible swap. */
public class EnemiesTest {
    @BeforeClass
    public static void boot() {
        Game.boot();
        Board.init();
    }

    @Before
    public void oneMoveBoardAndAFullOpponent() {
        BoardTest.noMoveBoard();
        // Only swapping (row 6, column 2) down makes a run: 1 1 1 on row 7.
        Board.grid[7][0] = Board.grid[7][1] = Board.grid[6][2] = 1;
        BattleScreen.selectedBattle = 0;
        BattleScreen.stageIndex = 0;
        Enemies.reset();
        for (int i = 2; i <= 5; i++) {
            PlayerState.targetStats[i] = 10;
            PlayerState.targetStats[i + 4] = 10;
        }
        // Every slot is set to -1 so the opponent has no item until a test puts one in a slot.
        java.util.Arrays.fill(Inventory.slotTypes, (byte) -1);
        PlayerState.playerClass = 0;
        PlayerState.stats[0] = PlayerState.stats[1] = 30;
        GameController.effectActive[0] = false;
    }

    @Test
    public void opponentPicksTheSwapThatMatches() {
        assertEquals("a damage match", 14, Enemies.pickNext());
        // {2, 6, 2, 7} is the swap of column 2 from row 6 down to row 7, the one matching pair set
        // up above.
        assertArrayEquals("column, row of both cells", new byte[] {2, 6, 2, 7}, Enemies.slots[14]);
        assertEquals("the board is left as it was", 1, Board.grid[6][2]);
    }

    @Test
    public void opponentCastsAnItemItCanPayForUnlessLowEnergyMakesItSwap() {
        // Item 0 costs 5 and deals 6. Energy goes from 10 to 5 and the player's HP from 30 to 24,
        // and pickNext returns -1 when it casts instead of swapping.
        Inventory.slotTypes[0] = 0;
        assertEquals(-1, Enemies.pickNext());
        assertEquals("damage item cast", 11, Enemies.lastResult);
        assertEquals("cost paid", 5, PlayerState.targetStats[2]);
        assertEquals(24, PlayerState.stats[0]);

        // 4 is one short of the cost of 5, so the item is passed over and nothing is paid.
        PlayerState.targetStats[2] = 4;
        assertEquals("cannot pay: swaps", 14, Enemies.pickNext());
        assertEquals(4, PlayerState.targetStats[2]);

        PlayerState.targetStats[2] = 10;
        // targetStats[2] again covers the cost, yet targetStats[3] at 2 of 10 makes pickNext swap,
        // and no cost is taken.
        PlayerState.targetStats[3] = 2;
        assertEquals("low on one energy: swaps for energy", 14, Enemies.pickNext());
        assertEquals(10, PlayerState.targetStats[2]);
    }
}
