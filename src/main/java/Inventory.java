/**
 * Items: the 49-entry item table, what each side owns and has equipped, the item bar cursor in
 * battle, casting, and the per-side queue of lasting effects that tick when the turn passes.
 * Side 0 is the player (PlayerState.stats), side 1 the opponent (PlayerState.targetStats).
 */
public final class Inventory {
    // Effect kinds of the effect table.
    private static final int DAMAGE = 0;
    private static final int HEAL = 1;
    private static final int SHIELD = 2;
    private static final int MANA = 3;
    private static final int DRAIN = 4;
    private static final int STUN = 5;
    private static final int POISON = 6;
    private static final int REGEN = 7;
    private static final int TARGET = 8;
    private static final int KIND = 9;
    private static final int BOARD = 10;
    private static final int SHUFFLE = 11;
    private static final int CONVERT = 12;

    // A lasting effect ticks this many times.
    private static final int LASTING_TURNS = 3;

    /**
     * Per item id: [0..3] the cost in each mana colour (stats[2..5]), -1 for none, and [4] the shop
     * price paid from stats[13]. Quick match loads nothing, so the table is static.
     */
    public static final short[][] itemData = {
        // 0-4 damage, paid in colour 0
        {5, -1, -1, -1, 40}, {8, -1, -1, -1, 80}, {12, -1, -1, -1, 150}, {16, -1, -1, -1, 300}, {20, -1, -1, -1, 500},
        // 5-9 healing, colour 1
        {-1, 5, -1, -1, 40}, {-1, 9, -1, -1, 150}, {-1, 14, -1, -1, 350}, {-1, 20, -1, -1, 700}, {-1, 26, -1, -1, 1200},
        // 10-13 clear a chosen cell, row, column or kind; 14 the whole board; colour 2
        {-1, -1, 3, -1, 40}, {-1, -1, 7, -1, 80}, {-1, -1, 7, -1, 80}, {-1, -1, 10, -1, 200}, {-1, -1, 18, -1, 500},
        // 15-19 shield, colour 3
        {-1, -1, -1, 5, 40}, {-1, -1, -1, 8, 80}, {-1, -1, -1, 11, 200}, {-1, -1, -1, 15, 500}, {-1, -1, -1, 20, 900},
        // 20-23 poison and regeneration
        {4, -1, -1, 4, 60}, {6, -1, -1, 6, 100}, {-1, 4, 4, -1, 60}, {-1, 6, 6, -1, 100},
        // 24-28 mana gain and drain
        {5, -1, -1, -1, 60}, {-1, 5, -1, -1, 60}, {-1, -1, 5, -1, 60}, {-1, -1, -1, 8, 250}, {6, 6, -1, -1, 250},
        // 29-35 clear every piece of one kind
        {-1, -1, 6, 6, 60}, {-1, 4, -1, -1, 60}, {-1, -1, 4, -1, 60}, {-1, -1, -1, 4, 60}, {4, -1, -1, -1, 150},
        {5, 5, -1, -1, 200}, {-1, -1, 5, 5, 300},
        // 36 shuffle, 37 drain, 38 stun
        {2, -1, -1, -1, 40}, {3, -1, -1, -1, 60}, {5, 5, -1, -1, 80},
        // 39-43 turn one kind into another
        {-1, 4, -1, -1, 60}, {-1, -1, 4, -1, 120}, {-1, -1, -1, 4, 120}, {4, -1, -1, -1, 120}, {-1, 4, 4, -1, 120},
        // 44-48 stronger poison, regeneration, stun, drain and damage
        {8, -1, -1, 8, 300}, {-1, 8, 8, -1, 300}, {8, 8, -1, -1, 350}, {-1, -1, 5, 5, 150}, {15, -1, -1, 15, 1000}
    };

