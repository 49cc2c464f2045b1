import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceDisplayImpl;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.impl.Rectangle;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * Runs the MIDlet on MicroEmulator's MIDP classes with no window, on a 240x320 screen like the
 * emulator's --resizableDevice 240 320. A frame is what GameMain.runLoop does: commit the keys,
 * update, paint. All game state is static, so each test class runs in its own JVM.
 */
final class Game {
    /**
     * Raw key codes for keyPressed. Digits are passed as their characters, as in key('3').
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_RIGHT = -7;
    // Row ids: the Yes of a confirm dialog, and the main-menu rows.
    static final int YES = 570360791, CONTINUE = 570360114, NEW_GAME = 570360533, QUICK_MATCH = 570360802,
            TUTORIAL = 570360789, SETTINGS = 570360220, HELP = 570360092, ABOUT = 570360333, EXIT = 570360169;
    // Hub rows.
    static final int NEXT_BATTLE = 0, SHOP = 1, EQUIPMENT = 2, MAIN_MENU = 3;

    /** The JAD properties the MIDlet reads; fill before start(). */
    static final Hashtable properties = new Hashtable();
    static String requestedUrl;
    static boolean destroyed;
    /** Every state entered, in order. */
    static final Vector seen = new Vector();
    private static Graphics screen;

    static void start() {
        EmulatorContext context = new EmulatorContext() {
            final DisplayComponent display = new NoUiDisplayComponent();
            final InputMethod input = new J2SEInputMethod();
            final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            final FontManager fonts = new J2SEFontManager();
            public DisplayComponent getDisplayComponent() { return display; }
            public InputMethod getDeviceInputMethod() { return input; }
            public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
            public FontManager getDeviceFontManager() { return fonts; }
            public java.io.InputStream getResourceAsStream(String name) { return Game.class.getResourceAsStream(name); }
            // The request is refused rather than opened.
            public boolean platformRequest(String url) { return false; }
        };
        Common emulator = new Common(context) {
            // A key missing from properties gives null, which TextWrap.toBoolean reads as false.
            public String getAppProperty(String key) { return (String) properties.get(key); }
            // The URL is recorded for DemoTest, and the request is still refused.
            public boolean platformRequest(String url) { requestedUrl = url; return false; }
            public void notifyDestroyed(MIDletContext c) { destroyed = true; }
        };
        // Record stores live in memory, so each JVM, and so each test class, starts with none.
        emulator.setRecordStoreManager(new MemoryRecordStoreManager());
        try {
            // The device and its 240x320 screen must be in place before the MIDlet is created
            // below.
            DeviceImpl device = DeviceImpl.create(context, Game.class.getClassLoader(), DeviceImpl.RESIZABLE_LOCATION, J2SEDevice.class);
            DeviceFactory.setDevice(device);
            ((DeviceDisplayImpl) device.getDeviceDisplay()).setDisplayRectangle(new Rectangle(0, 0, 240, 320));
        } catch (java.io.IOException e) {
            // Rethrown unchecked, so a failed start fails the test at once.
            throw new RuntimeException(e);
        }
        new Looney();
        // An off-screen image serves as the paint target, so nothing is shown.
        screen = Image.createImage(240, 320).getGraphics();
        // The first state is recorded so seen is never empty for frame() and passed().
        seen.addElement(new Integer(state()));
    }

    /** Starts the MIDlet and goes on to the main menu. */
    static void boot() {
        start();
        toMenu();
    }

    /** Runs the start-up to the main menu, answering the questions: English, no music. */
    static void toMenu() {
        // At most 1000 steps. States 4 and 30 are answered with FIRE, and every other state just
        // runs a frame.
        for (int i = 0; i < 1000 && state() != 18; i++) {
            if (state() == 4 || state() == 30) {
                key(FIRE);
            } else {
                frame();
            }
        }
    }

    static int state() {
        return GameStateMachine.currentState;
    }

