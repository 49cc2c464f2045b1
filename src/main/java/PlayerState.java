/**
 * Keeps the player's and the opponent's numeric state in two parallel 20-entry short arrays, stats
 * and targetStats, plus slot, snapshot and display copies, all as static fields shared by every
 * caller. Level-dependent values come from the levelThresholds row that findLevelIndex picks from
 * stats[10], combined with per-class classBonus entries and skillTable bonuses keyed by stats[15].
 * processTurnEffects walks the marked board cells and routes each cell kind through
 * applyActionEffect and stepStat, while adjustStat applies direct changes with absorption through
 * entry 3. advanceTurn folds per-turn gains into stats[10] and stats[13], recomputes the level and
 * snapshots with saveState, which restoreState reverses. advance moves shownStats and shownTargets
 * one step per call toward the real values.
 */
public final class PlayerState {
    /**
     * One entry per class, selected by playerClass and passed to StringTable.loadStrings.
     */
    public static final int[] trackIds = new int[] {570360426, 570360513, 570360687, 570360209};
	/**
	 * Rows are indexed by the state in stats[15]. Rows 0 to 5 hold a bonus to stats[1] in column
	 * 1; rows 6 to 9 hold a stat index and an amount that reset adds, e.g. row 7 adds 20 to
	 * stats[7]; rows 14 to 17 hold an amount advanceTurn adds to stats[13]. Column 0 is not read
	 * here.
	 */
	public static final short[][] skillTable = new short[][] { { 30, 5 }, { 45, 10 }, { 70, 15 }, { 110, 20 }, { 145, 25 }, { 170, 30 }, { 200, 6, 20 }, { 200, 7, 20 }, { 200, 8, 20 }, { 200, 9, 20 }, { 70, 3 }, { 115, 5 }, { 160, 7 }, { 200, 9 }, { 200, 50 }, { 400, 100 }, { 600, 150 }, { 800, 200 } };
	/**
	 * containsSlot searches only the first stats[16] entries; saveState and restoreState copy all
	 * 26.
	 */
	public static byte[] slots = new byte[26];
	public static String[][] labels = new String[2][26];
	/**
	 * One row per playerClass value 0 to 3; only entries 1 and 6 to 9 are read, as base values for
	 * the stats or targetStats entry at the same index before the level part is added.
	 */
	public static final byte[][] classBonus = new byte[][] { {
			25,
			25,
			0,
			0,
			0,
			0,
			25,
			15,
			15,
			10,
			0,
			0,
			0,
			0,
			0,
			-1
	}, {
			20,
			20,
			0,
			0,
			0,
			0,
			15,
			25,
			15,
			15,
			0,
			0,
			0,
			0,
			0,
			-1
	}, {
			15,
			15,
			0,
			0,
			0,
			0,
			20,
			20,
			25,
			15,
			0,
			0,
			0,
			0,
			0,
			-1
	}, {
			28,
			28,
			0,
			0,
			0,
			0,
			10,
			10,
			10,
			25,
			0,
			0,
			0,
			0,
			0,
			-1
	} };
	/**
	 * Column indexes into levelThresholds rows: column 0 is the stats[10] threshold, valueColumn
	 * the addition to entries 6 to 9, bonusColumn the addition to entry 1, and tierColumn the
	 * value copied to entry 18 (and 17 for targets).
	 */
	public static int valueColumn;
	public static int bonusColumn ;
	public static int tierColumn;
	public static short[][] levelThresholds;
	public static int playerClass;
	public static int nextSlot;
	/**
	 * Indexes used here: 0 is capped by 1, entries 2 to 5 by 6 to 9, 10 drives the level, 11 and
	 * 14 are gains added into 10 and 13 per turn, 12 is the level index, 15 the skill state with
	 * -1 for none, 16 the slot count.
	 */
	public static short[] stats = new short[20];
	/**
	 * Opponent counterpart of stats, under the same index rules but never changed by advanceTurn.
	 */
	public static short[] targetStats = new short[20];
	public static short[] shownStats = new short[20];
	public static short[] shownTargets ;
	/**
	 * Snapshot layout: class, stats 10, 13, 16, 15, 17 and 18, then BattleScreen.selectedBattle
	 * and stageIndex.
	 */
	private static short[] savedStats ;
	private static byte[] savedSlots ;
	private static byte[] savedFlags ;
	private static byte[] savedCounters;
	static {
        shownTargets = new short[20];
        savedStats = new short[9];
        savedSlots = new byte[26];
        // Mirrors Inventory.slotItems, whose first 49 entries are copied each way.
        savedFlags = new byte[49];
        // Holds a copy of Inventory.slotMap, which must have at most 4 entries or saveState and
        // restoreState index past the end.
        savedCounters =  new byte[] {-1, -1, -1, -1};
	}
    static 
    {
        valueColumn = 1;
        bonusColumn = 2;
        tierColumn = 3;
        // Twenty rows in ascending order of column 0, which findLevelIndex relies on by scanning
        // from the top; row 0 has threshold 0, so any non-negative value finds a row.
        levelThresholds = new short[][] {{
            0,
            0,
            0,
            1
        }, { 
            40,
            3,
            5,
            1
        }, {
            88,
            6,
            10,
            1
        }, { 
            146,
            9,
            15,
            1
        }, {
            216,
            14,
            23,
            2
        }, {
            300,
            17,
            31,
            2
        }, {
            400,
            20,
            39,
            2
        }, {
            520,
            24,
            47,
            2
        }, {
            664,
            28,
            55,
            2
        }, {
            836,
            32,
            65,
            3
        }, {
            1042,
            36,
            75,
            3
        }, {
            1289,
            40,
            85,
            3
        }, {
            1585,
            44,
            95,
            3
        }, {
            1940,
            48,
            105,
            3
        }, {
            2366,
            54,
            117,
            4
        }, {
            2877,
            58,
            129,
            4
        }, {
            3490,
            62,
            141,
            4
        }, {
            4225,
            66,
            153,
            4
        }, {
            5107,
            70,
            165,
            4
        }, {
            6165,
            74,
            177,
            4
        } };
    }

