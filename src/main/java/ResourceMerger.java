/**
 * Builds a patched resource. The patch is a list of records, each a big-endian int offset, a
 * big-endian unsigned short length and that many bytes, written over a copy of the base. A record
 * past the end of the base grows the result.
 */
public final class ResourceMerger {

    public static byte[] merge(byte[] base, byte[] patch) {
        // The base is copied so the caller's array is never written.
        byte[] result = new byte[base.length];
        System.arraycopy(base, 0, result, 0, base.length);
        int pos = 0;
        // A tail shorter than a 6-byte header is ignored.
        while (pos + 6 <= patch.length) {
            int offset = (patch[pos] & 0xFF) << 24 | (patch[pos + 1] & 0xFF) << 16
                    | (patch[pos + 2] & 0xFF) << 8 | patch[pos + 3] & 0xFF;
            int length = (patch[pos + 4] & 0xFF) << 8 | patch[pos + 5] & 0xFF;
            pos += 6;
            // A base of 10 bytes and a record with offset 8 and length 4 grow the result to 12
            // bytes. When offset lies past the end, the gap stays zero.
            if (offset + length > result.length) {
                byte[] grown = new byte[offset + length];
                System.arraycopy(result, 0, grown, 0, result.length);
                result = grown;
            }
            // All length bytes must be present in the patch, or arraycopy throws.
            System.arraycopy(patch, pos, result, offset, length);
            pos += length;
        }
        return result;
    }
}
