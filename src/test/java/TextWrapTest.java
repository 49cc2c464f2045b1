/*
 * Checks TextWrap helpers on small inputs. wrap keeps empty pieces between separators while split
 * drops them. format fills %0s-style placeholders, replace swaps every match, and toBoolean
 * accepts only "true", in any letter case.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** TextWrap: splitting, placeholders, replacing, JAD flags. */
public class TextWrapTest {
    @Test
    public void wrapKeepsEmptyPiecesAndSplitDropsThem() {
        assertArrayEquals(new String[] {"a", "", "b"}, TextWrap.wrap("a--b", '-'));
        assertArrayEquals(new String[] {"abc"}, TextWrap.wrap("abc", '-'));
        assertArrayEquals(new String[] {"-8", "-11"}, TextWrap.split(" -8  -11 ", ' '));
    }

    @Test
    public void formatFillsThePlaceholdersAndReplaceChangesEveryOccurrence() {
        assertEquals("Game 1.2 by me", TextWrap.format("%0s %1s by %2s", new String[] {"Game", "1.2", "me"}));
        // A null argument fills its placeholder with nothing, leaving two spaces.
        assertEquals("a  b", TextWrap.format("a %0s b", new String[] {null}));
        assertEquals("x\ny\nz", TextWrap.replace("x|y|z", "|", "\n"));
        // A null replacement deletes the match, and a null source gives null back.
        assertEquals("ab", TextWrap.replace("a%0sb", "%0s", null));
        assertNull(TextWrap.replace(null, "|", "\n"));
    }

    @Test
    public void toBooleanIsTrueOnlyForTrue() {
        assertTrue(TextWrap.toBoolean("true"));
        assertTrue(TextWrap.toBoolean("TRUE"));
        assertFalse(TextWrap.toBoolean("yes"));
        assertFalse(TextWrap.toBoolean(null));
    }
}
