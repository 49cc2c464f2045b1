/*
 * Opens Help from the main menu and checks that DOWN scrolls it, then opens About and checks that
 * its first page holds the version string. SOFT_RIGHT returns both screens to state 18.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Job 3: Help and About, and back. */
public class HelpAndAboutTest {
    @Test
    public void helpScrollsAndAboutShowsTheMidletVersion() throws Exception {
        // The property is set before Game.boot so that the About text built afterwards can contain
        // it.
        Game.properties.put("MIDlet-Version", "4.5.6");
        Game.boot();
        Game.pick(Game.HELP);
        assertEquals(25, Game.state());
        Game.key(Game.DOWN);
        assertTrue("DOWN scrolls the help text", HudScreen.pageScroll > 0);
        Game.key(Game.SOFT_RIGHT);
        assertEquals(18, Game.state());
        Game.pick(Game.ABOUT);
        assertEquals(26, Game.state());
        // pages is private to HudScreen, so reflection opens it to read the first page of the
        // About text.
        java.lang.reflect.Field pages = HudScreen.class.getDeclaredField("pages");
        pages.setAccessible(true);
        String about = new String(((char[][][]) pages.get(null))[0][0]);
        assertTrue(about, about.indexOf("4.5.6") >= 0);
        Game.key(Game.SOFT_RIGHT);
        assertEquals(18, Game.state());
    }
}
