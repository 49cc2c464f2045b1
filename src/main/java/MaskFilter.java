/**
 * Picks the elements of values whose BitMasks.masks entry has all its bits set in mask, checking
 * at most 32 positions, and returns them with their positions.
 */
public final class MaskFilter {

    /**
     * @param values 输入数据数组
     * @param mask 掩码值
     * @return 包含过滤结果的对象数组，结构：
     *         [0] - 匹配mask条件的元素数组
     *         [1] - 对应元素在原数组中的索引数组
     */
    public static Object[] filterByMask(Object[] values, int mask) {
        int index = 0;

        int limit = Math.min(values.length, 32);
        
        int count = 0;
        index = 0;

        // The first pass only counts matches so both result arrays get exact sizes; the second
        // repeats the same test to fill them.
        while (index < limit) {
            int bit;
            if ((mask & (bit = BitMasks.masks[index])) == bit) {
                ++count;
            }

            ++index;
        }

        Object[] matched = new Object[count];
        int[] indices = new int[count];
        index = 0;
        count = 0;

        while (index < limit) {
            int bit;
            if ((mask & (bit = BitMasks.masks[index])) == bit) {
                matched[count] = values[index];
                indices[count++] = index;
            }

            ++index;
        }

        return new Object[]{matched, indices};
    }
}
