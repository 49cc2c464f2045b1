/**
 * Five countdown timers live in parallel static arrays indexed by slot 0 to 4. start arms a slot,
 * and tick subtracts elapsed time and reports expiry. An expired slot adds its reload amount back
 * to the remaining time if that amount is positive, and otherwise stops. startDefault makes slot 1
 * repeat every 250 ms, while isActive reports only slot 0.
 */
public final class CooldownTimers {

    private static boolean[] active = new boolean[5];

    private static int[] remaining = new int[5];

    private static int[] reload = new int[5];

    public static boolean isActive() {
        return active[0];
    }

    public static void start(int slot, int ms) {
        reload[slot] = 0;
        remaining[slot] = ms;
        active[slot] = true;
    }

    public static void startDefault() {
        start(1, 250);
        reload[1] = 250;
    }

    public static boolean tick(int slot, int deltaTime) {
        boolean expired = false;
        if (active[slot]) {
            remaining[slot] -= deltaTime;
            if (remaining[slot] <= 0) {
                if (reload[slot] > 0) {
                    remaining[slot] += reload[slot];
                } else {
                    active[slot] = false;
                }
                expired = true;
            }
        }
        return expired;
    }
}
