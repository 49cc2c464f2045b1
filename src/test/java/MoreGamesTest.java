/*
 * With the three properties set before boot, picking the item by its id asks to confirm (state
 * 30). YES then ends in state 38, with the configured URL requested and the game destroyed.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Job 17: More games asks, then quits and opens the upsell URL. */
public class MoreGamesTest {
    @Test
    public void moreGamesConfirmsThenExitsWithTheUrlRequest() {
        Game.properties.put("Glu-Wap-Type", "2");
        Game.properties.put("Glu-Upsell-Enabled", "true");
        Game.properties.put("Glu-Upsell-URL", "http://games.example/");
        Game.boot();
        Game.pick(570360557);
        assertEquals(30, Game.state());
        Game.pick(Game.YES);
        Game.show(0);
        assertEquals(38, Game.state());
        assertEquals("http://games.example/", Game.requestedUrl);
        assertTrue(Game.destroyed);
    }
}