	/**
	 * Uses stats[15] to pick a chance-based effect for states 18 to 21; other states do nothing.
	 * The positive flag gates only states 19 and 21.
	 */
	public static void applyRandomEvent(boolean positive) {
		short state = stats[15];
		int i;
		switch (state) {
		case 18: // '\022'
			if (RandomUtil.randomInt(0, 100) <= 10) {
				// Finds the largest of targetStats[2] to [5] with a strict comparison, so the
				// first wins ties; if all are 0, index 2 is zeroed, which changes nothing.
				int highestIndex = 0;
				short highest = 0;
				for (i = 0; i < 4; i++)
					if (targetStats[i + 2] > highest) {
						highest = targetStats[i + 2];
						highestIndex = i;
					}

				targetStats[highestIndex + 2] = 0;
				return;
			}
			break;

		case 19: // '\023'
			if (positive)
				if (RandomUtil.randomInt(0, 100) <= 6) {
					// Capped by stats[6], the same cap stepStat uses for entry 2.
					stats[2] += 10;
					if (stats[2] > stats[6]) {
						stats[2] = stats[6];
						return;
					}
				} else {
					return;
				}
			break;

		case 20: // '\024'
			if (RandomUtil.randomInt(0, 100) <= 5) {
				// Marks an entire column of the 8-row board and shows each cell through
				// Layout.markCell.
				int col = RandomUtil.randomInt(0, 7);
				for (int row = 0; row < 8; row++) {
					Board.marked[row][col] = true;
					Layout.markCell(Board.grid[row][col]);
				}

				return;
			}
			break;

		case 21: // '\025'
			if (positive)
				if (RandomUtil.randomInt(0, 100) <= 4) {
					int markedCount = 0;
					for (int row = 0; row < 8; row++) {
						for (int col = 0; col < 8; col++)
							if (!Board.marked[row][col]
									&& 4 == Board.grid[row][col]) {
								Board.marked[row][col] = true;
								Layout.markCell(Board.grid[row][col]);
								markedCount++;
							}

					}

					// Each newly marked cell lowers targetStats[0] by one, floored at 0; e.g. 3
					// cells with targetStats[0] at 2 leave 0.
					targetStats[0] -= markedCount;
					if (targetStats[0] < 0)
						targetStats[0] = 0;
				} else {
					return;
				}
			break;
		}
	}

