/*
 * Starts a game with cheats on and opens the equipment screen from the hub. It replaces item 0
 * with item 1 in the first slot, then leaves with the right soft key and returns to the hub, state
 * 104.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Job 13: equip an item (with cheats the equipment screen owns every item). */
public class EquipmentTest {
    @Test
    public void equipmentPutsTheChosenItemInTheSlot() {
        Game.properties.put("Glu-Cheats-Enable", "true");
        Game.boot();
        Game.newGame(0);
        Game.hub(Game.EQUIPMENT);
        assertTrue(Game.until(104));
        Game.frame();
        assertEquals("every item owned", 49, PlayerState.stats[17]);
        assertEquals(0, Inventory.slotMap[0]);
        Game.key(Game.DOWN);
        Game.key(Game.FIRE);
        Game.key(Game.LEFT);
        Game.key(Game.FIRE);
        assertEquals("item 1 in slot 1", 1, Inventory.slotMap[0]);
        Game.key(Game.SOFT_RIGHT);
        assertTrue(Game.until(104));
    }
}
