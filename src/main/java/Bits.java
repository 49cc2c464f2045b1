/**
 * Reads the bitsets TileData keeps: a 4-byte header (bit count at 0, set-bit count at 2, both
 * big-endian), then one bit per entry, LSB first.
 */
public final class Bits {

    public static boolean isSet(byte[] m, int i) {
        // Entry 10 is byte 4 + 1 = 5, bit 2.
        return (m[4 + (i >> 3)] & 1 << (i & 7)) != 0;
    }

    // The set-bit count kept in the header, not a popcount: TileData keeps it up to date itself.
    public static int countBits(byte[] m) {
        // The masks stop the bytes sign-extending; 0x01, 0x2C gives 300.
        return (m[2] & 0xFF) << 8 | m[3] & 0xFF;
    }
}