	// Maps a state value to the first value of its group.
	public static int bucketLevel(int value) {
		if (value >= 0 && value <= 5)
			return 0;
		if (value >= 10 && value <= 13)
			return 10;
		if (value >= 14 && value <= 17)
			return 14;
		// Examples: 7 gives 6 and 12 gives 10, while -1 and 25 fall outside every group and come
		// back unchanged, so callers' checks for 0, 6 or 14 fail for them.
		return value < 6 || value > 9 ? value : 6;
	}

	public static final int getStat(int index) {
		return stats[index];
	}

	public static boolean containsSlot(int slot) {
		// Linear search over the filled prefix; with stats[16] at 0 it returns false.
		for (int i1 = 0; i1 < stats[16]; i1++)
			if (slots[i1] == slot)
				return true;

		return false;
	}

	/**
	 * advanceTurn calls this each turn, so restoreState returns to the values right after the
	 * latest turn.
	 */
	public static void saveState() {
		savedStats[0] = (short) playerClass;
		savedStats[1] = stats[10];
		savedStats[2] = stats[13];
		savedStats[3] = stats[16];
		savedStats[4] = stats[15];
		savedStats[5] = stats[17];
		savedStats[6] = stats[18];
		savedStats[7] = (short) BattleScreen.selectedBattle;
		savedStats[8] = (short) BattleScreen.stageIndex;
		for (int i1 = 0; i1 < 26; i1++)
			savedSlots[i1] = slots[i1];

		for (int i1 = 0; i1 < 49; i1++)
			savedFlags[i1] = Inventory.slotItems[i1];

		for (int i1 = 0; i1 < Inventory.slotMap.length; i1++)
			savedCounters[i1] = Inventory.slotMap[i1];

	}

	public static void restoreState() {
		playerClass = savedStats[0];
		stats[10] = savedStats[1];
		stats[13] = savedStats[2];
		stats[16] = savedStats[3];
		stats[15] = savedStats[4];
		stats[17] = savedStats[5];
		BattleScreen.selectedBattle = savedStats[7];
		BattleScreen.stageIndex = savedStats[8];
		for (int i1 = 0; i1 < 26; i1++)
			slots[i1] = savedSlots[i1];

		for (int i1 = 0; i1 < 49; i1++)
			Inventory.slotItems[i1] = savedFlags[i1];

		for (int i1 = 0; i1 < Inventory.slotMap.length; i1++)
			Inventory.slotMap[i1] = savedCounters[i1];

        short levelIndex;
		// stats[12] and stats[18] are not copied back but rebuilt, with entries 1 and 6 to 9, by
		// applyLevel from the restored stats[10], class and stats[15], so this must follow those
		// restores; stats[10] must be non-negative for a row to be found.
		applyLevel(levelIndex = (short) findLevelIndex(stats[10]));
		stats[12] = levelIndex;
	}

