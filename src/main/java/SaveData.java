import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The text kept in store 0 after the sound flag. The record is padded to 512 bytes, so data must
 * stay short: writeUTF takes 2 bytes plus its UTF-8 length.
 */
public final class SaveData {

    public static String data;

    public static void load(DataInputStream in) throws IOException {
        // This must read the same field that save writes, in the same position after the sound
        // flag.
        data = in.readUTF();
    }

    public static void save(DataOutputStream out) throws IOException {
        // data must not be null here, because writeUTF throws on null. reset() sets a null text to
        // "".
        out.writeUTF(data);
    }

    // The default text is still null on first start, because its string is loaded later; an
    // empty text saves the same way.
    public static void reset() {
        if (data == null) {
            data = "";
        }
    }
}
