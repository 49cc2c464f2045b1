import javax.microedition.lcdui.Graphics;

/**
 * The campaign: four stages of 7, 8, 8 and 6 battles, the current stage and step, which battles
 * have been won, and the hub between battles (state 104, loaded by 108). While the shop (active)
 * or the equipment screen (turnReady) is open, the hub hands input and painting to BagScreen or
 * MapScreen; both return 108 on exit, which reloads the hub.
 */
public final class BattleScreen {
    /**
     * Indexed [stage][step]: {opponent id 0..22 (23 = the player's own character), levels added to
     * the player's level, Enemies order row 0..5}. Stages 0 to 2 end with their boss; stage 3 has
     * its boss at step 4 and ends with the mirror battle.
     */
    public static final int[][][] battleTable = {
        { { 4, 0, 0 }, { 5, 0, 0 }, { 6, 0, 0 }, { 7, 0, 0 }, { 8, 0, 0 }, { 9, 0, 0 }, { 10, 1, 4 } },
        { { 11, 0, 1 }, { 12, 0, 1 }, { 13, 0, 1 }, { 14, 0, 1 }, { 15, 0, 1 }, { 16, 0, 1 }, { 17, 0, 1 }, { 18, 1, 4 } },
        { { 4, 0, 2 }, { 5, 0, 2 }, { 6, 0, 2 }, { 7, 0, 2 }, { 8, 0, 2 }, { 19, 0, 2 }, { 20, 0, 2 }, { 21, 1, 4 } },
        { { 9, 0, 3 }, { 10, 0, 3 }, { 11, 0, 3 }, { 12, 0, 3 }, { 22, 1, 4 }, { 23, 2, 5 } }
    };
    // Per stage, the step whose result text comes from MenuScreen.leftTable: the step before the
    // last, whose dialogue leftTable holds.
    public static final int[] stageLast = { 5, 6, 6, 4 };
    // The current stage 0..3 (PlayerState checkpoints it and quick match randomises it) and the
    // step within it.
    public static int selectedBattle;
    /**
     * The step within the current stage, from 0 to stageLength(selectedBattle); HelpScreen and the
     * hub read it together with selectedBattle.
     */
    public static int stageIndex;
    /**
     * Per battle, 3 once it has been won. HelpScreen pays scoreTable and offers openCells only for
     * a first win, both indexed by the number of battles won before it (0..28).
     */
    public static byte[][] stageDone = new byte[4][];
    // {xp, gold}
    public static int[][] scoreTable = new int[29][];
    // {} or the two skills offered; 22..24 are HelpScreen's own stage rewards, so 1..20 are used.
    public static int[][] openCells = new int[29][];
    // Read only on HelpScreen's autoPlay path, which nothing turns on.
    public static int[][] stageFlags = new int[4][5];
    public static int activeIndex;
    // Set by HelpScreen for the last two battles; keeps the player out of the super form.
    public static boolean bossPending;
    // The stage intro dialogue (loader 108, MenuScreen mode 4) is shown once per stage.
    public static boolean[] introShown = new boolean[4];
    /**
     * Always set together with selectedBattle, so the intro that is due follows the stage.
     */
    public static int introIndex;
    public static boolean active;
    public static boolean turnReady;
    // stage, step, bossPending, then per stage introShown and its stageDone row: 3 + 4 + 29.
    public static final int saveSize = 36;
    // Per menu row (Next battle, Shop, Equipment): the MenuScreen mode shown first and the state
    // that plays it. Mode 1 goes on to the battle loader 109, mode 0 to the shop loader 125 and
    // mode 7 to the equipment loader 126.
    private static final int[] rowModes = { 1, 0, 7 };
    /**
     * Indexed like rowModes. The menu's fourth row has no entry here, and handleInput sends it to
     * the main menu.
     */
    private static final int[] rowScreens = { 117, 116, 120 };
    private static String[] rows;
    private static String stageText;
    private static String statusText;

    static {
        for (int s = 0; s < 4; ++s) {
            // Rows of 7, 8, 8 and 6 bytes, 29 in all, which saveState writes after each stage's
            // intro flag.
            stageDone[s] = new byte[battleTable[s].length];
        }
        // Rewards grow with every win; every third first win offers the next two skills.
        for (int i = 0; i < 29; ++i) {
            // The first win pays {30, 50}; the 29th, with 28 wins before it, pays {310, 750}.
            scoreTable[i] = new int[] { 30 + 10 * i, 50 + 25 * i };
            // With 0 wins before, skills 1 and 2 are offered; with 3, skills 3 and 4; with 27,
            // skills 19 and 20. All other counts offer nothing.
            openCells[i] = i % 3 == 0 ? new int[] { 2 * (i / 3) + 1, 2 * (i / 3) + 2 } : new int[0];
        }
    }

    public static int currentStage() {
        // The stage number 0..3; the field's name does not match what it holds.
        return selectedBattle;
    }

    // Index of the stage's last step: 6, 7, 7 and 5.
    public static int stageLength(int s) {
        return battleTable[s].length - 1;
    }

    // After a win: past the stage's last step the next stage starts, with its intro.
    public static void advanceStage() {
        // The won step is marked before stageIndex moves.
        stageDone[selectedBattle][stageIndex] = 3;
        // For example, after step 6 of stage 0 the index 7 exceeds stageLength 6, so stage 1
        // starts at step 0.
        if (++stageIndex > stageLength(selectedBattle)) {
            stageIndex = 0;
            introIndex = ++selectedBattle;
        }
    }