	public static void advanceTurn() {
        // Level progress grows by the per-turn gain in stats[11], which action 8 raises.
        stats[10] += stats[11];
		short exp = stats[13];
        int newExp = 0;
		// The sum is taken in int and capped at 29999 before narrowing back to short; e.g. 29990
		// plus 20 stores 29999.
		if ((newExp = exp + stats[14]) > 29999)
			newExp = 29999;
        stats[13] = (short) newExp;
		// States 14 to 17 add 50, 100, 150 or 200 more, again capped; e.g. state 15 on 29950 gives
		// 30050, then 29999.
		if (bucketLevel(stats[15]) == 14) {
			stats[13] += skillTable[stats[15]][1];
			if (stats[13] > 29999)
				stats[13] = 29999;
		}
        short newLevel;
		// Recomputing after stats[10] changes lets a crossed threshold raise the caps in entries 1
		// and 6 to 9 at once; stats[0] and entries 2 to 5 keep their values.
		applyLevel(newLevel = (short) findLevelIndex(stats[10]));
        stats[12] = newLevel;
		// Snapshot is taken after leveling so restoreState sees this turn's totals.
		saveState();
	}

	/**
	 * Example: class 1 at row 4 gives stats[1] = 20 + 23 = 43, plus 15 if stats[15] is 2, stats[6]
	 * = 15 + 14 = 29 and stats[7] = 25 + 14 = 39; stats[18] becomes 2.
	 */
	public static void applyLevel(int index) {
		int bucket = bucketLevel(stats[15]);
		stats[1] = (short) (classBonus[playerClass][1] + levelThresholds[index][bonusColumn]);
		if (bucket == 0)
			stats[1] += skillTable[stats[15]][1];
		stats[6] = (short) (classBonus[playerClass][6] + levelThresholds[index][valueColumn]);
		stats[7] = (short) (classBonus[playerClass][7] + levelThresholds[index][valueColumn]);
		stats[8] = (short) (classBonus[playerClass][8] + levelThresholds[index][valueColumn]);
		stats[9] = (short) (classBonus[playerClass][9] + levelThresholds[index][valueColumn]);
		stats[18] = levelThresholds[index][tierColumn];
		stats[12] = (short) index;
	}

	/**
	 * Returns the highest row whose threshold is at most value: 300 gives 5, 299 gives 4, anything
	 * from 6165 up gives 19, and a negative value gives -1.
	 */
	private static int findLevelIndex(int value) {
		for (int index = levelThresholds.length - 1; index >= 0; index--)
			if (value >= levelThresholds[index][0])
				return index;

		return -1;
	}

	/**
	 * Changes one entry of either side by delta, then clamps it between 0 and the entry at
	 * maxIndex.
	 */
	public static void adjustStat(int index, int maxIndex, int delta, boolean useStats) {
		short ss[] = useStats ? stats : targetStats;
		boolean handled = false;
        int extra = 1;
		// While an effect is active, damage to index 0 is absorbed by index 3 first.
		if (delta < 0 && index == 0)
			if (useStats) {
				if (GameController.effectActive[0]) {
					ss[3] += delta;
					// For class 2, a hit fully absorbed by entry 3 skips the one-point refund
					// below; a hit that breaks through keeps it.
					if (playerClass == 2 && ss[3] >= 0)
						extra = 0;
					if (ss[3] <= 0) {
                        // ss[3] is zero or negative here, so the overflow is carried into index 0;
                        // e.g. entry 3 at 2 and delta -5 leave entry 3 at 0 and lower index 0 by
                        // 3.
                        ss[index] += ss[3];
						ss[3] = 0;
                        GameController.effectActive[0] = false;
					}
					handled = true;
				}
			} else if (GameController.effectActive[1]) {
				ss[3] += delta;
				if (ss[3] <= 0) {
                    ss[index] += ss[3];
					ss[3] = 0;
                    GameController.effectActive[1] = false;
				}
				handled = true;
			}
		if (!handled)
            ss[index] += delta;
		// Class 2 loses one point less from each player hit on index 0 that isn't fully absorbed;
		// e.g. 10 with delta -4 ends at 7.
		if (delta < 0 && index == 0 && useStats && playerClass == 2)
            ss[index] += extra;
		// Clamping happens after the refund, so a value pushed below 0 still ends at 0.
		if (ss[index] < 0) {
			ss[index] = 0;
			return;
		}
		if (ss[index] > ss[maxIndex])
            ss[index] = ss[maxIndex];
	}

