/*
 * Exercises Board's rules straight on its static arrays, without playing. It covers run detection
 * and what it records, the refill after marked cells, the wildcard bonus from a run of five, the
 * opening deal and the possible-move search. All tests share one board, so each starts from
 * noMoveBoard or a fresh deal and then writes only the cells it needs.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** Board rules: runs, refill, the opening deal and the search for a possible move. */
public class BoardTest {
    @BeforeClass
    public static void boot() {
        Game.boot();
        Board.init();
    }

    /** Kinds 3, 4 and 5 on the diagonals: no run, and no swap makes one. */
    static void noMoveBoard() {
        for (int r = 0; r < 8; r++) {
            for (int c = 0; c < 8; c++) {
                // (r + c) % 3 shifts by one per row, so row 0 reads 3 4 5 3 4 5 3 4 and row 1
                // reads 4 5 3 4 5 3 4 5, and no neighbour across or down shares a kind.
                Board.grid[r][c] = (byte) (3 + (r + c) % 3);
                Board.marked[r][c] = false;
            }
        }
    }

    @Test
    public void checkMatchFindsRunsOfThreeOrMoreAcrossAndDown() {
        noMoveBoard();
        Board.grid[0][0] = Board.grid[0][1] = 1;
        assertFalse("two are no run", Board.checkMatch(1, 0, false, false));
        Board.grid[0][2] = 1;
        assertTrue(Board.checkMatch(1, 0, false, false));
        assertEquals(3, Board.matchCount);
        // Cells are packed as row << 4 | column, so 0x01 is row 0, column 1. That is the cell
        // passed to checkMatch as (1, 0), column first, then row.
        assertEquals("the checked cell comes last", 0x01, Board.matchCells[2]);
        assertEquals("kind 1 is the damage action", 14, Enemies.slotIndex);
        // The new vertical run goes through the corner (0, 0), which is counted once: 3 across
        // plus 2 more down gives 5.
        Board.grid[1][0] = Board.grid[2][0] = 1;
        assertTrue(Board.checkMatch(0, 0, false, false));
        assertEquals("a corner joins both runs", 5, Board.matchCount);
        // With (0, 3) set the row holds four of kind 1, and slotIndex becomes 0 instead of 14.
        Board.grid[0][3] = 1;
        assertTrue(Board.checkMatch(0, 0, false, false));
        assertEquals("four in a row keeps the turn", 0, Enemies.slotIndex);
    }

    @Test
    public void refillDropsTheRestAndFillsFromAboveWithKindsNotYetTwelveTimesOnTheBoard() {
        noMoveBoard();
        byte[] column = new byte[8];
        for (int r = 0; r < 8; r++) {
            column[r] = Board.grid[r][0];
            // r serves as the column here: rows 5 to 7 are marked across all 8 columns, so every
            // column drops by 3.
            Board.marked[5][r] = Board.marked[6][r] = Board.marked[7][r] = true;
        }
        Board.refillBoard();
        // For r = 3 the piece from row 0 lands in row 3. It starts at boardOriginY and targets
        // boardOriginY + 48, 16 pixels per row.
        for (int r = 3; r < 8; r++) {
            assertEquals(column[r - 3], Board.grid[r][0]);
            assertEquals("falls from its old row", Layout.boardOriginY + 16 * (r - 3), Board.currentY[r][0]);
            assertEquals(Layout.boardOriginY + 16 * r, Board.targetY[r][0]);
        }
        for (int r = 0; r < 3; r++) {
            // New pieces stack above the board, row 0 starting 48 pixels above the origin and row
            // 2 starting 16 pixels above it.
            assertEquals("enters from above", Layout.boardOriginY - 16 * (3 - r), Board.currentY[r][0]);
            for (int c = 0; c < 8; c++) {
                int kind = Board.grid[r][c];
                // Rows 3 to 7 now hold the 40 old cells: kind 3 thirteen times, kind 4 fourteen
                // and kind 5 thirteen. All three are past 12, so the new pieces can only be 1 or 6
                // to 8.
                assertTrue("3, 4 and 5 are over 12, 2 only comes as a bonus: " + kind, kind == 1 || kind >= 6 && kind <= 8);
            }
        }
        // In each of the 8 columns, 5 pieces moved and 3 are new, so 8 × 8 = 64 cells are checked.
        assertEquals("every moved cell is checked again", 64, Board.dropCount);
        // A whole-board clear: the cleared pieces do not count toward the cap.
        Board.markLine(4, 0, 0);
        Board.refillBoard();
        // count is indexed by kind, so 9 entries cover kinds 0 to 8.
        int[] count = new int[9];
        for (int r = 0; r < 8; r++) {
            for (int c = 0; c < 8; c++) {
                count[Board.grid[r][c]]++;
            }
        }
        for (int k = 0; k < 9; k++) {
            assertTrue(count[k] <= 12);
        }
    }

    @Test
    public void runOfFiveAddsOneWildcardOnTheNextRefill() {
        noMoveBoard();
        for (int c = 0; c < 5; c++) {
            Board.grid[0][c] = 1;
        }
        // Column 2 of row 0 lies inside the run of five. The matched cells are then marked by
        // unpacking row and column from matchCells.
        assertTrue(Board.checkMatch(2, 0, false, true));
        for (int i = 0; i < Board.matchCount; i++) {
            Board.marked[Board.matchCells[i] >>> 4][Board.matchCells[i] & 15] = true;
        }
        // The five cleared cells of row 0 are refilled from above, so the wildcard, kind 2, is
        // looked for in that row.
        Board.refillBoard();
        int wildcards = 0;
        for (int c = 0; c < 8; c++) {
            wildcards += Board.grid[0][c] == 2 ? 1 : 0;
        }
        assertEquals(1, wildcards);
    }

    @Test
    public void dealHasNoRunAndPossibleMoveIsFoundOnlyWhereASwapMatches() {
        // The deal is repeated 100 times. Game.run applies the same three-in-a-line test to every
        // cell.
        for (int deal = 0; deal < 100; deal++) {
            Board.fillBoard(Board.pieceKinds);
            int[] count = new int[9];
            for (int r = 0; r < 8; r++) {
                for (int c = 0; c < 8; c++) {
                    assertFalse("a run in the deal", Game.run(Board.grid, r, c));
                    count[Board.grid[r][c]]++;
                }
            }
            for (int k = 0; k < 9; k++) {
                assertTrue(count[k] <= 12);
            }
            assertEquals("no wildcard in the deal", 0, count[2]);
        }
        noMoveBoard();
        assertFalse(Board.hasPossibleMove());
        // (7, 2) holds kind 3, so swapping (6, 2) down makes row 7 read 1 1 1. hasPossibleMove
        // must try that swap and undo it, which the clone of row 6 checks.
        Board.grid[7][0] = Board.grid[7][1] = Board.grid[6][2] = 1;
        byte[] row6 = (byte[]) Board.grid[6].clone();
        assertTrue(Board.hasPossibleMove());
        assertArrayEquals("the board is left as it was", row6, Board.grid[6]);
    }
}
