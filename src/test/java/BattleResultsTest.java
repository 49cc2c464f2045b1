import static org.junit.Assert.*;

import org.junit.Test;

/** Job 11: after a won battle: results, XP and gold added, the reward choice, the next step. */
public class BattleResultsTest {
    @Test
    public void winAddsXpAndGoldOffersASkillAndAdvancesTheStage() throws Exception {
        Game.boot();
        Game.newGame(0);
        Game.hub(Game.NEXT_BATTLE);
        assertTrue(Game.until(101));
        short xp = PlayerState.stats[10];
        short gold = PlayerState.stats[13];
        // Setting the opponent's HP to 0 directly ends the battle on the frames that follow.
        PlayerState.targetStats[0] = 0;
        assertTrue(Game.until(110));
        Game.key(Game.FIRE);
        // stats[11] and stats[14] hold this win's XP and gold. stats[10] and stats[13] hold the
        // running totals.
        assertTrue("XP for the first win", PlayerState.stats[11] >= 30);
        assertEquals(xp + PlayerState.stats[11], PlayerState.stats[10]);
        assertTrue("gold for the first win", PlayerState.stats[14] >= 50);
        assertEquals(gold + PlayerState.stats[14], PlayerState.stats[13]);
        assertEquals("next step of stage 1", 1, BattleScreen.stageIndex);
        assertEquals(3, BattleScreen.stageDone[0][0]);
        // The reward: two skills; RIGHT moves to the second, SELECT takes it.
        assertEquals(110, Game.state());
        Game.key(Game.RIGHT);
        Game.key(Game.FIRE);
        assertEquals(1, PlayerState.stats[16]);
        assertEquals("second skill taken", 2, PlayerState.slots[0]);
        assertTrue(Game.until(104));

        // The last battle of stage 1 offers two skills, then the stage reward; each round lets
        // go of what it showed.
        for (int step = 1; step < 6; step++) {
            // Steps 1 to 5 are given the value the first win left in step 0, so only the battle at
            // index 6 remains.
            BattleScreen.stageDone[0][step] = 3;
        }
        BattleScreen.stageIndex = 6;
        // One hub frame runs with the changed stage before the next battle is chosen.
        Game.frame();
        Game.hub(Game.NEXT_BATTLE);
        assertTrue(Game.until(101));
        PlayerState.targetStats[0] = 0;
        assertTrue(Game.until(110));
        // FIRE goes in only every 20th frame, across at most 600 frames, so each offer can appear
        // before it is taken.
        for (int i = 0; i < 600 && Game.state() == 110; i++) {
            if (i % 20 == 0) {
                Game.key(Game.FIRE);
            }
            Game.frame();
        }
        assertTrue("the stage reward taken", PlayerState.containsSlot(22));
        assertNull("the second skill's picture", Layout.sprites[Layout.spriteSlots[6]]);
        // TileData.loaded is not accessible here, so it is read through reflection.
        java.lang.reflect.Field loaded = TileData.class.getDeclaredField("loaded");
        loaded.setAccessible(true);
        assertFalse("the cursor's tiles", ((boolean[]) loaded.get(null))[6]);
    }
}