	/**
	 * Each call moves every shown entry by at most one toward its real value, so a gap of 7 closes
	 * after 7 calls; equal entries stay put.
	 */
	public static void advance() {
		for (int i1 = 0; i1 < shownStats.length; i1++) {
			if (shownStats[i1] > stats[i1]) {
				shownStats[i1]--;
				if (shownStats[i1] < stats[i1])
					shownStats[i1] = stats[i1];
			} else if (shownStats[i1] < stats[i1]) {
				shownStats[i1]++;
				if (shownStats[i1] > stats[i1])
					shownStats[i1] = stats[i1];
			}
			if (shownTargets[i1] > targetStats[i1]) {
				shownTargets[i1]--;
				if (shownTargets[i1] < targetStats[i1])
					shownTargets[i1] = targetStats[i1];
			} else if (shownTargets[i1] < targetStats[i1]) {
				shownTargets[i1]++;
				if (shownTargets[i1] > targetStats[i1])
					shownTargets[i1] = targetStats[i1];
			}
		}

	}

	/**
	 * Single-step form of the clamped update: maxIndex -1 means no upper cap, and decreases stop
	 * at 0. Unlike adjustStat it does not consult entry 3.
	 */
	private static void stepStat(int index, int maxIndex, boolean increase, boolean useStats) {
		if (increase) {
			if (useStats) {
                stats[index]++;
				if (maxIndex != -1 && stats[index] > stats[maxIndex]) {
                    stats[index] = stats[maxIndex];
					return;
				}
			} else {
                targetStats[index]++;
				if (maxIndex != -1
						&& targetStats[index] > targetStats[maxIndex]) {
                    targetStats[index] = targetStats[maxIndex];
					return;
				}
			}
		} else if (useStats) {
            stats[index]--;
			if (stats[index] < 0) {
                stats[index] = 0;
				return;
			}
		} else {
            targetStats[index]--;
			if (targetStats[index] < 0)
                targetStats[index] = 0;
		}
	}

	/**
	 * Applies one cell kind to the side chosen by GameController.playerTurn: kinds 0 and 1 hit the
	 * other side, 3 to 6 raise the acting side's entry kind-1 up to entry kind+3, 7 and 8 act only
	 * on the player's turn, and other kinds do nothing.
	 */
	private static void applyActionEffect(int action) {
		switch (action) {
		case 0: // '\0'
		case 1: // '\001'
			if (GameController.playerTurn)
				if (GameController.effectActive[1]) {
					targetStats[3]--;
					if (targetStats[3] <= 0) {
						targetStats[3] = 0;
                        GameController.effectActive[1] = false;
					} else {
						return;
					}
				} else {
					stepStat(0, 1, false, false);
					return;
				}
			else if (GameController.effectActive[0]) {
				stats[3]--;
				if (stats[3] <= 0) {
					stats[3] = 0;
                    GameController.effectActive[0] = false;
				} else {
					return;
				}
			} else {
				stepStat(0, 1, false, true);
				return;
			}
			break;

		case 3: // '\003'
			if (GameController.playerTurn)
				stepStat(2, 6, true, true);
			else
				stepStat(2, 6, true, false);
			break;

		case 4: // '\004'
			if (GameController.playerTurn)
				stepStat(3, 7, true, true);
			else
				stepStat(3, 7, true, false);
			break;

		case 5: // '\005'
			if (GameController.playerTurn)
				stepStat(4, 8, true, true);
			else
				stepStat(4, 8, true, false);
			break;

		case 6: // '\006'
			if (GameController.playerTurn)
				stepStat(5, 9, true, true);
			else
				stepStat(5, 9, true, false);
			break;

		case 7: // '\007'
			if (GameController.playerTurn)
				stepStat(14, -1, true, true);
			break;

		case 8: // '\b'
			if (GameController.playerTurn)
				if (stats[10] + stats[11] < levelThresholds[levelThresholds.length - 1][0])
					stepStat(11, -1, true, true);
				else
					return;
			break;
        default:
            break;
		}
	}

