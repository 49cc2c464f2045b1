import static org.junit.Assert.*;

import org.junit.Test;

/** Job 12: the shop sells for gold and refuses without enough. */
public class ShopTest {
    @Test
    public void shopRefusesWithoutGoldAndSellsWithIt() {
        Game.boot();
        Game.newGame(0);
        Game.hub(Game.SHOP);
        assertTrue(Game.until(104));
        Game.frame();
        // A new campaign has no gold; the first item on offer is item 1 for 80.
        Game.key(Game.FIRE);
        Game.key(Game.LEFT);
        Game.key(Game.FIRE);
        assertEquals(0, PlayerState.stats[13]);
        assertEquals("nothing bought", 1, PlayerState.stats[17]);

        // 100 - 80 leaves 20 gold, and item 1 goes into slotItems[1].
        PlayerState.stats[13] = 100;
        Game.key(Game.FIRE);
        Game.key(Game.LEFT);
        Game.key(Game.FIRE);
        assertEquals(20, PlayerState.stats[13]);
        assertEquals(2, PlayerState.stats[17]);
        assertEquals(1, Inventory.slotItems[1]);
        Game.key(Game.SOFT_RIGHT);
        assertTrue(Game.until(104));
    }
}
