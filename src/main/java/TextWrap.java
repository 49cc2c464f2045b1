import java.util.Vector;

/**
 * String helpers CLDC lacks: splitting, placeholder filling, replacing and JAD flag parsing.
 */
public final class TextWrap {

    /**
     * Splits s at every ch, dropping the separators. Empty pieces are kept, so "a--b" split at
     * '-' gives "a", "" and "b".
     */
    public static String[] wrap(String s, int ch) {
        // The int is narrowed to char, so only its low 16 bits choose the separator.
        return split(s, (char) ch, false);
    }

    /**
     * Same as wrap, but empty pieces are skipped, so doubled spaces in the Glu-Key-Trans pairs
     * do not produce numbers that fail to parse.
     */
    public static String[] split(String s, char ch) {
        return split(s, ch, true);
    }

    private static String[] split(String s, char ch, boolean skipEmpty) {
        Vector pieces = new Vector();
        int start = 0;
        while (true) {
            // The last piece runs from start to the end of s. A trailing separator therefore gives
            // a final empty piece, and an empty s gives {""} here but an empty array from split.
            int end = s.indexOf(ch, start);
            String piece = s.substring(start, end < 0 ? s.length() : end);
            if (!skipEmpty || piece.length() > 0) {
                pieces.addElement(piece);
            }
            if (end < 0) {
                break;
            }
            // This steps past the one-character separator, so "a-b" resumes at "b".
            start = end + 1;
        }
        String[] result = new String[pieces.size()];
        pieces.copyInto(result);
        return result;
    }

    /**
     * Fills the placeholders %0s, %1s, ... with args[0], args[1], ...; a null arg leaves an empty
     * gap.
     */
    public static String format(String s, String[] args) {
        for (int i = 0; i < args.length; i++) {
            // Placeholders are filled in ascending order, so an arg that contains "%1s" is filled
            // in turn when i reaches 1.
            s = replace(s, new StringBuffer().append('%').append(i).append('s').toString(), args[i]);
        }
        return s;
    }

    /**
     * Replaces every occurrence of from. A null src gives null back (state 33 has no text), and
     * a null to removes the occurrences.
     */
    public static String replace(String src, String from, String to) {
        if (src == null) {
            return null;
        }
        if (to == null) {
            to = "";
        }
        StringBuffer sb = new StringBuffer();
        int start = 0;
        int index;
        while ((index = src.indexOf(from, start)) >= 0) {
            sb.append(src.substring(start, index)).append(to);
            // The search resumes after the match, so text added from to is never searched again:
            // replace("aa", "a", "aa") gives "aaaa".
            start = index + from.length();
        }
        return sb.append(src.substring(start)).toString();
    }

    // JAD flags: only "true", in any case, is true; a missing property is false.
    public static boolean toBoolean(String s) {
        return "true".equalsIgnoreCase(s);
    }
}
