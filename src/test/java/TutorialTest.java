import static org.junit.Assert.*;

import org.junit.Test;

/** Job 5: the tutorial from the main menu, page by page, and back to the menu. */
public class TutorialTest {
    @Test
    public void tutorialTurnsPagesOverTheFixedBoardAndReturnsToTheMenu() {
        Game.boot();
        Game.pick(Game.TUTORIAL);
        assertTrue(Game.until(115));
        assertArrayEquals("the fixed tutorial board", new byte[] {4, 7, 5, 4, 6, 1, 3, 7}, Board.grid[0]);
        int pages = 0;
        // The cap of 100 stops the loop from running forever if FIRE never leaves state 115.
        while (Game.state() == 115 && pages < 100) {
            Game.key(Game.FIRE);
            pages++;
        }
        assertTrue("11 messages, one page or more each: " + pages, pages >= 11 && pages < 100);
        assertTrue(Game.until(18));
    }
}
