/**
 * Byte-array writes in the big-endian order Bits reads back.
 */
public final class Bytes {

    public static void writeShort(byte[] b, int off, short v) {
        // High byte first, as Bits.countBits reads it back; 300 is stored as 0x01, 0x2C.
        b[off] = (byte) (v >> 8);
        b[off + 1] = (byte) v;
    }
}
