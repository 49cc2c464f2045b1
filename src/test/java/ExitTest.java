import static org.junit.Assert.*;

import org.junit.Test;

/** Job 4: quit from the main menu after a confirm; the campaign is saved. */
public class ExitTest {
    @Test
    public void quitFromMainMenuSavesTheCampaignAndCloses() {
        Game.boot();
        Game.newGame(2);
        Game.hub(Game.MAIN_MENU);
        assertTrue(Game.until(18));
        // Nothing is saved before the quit.
        assertFalse(RecordStoreHelper.hasStore(4));
        // The right soft key on the main menu asks before quitting.
        Game.key(Game.SOFT_RIGHT);
        assertEquals(30, Game.state());
        Game.pick(Game.YES);
        assertEquals(38, Game.state());
        byte[] saved = RecordStoreHelper.readRecord(4, 1);
        assertNotNull("store 4 written", saved);
        // The first byte is the character index given to newGame.
        assertEquals("the chosen character is saved", 2, saved[0]);
        // Only the real loop carries out the quit, so it is resumed here.
        Game.show(0);
        assertTrue("the loop ends and the MIDlet is destroyed", Game.destroyed);
    }
}