	/**
	 * Applies every marked cell once through applyActionEffect, then the acting class may get one
	 * extra bonus effect.
	 */
	public static void processTurnEffects() {
		boolean hasFive = false;
		boolean hasThree = false;
		boolean hasSix = false;
		boolean hasFour = false;
		boolean hasOne = false;
		boolean anyPlayer = false;
		if (playerClass == 2)
			stats[19] = 1;
		for (int row = 0; row < Board.marked.length; row++) {
			for (int col = 0; col < Board.marked[row].length; col++)
				if (Board.marked[row][col]) {
					// Cells holding 2 are resolved through CellFinder.wildcardKind; action 2 itself has
					// no case.
					if (2 == Board.grid[row][col])
						applyActionEffect(CellFinder.wildcardKind(row, col));
					else
						applyActionEffect(Board.grid[row][col]);
					if (GameController.playerTurn) {
						// Flags test the raw grid value, so a kind-2 cell counts for none of them
						// whatever kind it resolved to.
						hasFive = hasFive ? true : Board.grid[row][col] == 5;
						hasThree = hasThree ? true : Board.grid[row][col] == 3;
						hasSix = hasSix ? true : Board.grid[row][col] == 6;
						hasFour = hasFour ? true : Board.grid[row][col] == 4;
						anyPlayer = true;
					} else {
						hasOne = hasOne ? true : Board.grid[row][col] == 1;
						if (hasOne && playerClass == 2 && stats[19] == 1) {
							stats[19] = 0;
							stats[0]++;
						}
					}
				}

		}

		if (GameController.playerTurn)
			switch (playerClass) {
			case 0: // '\0'
				if (hasThree)
					applyActionEffect(3);
				// On a random roll, class 0 also gets action 8 five times, raising stats[11] by up
				// to 5 within its cap.
				if (anyPlayer && RandomUtil.randomInt(1, 100) <= 8) {
					for (int i1 = 0; i1 < 5; i1++)
						applyActionEffect(8);

					return;
				}
				break;

			case 1: // '\001'
				if (hasFour) {
					applyActionEffect(4);
					return;
				}
				break;

			case 2: // '\002'
				if (hasFive) {
					applyActionEffect(5);
					return;
				}
				break;

			case 3: // '\003'
				if (hasSix)
					applyActionEffect(6);
				if (anyPlayer && RandomUtil.randomInt(1, 100) <= 5)
					GameController.captureHappened= true;
				break;
            default:
                break;

            }
	}

