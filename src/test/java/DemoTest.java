/*
 * Boots with demo properties set: one play, a time limit of 2000 and an upgrade link. It then
 * walks the demo through its info page, a new game, one battle until the time runs out, the
 * play-limit prompt and the upgrade prompt. It reads the plays left from record store 2 and checks
 * that store 4 is never written.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Job 16: demo mode: its menu, the play and time limits, no saving, the upgrade link. */
public class DemoTest {
    @Test
    public void demoLimitsPlayAndTimeSavesNothingAndLinksToTheFullGame() {
        Game.properties.put("Glu-Wap-Type", "2");
        Game.properties.put("Glu-Demo-Enabled", "true");
        Game.properties.put("Glu-Demo-Play-Limit", "1");
        Game.properties.put("Glu-Demo-Time-Limit", "2000");
        Game.properties.put("Glu-Demo-URL", "http://demo.example/buy");
        Game.boot();
        assertArrayEquals(new int[] {570360328, 570360625, Game.TUTORIAL, Game.SETTINGS, Game.HELP, Game.ABOUT, Game.EXIT}, Game.menu());

        Game.pick(570360625);
        assertEquals("demo info", 31, Game.state());
        Game.key(Game.FIRE);
        assertTrue(Game.until(115));
        // These presses follow Game.newGame's route past the tutorial and the story to the
        // character screen, state 107.
        Game.key(Game.LEFT);
        Game.key(Game.FIRE);
        assertTrue(Game.until(123));
        Game.key(Game.FIRE);
        assertTrue(Game.until(107));
        Game.key(Game.RIGHT);
        assertEquals("only the first character", 0, MenuInit.selectedIndex);
        Game.key(Game.FIRE);
        Game.key(Game.LEFT);
        Game.key(Game.FIRE);
        assertTrue(Game.until(104));
        Game.frame();
        Game.hub(Game.NEXT_BATTLE);
        assertTrue(Game.until(101));
        // Record 1 of store 2 counts the plays left: the limit of 1 is down to 0 once the battle
        // has started.
        assertEquals("one play used", 0, RecordStoreHelper.readRecord(2, 1)[0]);
        // until runs at most 600 frames of update(50), adding 30000 to the clock, so the limit of
        // 2000 is passed well within its bound.
        assertTrue("time limit", Game.until(32));
        assertEquals(GameMain.demoTimeExpPrompt, GameStateMachine.displayText);
        Game.key(Game.SOFT_RIGHT);
        assertTrue(Game.until(18));

        Game.pick(570360625);
        assertEquals("play limit", 32, Game.state());
        assertEquals(GameMain.demoPlayExp, GameStateMachine.displayText);
        Game.key(Game.SOFT_RIGHT);
        assertEquals(18, Game.state());

        Game.pick(570360328);
        assertEquals(32, Game.state());
        // Showing the canvas lets the real loop run after FIRE. The loop hands Glu-Demo-URL to
        // platformRequest, which the harness stores as requestedUrl.
        Game.key(Game.FIRE);
        Game.show(0);
        assertEquals("http://demo.example/buy", Game.requestedUrl);
        assertFalse("nothing saved in the demo", RecordStoreHelper.hasStore(4));
    }
}
