/**
 * Single-bit masks and packing of flag arrays into an int.
 */
public final class BitMasks {

    // masks[i] has only bit i set
    public static final int[] masks = new int[32];

    static {
        for (int i = 0; i < 32; i++) {
            masks[i] = 1 << i;
        }
    }

    // The n lowest bits set, e.g. every row of an n-row menu enabled.
    public static int lowBits(int n) {
        // Java uses only the low five bits of a shift count, so 1 << 32 is 1 and would give 0.
        // Hence -1 for 32 and up; n = 0 gives 0.
        return n >= 32 ? -1 : (1 << n) - 1;
    }

    // Bit i is set when b[i] is true; at most 32 flags.
    public static int packBits(boolean[] b) {
        int bits = 0;
        for (int i = 0; i < b.length; i++) {
            if (b[i]) {
                // Past 32 flags the shift count wraps, so b[32] would land on bit 0.
                bits |= 1 << i;
            }
        }
        return bits;
    }
}