	/**
	 * Starts a new game as class 0 at level 0 with no skill state.
	 */
	public static void resetGame() {
        playerClass = 0;
		stats[15] = -1;
		stats[13] = 0;
		stats[10] = 0;
		applyLevel(0);
		StringTable.loadStrings(trackIds[playerClass]);
		stats[0] = stats[1];
		shownStats[0] = stats[0];
		stats[2] = 0;
		stats[3] = 0;
		stats[4] = 0;
		stats[5] = 0;
		nextSlot = 4;
		// Opponent values here use class bonuses only, without a level row; updateTargets later
		// adds one.
		targetStats[1] = (short) classBonus[playerClass][1];
		targetStats[0] = targetStats[1];
		targetStats[6] = (short) classBonus[playerClass][6];
		targetStats[7] = (short) classBonus[playerClass][7];
		targetStats[8] = (short) classBonus[playerClass][8];
		targetStats[9] = (short) classBonus[playerClass][9];
		targetStats[2] = 0;
		targetStats[3] = 0;
		targetStats[4] = 0;
		targetStats[5] = 0;
		shownTargets[0] = targetStats[1];
		for (int i1 = 0; i1 < Inventory.slotMap.length; i1++)
            Inventory.slotMap[i1] = -1;

        // One inventory entry of value 5 in the first slot; stats[16] at 0 means slots holds
        // nothing yet.
        Inventory.slotItems[0] = 5;
        Inventory.slotMap[0] = 5;
		stats[17] = 1;
		// Overrides the tier of 1 that applyLevel(0) wrote into stats[18].
		stats[18] = 4;
		stats[16] = 0;
		StringTable.loadStrings(trackIds[playerClass]);
		// All shown values restart at 0, so advance counts them up to the real ones.
		for (int i1 = 0; i1 < 20; i1++) {
			shownStats[i1] = 0;
			shownTargets[i1] = 0;
		}

	}

	/**
	 * Reads the current battle row: column 0 picks nextSlot, where 23 means the player's class and
	 * a match with the player's class becomes 0; column 1 is a level offset.
	 */
	public static void updateTargets() {
		if ((nextSlot = BattleScreen.battleTable[BattleScreen.currentStage()][BattleScreen.stageIndex][0]) == 23)
			nextSlot = playerClass;
		else if (playerClass == nextSlot)
			nextSlot = 0;
        int tier;
		// The offset is added to the player's level and capped at the last row; e.g. level 17 plus
		// 4 uses row 19.
		if ((tier = stats[12] + BattleScreen.battleTable[BattleScreen.currentStage()][BattleScreen.stageIndex][1]) >= levelThresholds.length)
			tier = levelThresholds.length - 1;
		targetStats[1] = (short) (classBonus[playerClass][1] + levelThresholds[tier][bonusColumn]);
		targetStats[6] = (short) (classBonus[playerClass][6] + levelThresholds[tier][valueColumn]);
		targetStats[7] = (short) (classBonus[playerClass][7] + levelThresholds[tier][valueColumn]);
		targetStats[8] = (short) (classBonus[playerClass][8] + levelThresholds[tier][valueColumn]);
		targetStats[9] = (short) (classBonus[playerClass][9] + levelThresholds[tier][valueColumn]);
		targetStats[17] = levelThresholds[tier][tierColumn];
		targetStats[18] = levelThresholds[tier][tierColumn];
	}

	/**
	 * Zeroes entries 2 to 5 on both sides, leaving entry 0 and the caps.
	 */
	public static void clearCombatStats() {
		for (int i1 = 2; i1 <= 5; i1++) {
			stats[i1] = 0;
			targetStats[i1] = 0;
		}

	}

