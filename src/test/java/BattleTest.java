import static org.junit.Assert.*;

import org.junit.Test;

/** Job 8: a battle: cursor, swaps with and without a match, the opponent's move, a loss. */
public class BattleTest {
    // What a player's match can bring: damage to the opponent, energy, gold and XP.
    private static int gains() {
        short[] s = PlayerState.stats;
        // The opponent's HP loss plus the four energies, XP and gold. Any rise means the match
        // paid out.
        return PlayerState.targetStats[1] - PlayerState.targetStats[0] + s[2] + s[3] + s[4] + s[5] + s[11] + s[14];
    }

    @Test
    public void battleSwapsMatchesPassesTheTurnAndEndsInALoss() {
        Game.boot();
        Game.newGame(0);
        Game.hub(Game.NEXT_BATTLE);
        assertTrue(Game.until(101));
        Game.key(Game.DOWN);
        Game.key(Game.RIGHT);
        // Cells are packed as row << 4 | column, so 0x11 is row 1, column 1.
        assertEquals("cursor at row 1, column 1", 0x11, Board.cursorPos);

        // A matching swap pays out, then the opponent picks a swap, shows it and plays it.
        boolean opponentMoved = false;
        // At most five rounds, since the opponent does not pass phase 20 in every round.
        for (int tries = 0; tries < 5 && !opponentMoved; tries++) {
            int before = gains();
            Game.swap(true);
            assertEquals("the swap animation starts", 2, GameController.phase);
            Game.untilTurn(false);
            assertTrue("the match pays out", gains() > before);
            opponentMoved = Game.untilPlayerTurn()[20];
        }
        assertTrue(opponentMoved);

        // A swap without a match is swapped back and the turn passes.
        int[] cells = Game.swap(false);
        byte first = Board.grid[cells[0]][cells[1]];
        byte second = Board.grid[cells[2]][cells[3]];
        boolean[] phases = Game.untilTurn(false);
        // Phase 4 must be passed and phase 5 must not be.
        assertTrue("swapped back", phases[4] && !phases[5]);
        assertEquals(first, Board.grid[cells[0]][cells[1]]);
        assertEquals(second, Board.grid[cells[2]][cells[3]]);

        // The player's HP reaches 0: the lose animation, the results, no reward, back to the hub.
        Game.untilPlayerTurn();
        // The player's HP is set to 0 directly to force the loss.
        PlayerState.stats[0] = 0;
        assertTrue(Game.until(110));
        // 124 must come between the battle and the results, with other states allowed in between.
        assertTrue(Game.passed(new int[] {101, 124, 110}));
        assertEquals("no XP after a loss", 0, PlayerState.stats[11]);
        Game.key(Game.FIRE);
        assertTrue(Game.until(104));
        assertEquals("the stage does not advance", 0, BattleScreen.stageIndex);
    }
}