    static void frame() {
        // Committing the keys before update lets the keys pressed since the last frame act in this
        // frame.
        KeyState.commitEvents();
        // Every frame advances the game by the same 50.
        GameStateMachine.update(50);
        GameStateMachine.paint(screen);
        KeyState.paintSoftKeys(screen);
        // Only changes are recorded: staying in one state adds one entry, and coming back to it
        // adds another.
        if (((Integer) seen.lastElement()).intValue() != state()) {
            seen.addElement(new Integer(state()));
        }
        // The loader thread of state 12 runs on its own.
        if (GameMain.threads[0] != null) {
            // The sleep gives the loader thread time to run between frames.
            RandomUtil.sleep(5);
        }
    }

    /** Presses and releases a key through the canvas, then runs the frame that reads it. */
    static void key(int code) {
        // The press and the release both land before the frame that commits them.
        GameMain.gameCanvas.keyPressed(code);
        GameMain.gameCanvas.keyReleased(code);
        frame();
    }

    /** Runs frames until the state is reached, turning the pages of any dialogue on the way. */
    static boolean until(int target) {
        // At most 600 frames. On a timeout it returns false rather than throwing, so callers
        // assert the result.
        for (int i = 0; i < 600 && state() != target; i++) {
            if (state() == 113 || state() >= 116 && state() <= 122) {
                key(FIRE);
            } else {
                frame();
            }
        }
        return state() == target;
    }

    /** True when the states were entered in this order since start (others may come between). */
    static boolean passed(int[] states) {
        int next = 0;
        // Matches a subsequence: seen 18, 101, 124, 101, 110 passes {101, 124, 110}.
        for (int i = 0; i < seen.size() && next < states.length; i++) {
            if (((Integer) seen.elementAt(i)).intValue() == states[next]) {
                next++;
            }
        }
        return next == states.length;
    }

    /** The ids of the rows the current menu (states below 100) shows. */
    static int[] menu() {
        // commandData[0] holds every row id. optionValues lists the indexes of the rows shown.
        int[] ids = (int[]) GameStateMachine.commandData[0];
        int[] shown = new int[Options.optionValues.length];
        for (int i = 0; i < shown.length; i++) {
            shown[i] = ids[Options.optionValues[i]];
        }
        return shown;
    }

    static int row() {
        return ((int[]) GameStateMachine.commandData[0])[((int[]) GameStateMachine.commandData[1])[3]];
    }

    /** Moves down a menu (states below 100) to the row with this id and selects it. */
    static void pick(int id) {
        // At most 12 DOWNs. If the id is never reached, FIRE still selects whatever row is
        // current.
        for (int i = 0; i < 12 && row() != id; i++) {
            key(DOWN);
        }
        key(FIRE);
    }

    /** Moves down the hub menu to the row and selects it. */
    static void hub(int row) {
        // At most four DOWNs, one for each hub row.
        for (int i = 0; i < 4 && Options.selected != row; i++) {
            key(DOWN);
        }
        key(FIRE);
    }

    /** New game from the main menu: skip the tutorial and the story, take the character, reach the hub. */
    static void newGame(int character) {
        pick(NEW_GAME);
        until(115);
        key(LEFT);
        key(FIRE);
        until(123);
        key(FIRE);
        until(107);
        for (int i = 0; i < character; i++) {
            key(RIGHT);
        }
        key(FIRE);
        key(LEFT);
        key(FIRE);
        until(104);
        frame();
    }

    /** Battle: runs frames until the player may move again; returns the phases passed. */
    static boolean[] untilPlayerTurn() {
        return untilTurn(true);
    }

