/*
 * Acts as the static hub of the MIDlet. It reads application properties into key, demo, upsell and
 * display settings, loads and saves one fixed-size persistent record, tracks the screen size and
 * an optional back buffer, and runs the frame loop. resume starts a new thread on gameCanvas and
 * makes it runThread; runLoop keeps running only while runThread is the thread inside the loop, so
 * pause, which clears runThread, ends it. Updates and painting both synchronize on midlet, so
 * GameStateMachine is never updated and painted at the same time. createCanvas needs midlet set,
 * and resize uses doubleBuffer, which loadSettings sets.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameMain {

    /**
     * Index 2 is demo mode and index 0 is upsell; both are set in loadSettings.
     */
    public static final boolean[] featureFlags = new boolean[3];

    public static GameCanvas gameCanvas;

    public static Looney midlet;

    /**
     * Gap between frames, in ms, above which the loop pauses and resumes itself; 0 disables the
     * check.
     */
    private static int idleThreshold = 0;

    public static Thread[] threads = new Thread[4];

    /**
     * Set by the loop before each repaint and cleared by paint, so that repaints the loop did not
     * ask for skip drawing.
     */
    private static boolean redrawPending = true;

    /**
     * Starts true, so the first resume call is what starts the loop thread.
     */
    private static boolean paused = true;

    /**
     * Set by pause and cleared at the top of each loop pass; while set, paint draws overlay layer
     * 0 over the frame.
     */
    private static boolean idle = false;

    public static Display display;

    public static int height;

    public static int width;

    public static int halfHeight;

    public static int halfWidth;

    private static boolean doubleBuffer;

    private static Image backImage = null;

    private static Graphics backGraphics = null;

    public static String exitUrl = null;

    private static long lastTime;

    private static long frameTime;

    private static long totalTime;

    /**
     * While 0, each pass sleeps 45 ms; any other value leaves the sleep at 100 ms.
     */
    public static int throttle = 0;

    /**
     * The thread allowed to run the loop; loopThread is the one actually inside it.
     */
    private static Thread runThread;

    private static Thread loopThread;

    public static String demoUrl;

    public static String demoUpgradePrompt;

    public static String demoUnavailableText;

    public static String demoInfoText;

    public static String demoPlayExp;

    public static String demoTimeExpPrompt;

    public static int demoPlayLimit;

    public static int demoPlaysLeft;

    public static int demoTimeLimit;

    public static int demoOptionIndex;

    public static int demoGameLimit;

    public static boolean pendingFlag;

    public static String defaultSaveData;

    private static String wapType;

    public static String upsellUrl;

    public static boolean cheatsEnabled;

    public static boolean profilingEnabled = false;

    public static int skippedFrames = 0;

    public static int lagCount = 0;

    public static boolean ignoreNotify = true;

    /**
     * Added to every height passed to resize.
     */
    private static int canvasVariance;

    public static String midletVersion;

    public static boolean firstPaint = true;

    public static boolean releaseAllKeys = false;

    public static GameCanvas createCanvas() {
        gameCanvas = new GameCanvas();
        display = Display.getDisplay(midlet);
        // A non-numeric property value makes parseInt throw NumberFormatException, here and in
        // loadSettings.
        canvasVariance = Integer.parseInt(
                midlet.getProperty("Glu-Canvas-Variance", "0"));
        resize(gameCanvas.getWidth(), gameCanvas.getHeight());
        return gameCanvas;
    }

    public static void collectGarbage() {
        System.gc();
    }

    public static void loadSettings(boolean restart) {
        midletVersion = midlet.getProperty("MIDlet-Version", "1.0.0");
        StringTable.setLocale(midlet.getProperty("Glu-Locale", null));
        // The defaults -6, -7 and -11 apply when the property is absent.
        KeyState.keyLeft = Integer.parseInt(
                midlet.getProperty("Glu-Left-Key-Code",
                        String.valueOf(-6)));
        KeyState.keyRight = Integer.parseInt(
                midlet.getProperty("Glu-Right-Key-Code",
                        String.valueOf(-7)));
        KeyState.keyBack = Integer.parseInt(
                midlet.getProperty("Glu-Back-Key-Code",
                        String.valueOf(-11)));
        String keyTrans = midlet.getProperty("Glu-Key-Trans", null);
        // Takes space-separated integers and accepts them only in even numbers, as pairs; any
        // parse error or odd count keeps the previous remap.
        if (keyTrans != null && !keyTrans.equals("")) {
            try {
                String[] parts = TextWrap.split(keyTrans, ' ');
                if ((parts.length & 1) == 0) {
                    int[] remap = new int[parts.length];
                    for (int i = 0; i < remap.length; i++) {
                        remap[i] = Integer.parseInt(parts[i]);
                    }
                    KeyState.keyRemap = remap;
                }
            } catch (Exception ignore) {
            }
        }
        KeyState.setup(TextWrap.toBoolean(
                midlet.getProperty("Glu-Softkey-Reverse", null)));
        wapType = midlet.getProperty("Glu-Wap-Type", "0");
        // Demo mode needs a wap type of "push" or "2" as well as the demo property; upsell below
        // follows the same rule.
        featureFlags[2] = (wapType.equals("push")
                || wapType.equals("2"))
                && TextWrap.toBoolean(midlet.getProperty("Glu-Demo-Enabled",
                        null));
        if (featureFlags[2]) {
            demoUrl = midlet.getProperty("Glu-Demo-URL", null);
            GameStateMachine.textSlots[3] = midlet.getProperty(
                    "Glu-Demo-Menu", StringTable.getString(570360524));
            demoPlayLimit = Integer.parseInt(
                    midlet.getProperty("Glu-Demo-Play-Limit", "0"));
            demoTimeLimit = Integer.parseInt(
                    midlet.getProperty("Glu-Demo-Time-Limit", "0"));
            demoGameLimit = Integer.parseInt(
                    midlet.getProperty("Glu-Demo-Game-Limit", "0"));
            demoInfoText = midlet.getProperty("Glu-Demo-Info-Text",
                    StringTable.getString(570360556));
            demoPlayExp = midlet.getProperty("Glu-Demo-Play-Exp",
                    StringTable.getString(570360888));
            demoTimeExpPrompt = midlet.getProperty("Glu-Demo-Time-Exp-Prompt",
                    StringTable.getString(570360964));
            demoUpgradePrompt = midlet.getProperty("Glu-Demo-Upgrade-Prompt",
                    StringTable.getString(570360886));
            demoUnavailableText = midlet.getProperty(
                    "Glu-Demo-Unavailable-Text",
                    StringTable.getString(570360864));
        }
        featureFlags[0] = (wapType.equals("push")
                || wapType.equals("2"))
                && TextWrap.toBoolean(midlet.getProperty(
                        "Glu-Upsell-Enabled", null));
        if (featureFlags[0]) {
            upsellUrl = midlet.getProperty("Glu-Upsell-URL", null);
        }
        ignoreNotify = TextWrap.toBoolean(
                midlet.getProperty("Glu-Ignore-Notify", null));
        TextWrap.toBoolean(midlet.getProperty("Glu-No-Vibration", null));
        doubleBuffer = TextWrap.toBoolean(
                midlet.getProperty("Glu-Use-Double-Buffer", null));
        cheatsEnabled = TextWrap.toBoolean(
                midlet.getProperty("Glu-Cheats-Enable", null));
        StringTable.testLocalisation = TextWrap.toBoolean(
                midlet.getProperty("Glu-Test-Localisation", null));
        idleThreshold = Integer.parseInt(
                midlet.getProperty("Glu-Idle-Threshold", "0"));
        releaseAllKeys = TextWrap.toBoolean(
                midlet.getProperty("Glu-Release-All-Keys", null));
    }

    public static void loadRecordStore() {
        boolean loaded = false;
        // The record layout is the sound flag followed by SaveData. A failed read deletes the
        // store and falls back to the defaults below.
        if (RecordStoreHelper.hasStore(0)) {
            try {
                byte[] data = RecordStoreHelper.readRecord(0, 1);
                DataInputStream in = new DataInputStream(
                        new ByteArrayInputStream(data));
                SoundPlayer.effectsOn = in.readBoolean();
                SaveData.load(in);
                loaded = true;
            } catch (IOException e) {
                RecordStoreHelper.deleteStore(0);
            }
        }
        if (!loaded) {
            SoundPlayer.effectsOn = false;
            SaveData.data = defaultSaveData;
            SaveData.reset();
        }
        if (featureFlags[2]) {
            // The remaining demo plays come from the first byte of record 1 in store 2; without
            // that store they restart at the configured limit.
            if (RecordStoreHelper.hasStore(2)) {
                demoPlaysLeft = RecordStoreHelper.readRecord(2,
                        1)[0];
                return;
            }
            demoPlaysLeft = demoPlayLimit;
        }
    }

    public static void saveRecordStore() {
        try {
            ByteArrayOutputStream buf = new ByteArrayOutputStream(512);
            DataOutputStream out = new DataOutputStream(buf);
            out.writeBoolean(SoundPlayer.effectsOn);
            // In demo mode only the sound flag is stored.
            if (!featureFlags[2]) {
                SaveData.save(out);
            }
            // Pad the record to a fixed size of 512 bytes.
            int padding = 512 - buf.size();
            // For example, 40 bytes written adds 472 zeros; a record already over 512 bytes gets
            // no padding.
            while (padding-- > 0) {
                buf.write(0);
            }
            buf.close();
            RecordStoreHelper.writeRecord(0, 1, buf.toByteArray());
        } catch (IOException e) {
        }
    }

    public static void resize(int newWidth, int newHeight) {
        newHeight += canvasVariance;
        boolean sizeChanged = newHeight != height || newWidth != width;
        width = newWidth;
        // The unsigned shift halves the size; for example, 176 gives 88.
        halfWidth = width >>> 1;
        height = newHeight;
        halfHeight = height >>> 1;
        if (doubleBuffer) {
            // The back buffer is rebuilt only when double buffering is on and the size changed or
            // no buffer exists yet.
            if (backImage == null || sizeChanged) {
                backImage = null;
                backImage = Image.createImage(newWidth, newHeight);
                backGraphics = backImage.getGraphics();
            }
        }
    }

    public static void runLoop() {
        Thread thisThread = Thread.currentThread();
        synchronized (gameCanvas) {
            // Waits in 50 ms steps, holding the gameCanvas lock, until any earlier loop thread has
            // left. It gives up if another thread has since become runThread.
            while (loopThread != null) {
                if (runThread != thisThread) {
                    return;
                }
                RandomUtil.sleep(50L);
            }
            loopThread = thisThread;
        }
        while (true) {
            long delta;
            idle = false;
            long now;
            // Wait until at least 10 ms have passed since the last frame.
            while ((delta = (now = System.currentTimeMillis()) - lastTime) < 10L) {
            }
            lastTime = now;
            if (idleThreshold > 0) {
                // pause clears runThread and resume starts a new one, so after a long gap this
                // loop exits at its bottom check and the new thread takes over.
                if (delta > idleThreshold) {
                    pause();
                    resume();
                }
            }
            // A gap over one second is replaced by the previous frame time. resume sets that to
            // 1000, so the first frame after resuming sees at most one second.
            if (delta > 1000L) {
                delta = frameTime;
            }
            frameTime = delta;
            long sleepTime = 100L;
            if (paused) {
                RandomUtil.sleep(50L);
            } else {
                synchronized (midlet) {
                    KeyState.commitEvents();
                    GameStateMachine.update((int) delta);
                }
                // State 38 is the exit state. Clearing runThread ends the loop, and the code after
                // the loop then launches exitUrl or destroys the MIDlet.
                if (GameStateMachine.currentState == 38) {
                    runThread = null;
                    SoundPlayer.stopAll();
                }
            }
            if (!paused) {
                redrawPending = true;
                // With double buffering, the frame is drawn into the back image first, and the
                // repaint only copies it to the screen.
                if (doubleBuffer) {
                    if (backGraphics != null) {
                        paint(backGraphics);
                    }
                }
                gameCanvas.repaint();
                gameCanvas.serviceRepaints();
            }
            if (throttle == 0) {
                // delta is at least 10 here, so the result is always 45.
                sleepTime = Math.max(0L - delta, 45L);
            }
            totalTime += delta;
            if (sleepTime > 0L) {
                RandomUtil.sleep(sleepTime);
            }
            // Checked after sleeping, so a pause or a new runThread takes effect within one pass.
            if (runThread != loopThread) {
                break;
            }
        }
        loopThread = null;
        if (GameStateMachine.currentState == 38) {
            if (exitUrl != null) {
                GameCanvas.launchUrl(midlet, exitUrl);
            } else {
                midlet.notifyDestroyed();
            }
        }
    }

    public static void paint(Graphics graphics) {
        try {
            // The screen paint only copies the back image, because the real drawing happens when
            // the loop calls this method with backGraphics.
            if (doubleBuffer && graphics != backGraphics) {
                graphics.drawImage(backImage, 0, 0, 0);
            } else {
                if (!redrawPending) {
                    return;
                }
                // After a pause, overlay layer 0 is drawn once before the game state.
                if (firstPaint) {
                    Overlay.begin(graphics);
                    Overlay.drawLayer(graphics, 0);
                    firstPaint = false;
                }
                synchronized (midlet) {
                    GameStateMachine.paint(graphics);
                    KeyState.paintSoftKeys(graphics);
                }
                if (idle) {
                    Overlay.begin(graphics);
                    Overlay.drawLayer(graphics, 0);
                }
            }
            // Any exception while painting is swallowed, and the frame is simply left as it is.
            redrawPending = false;
        } catch (Exception e) {
        }
    }

    protected static void pause() {
        // State flips only on the first call, but idle is set and sounds are stopped on every
        // call.
        if (!paused) {
            runThread = null;
            paused = true;
            StringTable.suspended = true;
            GameController.pauseRequested = true;
            KeyState.clearEvents();
            firstPaint = true;
            Options.needsRedraw = true;
        }
        idle = true;
        SoundPlayer.stopAll();
    }

    protected static void resume() {
        Options.needsRedraw = true;
        if (paused) {
            paused = false;
            StringTable.suspended = false;
            lastTime = System.currentTimeMillis();
            frameTime = 1000L;
            runThread = new Thread(gameCanvas);
            runThread.start();
            // Restarts the looping sound that matches the current screen, because pause stopped
            // all sounds.
            switch (GameStateMachine.currentState) {
                case 14:
                    if (GameStateMachine.frameIndex == 2) {
                        SoundPlayer.play(184550001,
                                true);
                    }
                    break;
                case 18:
                case 39:
                case 123:
                    SoundPlayer.play(184550001,
                            true);
                    break;
                case 104:
                    HudScreen.playResultSound();
                    break;
            }
        }
    }

    public static void startMidletThread() {
        // Runs the midlet's own run method on a separate thread.
        threads[0] = new Thread(midlet);
        threads[0].start();
    }
}
