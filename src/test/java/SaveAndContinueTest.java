/*
 * Saves a campaign by exiting, then fakes a restart by scrambling the static state and entering
 * the menu again from state 2. Continue must bring back the class, XP, level, gold and items, with
 * the starting equipment and battle position and no state 118 dialogue.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Job 15: quit, start again, and Continue returns to the same campaign. */
public class SaveAndContinueTest {
    @Test
    public void continueAfterARestartRestoresTheCampaign() {
        Game.boot();
        Game.newGame(3);
        Game.hub(Game.MAIN_MENU);
        assertTrue(Game.until(18));
        // These copies, taken before the exit, are what Continue must reproduce.
        short[] stats = (short[]) PlayerState.stats.clone();
        byte[] items = (byte[]) Inventory.slotItems.clone();
        Game.pick(Game.EXIT);
        Game.pick(Game.YES);
        assertEquals(38, Game.state());

        // A restart: other values in memory, then the MIDlet boots from state 2 on the same stores.
        PlayerState.playerClass = 0;
        PlayerState.stats[10] = 999;
        PlayerState.stats[13] = 777;
        java.util.Arrays.fill(Inventory.slotItems, (byte) 9);
        java.util.Arrays.fill(Inventory.slotMap, (byte) 9);
        BattleScreen.selectedBattle = 2;
        BattleScreen.stageIndex = 3;
        // With introShown[0] cleared in memory, skipping state 118 later has to come from the
        // saved campaign.
        BattleScreen.introShown[0] = false;
        GameStateMachine.currentState = 2;
        // The seen list is cut back to state 2 alone, matching the currentState just set.
        Game.seen.removeAllElements();
        Game.seen.addElement(new Integer(2));
        Game.toMenu();
        assertEquals(18, Game.state());
        assertEquals(Game.CONTINUE, Game.menu()[0]);
        Game.pick(Game.CONTINUE);
        assertTrue(Game.until(104));
        assertFalse("no second intro dialogue", Game.passed(new int[] {118}));
        assertEquals(3, PlayerState.playerClass);
        assertEquals("XP", stats[10], PlayerState.stats[10]);
        assertEquals("level", stats[12], PlayerState.stats[12]);
        assertEquals("gold", stats[13], PlayerState.stats[13]);
        assertArrayEquals(items, Inventory.slotItems);
        // Equipment and battle position return to a new campaign's values, not the scrambled ones.
        assertArrayEquals(new byte[] {0, -1, -1, -1}, Inventory.slotMap);
        assertEquals(0, BattleScreen.selectedBattle);
        assertEquals(0, BattleScreen.stageIndex);
    }
}