	public static void startRandomGame() {
		BattleScreen.selectedBattle = RandomUtil.randomInt(0, 3);
        int index = BattleScreen.stageIndex = RandomUtil.randomInt(0, BattleScreen.battleTable[BattleScreen.selectedBattle].length - 1);
		// nextSlot is resolved before playerClass is re-rolled, so a 23 entry takes the class from
		// before this call.
		if ((nextSlot = BattleScreen.battleTable[BattleScreen.selectedBattle][index][0]) == 23)
			nextSlot = playerClass;
		playerClass = RandomUtil.randomInt(0, 3);
		stats[15] = -1;
		stats[13] = 0;
		stats[10] = 0;
		applyLevel(0);
		StringTable.loadStrings(trackIds[playerClass]);
		for (int i1 = 0; i1 < Inventory.slotMap.length; i1++)
            Inventory.slotMap[i1] = -1;

        Inventory.slotItems[0] = 0;
        Inventory.slotItems[1] = 5;
        Inventory.slotItems[2] = 10;
        Inventory.slotItems[3] = 15;
        Inventory.slotMap[0] = 0;
        Inventory.slotTypes[0] = 0;
        Inventory.slotMap[1] = 5;
        Inventory.slotTypes[1] = 5;
        Inventory.slotMap[2] = 10;
        Inventory.slotTypes[2] = 10;
        Inventory.slotMap[3] = 15;
        Inventory.slotTypes[3] = 15;
		// Tier entries are set to 4 on both sides after applyLevel(0) set stats[18] to 1.
		targetStats[17] = stats[17] = 4;
		targetStats[18] = stats[18] = 4;
		slots[0] = 0;
		// stats[15] becomes 0 only after applyLevel(0) ran with -1, so stats[1] lacks the
		// skillTable[0] bonus of 5 until reset adds it.
		stats[15] = 0;
		stats[16] = 1;
		StringTable.loadStrings(trackIds[playerClass]);
		// Opponent values use level row 0 with the newly rolled class.
		targetStats[1] = (short) (classBonus[playerClass][1] + levelThresholds[0][bonusColumn]);
		targetStats[6] = (short) (classBonus[playerClass][6] + levelThresholds[0][valueColumn]);
		targetStats[7] = (short) (classBonus[playerClass][7] + levelThresholds[0][valueColumn]);
		targetStats[8] = (short) (classBonus[playerClass][8] + levelThresholds[0][valueColumn]);
		targetStats[9] = (short) (classBonus[playerClass][9] + levelThresholds[0][valueColumn]);
	}

	/**
	 * Rebuilds a round's starting values from the level in stats[12] without calling applyLevel,
	 * so stats[18] keeps its value.
	 */
	public static void reset() {
		if (playerClass == 1)
			stats[19] = 1;
		for (int i1 = 0; i1 < 20; i1++) {
			shownStats[i1] = 0;
			shownTargets[i1] = 0;
		}

		stats[11] = 0;
		stats[14] = 0;
		stats[1] = (short) (classBonus[playerClass][1] + levelThresholds[stats[12]][bonusColumn]);
		stats[6] = (short) (classBonus[playerClass][6] + levelThresholds[stats[12]][valueColumn]);
		stats[7] = (short) (classBonus[playerClass][7] + levelThresholds[stats[12]][valueColumn]);
		stats[8] = (short) (classBonus[playerClass][8] + levelThresholds[stats[12]][valueColumn]);
		stats[9] = (short) (classBonus[playerClass][9] + levelThresholds[stats[12]][valueColumn]);
		stats[0] = stats[1];
        stats[2] = 0;
		stats[3] = 0;
		stats[4] = 0;
		stats[5] = 0;
		if (!GameController.isTitleScreen) {
            short state;
			// State 25 has no skillTable row and is handled apart: 200 more on entries 0 and 1 and
			// at least 99 on entries 6 to 9.
			if ((state = stats[15]) == 25) {
				stats[0] += 200;
				stats[1] += 200;
				stats[6] = (short) Math.max(99, stats[6]);
				stats[7] = (short) Math.max(99, stats[7]);
				stats[8] = (short) Math.max(99, stats[8]);
				stats[9] = (short) Math.max(99, stats[9]);
			} else {
                int bucket ;
				// States 6 to 9 add column 2 to the entry named in column 1, e.g. state 7 adds 20
				// to stats[7]; states 0 to 5 raise stats[1] and refill stats[0].
				if ((bucket = bucketLevel(state)) == 6) {
                    short statIndex = skillTable[state][1];
					short amount = skillTable[state][2];
                    stats[statIndex] += amount;
				} else if (bucket == 0) {
                    stats[1] += skillTable[state][1];
                    stats[0] = stats[1];
				}
			}
		}
		// The opponent is refilled to its cap in targetStats[1], with entries 2 to 5 cleared.
		targetStats[0] = targetStats[1];
		targetStats[2] = 0;
		targetStats[3] = 0;
		targetStats[4] = 0;
		targetStats[5] = 0;
	}

}
