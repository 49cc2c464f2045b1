/*
 * Starts a new campaign and leaves its hub (state 104) for the shop, the equipment screen, the
 * main menu and the next battle. Game.passed checks the chain of states each route went through.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Job 7: the campaign hub leads to the shop, the equipment, the main menu and the next battle. */
public class HubTest {
    @Test
    public void hubReachesShopEquipmentMainMenuAndNextBattle() {
        Game.boot();
        Game.newGame(0);
        Game.hub(Game.SHOP);
        assertTrue(Game.until(104));
        assertTrue("shop", BattleScreen.active && Game.passed(new int[] {116, 125, 104}));
        Game.key(Game.SOFT_RIGHT);
        assertTrue(Game.until(104));
        // One more frame runs after coming back to state 104, before the next hub choice; after
        // that frame BattleScreen.active reads false.
        Game.frame();
        assertFalse(BattleScreen.active);
        Game.hub(Game.EQUIPMENT);
        assertTrue(Game.until(104));
        assertTrue("equipment", BattleScreen.turnReady && Game.passed(new int[] {120, 126, 104}));
        Game.key(Game.SOFT_RIGHT);
        assertTrue(Game.until(104));
        Game.frame();
        Game.hub(Game.MAIN_MENU);
        assertTrue(Game.until(18));
        // Continue as the first menu row shows the campaign begun by newGame is still there to
        // resume.
        assertEquals("the campaign can be continued", Game.CONTINUE, Game.menu()[0]);
        Game.pick(Game.CONTINUE);
        assertTrue(Game.until(104));
        Game.frame();
        Game.hub(Game.NEXT_BATTLE);
        assertTrue(Game.until(101));
        assertTrue("pre-battle dialogue and battle loader", Game.passed(new int[] {117, 109, 105, 101}));
    }
}
