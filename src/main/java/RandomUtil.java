import java.util.Random;

/**
 * The game's one random source, plus the sleeps the loops use.
 */
public final class RandomUtil {

    private static final Random random = new Random();

    // A value from lo up to hi - 1; hi is excluded.
    public static int nextInt(int lo, int hi) {
        // hi must be greater than lo, because Random.nextInt throws on a bound of zero or less. So
        // (5, 5) throws.
        return lo + random.nextInt(hi - lo);
    }

    // A value from lo up to hi; hi is included, so (0, 3) picks one of four.
    public static int randomInt(int lo, int hi) {
        // randomInt(lo, lo) always gives lo.
        return nextInt(lo, hi + 1);
    }

    // An interrupt only ends the wait early.
    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }
}
