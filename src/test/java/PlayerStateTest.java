/*
 * Checks PlayerState arithmetic on the shared static stats and targetStats arrays. advanceTurn
 * adds XP and gold, caps the gold, derives the level, maximum HP and item slots, and takes a
 * checkpoint. adjustStat sends a hit to an active shield before HP and keeps HP between 0 and the
 * maximum. saveState and restoreState carry the campaign across a wipe of memory.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** PlayerState: XP, gold and levels; hits and the shield; the campaign checkpoint. */
public class PlayerStateTest {
    @BeforeClass
    public static void boot() {
        Game.boot();
    }

    @Test
    public void advanceTurnAddsXpAndGoldAndSetsTheLevel() {
        PlayerState.playerClass = 0;
        // 30 XP plus the 60 in stat 11 makes 90. Gold of 29990 plus the 50 in stat 14 would be
        // 30040, so it stops at 29999.
        PlayerState.stats[15] = 2;
        PlayerState.stats[10] = 30;
        PlayerState.stats[11] = 60;
        PlayerState.stats[13] = 29990;
        PlayerState.stats[14] = 50;
        PlayerState.advanceTurn();
        assertEquals(90, PlayerState.stats[10]);
        assertEquals("88 XP reach level index 2", 2, PlayerState.stats[12]);
        assertEquals("gold is capped", 29999, PlayerState.stats[13]);
        // Stat 1 reaches 50 as 25 for class 0, 10 for the level and 15 for the skill held in stat
        // 15.
        assertEquals("class 25 + level 10 + HP skill 15", 50, PlayerState.stats[1]);
        assertEquals("class 25 + level 6", 31, PlayerState.stats[6]);
        assertEquals("item slots of the level", 1, PlayerState.stats[18]);
        // XP is zeroed, then restored, to show advanceTurn has already checkpointed the new 90.
        PlayerState.stats[10] = 0;
        PlayerState.restoreState();
        assertEquals("advanceTurn takes the checkpoint", 90, PlayerState.stats[10]);
    }

    @Test
    public void shieldTakesHitsFirstAndHpStaysBetweenZeroAndMax() {
        PlayerState.playerClass = 0;
        PlayerState.stats[0] = 20;
        PlayerState.stats[1] = 30;
        // A shield of 5 with effectActive[0] set meets a hit of 8: the shield takes 5, HP takes 3
        // (20 to 17), and the effect ends.
        PlayerState.stats[3] = 5;
        GameController.effectActive[0] = true;
        PlayerState.adjustStat(0, 1, -8, true);
        assertEquals("the shield is used up", 0, PlayerState.stats[3]);
        assertEquals("the rest reaches HP", 17, PlayerState.stats[0]);
        assertFalse(GameController.effectActive[0]);
        // A hit of 50 stops HP at 0, and a gain of 99 stops it at the maximum of 30 held in stat
        // 1.
        PlayerState.adjustStat(0, 1, -50, true);
        assertEquals(0, PlayerState.stats[0]);
        PlayerState.adjustStat(0, 1, 99, true);
        assertEquals(30, PlayerState.stats[0]);

        PlayerState.targetStats[0] = PlayerState.targetStats[1] = 10;
        PlayerState.targetStats[3] = 6;
        GameController.effectActive[1] = true;
        // With false the hit goes to the opponent: a shield of 6 takes all 4, leaving HP at 10, 2
        // of the shield, and effectActive[1] still set.
        PlayerState.adjustStat(0, 1, -4, false);
        assertEquals("the opponent's shield holds", 10, PlayerState.targetStats[0]);
        assertEquals(2, PlayerState.targetStats[3]);
        assertTrue(GameController.effectActive[1]);
    }

    @Test
    public void restoreStateReturnsToTheCheckpointOfSaveState() {
        // Every value saved here is overwritten before restoreState, so each assertion shows that
        // value came back from the checkpoint, including the Inventory and BattleScreen fields.
        PlayerState.playerClass = 3;
        PlayerState.stats[10] = 300;
        PlayerState.stats[13] = 1234;
        PlayerState.stats[15] = -1;
        PlayerState.slots[0] = 4;
        Inventory.slotItems[1] = 7;
        Inventory.slotMap[1] = 7;
        BattleScreen.selectedBattle = 2;
        BattleScreen.stageIndex = 5;
        PlayerState.saveState();

        PlayerState.playerClass = 0;
        PlayerState.stats[10] = 0;
        PlayerState.stats[13] = 0;
        PlayerState.slots[0] = 0;
        Inventory.slotItems[1] = -1;
        Inventory.slotMap[1] = -1;
        BattleScreen.selectedBattle = 0;
        BattleScreen.stageIndex = 0;
        PlayerState.restoreState();
        assertEquals(3, PlayerState.playerClass);
        assertEquals(300, PlayerState.stats[10]);
        // Level and maximum HP are recomputed from the restored XP and class: 300 XP gives level
        // index 5, and class 3 gives 28 + 31 = 59.
        assertEquals("300 XP is level index 5", 5, PlayerState.stats[12]);
        assertEquals("class 28 + level 31", 59, PlayerState.stats[1]);
        assertEquals(1234, PlayerState.stats[13]);
        assertEquals(4, PlayerState.slots[0]);
        assertEquals(7, Inventory.slotItems[1]);
        assertEquals(7, Inventory.slotMap[1]);
        assertEquals(2, BattleScreen.selectedBattle);
        assertEquals(5, BattleScreen.stageIndex);
    }
}