    /** Battle: runs frames until the turn is the player's (in phase 0) or the opponent's; returns the phases passed. */
    static boolean[] untilTurn(boolean player) {
        // One flag for each phase from 0 to 20.
        boolean[] phases = new boolean[21];
        // The loop also stops when the battle state 101 is left or after 600 frames. The player's
        // turn additionally needs phase 0.
        for (int i = 0; i < 600 && state() == 101 && (GameController.playerTurn != player || player && GameController.phase != 0); i++) {
            frame();
            phases[GameController.phase] = true;
        }
        return phases;
    }

    /**
     * Battle: finds a swap that makes a match (or, for false, one that does not and holds no
     * wildcard), moves the cursor there, picks the piece and swaps it right or down. Returns {row,
     * column, row2, column2}.
     */
    static int[] swap(boolean match) {
        byte[][] g = Board.grid;
        for (int r = 0; r < 8; r++) {
            for (int c = 0; c < 8; c++) {
                for (int down = 0; down < 2; down++) {
                    int r2 = r + down, c2 = c + 1 - down;
                    // Swapping equal pieces changes nothing, so those pairs are skipped.
                    if (r2 > 7 || c2 > 7 || g[r][c] == g[r2][c2]) {
                        continue;
                    }
                    // The trial swap is made on a copy, so Board.grid is untouched until the keys
                    // are pressed.
                    byte[][] h = new byte[8][];
                    for (int i = 0; i < 8; i++) {
                        h[i] = (byte[]) g[i].clone();
                    }
                    h[r][c] = g[r2][c2];
                    h[r2][c2] = g[r][c];
                    boolean matches = run(h, r, c) || run(h, r2, c2);
                    // The first qualifying pair in row-major order wins, with the right neighbour
                    // tried before the one below.
                    if (matches == match && (match || g[r][c] != 2 && g[r2][c2] != 2)) {
                        // Down off the bottom row would enter the item bar, so the cursor goes the short way.
                        for (int i = 0; i < 8 && Board.cursorRow() != r; i++) {
                            key(Board.cursorRow() < r ? DOWN : UP);
                        }
                        for (int i = 0; i < 8 && Board.cursorCol() != c; i++) {
                            key(Board.cursorCol() < c ? RIGHT : LEFT);
                        }
                        key(FIRE);
                        key(down == 1 ? DOWN : RIGHT);
                        return new int[] {r, c, r2, c2};
                    }
                }
            }
        }
        // No qualifying swap. Callers that index the result then fail.
        return null;
    }

    /** True when the cell is part of three or more of its kind in a row or column. */
    static boolean run(byte[][] h, int r, int c) {
        int n = 1;
        // This counts both ways from the cell: for a row 5 1 1 1 4 at column 2, the count reaches
        // 3.
        for (int i = c - 1; i >= 0 && h[r][i] == h[r][c]; i--) n++;
        for (int i = c + 1; i < 8 && h[r][i] == h[r][c]; i++) n++;
        if (n >= 3) {
            return true;
        }
        n = 1;
        for (int i = r - 1; i >= 0 && h[i][c] == h[r][c]; i--) n++;
        for (int i = r + 1; i < 8 && h[i][c] == h[r][c]; i++) n++;
        return n >= 3;
    }

    /**
     * Shows the canvas, which resumes the real game loop (GameMain.runLoop on its own thread), and
     * waits up to 2 s for the state or for the MIDlet to end.
     */
    static void show(int target) {
        GameMain.gameCanvas.showNotify();
        // 100 waits of 20 give the 2 s limit.
        for (int i = 0; i < 100 && !destroyed && state() != target; i++) {
            RandomUtil.sleep(20);
        }
    }

    /** Hides the canvas, which pauses the game, and waits for the loop thread to leave. */
    static void hide() throws Exception {
        GameMain.gameCanvas.hideNotify();
        // loopThread is read through reflection and becomes null once the loop thread has left.
        java.lang.reflect.Field loop = GameMain.class.getDeclaredField("loopThread");
        loop.setAccessible(true);
        for (int i = 0; i < 100 && loop.get(null) != null; i++) {
            RandomUtil.sleep(20);
        }
    }
}