    /**
     * After a win that must not advance: HelpScreen calls (3, 5) for the campaign's last battle,
     * which stays the one the hub offers.
     */
    public static void jumpTo(int s, int i) {
        // Marks the battle just won before moving, as advanceStage does.
        stageDone[selectedBattle][stageIndex] = 3;
        introIndex = selectedBattle = s;
        stageIndex = i;
    }

    // New campaign.
    public static void init() {
        introIndex = selectedBattle = 0;
        stageIndex = 0;
        bossPending = false;
        for (int s = 0; s < 4; ++s) {
            introShown[s] = false;
            for (int i = 0; i < stageDone[s].length; ++i) {
                stageDone[s][i] = 0;
            }
        }
    }

    /**
     * Loader 108. The hub is the point that Main menu, Continue and the save return to, so it takes
     * PlayerState's checkpoint first: HelpScreen's is taken before the stage advances and before a
     * reward skill is added, and the shop changes gold and items after it.
     */
    public static void loadStep1() {
        // Runs first in the loader, before anything in the hub changes the player's state.
        PlayerState.saveState();
    }

    public static void loadStep2() {
        // Three rows that match rowModes, then a fourth row that returns to the main menu.
        rows = new String[] { StringTable.getString(570361344), StringTable.getString(570361345), StringTable.getString(570361346), StringTable.getString(570360699) };
    }

    public static void loadStep3() {
        // Stage and step are shown counting from 1.
        stageText = new StringBuffer().append(StringTable.getString(570361347)).append(' ').append(selectedBattle + 1).append("  ").append(StringTable.getString(570361348)).append(' ').append(stageIndex + 1).toString();
    }

    public static void loadStep4() {
        // stats[12] is shown plus one. stats[13] is the gold, which Inventory's shop prices are
        // paid from.
        statusText = new StringBuffer().append(StringTable.getString(570360948)).append(PlayerState.stats[12] + 1).append("  ").append(StringTable.getString(570360336)).append(PlayerState.stats[13]).toString();
    }

    // Steps 5 to 7 have nothing left to load; the loader still passes through them.
    public static void loadStep5() {
    }

    public static void loadStep6() {
    }

    public static void loadStep7() {
    }

    /**
     * State 104. Returns 0 to stay, 127 for the dialogue in front of a battle, the shop or the
     * equipment screen, or 39 for the main menu (BACK or the last row; nothing is lost, so no
     * confirm).
     */
    public static int handleInput(int dt) {
        // The shop takes precedence over the equipment screen, and each screen takes all of the
        // hub's input while it is open.
        if (active) {
            return BagScreen.handleInput(dt);
        }
        if (turnReady) {
            return MapScreen.update(dt);
        }
        // changeScreen(104) hides the Options panel, so the menu is built on the hub's first frame.
        // Options.advance moves the selection with UP and DOWN.
        if (!Options.ready) {
            Options.buildPanel(GameMain.halfWidth, GameMain.halfHeight, (GameMain.width << 1) / 3, 0, 176);
            // Every row is enabled.
            Options.setLabels(rows, BitMasks.lowBits(rows.length), stageText, statusText);
            return 0;
        }
        int next;
        if (KeyState.wasPressed(8388608)) {
            next = 39;
        } else if (!KeyState.wasPressed(16777216)) {
            return 0;
        } else if (Options.selected < rowModes.length) {
            GameController.screenVariant = rowModes[Options.selected];
            GameController.nextScreen = rowScreens[Options.selected];
            next = 127;
        } else {
            next = 39;
        }
        // cleanupScreen, which calls release, runs only with repaintNeeded set.
        GameController.repaintNeeded = true;
        GameController.showStartScreen();
        return next;
    }

    public static void paint(Graphics g) {
        if (active) {
            BagScreen.paint(g);
        } else if (turnReady) {
            MapScreen.paint(g);
        } else {
            // The menu and its two caption lines are the Options panel, painted over this.
            GameController.paintBackground(g);
        }
    }

    // Leaving 104; the next visit comes through 108, 125 or 126.
    public static void release() {
        // Clearing both flags makes the next visit through 108 show the menu instead of a screen
        // left open.
        active = false;
        turnReady = false;
        rows = null;
        stageText = null;
        statusText = null;
    }

    public static byte[] saveState() {
        final byte[] data = new byte[saveSize];
        data[0] = (byte) selectedBattle;
        data[1] = (byte) stageIndex;
        data[2] = (byte) (bossPending ? 1 : 0);
        // Byte 3 is stage 0's intro flag, and bytes 4..10 are its 7 steps. Stage 1 uses 11..19,
        // stage 2 uses 20..28 and stage 3 uses 29..35, which ends exactly at saveSize.
        int n = 3;
        for (int s = 0; s < 4; ++s) {
            data[n++] = (byte) (introShown[s] ? 1 : 0);
            for (int i = 0; i < stageDone[s].length; ++i) {
                data[n++] = stageDone[s][i];
            }
        }
        return data;
    }

    public static void loadState(byte[] data) {
        // Bytes are read back with sign extension, but every value stored is 0..3 or a flag, so it
        // returns unchanged. data must hold saveSize bytes, or the loop indexes past its end.
        introIndex = selectedBattle = data[0];
        stageIndex = data[1];
        bossPending = data[2] != 0;
        int n = 3;
        for (int s = 0; s < 4; ++s) {
            introShown[s] = data[n++] != 0;
            for (int i = 0; i < stageDone[s].length; ++i) {
                stageDone[s][i] = data[n++];
            }
        }
    }
}
