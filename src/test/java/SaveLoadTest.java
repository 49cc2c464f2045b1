/*
 * Round-trips the campaign through store 4. saveGame writes the class, stats, slots, items and
 * battle progress. These are wiped, then loadGame and restoreState must bring each of them back.
 * With store 4 deleted, loadGame leaves dirtyState true.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** The campaign save in store 4: GameController.saveGame, then loadGame. */
public class SaveLoadTest {
    @BeforeClass
    public static void boot() {
        Game.boot();
    }

    @Test
    public void loadGameRestoresWhatSaveGameWrote() {
        PlayerState.playerClass = 2;
        PlayerState.stats[10] = 1300;
        PlayerState.stats[13] = 25000;
        PlayerState.stats[15] = 7;
        PlayerState.stats[16] = 2;
        PlayerState.stats[17] = 3;
        PlayerState.slots[1] = 7;
        byte[] items = {0, 12, 30};
        System.arraycopy(items, 0, Inventory.slotItems, 0, 3);
        byte[] equipped = {12, 30, 0, -1};
        System.arraycopy(equipped, 0, Inventory.slotMap, 0, 4);
        // init runs before the few battle marks set next. introShown[1] keeps the value init gives
        // it and must load back as false.
        BattleScreen.init();
        BattleScreen.selectedBattle = 2;
        BattleScreen.stageIndex = 6;
        BattleScreen.stageDone[2][5] = 3;
        BattleScreen.introShown[2] = true;
        GameController.saveGame();

        PlayerState.playerClass = 0;
        // stats[16] is not wiped, so it is not asserted below.
        PlayerState.stats[10] = PlayerState.stats[13] = PlayerState.stats[15] = PlayerState.stats[17] = 0;
        PlayerState.slots[1] = 0;
        java.util.Arrays.fill(Inventory.slotItems, (byte) -1);
        java.util.Arrays.fill(Inventory.slotMap, (byte) -1);
        BattleScreen.init();
        // restoreState follows loadGame before any check; the level index asserted below was never
        // set here, so it is derived from the loaded XP of 1300.
        GameController.loadGame();
        PlayerState.restoreState();

        assertFalse("Continue is offered", GameController.dirtyState);
        assertEquals(2, PlayerState.playerClass);
        assertEquals(1300, PlayerState.stats[10]);
        assertEquals("1300 XP is level index 11", 11, PlayerState.stats[12]);
        assertEquals(25000, PlayerState.stats[13]);
        assertEquals(7, PlayerState.stats[15]);
        assertEquals(3, PlayerState.stats[17]);
        assertEquals(7, PlayerState.slots[1]);
        assertEquals(12, Inventory.slotItems[1]);
        assertEquals(30, Inventory.slotItems[2]);
        assertArrayEquals(equipped, Inventory.slotMap);
        assertEquals(2, BattleScreen.selectedBattle);
        assertEquals(6, BattleScreen.stageIndex);
        assertEquals(3, BattleScreen.stageDone[2][5]);
        assertTrue(BattleScreen.introShown[2]);
        assertFalse(BattleScreen.introShown[1]);
    }

    @Test
    public void loadGameWithoutASaveOffersNoContinue() {
        // Deleting store 4 first means loadGame finds no save, whatever the other test in this
        // class wrote.
        RecordStoreHelper.deleteStore(4);
        GameController.loadGame();
        assertTrue(GameController.dirtyState);
    }
}
