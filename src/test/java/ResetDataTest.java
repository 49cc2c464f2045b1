/*
 * Leaves settings to write store 0, then resets all data from settings after a YES and exits the
 * game. Neither store 0 nor the campaign store 4 may exist afterwards.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Job 2: reset all data after a confirm. */
public class ResetDataTest {
    @Test
    public void resetAllDataDeletesTheStoresAndTheCampaignStaysGone() {
        Game.boot();
        Game.newGame(0);
        Game.hub(Game.MAIN_MENU);
        assertTrue(Game.until(18));
        Game.pick(Game.SETTINGS);
        Game.key(Game.SOFT_RIGHT);
        // Leaving settings with SOFT_RIGHT writes store 0, which gives the reset a store to
        // delete.
        assertTrue("leaving the settings writes store 0", RecordStoreHelper.hasStore(0));
        Game.pick(Game.SETTINGS);
        // The reset item asks first (state 30); YES deletes the store and stays in settings (state
        // 23).
        Game.pick(570360833);
        assertEquals("confirm first", 30, Game.state());
        Game.pick(Game.YES);
        assertEquals(23, Game.state());
        assertFalse(RecordStoreHelper.hasStore(0));
        Game.key(Game.SOFT_RIGHT);
        assertEquals(18, Game.state());
        // Quitting now must not write the wiped campaign back.
        Game.pick(Game.EXIT);
        Game.pick(Game.YES);
        assertEquals(38, Game.state());
        assertFalse("the reset campaign was saved again on exit", RecordStoreHelper.hasStore(4));
    }
}