    /**
     * Per item id, the effect kind and its amount. TARGET's amount is the Board.markLine mode used
     * at the chosen cell; KIND's is the piece kind; CONVERT's is (from kind << 4) | to kind.
     */
    private static final byte[] effect = {
        DAMAGE, DAMAGE, DAMAGE, DAMAGE, DAMAGE, HEAL, HEAL, HEAL, HEAL, HEAL,
        TARGET, TARGET, TARGET, TARGET, BOARD, SHIELD, SHIELD, SHIELD, SHIELD, SHIELD,
        POISON, POISON, REGEN, REGEN, MANA, MANA, MANA, MANA, DRAIN,
        KIND, KIND, KIND, KIND, KIND, KIND, KIND, SHUFFLE, DRAIN, STUN,
        CONVERT, CONVERT, CONVERT, CONVERT, CONVERT, POISON, REGEN, STUN, DRAIN, DAMAGE
    };
    /**
     * Indexed like effect. A CONVERT amount is read as two nibbles: 0x31 turns kind 3 into kind 1.
     * (byte)0x87 is -121, but selectSlot masks both nibbles, so it still turns kind 8 into kind 7.
     */
    private static final byte[] power = {
        6, 10, 16, 24, 35, 10, 20, 35, 55, 80,
        0, 1, 2, 3, 0, 8, 12, 18, 25, 35,
        3, 5, 4, 6, 3, 3, 3, 6, 5,
        1, 3, 4, 5, 6, 7, 8, 0, 2, 1,
        0x31, 0x41, 0x51, 0x61, (byte)0x87, 8, 10, 2, 4, 50
    };

    // The opponent's equipment in career battles, cut to its unlocked slot count.
    private static final byte[] opponentSet = {0, 5, 10, 15};

    /** [0] name, [1] description per item id; filled by init. */
    public static String[][] itemTexts = new String[2][49];
    /** Owned item ids, the first stats[17] in use. Saved whole by GameController.saveGame. */
    public static byte[] slotItems = new byte[49];
    /** The player's equipped item ids, -1 = empty; the first stats[18] slots are unlocked. */
    public static byte[] slotMap = {-1, -1, -1, -1};
    /** The opponent's equipped item ids, -1 = empty. */
    public static byte[] slotTypes = {-1, -1, -1, -1};

    /** Item bar cursor: the slot is slotMap[cursorBase + (cursorIndex << 2)]. */
    public static int cursorIndex;
    /**
     * Slot index in the item bar, kept within 0..stats[18]-1 by moveCursor.
     */
    public static int cursorBase;

    // Markline mode of the item waiting for its target cell (phase 18 or 19).
    private static int targetMode;

    // Lasting effects per side: item id and ticks left; readPos is where peekItem goes on.
    private static byte[][] queueIds = new byte[2][8];
    private static byte[][] queueTurns = new byte[2][8];
    private static int[] readPos = new int[2];

    /**
     * HUD icon group of an item: icons are shared by the four groups of five, so the icon index is
     * id - groupOffset(id). Ids 20 and up have no icon, so -1.
     */
    public static int groupOffset(int id) {
        // Id 13 is in the group starting at 10, so it takes icon index 3.
        return id < 20 ? id - id % 5 : -1;
    }

    /**
     * Moves the item bar cursor: 0 up and 1 down leave the single row of slots (returning 2 and
     * 3), 2 left and 3 right wrap over the unlocked slots and return -1.
     */
    public static int moveCursor(int dir) {
        if (dir < 2) {
            // Up and down do not move the cursor; the caller moves the focus off the bar.
            return dir + 2;
        }
        int count = PlayerState.stats[18];
        // Adding count - 1 steps left modulo count and keeps the result non-negative. With 3
        // slots, left from 0 gives 2. count must be at least 1.
        cursorBase = (cursorBase + (dir == 2 ? count - 1 : 1)) % count;
        return -1;
    }

