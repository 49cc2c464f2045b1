/*
 * Starts a campaign with class 2 and returns to the menu. It then plays a quick match to its
 * results (state 110) by setting the opponent's HP to 0. The campaign's class, equipment, battle
 * position and XP must be unchanged.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Job 14: quick match: one battle, the results, then the main menu; the campaign is untouched. */
public class QuickMatchTest {
    @Test
    public void quickMatchPlaysOneBattleAndLeavesTheCampaignAsItWas() {
        Game.boot();
        Game.newGame(2);
        Game.hub(Game.MAIN_MENU);
        assertTrue(Game.until(18));
        Game.pick(Game.QUICK_MATCH);
        assertTrue(Game.until(101));
        assertTrue(Game.passed(new int[] {111, 105, 101}));
        // The match equips four items for its battle; afterwards slotMap is back to the one
        // starting item.
        assertEquals("quick match equips four items", 15, Inventory.slotMap[3]);
        PlayerState.targetStats[0] = 0;
        assertTrue(Game.until(110));
        Game.key(Game.FIRE);
        assertTrue(Game.until(18));
        assertEquals(Game.CONTINUE, Game.menu()[0]);
        assertEquals(2, PlayerState.playerClass);
        assertArrayEquals(new byte[] {0, -1, -1, -1}, Inventory.slotMap);
        assertEquals(0, BattleScreen.selectedBattle);
        assertEquals(0, BattleScreen.stageIndex);
        assertEquals(0, PlayerState.stats[10]);
    }
}
