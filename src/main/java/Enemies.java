/**
 * Chooses a next action number from the board, the inventory and PlayerState.targetStats. pickNext
 * clears state, sets one bit per usable option and stores that option's data in the slots row with
 * the same number. It tries every adjacent swap on Board and undoes each at once, so the board
 * ends as it began. It then walks the orderTable row picked by reset and returns the first enabled
 * action, or -1 with lastResult set when an item entry is chosen. reset must run before pickNext
 * so that orderRow names a valid row.
 */
public final class Enemies {
    /**
     * Row 0 lists the item ids probed at the end of pickNext. Row 1 gives the state bit and
     * slots row for each found item, so id 0 sets bit 9, id 10 bit 10, id 20 bit 11 and id 29 bit
     * 12.
     */
    private static int[][] slotTable = {
        {0, 10, 20, 29},
        {9, 10, 11, 12}
    };
    /**
     * Each row is a priority order over the 24 state bits 0..23, tried first to last.
     * reset picks the row, which must be 0..5.
     */
    private static byte[][] orderTable = {
        {7, 8, 23, 9, 10, 12, 11, 14, 17, 19, 0, 15, 21, 22, 18, 20, 16, 13, 5, 6, 3, 4, 1, 2},
        {7, 23, 5, 3, 1, 8, 6, 4, 2, 11, 12, 10, 9, 0, 18, 14, 15, 19, 20, 17, 21, 22, 16, 13},
        {0, 18, 14, 15, 19, 20, 17, 23, 11, 12, 10, 8, 6, 4, 2, 9, 7, 5, 3, 1, 21, 22, 16, 13},
        {23, 10, 8, 6, 4, 2, 9, 7, 5, 3, 1, 11, 12, 13, 0, 18, 14, 15, 19, 20, 17, 21, 22, 16},
        {0, 8, 7, 23, 6, 5, 10, 4, 2, 9, 3, 1, 11, 12, 15, 16, 18, 19, 20, 17, 14, 21, 22, 13},
        {0, 8, 7, 6, 5, 23, 4, 3, 9, 10, 2, 1, 11, 12, 15, 14, 16, 18, 19, 20, 17, 21, 22, 13}
    };
    private static int orderRow;
    /**
     * Bit mask built by pickNext: bits 1..8 for items 5 and 15 at falling stat limits, 9..12 for
     * the slotTable items, 13 for any swap, 16 for a swap recorded with slotIndex 17..20, 23 for a
     * low stat, plus bit slotIndex for each swap.
     */
    private static int state;
    /**
     * Row n holds the data for state bit n: a swap's cells as x1, y1, x2, y2, or an item position
     * in column 0. Rows are never cleared, so a row is only current while its bit is set.
     */
    public static byte[][] slots = new byte[24][4];
    /**
     * recordSwap uses this as both the bit and the row to fill; nothing in this class assigns it.
     */
    public static byte slotIndex;
    /**
     * Holds Inventory.lookupItem's result for the last item entry pickNext tried.
     */
    public static int lastResult;
    private static byte[] actionCodes;