    /**
     * Casts itemId for a side if it can pay: pays the mana, applies the effect and returns the next
     * battle phase (11 animate and end the turn, 18 choose a target cell, 5 clear the marked cells,
     * 8 clear the whole board, 3 check matches again). Returns -1 for an empty slot or too little
     * mana.
     */
    public static int selectSlot(int itemId, boolean player) {
        if (itemId < 0) {
            return -1;
        }
        short[] own = player ? PlayerState.stats : PlayerState.targetStats;
        short[] cost = itemData[itemId];
        int i;
        // A cost of -1 never exceeds the mana, so it needs no test of its own.
        for (i = 0; i < 4; i++) {
            if (cost[i] > own[i + 2]) {
                return -1;
            }
        }
        // Every colour is checked before any is paid, so a cast that fails costs nothing.
        for (i = 0; i < 4; i++) {
            if (cost[i] > 0) {
                own[i + 2] -= cost[i];
            }
        }
        int side = player ? 0 : 1;
        int amount = power[itemId];
        switch (effect[itemId]) {
        case DAMAGE:
            // Damage goes to the other side as a negative change.
            hit(1 - side, -amount);
            break;
        case HEAL:
            hit(side, amount);
            break;
        case SHIELD:
            // While effectActive is set, stat 3 absorbs damage (PlayerState.adjustStat) and drains
            // by 2 a turn (phases 14 and 15).
            PlayerState.adjustStat(3, 7, amount, player);
            GameController.effectActive[side] = true;
            break;
        case MANA:
            for (i = 2; i <= 5; i++) {
                PlayerState.adjustStat(i, i + 4, amount, player);
            }
            break;
        case DRAIN:
            for (i = 2; i <= 5; i++) {
                // Only the other side loses mana; the caster gains nothing.
                PlayerState.adjustStat(i, i + 4, -amount, !player);
            }
            break;
        case STUN:
            // Adds to the opponent's cooldown, so stuns stack.
            GameController.stateCooldowns[1 - side] += amount;
            break;
        case POISON:
            // Poison ticks on the opponent, while regeneration is queued on the caster.
            queue(1 - side, itemId);
            break;
        case REGEN:
            queue(side, itemId);
            break;
        case TARGET:
            // Nothing is applied yet; placeAt does the work once phase 18 picks the cell.
            targetMode = amount;
            return 18;
        case KIND:
            clearMarks();
            // Mode 3 marks every piece of the given kind.
            Board.markLine(3, amount, 0);
            return 5;
        case BOARD:
            clearMarks();
            Board.markLine(4, 0, 0);
            return 5;
        case SHUFFLE:
            return 8;
        default:
            // CONVERT: the changed cells are queued for the match check of phase 3.
            Board.dropCount = 0;
            for (i = 0; i < Board.rows; i++) {
                for (int j = 0; j < Board.columns; j++) {
                    // Item 39 (0x31) matches kind 3 and writes kind 1.
                    if (Board.grid[i][j] == (amount >> 4 & 15)) {
                        Board.grid[i][j] = (byte)(amount & 15);
                        Board.droppedCells[Board.dropCount++] = Board.packCursor(i, j);
                    }
                }
            }
            return 3;
        }
        return 11;
    }

    /**
     * Applies the item chosen in selectSlot at its target cell: marks the cell, its row, its column
     * or every piece of its kind. GameController then clears the marks in phase 5.
     */
    public static void placeAt(int row, int col) {
        clearMarks();
        if (targetMode == 3) {
            // Mode 3 at a cell means every piece of that cell's kind.
            Board.markLine(3, Board.grid[row][col], 0);
        } else {
            // Mode 2 clears a column, so it takes the column; the other modes take the row.
            Board.markLine(targetMode, targetMode == 2 ? col : row, col);
        }
    }

