import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

/**
 * Texts and resource bytes by id. Resource id X is the jar file /r/ plus the 8 upper-case hex
 * digits of X. The texts of a locale are one UTF-8 file /r/strings_<code>.txt with one line
 * "XXXXXXXX=text" per string id, where the two characters \n stand for a newline.
 *
 * The loader thread and the game loop call in at the same time, so everything that touches the
 * shared tables is synchronized.
 */
public final class StringTable {

    // The id GameStateMachine passes where a menu has no caption.
    private static final int NO_TEXT = 32767;

    /**
     * The language menu: one row per locale. Every row has a label, so the ids are never looked
     * up as strings.
     */
    public static int[] menuIds = { 0 };
    public static String[] labels = { "English" };
    public static String[] localeIds = { "en" };
    // Index of the chosen locale; -1 until one is chosen, which makes state 4 show the menu.
    public static int activeIndex = -1;

    /**
     * Bytes of the resources read so far. The loaders clear it to free memory, and every getter
     * reads the file again after that.
     */
    public static Hashtable cache = new Hashtable();

    // Set by the callers; every file is read on demand either way.
    public static boolean suspended;
    public static boolean batchMode;
    public static boolean testLocalisation;
    // Resources loaded outside the loader thread's count; none are.
    public static int extraLoaded;
    // Patch table for type-6 ids (see ResourceLoader); no such id is requested.
    public static int[] resourceIndex = new int[0];

    // Texts of the loaded locale by Integer id, kept apart from cache so a clear does not drop
    // them; null until the first lookup.
    private static Hashtable strings;

    // First call of the program: no locale is chosen and nothing is loaded.
    public static synchronized void resetStrings() {
        activeIndex = -1;
        // With strings set to null, the next lookup reads the file of the first locale again.
        strings = null;
        cache.clear();
    }

    // The Glu-Locale JAD value, possibly null. A code that is not in localeIds leaves the
    // choice open, so the language menu still shows.
    public static void setLocale(String code) {
        loadLocale(code);
    }

    public static synchronized void loadLocale(String code) {
        // A null code matches no entry, so activeIndex is left unchanged.
        for (int i = 0; i < localeIds.length; i++) {
            if (localeIds[i].equals(code)) {
                activeIndex = i;
                // The table is replaced as a whole, so no text from the previous locale remains.
                strings = readStrings(code);
                return;
            }
        }
    }

    // All texts of a locale are read at once, so preloading only makes sure they are in memory.
    public static synchronized void loadStrings(int[] ids) {
        table();
    }

    public static synchronized void loadStrings(int id) {
        table();
    }

    public static String getString(int id) {
        return getText(id);
    }

    /**
     * The text of a string id. NO_TEXT gives null (no caption); an id missing from the file gives
     * "", so callers that measure or split the text keep working.
     */
    public static synchronized String getText(int id) {
        if (id == NO_TEXT) {
            return null;
        }
        // Integer keys compare by value, so this key finds the entry that readStrings stored.
        String text = (String) table().get(new Integer(id));
        return text == null ? "" : text;
    }

    /**
     * Lookups before any locale is chosen (the demo texts in state 3) read the first locale.
     * activeIndex stays -1 so the language menu is still shown.
     */
    private static Hashtable table() {
        if (strings == null) {
            // A later loadLocale replaces this table, so texts read here for locale 0 do not stay
            // after a locale is chosen.
            strings = readStrings(localeIds[activeIndex < 0 ? 0 : activeIndex]);
        }
        return strings;
    }

    private static Hashtable readStrings(String code) {
        String text;
        try {
            text = new String(readFile(new StringBuffer("/r/strings_").append(code).append(".txt").toString()), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // MIDP 2.0 requires UTF-8.
            throw new RuntimeException(e.toString());
        }
        Hashtable table = new Hashtable();
        int start = 0;
        while (start < text.length()) {
            // A line ends at '\n' only. A '\r' before it stays in the text.
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            // 8 hex digits, '=', then the text, which may be empty. Blank lines are skipped.
            if (end - start > 8) {
                int id = Integer.parseInt(text.substring(start, start + 8), 16);
                // Only the two characters backslash and n become a newline. Any other backslash is
                // kept as written.
                table.put(new Integer(id), TextWrap.replace(text.substring(start + 9, end), "\\n", "\n"));
            }
            // After the last line, end equals the length, so start passes the end and the loop
            // stops.
            start = end + 1;
        }
        return table;
    }

    // Bytes of resource id, or null when there is no such file.
    public static synchronized byte[] readBytes(int id) {
        Integer key = new Integer(id);
        byte[] data = (byte[]) cache.get(key);
        if (data == null) {
            // Id 0x1A2B gives "1A2B", and the path becomes "/r/0000" plus "1A2B", which is
            // "/r/00001A2B". Negative ids already have 8 digits.
            String hex = Integer.toHexString(id).toUpperCase();
            data = readFile(new StringBuffer("/r/00000000".substring(0, 11 - hex.length())).append(hex).toString());
            // An absent file is not cached, so every later call looks for it again.
            if (data != null) {
                cache.put(key, data);
            }
        }
        return data;
    }

    private static byte[] readFile(String name) {
        InputStream in = StringTable.class.getResourceAsStream(name);
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        } finally {
            try {
                in.close();
            } catch (IOException e) {
            }
        }
    }

    // The screens' names for the same loader. They go through ResourceLoader so patched (type 6)
    // ids are honoured; ResourceLoader itself reads with readBytes.
    public static byte[] loadResource(int id) {
        return ResourceLoader.loadResource(id);
    }

    public static byte[] loadBytes(int id) {
        return loadResource(id);
    }

    public static byte[] loadBlock(int id) {
        return loadResource(id);
    }

    public static byte[] loadImage(int id) {
        return loadResource(id);
    }

    public static byte[] getImageData(int id) {
        return loadResource(id);
    }

    public static byte[] get(int id) {
        return loadResource(id);
    }

    // The caller closes the stream.
    public static DataInputStream openStream(int id) {
        return new DataInputStream(new ByteArrayInputStream(readBytes(id)));
    }

    // A data file is parsed once, right after openStream, so its bytes need not stay cached.
    public static void markRead(int id) {
        // Hashtable locks itself, so this remove needs no class lock. A later readBytes reads the
        // file again.
        cache.remove(new Integer(id));
    }

    // The resource was decoded and is not read again.
    public static void releaseSlot(int id) {
        cache.remove(new Integer(id));
    }

    // Every resource is its own file, so the order of a batch of reads does not matter.
    public static void sortIds(int[] ids) {
    }

    public static void restoreIds(int[] ids) {
    }

    // A file of big-endian 4-byte ints; an absent file is an empty list.
    public static int[] getIntArray(int id) {
        byte[] data = readBytes(id);
        // Leftover bytes that do not make a full int are dropped, so a 10-byte file gives 2
        // values.
        int[] values = new int[data == null ? 0 : data.length / 4];
        for (int i = 0; i < values.length; i++) {
            int p = i << 2;
            // The high byte needs no mask, because the shift by 24 pushes its sign bits out.
            values[i] = (data[p] << 24) | ((data[p + 1] & 0xFF) << 16) | ((data[p + 2] & 0xFF) << 8) | (data[p + 3] & 0xFF);
        }
        return values;
    }
}