    // Gathers the possible swaps and items as state bits, then returns the first usable action of the current order row.
    public static int pickNext() {
        state = 0;
        // Integer division: a limit of 95 gives 95*3/10 = 28, so a stat of 27 sets bit 23.
        if (PlayerState.targetStats[2] < PlayerState.targetStats[6] * 3 / 10 || PlayerState.targetStats[3] < PlayerState.targetStats[7] * 3 / 10 || PlayerState.targetStats[4] < PlayerState.targetStats[8] * 3 / 10 || PlayerState.targetStats[5] < PlayerState.targetStats[9] * 3 / 10) {
            state |= 8388608;
        }
        // Random start offsets vary the scan order, and a later swap overwrites the same slots
        // row, so the offset decides which swap is kept.
        int rowOffset = RandomUtil.nextInt(0, Board.rows);
        int colOffset = RandomUtil.nextInt(0, Board.columns - 1);
        int row;
        int step;
        int i;
        for(i = 0; i < Board.rows; ++i) {
            row = (i + rowOffset) % Board.rows;

            for(step = 0; step < Board.columns - 1; ++step) {
                int col = (step + colOffset) % (Board.columns - 1);
                // try a horizontal swap, then undo it
                Board.swapCells(col, row, col + 1, row);
                // Both moved cells are checked, so a swap matching at both is recorded twice.
                if (Board.checkMatch(col, row, false, false)) {
                    recordSwap(col, row, col + 1, row);
                }

                if (Board.checkMatch(col + 1, row, false, false)) {
                    recordSwap(col, row, col + 1, row);
                }

                // Swapping the pair back restores the board before the next trial.
                Board.swapCells(col, row, col + 1, row);
            }
        }

        rowOffset = RandomUtil.nextInt(0, Board.rows - 1);
        colOffset = RandomUtil.nextInt(0, Board.columns);

        for(i = 0; i < Board.rows - 1; ++i) {
            row = (i + rowOffset) % (Board.rows - 1);

            for(step = 0; step < Board.columns; ++step) {
                int col = (step + colOffset) % Board.columns;
                // try a vertical swap, then undo it
                Board.swapCells(col, row, col, row + 1);
                if (Board.checkMatch(col, row, false, false)) {
                    recordSwap(col, row, col, row + 1);
                }

                if (Board.checkMatch(col, row + 1, false, false)) {
                    recordSwap(col, row, col, row + 1);
                }

                Board.swapCells(col, row, col, row + 1);
            }
        }

        int item;
        // With targetStats[1] = 200 the limits are 60, 20 and 10, so a targetStats[0] of 15 sets
        // bits 1, 3 and 5 but not 7.
        if ((item = Inventory.findItem(5, false)) != -1) {
            state |= 2;
            slots[1][0] = (byte)item;
            if (PlayerState.targetStats[0] < PlayerState.targetStats[1] * 3 / 10) {
                state |= 8;
                slots[3][0] = (byte)item;
                if (PlayerState.targetStats[0] < PlayerState.targetStats[1] / 10) {
                    state |= 32;
                    slots[5][0] = (byte)item;
                    if (PlayerState.targetStats[0] < PlayerState.targetStats[1] / 20) {
                        state |= 128;
                        slots[7][0] = (byte)item;
                    }
                }
            }
        }

        int altItem;
        if ((altItem = Inventory.findItem(15, false)) != -1) {
            state |= 4;
            slots[2][0] = (byte)altItem;
            if (PlayerState.targetStats[0] < PlayerState.targetStats[1] * 3 / 10) {
                state |= 16;
                slots[4][0] = (byte)altItem;
                if (PlayerState.targetStats[0] < PlayerState.targetStats[1] / 10) {
                    state |= 64;
                    slots[6][0] = (byte)altItem;
                    if (PlayerState.targetStats[0] < PlayerState.targetStats[1] / 20) {
                        state |= 256;
                        slots[8][0] = (byte)altItem;
                    }
                }
            }
        }

        for(i = 0; i < slotTable[0].length; ++i) {
            if ((item = Inventory.findItem(slotTable[0][i], false)) != -1) {
                state |= 1 << slotTable[1][i];
                slots[slotTable[1][i]][0] = (byte)item;
            }
        }

        // With row 0, if bits 7 and 8 are clear and 23 is set, the result is the first set bit
        // among 14, 17, 19, 15, 21, 22, 18, 20 and 16, in that order.
        for(i = 0; i < 24; ++i) {
            if ((state & 1 << orderTable[orderRow][i]) != 0) {
                // 23 defers to the next enabled action in the range 14..22
                if (orderTable[orderRow][i] == 23) {
                    for(i += 1; i < 24; ++i) {
                        if ((state & 1 << orderTable[orderRow][i]) != 0 && orderTable[orderRow][i] >= 14 && orderTable[orderRow][i] <= 22) {
                            return orderTable[orderRow][i];
                        }
                    }

                    return -1;
                }

                // Bits 0 and 13..22 are returned as action numbers directly.
                if (orderTable[orderRow][i] < 1 || orderTable[orderRow][i] > 12) {
                    return orderTable[orderRow][i];
                }

                // Bits 1..12 are items. A found item is kept in lastResult and -1 is returned;
                // otherwise the scan moves on to the next entry.
                if ((lastResult = Inventory.lookupItem(slots[orderTable[orderRow][i]][0], false)) != -1) {
                    return -1;
                }
            }
        }

        return -1;
    }

    /**
     * index must be 0..8; indexes 0 and 1 both give 14 and none gives 16.
     */
    public static final int attackKindOf(int index) {
        return actionCodes[index];
    }

    /**
     * The last swap recorded wins: each call overwrites row slotIndex, row 13 and, for slotIndex
     * 17..20, row 16.
     */
    private static void recordSwap(int x1, int y1, int x2, int y2) {
        state |= 1 << slotIndex;
        slots[slotIndex][0] = (byte)x1;
        slots[slotIndex][1] = (byte)y1;
        slots[slotIndex][2] = (byte)x2;
        slots[slotIndex][3] = (byte)y2;
        state |= 8192;
        slots[13][0] = (byte)x1;
        slots[13][1] = (byte)y1;
        slots[13][2] = (byte)x2;
        slots[13][3] = (byte)y2;
        if (slotIndex >= 17 && slotIndex <= 20) {
            state |= 65536;
            slots[16][0] = (byte)x1;
            slots[16][1] = (byte)y1;
            slots[16][2] = (byte)x2;
            slots[16][3] = (byte)y2;
        }

    }

    public static void reset() {
        // Column 2 of the current battleTable entry selects the orderTable row.
        orderRow = BattleScreen.battleTable[BattleScreen.currentStage()][BattleScreen.stageIndex][2];
    }

    static {
        byte[] codes = new byte[9];
        codes[0] = 14;
        codes[1] = 14;
        codes[2] = 15;
        codes[3] = 17;
        codes[4] = 18;
        codes[5] = 19;
        codes[6] = 20;
        codes[7] = 21;
        codes[8] = 22;
        actionCodes = codes;
    }
}