    /**
     * Index of itemId in the side's equipped slots, or -1.
     */
    public static int findItem(int itemId, boolean player) {
        // Returns the first matching slot when an item is equipped twice.
        byte[] equipped = player ? slotMap : slotTypes;
        for (int i = 0; i < equipped.length; i++) {
            if (equipped[i] == itemId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Used by Enemies: casts the item in the side's slot index when it can pay and returns
     * selectSlot's phase code, else -1. The opponent only holds items whose code is 11, 18 or 5.
     */
    public static int lookupItem(int index, boolean player) {
        // index must be 0..3. An empty slot (-1) makes selectSlot return -1.
        return selectSlot((player ? slotMap : slotTypes)[index], player);
    }

    /**
     * Returns the next lasting effect of a side and counts its tick, or -1 when the queue is
     * through. It advances even when setItem is skipped, so phases 14 and 15 always end.
     */
    public static int peekItem(int side) {
        while (readPos[side] < 8) {
            // Each entry is visited at most once per reset, so a side's effects tick once per turn
            // change.
            int i = readPos[side]++;
            if (queueTurns[side][i] > 0) {
                // An entry that reaches 0 is free again for queue.
                queueTurns[side][i]--;
                return queueIds[side][i];
            }
        }
        return -1;
    }

    /**
     * Applies one tick of a lasting effect to the side it is queued on.
     */
    public static void setItem(int side, int itemId) {
        // Both kinds land on the side whose queue holds them: poison as a loss, regeneration as a
        // gain.
        hit(side, effect[itemId] == POISON ? -power[itemId] : power[itemId]);
    }

    /**
     * The item bar changes sides: its cursor goes back to the first slot.
     */
    public static void setPage(int side) {
        // side is not read; both cursor fields go back to slot 0.
        cursorIndex = 0;
        cursorBase = 0;
    }

    /** Rewinds both queues before the effects of a turn change are read. */
    public static void reset() {
        readPos[0] = 0;
        readPos[1] = 0;
    }

    /** Per-match reset: empties the queues and puts the cursor on the first slot. */
    public static void clear() {
        for (int i = 0; i < 8; i++) {
            // Only the tick counts are cleared, because an entry with 0 ticks is free and its id
            // is never read.
            queueTurns[0][i] = 0;
            queueTurns[1][i] = 0;
        }
        reset();
        setPage(0);
    }

    /** Shop loader: the names and descriptions the shop shows. */
    public static void init() {
        for (int i = 0; i < 49; i++) {
            // Names are 0x21FF0500 + id, descriptions 0x21FF0540 + id.
            itemTexts[0][i] = StringTable.getString(570361088 + i);
            itemTexts[1][i] = StringTable.getString(570361152 + i);
        }
    }

    /** Equipment loader: the equipment screen shows the same texts. */
    public static void initSlots() {
        init();
    }

    /** Equipment loader with cheats: every item is owned. */
    public static void setDefault() {
        for (int i = 0; i < 49; i++) {
            // Slot i holds item i.
            slotItems[i] = (byte)i;
        }
        PlayerState.stats[17] = 49;
        init();
    }

    /**
     * Battle loader: the opponent equips the first of opponentSet, as many as its unlocked slot
     * count (targetStats[18], set by the loader step before).
     */
    public static void flushSlots() {
        for (int i = 0; i < 4; i++) {
            // With targetStats[18] = 2, the opponent holds {0, 5, -1, -1}.
            slotTypes[i] = i < PlayerState.targetStats[18] ? opponentSet[i] : -1;
        }
    }

    /** Tutorial loader: the opponent holds no items and the bar cursor starts on slot 0. */
    public static void loadSlots() {
        for (int i = 0; i < 4; i++) {
            slotTypes[i] = -1;
        }
        setPage(0);
    }

    // Changes a side's hit points, absorbed by an active shield, and shows the change.
    private static void hit(int side, int delta) {
        PlayerState.adjustStat(0, 1, delta, side == 0);
        HudScreen.setPopupSlot(side == 0, delta);
    }

    // A lasting effect goes into the first free entry of the side's queue.
    private static void queue(int side, int itemId) {
        for (int i = 0; i < 8; i++) {
            // With all eight entries busy, the effect is not queued, although its mana is already
            // paid.
            if (queueTurns[side][i] == 0) {
                queueIds[side][i] = (byte)itemId;
                queueTurns[side][i] = LASTING_TURNS;
                return;
            }
        }
    }

    // After a board shuffle every cell is still marked, so marks are cleared before an item marks.
    private static void clearMarks() {
        for (int i = 0; i < Board.rows; i++) {
            for (int j = 0; j < Board.columns; j++) {
                Board.marked[i][j] = false;
            }
        }
    }
}
