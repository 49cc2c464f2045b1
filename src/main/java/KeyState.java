/*
 * Turns raw key codes into bit-flag input events and draws the two soft-key labels. pressKey
 * applies the optional remap pairs and then keyToEvent. It sets held bits in events and adds new
 * presses to pendingEvents; commitEvents moves those into prevEvents, which wasPressed reads. Soft
 * keys become confirm or cancel bits through Command priorities in handleCommand. setSoftLabels
 * picks which label segment each side shows and paintSoftKeys draws them, with sides swapped when
 * leftHanded. setup must run before the label methods.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

public final class KeyState {
    /**
     * The presses committed by the last commitEvents call; wasPressed tests against this snapshot
     * until the next commit replaces it.
     */
    private static int prevEvents;
    /**
     * Bits of keys currently held down; a press ORs its bits in and any release clears all of
     * them.
     */
    public static int events;
    /**
     * Presses gathered since the last commitEvents; they become visible to wasPressed only after
     * that call.
     */
    private static int pendingEvents;
    /**
     * A raw key code that matches either its own value or its negation counts as this soft key in
     * pressKey.
     */
    public static int keyLeft;
    public static int keyRight;
    public static int keyBack;
    /**
     * When true, the left key cancels and the right key confirms, and paintSoftKeys swaps which
     * label goes on which side.
     */
    private static boolean leftHanded;
    private static Command confirmCommand;
    private static Command cancelCommand;
    /**
     * Compared by reference against emptyLabel to decide whether the matching soft key fires its
     * command.
     */
    private static char[] activeLabel;
    private static char[] alternateLabel;
    public static char[] leftLabel;
    public static char[] rightLabel;
    public static char[] centerLabel;
    public static char[] backLabel;
    public static char[] okLabel;
    private static Sprite labelImage;
    /**
     * Segment index into the three-wide label image, or -1 when that side shows nothing.
     */
    private static int activeIndex;
    private static int alternateIndex;
    /**
     * handleCommand tells confirm from cancel by priority alone, so these two values must differ.
     */
    private static int confirmPriority;
    private static int cancelPriority;
    private static boolean remapEnabled = true;
    /**
     * Flat list of (from, to) pairs checked in order; a later pair can remap an already remapped
     * code, so {1, 2, 2, 3} turns 1 into 3.
     */
    public static int[] keyRemap = null;
    /**
     * Sentinel compared by identity; some other zero-length array would not count as "no label".
     */
    private static final char[] emptyLabel = new char[0];
    /**
     * Stays 0 until setSoftLabels runs, so paintSoftKeys draws nothing before then.
     */
    private static int labelHeight = 0;

    /**
     * This must run before setSoftLabels or paintSoftKeys, because it loads labelImage, which both
     * of them read.
     */
    public static void setup(boolean swapKeys) {
        leftHanded = swapKeys;
        // Swapping the priorities makes a command of priority 1 mean cancel and priority 2 mean
        // confirm in handleCommand.
        if (swapKeys) {
            confirmPriority = 2;
            cancelPriority = 1;
        } else {
            confirmPriority = 1;
            cancelPriority = 2;
        }
        labelImage = new Sprite(StringTable.loadBytes(33555165));
        okLabel = "OK".toCharArray();
        // Both commands use Command type 1 (SCREEN); only their priorities distinguish them.
        confirmCommand = new Command("+", 1, confirmPriority);
        cancelCommand = new Command("-", 1, cancelPriority);
    }

    public static void commitEvents() {
        // Without this call, wasPressed keeps reporting the same old snapshot and new presses
        // never reach it.
        prevEvents = pendingEvents;
        pendingEvents = 0;
    }

    public static void pressKey(int keyCode, boolean pressed) {
        // Remapping happens before both the soft-key tests and keyToEvent, so every later check
        // sees the remapped code.
        if (remapEnabled && keyRemap != null) {
            for (int i = 0; i < keyRemap.length; i += 2) {
                if (keyRemap[i] == keyCode) {
                    keyCode = keyRemap[i + 1];
                }
            }
        }
        int mappedKey = keyToEvent(keyCode);
        if (pressed) {
            boolean consumed = false;
            boolean softkey = false;
            // activeSign +1 selects the confirm command and active label, -1 the cancel command
            // and alternate label.
            int activeSign = 1;
            int alternateSign = -1;
            if (leftHanded) {
                activeSign = -1;
                alternateSign = 1;
            }
            if (keyCode == keyLeft || keyCode == -keyLeft) {
                softkey = true;
            } else if (keyCode == keyRight || keyCode == -keyRight) {
                activeSign = alternateSign;
                softkey = true;
            } else if (keyCode == Integer.MIN_VALUE) {
                SoundPlayer.setSoundOn(true);
                consumed = true;
            } else if (keyCode == Integer.MIN_VALUE) {
                SoundPlayer.setSoundOn(false);
                consumed = true;
            }
            if (softkey) {
                Command cmd = confirmCommand;
                char[] labelToCheck = activeLabel;
                if (activeSign == -1) {
                    cmd = cancelCommand;
                    labelToCheck = alternateLabel;
                }
                // A soft key whose side shows no label fires nothing, yet it is still consumed and
                // adds no event bits.
                if (labelToCheck != emptyLabel) {
                    handleCommand(cmd);
                }
                consumed = true;
            }
            if (consumed) {
                return;
            }
            if (keyCode == keyBack) {
                // The back key adds the same bit set as the cancel command, and only to the
                // pending set.
                addEvent(10485760);
            } else if (mappedKey == 4194304 || mappedKey == 2097152) {
                addEvent(mappedKey);
            } else {
                // Other keys go both to the held set and the pending set; unknown keys still add
                // the 33554432 bit.
                events |= mappedKey;
                addEvent(mappedKey);
            }
        } else {
            // On a key release, this clears the held events instead of adding any.
            events = 0;
        }
        // This flag zeroes the held bits even right after a press; pending bits are kept.
        if (GameMain.releaseAllKeys) {
            events = 0;
        }
    }

    /**
     * Digits, '*' and '#' map by character code; for example '2' (50) gives 262400 = 262144 + 256,
     * which includes the 256 bit that game action UP gives. '5' gives 16810000, which is the FIRE
     * value 16777232 plus 32768. Other codes go through the canvas game action, using the MIDP
     * constants LEFT 2, RIGHT 5, FIRE 8, DOWN 6, UP 1 and GAME_A to GAME_D 9 to 12.
     */
    private static int keyToEvent(int keyCode) {
        switch (keyCode) {
            case 48: return 1048576;
            case 49: return 524288;
            case 50: return 262400;
            case 51: return 131072;
            case 52: return 65600;
            case 53: return 16810000;
            case 54: return 16416;
            case 55: return 8192;
            case 56: return 4224;
            case 57: return 2048;
            case 42: return 512;
            case 35: return 1024;
        }
        int action = 0;
        try {
            action = GameMain.gameCanvas.getGameAction(keyCode);
        } catch (Exception e) {
        }
        switch (action) {
            case 2: return 64;
            case 5: return 32;
            case 8: return 16777232;
            case 6: return 128;
            case 1: return 256;
            case 11: return 2;
            case 10: return 4;
            case 12: return 1;
            case 9: return 8;
        }
        return 33554432;
    }

    public static boolean isEvent(int checkEvent) {
        // True if any bit of the mask is held now.
        return (events & checkEvent) != 0;
    }

    public static boolean wasPressed(int checkEvent) {
        // True if any bit of the mask was in the last committed press set.
        return (prevEvents & checkEvent) != 0;
    }

    public static void addEvent(int eventFlag) {
        pendingEvents |= eventFlag;
    }

    public static void clearEvents() {
        // Only the held bits are cleared; pending and committed presses stay.
        events = 0;
    }

    public static void handleCommand(Command cmd) {
        if (cmd != null) {
            int priority;
            // Confirm adds 20971520 = 16777216 + 4194304, and cancel adds 10485760 = 8388608 +
            // 2097152; commands of other priorities are ignored.
            if ((priority = cmd.getPriority()) == confirmPriority) {
                addEvent(20971520);
            } else if (priority == cancelPriority) {
                addEvent(10485760);
            }
        }
    }

    public static void setSoftLabels(int flags) {
        // Only bit 4 alone or bit 1 alone picks a label; if both are set (5) or neither is, the
        // side is empty. With flags 6: 6 & 5 = 4 gives leftLabel at index 0, and 6 & 26 = 2 gives
        // rightLabel at index 1.
        switch (flags & 5) {
            case 4:
                activeLabel = leftLabel;
                activeIndex = 0;
                break;
            case 1:
                activeLabel = okLabel;
                activeIndex = 0;
                break;
            default:
                activeLabel = emptyLabel;
                activeIndex = -1;
                break;
        }
        // Bits 8, 16 and 2 each choose a label only when they are the single bit set in this mask;
        // any combination gives empty.
        switch (flags & 26) {
            case 8:
                alternateLabel = backLabel;
                alternateIndex = 2;
                break;
            case 16:
                alternateLabel = centerLabel;
                alternateIndex = 1;
                break;
            case 2:
                alternateLabel = rightLabel;
                alternateIndex = 1;
                break;
            default:
                alternateLabel = emptyLabel;
                alternateIndex = -1;
                break;
        }
        // Needs labelImage from setup; this is what enables drawing in paintSoftKeys.
        labelHeight = labelImage.getHeight();
    }

    public static void paintSoftKeys(Graphics g) {
        if (labelHeight > 0) {
            Overlay.drawBar(g);
            // the label image holds three labels side by side
            int segWidth = labelImage.getWidth() / 3;
            int leftIdx;
            if ((leftIdx = leftHanded ? alternateIndex : activeIndex) != -1) {
                // Anchor 20 is TOP|LEFT, so the segment sits at the bottom-left corner; the
                // segment's x is segWidth * index.
                labelImage.drawRegion(g, segWidth * leftIdx, 0, segWidth, labelHeight, 0, GameMain.height - labelHeight, 20);
            }
            int rightIdx;
            if ((rightIdx = leftHanded ? activeIndex : alternateIndex) != -1) {
                // The right label is placed segWidth from the right edge, at the same bottom row.
                labelImage.drawRegion(g, segWidth * rightIdx, 0, segWidth, labelHeight, GameMain.width - segWidth, GameMain.height - labelHeight, 20);
            }
        }
    }
}
