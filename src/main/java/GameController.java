/*
 * Runs a turn-based grid swap-and-match game between the player and an opponent, along with the
 * menus, class selection and frame-by-frame loaders around it, all in static state. updateFrame
 * takes the elapsed milliseconds, acts on GameStateMachine.currentState and returns the next state
 * code, or 0 to stay. changeScreen prepares a state just entered, paint draws it, and
 * cleanupScreen frees what the state being left holds. Within state 101 the field phase is a
 * second state machine (select, swap, match, clear, refill, fall, hand over the turn), and update
 * and paint share its data. saveGame and loadGame keep the character in record store 4.
 */
import javax.microedition.lcdui.Graphics;

public final class GameController
{
    /**
     * Raised when updateFrame leaves for another state or screen, and lowered at the end of
     * cleanupScreen.
     */
    public static boolean repaintNeeded = false;
    /**
     * A pause request made outside the frame update. State 101 treats it like the pause key (bit
     * 2097152). changeScreen clears it on every state entry, so a request made just before a
     * switch is dropped.
     */
    public static boolean pauseRequested = false;
    /**
     * Set in phase 6 when falling pieces land and sending the board back to phase 3. Phase 3
     * clears it when that check finds nothing, and while it is set a failed check does not play
     * the swap-back.
     */
    private static boolean afterRefill = false;
    /**
     * Gameplay sub-state, read by updateFrame in state 101 and by both board paint paths. 0 is
     * player input, 18 player item placement, 1 a piece selected, 20 the enemy move preview, 2 the
     * swap, 4 the swap undo, 3 the match check, 5 and 8 clearing, 6 and 9 falling, 7 turn end, 10
     * the enemy choice, 19 enemy item placement, 11 an animation wait, 12 and 13 turn transitions,
     * and 14 to 17 the effect ticks for each side.
     */
    public static int phase = 0;
    /**
     * Pixel offset of the two swapping pieces, from 0 to 16. Cells are 16 pixels apart (col << 4),
     * so 16 means each piece has moved one full cell.
     */
    public static int animProgress = 0;
    // Cells are packed as (row << 4) | column.
    public static byte fromCell = 0;
    /**
     * The other cell of the swap, packed like fromCell. Phase 2 moves the two pieces toward each
     * other, and phase 4 uses the same pair again to undo the swap.
     */
    public static byte toCell = 0;
    /**
     * Per-frame step of the swap animation. It rises by one on each tick up to 5, and it is reset
     * to 0 before each swap so the move starts slowly.
     */
    public static byte moveTick = 0;
    /**
     * Set to true in state 105 and copied from nextPlayerTurn when phase 14 or 15 runs out of
     * items. Phase 3 calls PlayerState.applyRandomEvent only while it is true.
     */
    public static boolean playerTurn;
    /**
     * Set in phase 3 when a match is made while Enemies.slotIndex is 0. Phase 7 reads it to let
     * the same side move again, then clears it.
     */
    public static boolean captureHappened = false;
    /**
     * True while the cursor is in the inventory grid rather than on the board. In phases 0 and 18,
     * the arrow and fire keys then go to Inventory instead of Board.
     */
    public static boolean selectionActive = false;
    /**
     * Phase to enter once phase 14 or 15 finds no more items: 13 hands the board to the player and
     * 12 to the enemy.
     */
    private static int returnPhase = 0;
    private static boolean nextPlayerTurn = false;
    /**
     * When set, state 100 goes to the title loader 111, and the pause path in state 101 skips
     * PlayerState.saveState.
     */
    public static boolean isTitleScreen = false;
    /**
     * Milliseconds spent in state 101, summed from dt. It is zeroed in state 105 and shown by
     * formatElapsed.
     */
    private static long elapsedMillis = 0L;
    /**
     * Raised by clearSaveSlot and for the length of loadGame. It is lowered when a load completes
     * or when a new character is created in state 107.
     */
    public static boolean dirtyState = false;
    private static boolean resourcesLoaded = false;
    /**
     * When set, state 100 goes to the battle loader 108 and resets the loader steps through
     * showStartScreen.
     */
    public static boolean isResuming = false;
    /**
     * While set, effects, popups, HUD sprites, markers and hints are not drawn and picked pieces
     * do not shake. Phase 0 also skips HudScreen.updateSearch, and state 100 goes to the level
     * loader 114.
     */
    public static boolean paused = false;
    public static boolean isDemo = false;
    /**
     * Cleared by phase 12 or 13 after it has skipped one Inventory.setPage call.
     */
    private static boolean keepItemPage = false;
    public static Font smallFont = null;
    public static Font largeFont = null;
    public static Sprite topBorderTile = null;
    public static Sprite sideBorderTile = null;
    private static Sprite bottomBorderTile = null;
    public static boolean soundOn;
    /**
     * Milliseconds since the enemy chose its swap. Phase 20 waits until it passes 1000, and
     * paintGameScene shows hints while it is between 500 and 1000.
     */
    public static int animTimer = 0;
    private static boolean itemUsed = false;
    /**
     * Turns to skip for each side, index 0 for the player and 1 for the enemy. While a count is
     * nonzero, phase 0/18 or phase 10 takes one off and jumps to phase 7 without a move. For
     * example, a value of 2 skips that side's next two turns.
     */
    public static int[] stateCooldowns = new int[2];
    /**
     * Timed effect for each side. Index 0 drains PlayerState.stats[3] and index 1 drains
     * targetStats[3], by 2 on each pass through phase 14 or 15, until the value reaches 0.
     */
    public static boolean[] effectActive = new boolean[2];
    /**
     * State returned by the MenuScreen loader in state 127 when it finishes. screenVariant is the
     * mode that loader passes to MenuScreen.setMode, and state 108 sets the pair to 118 and 4.
     */
    public static int nextScreen = 0;
    public static int screenVariant = 0;

    /**
     * Pads a non-negative count to two digits: 7 gives "07" and 42 stays "42".
     */
    private static final String twoDigits(final long n)
    {
        return n < 10L ? ("0" + n) : ("" + n);
    }

    /**
     * Formats elapsedMillis as minutes:seconds. For example, 125000 ms gives 2 minutes and 125 -
     * 120 = 5 seconds, shown as "02:05". From one full hour upward it returns "59:59" instead, so
     * the minutes never need more than two digits.
     */
    public static String formatElapsed()
    {
        final long hours;
        if ((hours = elapsedMillis / 3600000L) > 0L)
        {
            return "59:59";
        }
        final long minutes = (elapsedMillis / 60000L) - hours * 60L;
        final long seconds = (elapsedMillis / 1000L) - hours * 3600L - minutes * 60L;
        return twoDigits(minutes) + ":" + twoDigits(seconds);
    }

    /**
     * Marks every board cell, which phase 8 uses to treat the whole board as cleared.
     * paintGameScene then skips every piece and draws a marker over each cell instead.
     */
    private static void revealAllCells()
    {
        for (int i = 0; i < Board.marked.length; ++i)
        {
            for (int j = 0; j < Board.marked[i].length; ++j)
            {
                Board.marked[i][j] = true;
            }
        }
    }

    /**
     * Advances the swap by one frame and returns true once it is finished. The step grows 1, 2, 3,
     * 4, 5, 5, so animProgress goes 1, 3, 6, 10, 15, then 20 clamped to 16. The seventh call finds
     * 16, swaps the two cells in Board.grid (passing column, then row, for each) and returns true.
     * Callers must zero moveTick and animProgress before the first call.
     */
    private static boolean tickMoveAnimation()
    {
        moveTick = (byte)((moveTick < 5) ? (moveTick + 1) : moveTick);
        if (animProgress < 16)
        {
            animProgress += moveTick;
            if (animProgress > 16)
            {
                animProgress = 16;
            }
            return false;
        }
        Board.swapCells(fromCell & 0xF, fromCell >>> 4, toCell & 0xF, toCell >>> 4);
        return true;
    }

    /**
     * Neither this method nor drawSpriteClipped draws anything itself. Both hand the sprite, its
     * width and height, then x, y and the anchor to DirtyTileTracker.addRegion. paintGameScene
     * later calls DirtyTileTracker.paint on the offscreen image.
     */
    public static final void drawSpriteAt(final Sprite sprite, final int x, final int y, final int anchor)
    {
        DirtyTileTracker.addRegion(sprite, sprite.getWidth(), sprite.getHeight(), x, y, anchor);
    }

    /**
     * Callers pass the sprite's width and height as sx and sy and the position as w and h, the
     * same argument order that drawSpriteAt uses.
     */
    public static final void drawSpriteClipped(final Sprite sprite, final int sx, final int sy, final int w, final int h, final int anchor)
    {
        DirtyTileTracker.addRegion(sprite, sx, sy, w, h, anchor);
    }

    /**
     * Draws a piece of the given kind centred in its cell. A cell's top-left corner is
     * boardOriginX + col * 16 and boardOriginY + row * 16, and adding 8 reaches the centre, so
     * column 2 is 32 + 8 = 40 pixels in. Anchor 3 matches Graphics HCENTER | VCENTER. Kind 2 is
     * skipped here; paintBoard draws kinds 2 and 0 from Board.animations.
     */
    private static final void drawPieceAt(final Graphics g, final int kind, final int row, final int col)
    {
        if (kind == 2)
        {
            return;
        }
        int x = 0;
        int y = 0;
        // Picked cells shake while the HUD is in its picking phase.
        if (!paused && HudScreen.phase == 2 && ((row == HudScreen.pickY && col == HudScreen.pickX) || (row == HudScreen.pickY2 && col == HudScreen.pickX2)))
        {
            // Each axis gets a random sign times a random magnitude from nextInt(0, 2). The offset
            // is drawn again on every paint, so the picked piece jitters around its centre.
            x = ((RandomUtil.nextInt(0, 2) == 0) ? 1 : -1) * RandomUtil.nextInt(0, 2);
            y = ((RandomUtil.nextInt(0, 2) == 0) ? 1 : -1) * RandomUtil.nextInt(0, 2);
        }
        drawSpriteClipped(Board.sprites[kind], Board.sprites[kind].getWidth(), Board.sprites[kind].getHeight(), Layout.boardOriginX + (col << 4) + 8 + x, Layout.boardOriginY + (row << 4) + 8 + y, 3);
    }

    /**
     * Uses the same placement as drawPieceAt, shifted by ox and oy pixels, for the two pieces in a
     * swap. These pieces do not shake.
     */
    private static final void drawPieceWithOffset(final int kind, final int row, final int col, final int ox, final int oy)
    {
        if (kind == 2)
        {
            return;
        }
        drawSpriteClipped(Board.sprites[kind], Board.sprites[kind].getWidth(), Board.sprites[kind].getHeight(), Layout.boardOriginX + (col << 4) + 8 + ox, Layout.boardOriginY + (row << 4) + 8 + oy, 3);
    }

    private static final void drawAllCells(final Graphics g)
    {
        for (int i = 0; i < Board.rows; ++i)
        {
            for (int j = 0; j < Board.columns; ++j)
            {
                drawPieceAt(g, Board.grid[i][j], i, j);
            }
        }
    }

    /**
     * Draws the board scene in layers. The backdrop, the pieces for the current phase, the border
     * and the bottom back strip all go through DirtyTileTracker onto Layout.offscreen, which is
     * then copied to g. The header, footer, effects, markers, hints and HUD are drawn straight
     * onto g above it. drawOverlay decides whether the hints layer is drawn.
     */
    private static void paintGameScene(final Graphics g)
    {
        boolean drawOverlay = false;
        Layout.drawBackdrop(g);
        switch (phase)
        {
        case 0:
        case 10:
        case 18:
        case 19:
        case 20:
        {
            drawAllCells(g);
            // During the enemy preview (phase 20), hints show while animTimer is between 500 and
            // 1000 ms. updateFrame moves on to phase 2 once the timer passes 1000.
            if (phase == 20 && animTimer >= 500 && animTimer <= 1000)
            {
                drawOverlay = true;
                break;
            }
            break;
        }
        // Phase 1, with a piece selected, shows the hints as well.
        case 1:
        {
            drawAllCells(g);
            drawOverlay = true;
            break;
        }
        case 11:
        case 12:
        case 13:
        case 14:
        case 15:
        case 16:
        case 17:
        {
            drawAllCells(g);
            break;
        }
        case 3:
        case 7:
        {
            drawAllCells(g);
            break;
        }
        // While clearing, marked cells are left out so the matched pieces vanish; their markers
        // are drawn on top later.
        case 5:
        case 8:
        {
            for (int i = 0; i < Board.rows; ++i)
            {
                for (int j = 0; j < Board.columns; ++j)
                {
                    if (!Board.marked[i][j])
                    {
                        drawPieceAt(g, Board.grid[i][j], i, j);
                    }
                }
            }
            break;
        }
        // Falling pieces take Board.currentY as their pixel y with no boardOriginY added. Their x
        // still comes from the column, as it does elsewhere.
        case 6:
        case 9:
        {
            for (int i = 0; i < Board.rows; ++i)
            {
                for (int j = 0; j < Board.columns; ++j)
                {
                    if (Board.grid[i][j] != 2)
                    {
                        drawSpriteClipped(Board.sprites[Board.grid[i][j]], Board.sprites[Board.grid[i][j]].getWidth(), Board.sprites[Board.grid[i][j]].getHeight(), Layout.boardOriginX + (j << 4) + 8, Board.currentY[i][j] + 8, 3);
                    }
                }
            }
            break;
        }
        // The two swapping pieces move by animProgress toward each other's cell. In a column, when
        // the from cell is below the to cell (sr > fr), the from piece rises and the other sinks.
        // In a row, when the from cell is right of the to cell (sc > fc), the from piece moves
        // left. At 16 each piece sits on the other's cell, just before tickMoveAnimation swaps
        // them in the grid, so the picture does not jump.
        case 2:
        case 4:
        {
            final int sc = fromCell & 0xF;
            final int sr = fromCell >>> 4;
            final int fc = toCell & 0xF;
            final int fr = toCell >>> 4;
            if (sc == fc)
            {
                if (sr > fr)
                {
                    drawPieceWithOffset(Board.grid[sr][sc], sr, sc, 0, -animProgress);
                    drawPieceWithOffset(Board.grid[fr][fc], fr, fc, 0, animProgress);
                }
                else
                {
                    drawPieceWithOffset(Board.grid[sr][sc], sr, sc, 0, animProgress);
                    drawPieceWithOffset(Board.grid[fr][fc], fr, fc, 0, -animProgress);
                }
            }
            else if (sc > fc)
            {
                drawPieceWithOffset(Board.grid[sr][sc], sr, sc, -animProgress, 0);
                drawPieceWithOffset(Board.grid[fr][fc], fr, fc, animProgress, 0);
            }
            else
            {
                drawPieceWithOffset(Board.grid[sr][sc], sr, sc, animProgress, 0);
                drawPieceWithOffset(Board.grid[fr][fc], fr, fc, -animProgress, 0);
            }
            // Every other cell is drawn in place. The two moving cells are skipped here so they
            // are not also drawn at their resting position.
            for (int i = 0; i < Board.rows; ++i)
            {
                for (int j = 0; j < Board.columns; ++j)
                {
                    if ((i != sr || j != sc) && (i != fr || j != fc))
                    {
                        drawPieceAt(g, Board.grid[i][j], i, j);
                    }
                }
            }
            break;
        }
        }
        Layout.drawOffset = 0;
        Layout.drawBorder(g);
        // Tiles backSprite along the bottom edge using ceil(width / tile width) copies. For
        // example, 176 / 32 is 5 with 16 left over, which gives 6 copies. Anchor 36 is Graphics
        // BOTTOM | LEFT, placed at y = height.
        for (int backCount = (GameMain.width / GameStateMachine.backSprite.getWidth() + ((GameMain.width % GameStateMachine.backSprite.getWidth() != 0) ? 1 : 0)), i = 0; i < backCount; ++i)
        {
            drawSpriteAt(GameStateMachine.backSprite, i * GameStateMachine.backSprite.getWidth(), GameMain.height, 36);
        }
        // Only once every region has been recorded does the tracker paint them onto the offscreen
        // image. swapFrames follows that paint, and the offscreen image reaches the screen before
        // the layers that are drawn directly.
        DirtyTileTracker.paint(Layout.offscreen.getGraphics());
        DirtyTileTracker.swapFrames();
        g.drawImage(Layout.offscreen, 0, 0, 0);
        Layout.drawHeader(g);
        Layout.drawFooter(g);
        // Effects, popups, HUD sprites, markers and hints are left out while paused. The header,
        // footer and HUD are drawn in either case.
        if (!paused)
        {
            HudScreen.drawEffects(g);
            HudScreen.drawPopup(g);
            HudScreen.drawSprites(g);
            // In the clearing phases, each marked cell gets Layout.drawMarker at its centre with
            // its piece kind, in place of the piece that was left out above.
            if (phase == 8 || phase == 5)
            {
                for (int i = 0; i < Board.rows; ++i)
                {
                    for (int j = 0; j < Board.columns; ++j)
                    {
                        if (Board.marked[i][j])
                        {
                            Layout.drawMarker(g, Layout.boardOriginX + (j << 4) + 8, Layout.boardOriginY + (i << 4) + 8, Board.grid[i][j]);
                        }
                    }
                }
            }
            if (drawOverlay)
            {
                Layout.drawHints(g);
            }
        }
        Layout.drawHud(g);
    }

    /**
     * Called with the state just entered. It sets up the soft-key labels, and sometimes sound or
     * menu data, for that screen; pauseRequested is cleared first on every call.
     */
    public static void changeScreen(final int result)
    {
        pauseRequested = false;
        switch (result)
        {
        // Loads the MenuScreen set for mode 5 in a single call, running the same steps that state
        // 127 spreads over several frames.
        case 121:
        {
            MenuScreen.setMode(5);
            MenuScreen.loadExtraSprites();
            MenuScreen.initTiles();
            MenuScreen.createTextBox();
            MenuScreen.loadMetrics();
            MenuScreen.computeLayout();
            MenuScreen.setupScene();
            MenuScreen.prepareLines();
            Options.ready = false;
            KeyState.setSoftLabels(1);
            break;
        }
        // 127 is the MenuScreen loader. showStartScreen zeroes its step counters so the loader
        // begins from setMode.
        case 127:
        {
            showStartScreen();
            KeyState.setSoftLabels(0);
            break;
        }
        case 104:
        {
            Options.ready = false;
            KeyState.setSoftLabels(3);
            HudScreen.playResultSound();
            break;
        }
        case 124:
        {
            KeyState.setSoftLabels(0);
            break;
        }
        case 110:
        {
            KeyState.setSoftLabels(1);
            HudScreen.playStatusSound();
            break;
        }
        case 114:
        {
            showStartScreen();
            break;
        }
        case 107:
        {
            Options.ready = false;
            KeyState.setSoftLabels(3);
            break;
        }
        case 113:
        {
            KeyState.setSoftLabels(1);
            break;
        }
        // Entering the level screen resets LevelScreen and loads the board layout before state 115
        // starts calling LevelScreen.handleInput.
        case 115:
        {
            Options.ready = false;
            Options.needsRedraw = false;
            LevelScreen.reset();
            Board.loadLayout();
            if (isDemo)
            {
                KeyState.setSoftLabels(3);
            }
            else
            {
                KeyState.setSoftLabels(3);
            }
            break;
        }
        case 106:
        {
            showStartScreen();
            break;
        }
        case 122:
        {
            Options.ready = false;
            KeyState.setSoftLabels(1);
            break;
        }
        case 116:
        {
            Options.ready = false;
            KeyState.setSoftLabels(1);
            break;
        }
        case 117:
        {
            Options.ready = false;
            KeyState.setSoftLabels(1);
            break;
        }
        case 118:
        {
            Options.ready = false;
            KeyState.setSoftLabels(1);
            break;
        }
        case 119:
        {
            Options.ready = false;
            KeyState.setSoftLabels(1);
            break;
        }
        case 120:
        {
            Options.ready = false;
            KeyState.setSoftLabels(1);
            break;
        }
        // Entering state 100 while LevelScreen.dialogOpen is set deletes the save store through
        // clearSaveSlot.
        case 100:
        {
            Options.ready = false;
            if (LevelScreen.dialogOpen)
            {
                clearSaveSlot();
                break;
            }
            break;
        }
        case 111:
        {
            showStartScreen();
            break;
        }
        // Entering 123 lays out the HudScreen lines that state 123 then updates and draws. It also
        // starts a sound, passing true as the second argument.
        case 123:
        {
            KeyState.setSoftLabels(1);
            HudScreen.layoutLines();
            Options.ready = false;
            SoundPlayer.play(184550001, true);
            break;
        }
        case 101:
        {
            Options.ready = false;
            Options.needsRedraw = false;
            KeyState.setSoftLabels(8);
            HudScreen.playResultSound();
            break;
        }
        }
    }

    /**
     * Shows the centred panel with its text and zeroes Options.stepIndex and Options.subStep. The
     * loader states in updateFrame begin from these zeros, so whatever leads into a loader has to
     * reset them. A loader that finds stepIndex already at 100 and subStep at 100 returns its next
     * state at once.
     */
    public static void showStartScreen()
    {
        KeyState.setSoftLabels(0);
        Options.buildPanel(GameMain.halfWidth, GameMain.halfHeight, GameMain.halfWidth, 10, 48);
        Options.showText(StringTable.getString(570360807));
        Options.stepIndex = 0;
        Options.subStep = 0;
        Options.needsRedraw = true;
    }

    /**
     * Looks up three strings and discards them, so only the lookups themselves matter. The loaders
     * that call these methods clear StringTable.cache at their first step.
     */
    private static void loadHelpText()
    {
        StringTable.getString(570360485);
        StringTable.getString(570360302);
        StringTable.getString(570360092);
    }

    /**
     * Same as loadHelpText, for three other strings.
     */
    private static void loadOptionsText()
    {
        StringTable.getString(570360220);
        StringTable.getString(570360699);
        StringTable.getString(570360539);
    }

    private static void loadScoreText()
    {
        StringTable.getString(570360791);
        StringTable.getString(570360377);
        StringTable.getString(570360671);
    }

    private static void loadAboutText()
    {
        StringTable.getString(570360274);
        StringTable.getString(570360347);
        StringTable.getString(570360846);
    }

    /**
     * Advances the current state by one frame of dt milliseconds and returns the state to switch
     * to, or 0 to stay. Any exception thrown during the frame is swallowed and returns 0, so the
     * same state runs again on the next frame.
     */
    public static int updateFrame(final int dt)
    {
        try
        {
            switch (GameStateMachine.currentState)
            {
            // Dispatch state: checks isTitleScreen first, then paused, then isResuming, and
            // otherwise goes to the HudScreen lines in 123. Only the 108 path resets the loader
            // steps here; changeScreen resets them for 111 and 114 on entry.
            case 100:
            {
                int target;
                if (isTitleScreen)
                {
                    target = 111;
                }
                else if (paused)
                {
                    target = 114;
                }
                else if (isResuming)
                {
                    target = 108;
                    showStartScreen();
                }
                else
                {
                    target = 123;
                }
                HudScreen.selectedIndex = 0;
                repaintNeeded = true;
                return target;
            }
            case 101:
            {
                // The pause key (bit 2097152) or pauseRequested leaves play for state 29.
                // pushState is called while currentState reads 101, and the old value is put back
                // afterwards. Progress is saved unless this is the title screen, and sound stops.
                if (KeyState.wasPressed(2097152) || pauseRequested)
                {
                    final int savedState = GameStateMachine.currentState;
                    GameStateMachine.currentState = 101;
                    GameStateMachine.pushState();
                    GameStateMachine.currentState = savedState;
                    if (!isTitleScreen)
                    {
                        PlayerState.saveState();
                    }
                    SoundPlayer.stop();
                    return 29;
                }
                // Timers and animations advance in this order on every frame, before any input or
                // phase logic runs. When HudScreen.updateSprites returns 2, play stops and state
                // 124 follows.
                HudScreen.updateEffects(dt);
                elapsedMillis += dt;
                PlayerState.advance();
                Layout.updateLayout(dt);
                HudScreen.updatePopup(dt);
                if (HudScreen.updateSprites(dt) == 2)
                {
                    repaintNeeded = true;
                    showStartScreen();
                    return 124;
                }
                // Each key bit is read once here so every phase below sees the same presses. The
                // direction indexes 0 to 3 passed to Board and Inventory follow the same order:
                // up, right, down, left.
                final boolean pressedUp = KeyState.wasPressed(256);
                final boolean pressedRight = KeyState.wasPressed(128);
                final boolean pressedDown = KeyState.wasPressed(64);
                final boolean pressedLeft = KeyState.wasPressed(32);
                final boolean pressedFire = KeyState.wasPressed(16);
                switch (phase)
                {
                // Handles player input, and phase 18, where the player picks a board cell for an
                // item. In phase 18 the search update is skipped and the cursor cannot move into
                // the inventory.
                case 0:
                case 18:
                {
                    if (0 == phase && !paused)
                    {
                        HudScreen.updateSearch(dt);
                    }
                    // A pending skip for the player uses up one count and passes the turn straight
                    // to phase 7.
                    if (stateCooldowns[0] != 0)
                    {
                        --stateCooldowns[0];
                        phase = 7;
                        break;
                    }
                    // Debug shortcuts
                    if (GameMain.cheatsEnabled)
                    {
                        if (KeyState.wasPressed(524288))
                        {
                            PlayerState.stats[0] = 0;
                        }
                        else if (KeyState.wasPressed(8192))
                        {
                            PlayerState.targetStats[0] = 0;
                        }
                        else if (KeyState.wasPressed(131072))
                        {
                            PlayerState.stats[2] = PlayerState.stats[6];
                            PlayerState.stats[3] = PlayerState.stats[7];
                            PlayerState.stats[4] = PlayerState.stats[8];
                            PlayerState.stats[5] = PlayerState.stats[9];
                        }
                    }
                    // While a HUD panel is active, input is ignored for this frame.
                    if (HudScreen.active)
                    {
                        break;
                    }
                    // On the board, up wraps the cursor; when moveCursorWrap returns 2, the cursor
                    // switches to the inventory at its first slot. In the inventory, a result of 2
                    // from Inventory.moveCursor sends the cursor back to the board's bottom row at
                    // column 0.
                    if (pressedUp)
                    {
                        HudScreen.resetBoardState();
                        if (!selectionActive)
                        {
                            final int moveResult = Board.moveCursorWrap(0);
                            if (moveResult == 2 && phase != 18)
                            {
                                selectionActive = true;
                                Inventory.cursorIndex = 0;
                                Inventory.cursorBase = 0;
                            }
                            break;
                        }
                        if (2 == Inventory.moveCursor(0))
                        {
                            selectionActive = false;
                            Board.selectionPos = -1;
                            Board.setCursor(Board.rows - 1, 0);
                        }
                        break;
                    }
                    // Right works the same way with result 3: it moves the cursor from the board
                    // into the inventory, and from the inventory back to the board's top-left
                    // cell.
                    if (pressedRight)
                    {
                        HudScreen.resetBoardState();
                        if (!selectionActive)
                        {
                            final int moveResult = Board.moveCursorWrap(1);
                            if (phase != 18 && moveResult == 3)
                            {
                                selectionActive = true;
                                Inventory.cursorIndex = 0;
                                Inventory.cursorBase = 0;
                            }
                            break;
                        }
                        if (3 == Inventory.moveCursor(1))
                        {
                            selectionActive = false;
                            Board.selectionPos = -1;
                            Board.setCursor(0, 0);
                        }
                        break;
                    }
                    // Down and left only move within the current grid; neither one switches
                    // between the board and the inventory.
                    if (pressedDown)
                    {
                        HudScreen.resetBoardState();
                        if (!selectionActive)
                        {
                            Board.moveCursorWrap(2);
                            break;
                        }
                        Inventory.moveCursor(2);
                        break;
                    }
                    if (pressedLeft)
                    {
                        HudScreen.resetBoardState();
                        if (!selectionActive)
                        {
                            Board.moveCursorWrap(3);
                            break;
                        }
                        Inventory.moveCursor(3);
                        break;
                    }
                    if (pressedFire)
                    {
                        HudScreen.resetBoardState();
                        if (selectionActive)
                        {
                            final int itemResult;
                            // The slot is read from slotMap[cursorBase + cursorIndex * 4], so
                            // cursorBase 1 and cursorIndex 2 give slot 9. The result picks the
                            // next phase: 11 waits for an animation, 18 puts the cursor on the
                            // board's top-left cell for placing, 5 clears marked cells, 8 clears
                            // the whole board, and 3 goes to match checking. Any other result
                            // leaves the phase unchanged.
                            if ((itemResult = Inventory.selectSlot(Inventory.slotMap[Inventory.cursorBase + (Inventory.cursorIndex << 2)], true)) == 11)
                            {
                                phase = 11;
                                break;
                            }
                            if (itemResult == 18)
                            {
                                phase = itemResult;
                                Board.setCursor(0, 0);
                                Board.selectionPos = -1;
                                selectionActive = false;
                                break;
                            }
                            if (itemResult == 5)
                            {
                                phase = 5;
                                Layout.resetLayout();
                                PlayerState.processTurnEffects();
                                break;
                            }
                            if (itemResult == 8)
                            {
                                phase = 8;
                                revealAllCells();
                                Layout.resetLayout();
                                break;
                            }
                            if (itemResult == 3)
                            {
                                // An item that resolves right away goes straight to match
                                // checking; itemUsed skips the swap-back when nothing
                                // matches, as there is no swap to undo.
                                phase = 3;
                                itemUsed = true;
                            }
                            break;
                        }
                        // In phase 18, fire places the chosen item at the cursor cell and starts
                        // clearing in phase 5.
                        if (phase == 18)
                        {
                            Inventory.placeAt(Board.cursorRow(), Board.cursorCol());
                            phase = 5;
                            Layout.resetLayout();
                            PlayerState.processTurnEffects();
                            break;
                        }
                        // Otherwise fire selects the cursor cell as the first piece of a swap, if
                        // no piece is selected yet.
                        if (Board.selectionPos == -1)
                        {
                            Board.selectionPos = Board.cursorPos;
                            phase = 1;
                        }
                    }
                    break;
                }
                // With a piece selected, Board.moveCursor receives a direction from 0 to 3, or -1
                // for fire, and returns the phase to enter. A result of -1, or no key pressed,
                // keeps phase 1.
                case 1:
                {
                    int nextPhase = -1;
                    if (pressedUp)
                    {
                        nextPhase = Board.moveCursor(0);
                    }
                    else if (pressedRight)
                    {
                        nextPhase = Board.moveCursor(1);
                    }
                    else if (pressedDown)
                    {
                        nextPhase = Board.moveCursor(2);
                    }
                    else if (pressedLeft)
                    {
                        nextPhase = Board.moveCursor(3);
                    }
                    else if (pressedFire)
                    {
                        nextPhase = Board.moveCursor(-1);
                    }
                    if (nextPhase != -1)
                    {
                        phase = nextPhase;
                        break;
                    }
                    break;
                }
                // When the swap animation ends, the two swapped cells become the only cells that
                // phase 3 checks.
                case 2:
                {
                    if (tickMoveAnimation())
                    {
                        Board.dropCount = 2;
                        Board.droppedCells[0] = fromCell;
                        Board.droppedCells[1] = toCell;
                        phase = 3;
                        break;
                    }
                    break;
                }
                case 3:
                {
                    // Match check: clears the selection and every mark, then checks each cell
                    // listed in Board.droppedCells. Each match marks its cells and reports the
                    // kind of its anchor piece to Layout.markCell. A wildcard anchor (kind 2) also
                    // reports the kind from CellFinder.wildcardKind when that returns one.
                    Board.selectionPos = -1;
                    for (int i = 0; i < Board.marked.length; ++i)
                    {
                        for (int j = 0; j < Board.marked[i].length; ++j)
                        {
                            Board.marked[i][j] = false;
                        }
                    }
                    boolean specialMatched = false;
                    CellFinder.buildRoutes();
                    boolean anyMatched = false;
                    boolean hasIceCell = false;
                    for (int k = 0; k < Board.dropCount; ++k)
                    {
                        final int checkCol = Board.droppedCells[k] & 0xF;
                        final int checkRow = Board.droppedCells[k] >>> 4;
                        if (Board.checkMatch(checkCol, checkRow, false, true))
                        {
                            // A match made while Enemies.slotIndex is 0 hides the popup and counts
                            // as a capture, which later gives the same side another move.
                            if (Enemies.slotIndex == 0)
                            {
                                HudScreen.hidePopup();
                                captureHappened = true;
                            }
                            for (int m = 0; m < Board.matchCount; ++m)
                            {
                                Board.marked[Board.matchCells[m] >>> 4][Board.matchCells[m] & 0xF] = true;
                            }
                            Layout.markCell(Board.grid[checkRow][checkCol]);
                            if (Board.grid[checkRow][checkCol] == 2)
                            {
                                final int wildKind;
                                if ((wildKind = CellFinder.wildcardKind(checkRow, checkCol)) != -1)
                                {
                                    Layout.markCell(wildKind);
                                }
                                specialMatched = true;
                            }
                            anyMatched = true;
                            // hasIceCell records whether any matched anchor cell held kind 1; the
                            // value is passed to PlayerState.applyRandomEvent.
                            if (Board.grid[checkRow][checkCol] == 1)
                            {
                                hasIceCell = true;
                            }
                        }
                    }
                    // If no anchor was a wildcard but a wildcard was caught in a match, kind 2 is
                    // still reported once. Setting i to 8 ends the outer loop as well as the inner
                    // break.
                    if (!specialMatched)
                    {
                        for (int i = 0; i < 8; ++i)
                        {
                            for (int j = 0; j < 8; ++j)
                            {
                                if (Board.marked[i][j] && Board.grid[i][j] == 2)
                                {
                                    Layout.markCell(2);
                                    i = 8;
                                    break;
                                }
                            }
                        }
                    }
                    // After any match the player's turn may get a random event, then phase 5
                    // clears the marked cells.
                    if (anyMatched)
                    {
                        if (playerTurn)
                        {
                            PlayerState.applyRandomEvent(hasIceCell);
                        }
                        phase = 5;
                        PlayerState.processTurnEffects();
                        HudScreen.refreshSlots();
                        break;
                    }
                    // With no match after a normal swap, phase 4 plays the swap backwards. After a
                    // refill (afterRefill) or an item use (itemUsed) there is nothing to
                    // undo, so the turn just ends.
                    if (!afterRefill && !itemUsed)
                    {
                        phase = 4;
                        moveTick = 0;
                        animProgress = 0;
                        break;
                    }
                    itemUsed = false;
                    afterRefill = false;
                    phase = 7;
                    break;
                }
                // Turn end. A board with no possible move is cleared whole, marked throughout, and
                // refilled through phase 8.
                case 7:
                {
                    if (!Board.hasPossibleMove())
                    {
                        Layout.resetLayout();
                        phase = 8;
                        PlayerState.clearCombatStats();
                        revealAllCells();
                        break;
                    }
                    // With no capture the turn passes to the other side after its effect ticks in
                    // phase 14 or 15; with a capture the same side plays again, and
                    // keepItemPage keeps the item page from changing.
                    if (!playerTurn)
                    {
                        if (!captureHappened)
                        {
                            returnPhase = 13;
                            nextPlayerTurn = true;
                            phase = 14;
                            Inventory.reset();
                            break;
                        }
                        phase = 12;
                        keepItemPage = true;
                        captureHappened = false;
                        break;
                    }
                    else
                    {
                        if (!captureHappened)
                        {
                            returnPhase = 12;
                            nextPlayerTurn = false;
                            phase = 15;
                            Inventory.reset();
                            break;
                        }
                        phase = 13;
                        keepItemPage = true;
                        captureHappened = false;
                        break;
                    }
                }
                // Enemy turn. It waits while a HUD panel is active, and uses up one skip count if
                // any remain.
                case 10:
                {
                    if (HudScreen.active)
                    {
                        break;
                    }
                    if (stateCooldowns[1] != 0)
                    {
                        --stateCooldowns[1];
                        phase = 7;
                        break;
                    }
                    final int enemyIdx;
                    // pickNext returns the slot index of a chosen swap, or -1. A chosen swap is
                    // shown for about a second: the cursor and selection move to fromCell,
                    // animTimer restarts, and phase 20 waits before phase 2 animates the swap.
                    if ((enemyIdx = Enemies.pickNext()) != -1)
                    {
                        animProgress = 0;
                        fromCell = Board.packCursor(Enemies.slots[enemyIdx][1], Enemies.slots[enemyIdx][0]);
                        toCell = Board.packCursor(Enemies.slots[enemyIdx][3], Enemies.slots[enemyIdx][2]);
                        moveTick = 0;
                        animTimer = 0;
                        Board.cursorPos = fromCell;
                        Board.selectionPos = fromCell;
                        phase = 20;
                        break;
                    }
                    // Without a swap, Enemies.lastResult gives the item outcome: 11 waits on an
                    // animation, 18 places an item at a random cell through phase 19, and 5 clears
                    // marked cells. Any other value stays in phase 10 for the next frame.
                    if (Enemies.lastResult == 11)
                    {
                        phase = 11;
                        break;
                    }
                    if (Enemies.lastResult == 18)
                    {
                        phase = 19;
                        Board.setCursor(RandomUtil.nextInt(0, Board.rows), RandomUtil.nextInt(0, Board.columns));
                        Board.selectionPos = -1;
                        break;
                    }
                    if (Enemies.lastResult == 5)
                    {
                        phase = 5;
                        Layout.resetLayout();
                        PlayerState.processTurnEffects();
                    }
                    break;
                }
                // Places the enemy's item at the random cursor cell chosen in phase 10, then
                // clears.
                case 19:
                {
                    Inventory.placeAt(Board.cursorRow(), Board.cursorCol());
                    phase = 5;
                    Layout.resetLayout();
                    PlayerState.processTurnEffects();
                    break;
                }
                case 6:
                case 9:
                {
                    // Let the refilled pieces fall with increasing speed until all have landed.
                    boolean settled = true;
                    for (int i = 0; i < Board.currentY.length; ++i)
                    {
                        for (int j = 0; j < Board.currentY[i].length; ++j)
                        {
                            if (Board.currentY[i][j] < Board.targetY[i][j])
                            {
                                Board.currentY[i][j] += Board.dragOffset;
                                if (Board.currentY[i][j] > Board.targetY[i][j])
                                {
                                    Board.currentY[i][j] = Board.targetY[i][j];
                                }
                                settled = false;
                            }
                        }
                    }
                    // dragOffset grows by 2 after each frame, so the steps are 0, 2, 4, 6 and so
                    // on. A piece 20 pixels above its target lands on the fifth frame, since 0 + 2
                    // + 4 + 6 + 8 = 20.
                    Board.dragOffset += 2;
                    // Once nothing has moved, a normal refill (phase 6) checks for matches again
                    // with afterRefill set, and a full refill (phase 9) ends the turn in phase 7.
                    if (settled)
                    {
                        if (phase == 6)
                        {
                            afterRefill = true;
                            phase = 3;
                            break;
                        }
                        phase = 7;
                    }
                    break;
                }
                case 8:
                {
                    if (Layout.isTransitionDone())
                    {
                        phase = 9;
                        Board.dragOffset = 0;
                        Board.fillBoard(Board.pieceKinds);
                        Board.resetPositions();
                        break;
                    }
                    break;
                }
                case 5:
                {
                    if (Layout.isTransitionDone())
                    {
                        Board.refillBoard();
                        Board.dragOffset = 0;
                        phase = 6;
                        break;
                    }
                    break;
                }
                case 20:
                {
                    animTimer += dt;
                    if (animTimer > 1000)
                    {
                        phase = 2;
                        break;
                    }
                    break;
                }
                // Phases 16 and 17 only return to 14 and 15. Each item there therefore takes two
                // frames, and each return drains the effect again.
                case 16:
                {
                    phase = 14;
                    break;
                }
                // Effect tick for side 0. While effectActive[0] is set, it drains stats[3] by 2,
                // so 5 becomes 3, then 1, then -1, which is clamped to 0 and ends the effect.
                // Items are then taken from Inventory.peekItem(0) one per pass until it returns
                // -1, which finishes the hand-over.
                case 14:
                {
                    if (effectActive[0])
                    {
                        PlayerState.stats[3] -= 2;
                        if (PlayerState.stats[3] <= 0)
                        {
                            effectActive[0] = false;
                            PlayerState.stats[3] = 0;
                        }
                    }
                    final int itemId = Inventory.peekItem(0);
                    if (-1 == itemId)
                    {
                        phase = returnPhase;
                        // nextPlayerTurn holds the playerTurn value for the coming turn: true gives
                        // the player the turn and false gives it to the enemy.
                        playerTurn = nextPlayerTurn;
                        break;
                    }
                    // setItem is called only while no HUD panel is active.
                    if (!HudScreen.active)
                    {
                        Inventory.setItem(0, itemId);
                    }
                    phase = 16;
                    break;
                }
                case 17:
                {
                    phase = 15;
                    break;
                }
                // Same tick for side 1, using targetStats[3] and inventory side 1, with phase 17
                // as its one-frame return.
                case 15:
                {
                    if (effectActive[1])
                    {
                        PlayerState.targetStats[3] -= 2;
                        if (PlayerState.targetStats[3] <= 0)
                        {
                            effectActive[1] = false;
                            PlayerState.targetStats[3] = 0;
                        }
                    }
                    final int itemId = Inventory.peekItem(1);
                    if (-1 == itemId)
                    {
                        phase = returnPhase;
                        playerTurn = nextPlayerTurn;
                        break;
                    }
                    if (!HudScreen.active)
                    {
                        Inventory.setItem(1, itemId);
                    }
                    phase = 17;
                    break;
                }
                // When the undo animation ends, the grid is back as it was. The turn then goes to
                // the enemy: phase 15 runs first, then the transition in phase 12 with playerTurn
                // false.
                case 4:
                {
                    if (tickMoveAnimation())
                    {
                        returnPhase = 12;
                        nextPlayerTurn = false;
                        phase = 15;
                        Inventory.reset();
                        break;
                    }
                    break;
                }
                // After the animation, the turn passes to the other side the same way phase 7
                // passes it when there was no capture.
                case 11:
                {
                    if (Layout.isAnimDone())
                    {
                        if (!playerTurn)
                        {
                            returnPhase = 13;
                            nextPlayerTurn = true;
                            phase = 14;
                            Inventory.reset();
                            break;
                        }
                        returnPhase = 12;
                        nextPlayerTurn = false;
                        phase = 15;
                        Inventory.reset();
                        break;
                    }
                    break;
                }
                // Transition to the enemy. When Layout.stepTransition reports done, phase 10
                // starts and the item page switches to 1, unless keepItemPage keeps the current
                // page for this turn.
                case 12:
                {
                    if (Layout.stepTransition(dt, false))
                    {
                        phase = 10;
                        if (keepItemPage)
                        {
                            keepItemPage = false;
                            break;
                        }
                        Inventory.setPage(1);
                        break;
                    }
                    break;
                }
                // Transition back to the player, ending in phase 0 with item page 0 under the same
                // keepItemPage rule.
                case 13:
                {
                    if (Layout.stepTransition(dt, true))
                    {
                        phase = 0;
                        if (keepItemPage)
                        {
                            keepItemPage = false;
                            break;
                        }
                        Inventory.setPage(0);
                        break;
                    }
                    break;
                }
                }
                return 0;
            }
            case 104:
            {
                return BattleScreen.handleInput(dt);
            }
            // Starts a new match. It resets the turn, selection, item and capture flags, both skip
            // counts, both effects and the timer. It also clears the board, finder, enemies,
            // player state, inventory, layout and HUD, and marks all tiles dirty before play
            // starts in 101.
            case 105:
            {
                afterRefill = false;
                playerTurn = true;
                phase = 0;
                captureHappened = false;
                selectionActive = false;
                elapsedMillis = 0L;
                itemUsed = false;
                stateCooldowns[0] = 0;
                stateCooldowns[1] = 0;
                effectActive[0] = false;
                effectActive[1] = false;
                keepItemPage = false;
                Board.reset();
                CellFinder.resetPairs();
                Enemies.reset();
                PlayerState.reset();
                Inventory.clear();
                Layout.reset();
                HudScreen.resetBoardState();
                HudScreen.resetEffects();
                HudScreen.resetPopup();
                HudScreen.resetSprites();
                DirtyTileTracker.markAllDirty();
                return 101;
            }
            // Loader for class selection. It waits one frame at step 99, runs MenuInit.init, then
            // waits until Options.subStep reaches 100 and moves to 107.
            case 106:
            {
                if (Options.stepIndex == 0)
                {
                    Options.stepIndex = 99;
                    return 0;
                }
                if (Options.stepIndex == 99)
                {
                    MenuInit.init();
                    Options.stepIndex = 100;
                    return 0;
                }
                if (Options.subStep == 100)
                {
                    return 107;
                }
                return 0;
            }
            case 107:
            {
                int menuResult;
                if (MenuInit.infoOpen)
                {
                    final int dialogResult;
                    // With the class info dialog open, result 0 closes the dialog and reopens the
                    // list, sized from quitItem, with its page on the selected class. Result 1
                    // confirms the class and builds a new character.
                    if ((dialogResult = HudScreen.handleDialogInput()) == 0)
                    {
                        final int[] entryIds = { 570360267, 570360201, 570360860, 570360636 };
                        final int footBtnW = MenuInit.quitItem.getWidth();
                        final int footBtnH = MenuInit.quitItem.getHeight();
                        HudScreen.openList(entryIds, GameMain.halfWidth - footBtnW, GameMain.halfHeight + footBtnH, footBtnW << 1, GameMain.halfHeight - 26 - 3 - footBtnH - 6, 3, 1);
                        MenuInit.infoOpen = false;
                        HudScreen.pageIndex = MenuInit.selectedIndex;
                        menuResult = 0;
                    }
                    else if (dialogResult == 1)
                    {
                        // Building a new character: the class comes from the selection and level 0
                        // is applied. Every inventory and slot entry is set to -1 except the first
                        // of each, which gets 0, and stats[17] and stats[18] both come from the
                        // first row of levelThresholds. With cheats on, stats[13] starts at 29999.
                        // BattleScreen.init runs before the state is saved, and the battle loader
                        // 108 follows.
                        PlayerState.stats[16] = 0;
                        PlayerState.stats[15] = -1;
                        PlayerState.stats[17] = 0;
                        PlayerState.stats[18] = 1;
                        PlayerState.playerClass = MenuInit.selectedIndex;
                        PlayerState.stats[15] = -1;
                        PlayerState.stats[13] = (GameMain.cheatsEnabled ? (short) 29999 : (short) 0);
                        PlayerState.stats[10] = 0;
                        PlayerState.applyLevel(0);
                        StringTable.getString(PlayerState.trackIds[PlayerState.playerClass]);
                        for (int i = 0; i < Inventory.slotMap.length; ++i)
                        {
                            Inventory.slotMap[i] = -1;
                        }
                        Inventory.slotItems[0] = 0;
                        for (int i = 1; i < Inventory.slotItems.length; ++i)
                        {
                            Inventory.slotItems[i] = -1;
                        }
                        Inventory.slotMap[0] = 0;
                        Inventory.slotMap[1] = -1;
                        Inventory.slotMap[2] = -1;
                        Inventory.slotMap[3] = -1;
                        PlayerState.stats[17] = PlayerState.levelThresholds[0][PlayerState.tierColumn];
                        PlayerState.stats[18] = PlayerState.levelThresholds[0][PlayerState.tierColumn];
                        for (int i = 0; i < PlayerState.slots.length; ++i)
                        {
                            PlayerState.slots[i] = -1;
                        }
                        PlayerState.slots[0] = 0;
                        PlayerState.stats[16] = 0;
                        dirtyState = false;
                        BattleScreen.init();
                        PlayerState.saveState();
                        menuResult = 108;
                    }
                    else
                    {
                        menuResult = 0;
                    }
                }
                else
                {
                    // Blink the selection arrows.
                    if ((MenuInit.timer += dt) > 300)
                    {
                        // arrowOffset flips sign every 300 ms, which sets the side the selection
                        // arrows are drawn offset to.
                        MenuInit.arrowOffset = (byte)(-MenuInit.arrowOffset);
                        MenuInit.timer = 0;
                    }
                    // Key bits 64 and 32 (down and left in state 101) step backward and forward
                    // through four classes, so stepping back from 0 gives (0 - 1 + 4) % 4 = 3.
                    // featureFlags[2] locks the choice. Setting slideOffset to -1 starts the slide
                    // that paint runs over the next frames.
                    if (!GameMain.featureFlags[2] && KeyState.wasPressed(64))
                    {
                        HudScreen.prevPage();
                        MenuInit.selectedIndex = (MenuInit.selectedIndex - 1 + 4) % 4;
                        MenuInit.slideOffset = -1;
                        HudScreen.handleListInput();
                        MenuInit.screens[MenuInit.selectedIndex].advance(dt);
                        menuResult = 0;
                    }
                    else if (!GameMain.featureFlags[2] && KeyState.wasPressed(32))
                    {
                        HudScreen.nextPage();
                        MenuInit.selectedIndex = (MenuInit.selectedIndex + 1) % 4;
                        MenuInit.slideOffset = -1;
                        HudScreen.handleListInput();
                        MenuInit.screens[MenuInit.selectedIndex].advance(dt);
                        menuResult = 0;
                    }
                    else if (KeyState.wasPressed(16777216))
                    {
                        // Bit 16777216 opens the info dialog for the selected class, and bit
                        // 8388608 leaves for state 39. On every other frame the list and the
                        // selected class's sprite are updated.
                        final int[] infoIds = { 570360410, 570360458, 570360727, 570360603 };
                        HudScreen.openDialog("", new String[] { StringTable.getString(infoIds[MenuInit.selectedIndex]) }, GameMain.width - 2, GameMain.halfHeight, 0);
                        MenuInit.infoOpen = true;
                        HudScreen.handleListInput();
                        MenuInit.screens[MenuInit.selectedIndex].advance(dt);
                        menuResult = 0;
                    }
                    else if (KeyState.wasPressed(8388608))
                    {
                        repaintNeeded = true;
                        menuResult = 39;
                    }
                    else
                    {
                        HudScreen.handleListInput();
                        MenuInit.screens[MenuInit.selectedIndex].advance(dt);
                        menuResult = 0;
                    }
                }
                // Any state change resets the loader steps for the state that comes next.
                if (menuResult != 0)
                {
                    repaintNeeded = true;
                    showStartScreen();
                }
                return menuResult;
            }
            // Battle loader. The first time an intro index is reached, it detours through the
            // MenuScreen loader 127 in mode 4, which then returns 118; the intro flag is set first
            // so the detour happens only once. After that, one step runs per frame from 0 through
            // 33, 35, 38, 43, 49, 53, 58 and 75 to 100. The battle (104) starts when
            // Options.subStep is 100.
            case 108:
            {
                if (!BattleScreen.introShown[BattleScreen.introIndex])
                {
                    BattleScreen.introShown[BattleScreen.introIndex] = true;
                    repaintNeeded = true;
                    nextScreen = 118;
                    screenVariant = 4;
                    return 127;
                }
                if (Options.stepIndex == 0)
                {
                    StringTable.cache.clear();
                    Options.stepIndex = 33;
                    return 0;
                }
                if (Options.stepIndex == 33)
                {
                    BattleScreen.loadStep1();
                    Options.stepIndex = 35;
                    return 0;
                }
                if (Options.stepIndex == 35)
                {
                    BattleScreen.loadStep2();
                    Options.stepIndex = 38;
                    return 0;
                }
                if (Options.stepIndex == 38)
                {
                    BattleScreen.loadStep3();
                    Options.stepIndex = 43;
                    return 0;
                }
                if (Options.stepIndex == 43)
                {
                    BattleScreen.loadStep4();
                    Options.stepIndex = 49;
                    return 0;
                }
                if (Options.stepIndex == 49)
                {
                    BattleScreen.loadStep5();
                    Options.stepIndex = 53;
                    return 0;
                }
                if (Options.stepIndex == 53)
                {
                    BattleScreen.loadStep6();
                    Options.stepIndex = 58;
                    return 0;
                }
                if (Options.stepIndex == 58)
                {
                    BattleScreen.loadStep7();
                    Options.stepIndex = 75;
                    return 0;
                }
                if (Options.stepIndex == 75)
                {
                    Options.stepIndex = 100;
                    return 0;
                }
                if (Options.subStep == 100)
                {
                    return 104;
                }
                return 0;
            }
            case 110:
            {
                return HelpScreen.handleInput(dt);
            }
            // Waits one frame. Once Options.subStep is 100, it loads MenuScreen mode 1 in a single
            // frame and opens it in 113.
            case 112:
            {
                if (Options.stepIndex == 0)
                {
                    Options.stepIndex = 100;
                    return 0;
                }
                if (Options.subStep == 100)
                {
                    MenuScreen.setMode(1);
                    MenuScreen.loadExtraSprites();
                    MenuScreen.initTiles();
                    MenuScreen.createTextBox();
                    MenuScreen.loadMetrics();
                    MenuScreen.computeLayout();
                    MenuScreen.setupScene();
                    MenuScreen.prepareLines();
                    Options.ready = false;
                    return 113;
                }
                return 0;
            }
            case 123:
            {
                return HudScreen.updateLines();
            }
            // Loader that counts in Options.subStep itself (0, 30, 50, 70, 100) rather than
            // stepIndex. It ends with a 50 ms sleep and the battle state 104.
            case 125:
            {
                if (Options.subStep == 0)
                {
                    Layout.initIcons();
                    Options.subStep = 30;
                    return 0;
                }
                if (Options.subStep == 30)
                {
                    HudScreen.initTiles();
                    Options.subStep = 50;
                    return 0;
                }
                if (Options.subStep == 50)
                {
                    BagScreen.init();
                    BagScreen.reset();
                    Options.subStep = 70;
                    return 0;
                }
                if (Options.subStep == 70)
                {
                    Inventory.init();
                    BattleScreen.active = true;
                    Options.subStep = 100;
                    return 0;
                }
                if (Options.subStep == 100)
                {
                    Options.ready = false;
                    RandomUtil.sleep(50L);
                    return 104;
                }
                return 0;
            }
            // Same pattern with steps 0, 20, 40, 60 and 100. It fills the inventory with defaults
            // when cheats are on and from its normal slots otherwise.
            case 126:
            {
                if (Options.subStep == 0)
                {
                    Layout.loadEquipmentArt();
                    Options.subStep = 20;
                    return 0;
                }
                if (Options.subStep == 20)
                {
                    HudScreen.initTiles();
                    Options.subStep = 40;
                    return 0;
                }
                if (Options.subStep == 40)
                {
                    MapScreen.initLayout();
                    MapScreen.resetState();
                    Options.subStep = 60;
                    return 0;
                }
                if (Options.subStep == 60)
                {
                    if (GameMain.cheatsEnabled)
                    {
                        Inventory.setDefault();
                    }
                    else
                    {
                        Inventory.initSlots();
                    }
                    Options.subStep = 100;
                    BattleScreen.turnReady = true;
                    return 0;
                }
                if (Options.subStep == 100)
                {
                    Options.ready = false;
                    RandomUtil.sleep(50L);
                    return 104;
                }
                return 0;
            }
            // Gameplay loader. On its first step, when featureFlags[2] is set and pendingFlag is
            // not, it uses up one play from demoPlaysLeft and writes the remaining count as a
            // single byte to record 1 of store 2. It passes 1 to writeRecord when that record
            // exists and 0 when it does not. pendingFlag blocks a second decrement until something
            // clears it.
            case 109:
            {
                if (Options.stepIndex == 0)
                {
                    if (GameMain.featureFlags[2] && !GameMain.pendingFlag && GameMain.featureFlags[2])
                    {
                        GameMain.pendingFlag = true;
                        --GameMain.demoPlaysLeft;
                        final byte[] demoData = { (byte)GameMain.demoPlaysLeft };
                        RecordStoreHelper.writeRecord(2, RecordStoreHelper.readRecord(2, 1) == null ? 0 : 1, demoData);
                    }
                    StringTable.cache.clear();
                    // DirtyTileTracker receives the screen size divided by 8 in each direction, so
                    // a 176 x 208 screen gives 22 x 26.
                    DirtyTileTracker.configure(GameMain.width / 8, GameMain.height / 8);
                    Board.init();
                    Options.stepIndex = 10;
                    return 0;
                }
                if (Options.stepIndex == 10)
                {
                    loadHelpText();
                    Options.stepIndex = 20;
                    return 0;
                }
                if (Options.stepIndex == 20)
                {
                    loadOptionsText();
                    PlayerState.updateTargets();
                    Options.stepIndex = 30;
                    return 0;
                }
                if (Options.stepIndex == 30)
                {
                    loadScoreText();
                    Inventory.flushSlots();
                    Options.stepIndex = 40;
                    return 0;
                }
                if (Options.stepIndex == 40)
                {
                    loadAboutText();
                    Options.stepIndex = 50;
                    return 0;
                }
                if (Options.stepIndex == 50)
                {
                    HudScreen.initEffects();
                    HudScreen.resetBoard();
                    CellFinder.clearPairs();
                    Layout.prepareLayout();
                    Options.stepIndex = 60;
                    return 0;
                }
                // Step 60 does no work; it only uses up a frame.
                if (Options.stepIndex == 60)
                {
                    Options.stepIndex = 63;
                    return 0;
                }
                if (Options.stepIndex == 63)
                {
                    Layout.initGrid();
                    Options.stepIndex = 65;
                    return 0;
                }
                if (Options.stepIndex == 65)
                {
                    Layout.initBars();
                    Options.stepIndex = 67;
                    return 0;
                }
                if (Options.stepIndex == 67)
                {
                    Layout.initIcons();
                    Options.stepIndex = 70;
                    return 0;
                }
                if (Options.stepIndex == 70)
                {
                    Layout.initText();
                    Options.stepIndex = 72;
                    return 0;
                }
                if (Options.stepIndex == 72)
                {
                    Layout.initCursor();
                    Options.stepIndex = 74;
                    return 0;
                }
                if (Options.stepIndex == 74)
                {
                    Layout.initLabels();
                    Options.stepIndex = 78;
                    return 0;
                }
                if (Options.stepIndex == 78)
                {
                    Layout.initHints();
                    Options.stepIndex = 83;
                    return 0;
                }
                if (Options.stepIndex == 83)
                {
                    Layout.initBottomBand();
                    Options.stepIndex = 87;
                    return 0;
                }
                if (Options.stepIndex == 87)
                {
                    Layout.initSidePiece();
                    Options.stepIndex = 90;
                    return 0;
                }
                if (Options.stepIndex == 90)
                {
                    Layout.initBorders();
                    Options.stepIndex = 93;
                    return 0;
                }
                if (Options.stepIndex == 93)
                {
                    Layout.initBanner();
                    Options.stepIndex = 96;
                    return 0;
                }
                if (Options.stepIndex == 96)
                {
                    Layout.initFooter();
                    HudScreen.initSprites();
                    Options.stepIndex = 100;
                    return 0;
                }
                if (Options.subStep == 100)
                {
                    // resourcesLoaded tells cleanupScreen that the board and layout resources loaded
                    // here must be freed when gameplay is left.
                    resourcesLoaded = true;
                    return 105;
                }
                return 0;
            }
            // Title-screen version of the gameplay loader with the same Layout steps.
            // PlayerState.startRandomGame runs before Board.init, and there is no demo count,
            // updateTargets or flushSlots.
            case 111:
            {
                if (Options.stepIndex == 0)
                {
                    StringTable.cache.clear();
                    Layout.resetViewport();
                    DirtyTileTracker.configure(GameMain.width / 8, GameMain.height / 8);
                    Options.stepIndex = 10;
                    return 0;
                }
                if (Options.stepIndex == 10)
                {
                    loadHelpText();
                    Options.stepIndex = 20;
                    return 0;
                }
                if (Options.stepIndex == 20)
                {
                    PlayerState.startRandomGame();
                    Board.init();
                    Options.stepIndex = 30;
                    return 0;
                }
                if (Options.stepIndex == 30)
                {
                    loadOptionsText();
                    Options.stepIndex = 40;
                    return 0;
                }
                if (Options.stepIndex == 40)
                {
                    loadScoreText();
                    Options.stepIndex = 55;
                    return 0;
                }
                if (Options.stepIndex == 55)
                {
                    loadAboutText();
                    Options.stepIndex = 58;
                    return 0;
                }
                if (Options.stepIndex == 58)
                {
                    HudScreen.initEffects();
                    HudScreen.resetBoard();
                    CellFinder.clearPairs();
                    Layout.prepareLayout();
                    Options.stepIndex = 60;
                    return 0;
                }
                if (Options.stepIndex == 60)
                {
                    Options.stepIndex = 63;
                    return 0;
                }
                if (Options.stepIndex == 63)
                {
                    Layout.initGrid();
                    Options.stepIndex = 65;
                    return 0;
                }
                if (Options.stepIndex == 65)
                {
                    Layout.initBars();
                    Options.stepIndex = 67;
                    return 0;
                }
                if (Options.stepIndex == 67)
                {
                    Layout.initIcons();
                    Options.stepIndex = 70;
                    return 0;
                }
                if (Options.stepIndex == 70)
                {
                    Layout.initText();
                    Options.stepIndex = 72;
                    return 0;
                }
                if (Options.stepIndex == 72)
                {
                    Layout.initCursor();
                    Options.stepIndex = 74;
                    return 0;
                }
                if (Options.stepIndex == 74)
                {
                    Layout.initLabels();
                    Options.stepIndex = 78;
                    return 0;
                }
                if (Options.stepIndex == 78)
                {
                    Layout.initHints();
                    Options.stepIndex = 83;
                    return 0;
                }
                if (Options.stepIndex == 83)
                {
                    Layout.initBottomBand();
                    Options.stepIndex = 87;
                    return 0;
                }
                if (Options.stepIndex == 87)
                {
                    Layout.initSidePiece();
                    Options.stepIndex = 90;
                    return 0;
                }
                if (Options.stepIndex == 90)
                {
                    Layout.initBorders();
                    Options.stepIndex = 93;
                    return 0;
                }
                if (Options.stepIndex == 93)
                {
                    Layout.initBanner();
                    Options.stepIndex = 96;
                    return 0;
                }
                if (Options.stepIndex == 96)
                {
                    Layout.initFooter();
                    HudScreen.initSprites();
                    Options.stepIndex = 100;
                    return 0;
                }
                if (Options.subStep == 100)
                {
                    resourcesLoaded = true;
                    return 105;
                }
                return 0;
            }
            case 113:
            {
                return MenuScreen.handleInput(dt);
            }
            // Loader for the level screen. Board and LevelScreen load first, then the player state
            // and inventory slots, then the same Layout steps without HUD effects or sprites. It
            // sets phase 0 and opens state 115.
            case 114:
            {
                if (Options.stepIndex == 0)
                {
                    StringTable.cache.clear();
                    Layout.resetViewport();
                    DirtyTileTracker.configure(GameMain.width / 8, GameMain.height / 8);
                    Board.init();
                    Options.stepIndex = 10;
                    return 0;
                }
                if (Options.stepIndex == 10)
                {
                    LevelScreen.init();
                    Options.stepIndex = 13;
                    return 0;
                }
                if (Options.stepIndex == 13)
                {
                    LevelScreen.load();
                    Options.stepIndex = 16;
                    return 0;
                }
                if (Options.stepIndex == 16)
                {
                    LevelScreen.showMessage();
                    Options.stepIndex = 20;
                    return 0;
                }
                if (Options.stepIndex == 20)
                {
                    PlayerState.resetGame();
                    Options.stepIndex = 30;
                    return 0;
                }
                if (Options.stepIndex == 30)
                {
                    Inventory.loadSlots();
                    Options.stepIndex = 40;
                    return 0;
                }
                if (Options.stepIndex == 40)
                {
                    Options.stepIndex = 50;
                    return 0;
                }
                if (Options.stepIndex == 50)
                {
                    CellFinder.clearPairs();
                    Layout.prepareLayout();
                    Options.stepIndex = 60;
                    return 0;
                }
                if (Options.stepIndex == 60)
                {
                    Options.stepIndex = 63;
                    return 0;
                }
                if (Options.stepIndex == 63)
                {
                    Layout.initGrid();
                    Options.stepIndex = 65;
                    return 0;
                }
                if (Options.stepIndex == 65)
                {
                    Layout.initBars();
                    Options.stepIndex = 67;
                    return 0;
                }
                if (Options.stepIndex == 67)
                {
                    Layout.initIcons();
                    Options.stepIndex = 70;
                    return 0;
                }
                if (Options.stepIndex == 70)
                {
                    Layout.initText();
                    Options.stepIndex = 72;
                    return 0;
                }
                if (Options.stepIndex == 72)
                {
                    Layout.initCursor();
                    Options.stepIndex = 74;
                    return 0;
                }
                if (Options.stepIndex == 74)
                {
                    Layout.initLabels();
                    Options.stepIndex = 78;
                    return 0;
                }
                if (Options.stepIndex == 78)
                {
                    Layout.initHints();
                    Options.stepIndex = 83;
                    return 0;
                }
                if (Options.stepIndex == 83)
                {
                    Layout.initBottomBand();
                    Options.stepIndex = 87;
                    return 0;
                }
                if (Options.stepIndex == 87)
                {
                    Layout.initSidePiece();
                    Options.stepIndex = 90;
                    return 0;
                }
                if (Options.stepIndex == 90)
                {
                    Layout.initBorders();
                    Options.stepIndex = 93;
                    return 0;
                }
                if (Options.stepIndex == 93)
                {
                    Layout.initBanner();
                    Options.stepIndex = 96;
                    return 0;
                }
                if (Options.stepIndex == 96)
                {
                    Layout.initFooter();
                    Options.stepIndex = 100;
                    return 0;
                }
                if (Options.subStep == 100)
                {
                    phase = 0;
                    resourcesLoaded = true;
                    return 115;
                }
                return 0;
            }
            // The level screen keeps the player state and layout ticking before it handles its own
            // input.
            case 115:
            {
                PlayerState.advance();
                Layout.updateLayout(dt);
                return LevelScreen.handleInput(dt);
            }
            case 116:
            case 117:
            case 118:
            case 119:
            case 120:
            case 121:
            case 122:
            {
                return MenuScreen.handleInput(dt);
            }
            // Calls HelpScreen.init on every frame until Options.subStep reaches 100, then opens
            // help in 110.
            case 124:
            {
                if (Options.subStep == 100)
                {
                    Options.ready = false;
                    return 110;
                }
                HelpScreen.init();
                return 0;
            }
            // MenuScreen loader. It runs one step per frame, from setMode(screenVariant) through
            // prepareLines, then returns nextScreen once Options.subStep is 100.
            case 127:
            {
                if (Options.stepIndex == 0)
                {
                    MenuScreen.setMode(screenVariant);
                    Options.stepIndex = 10;
                    return 0;
                }
                if (Options.stepIndex == 10)
                {
                    MenuScreen.loadExtraSprites();
                    Options.stepIndex = 20;
                    return 0;
                }
                if (Options.stepIndex == 20)
                {
                    MenuScreen.initTiles();
                    Options.stepIndex = 30;
                    return 0;
                }
                if (Options.stepIndex == 30)
                {
                    MenuScreen.createTextBox();
                    Options.stepIndex = 40;
                    return 0;
                }
                if (Options.stepIndex == 40)
                {
                    MenuScreen.loadMetrics();
                    Options.stepIndex = 50;
                    return 0;
                }
                if (Options.stepIndex == 50)
                {
                    MenuScreen.computeLayout();
                    Options.stepIndex = 60;
                    return 0;
                }
                if (Options.stepIndex == 60)
                {
                    MenuScreen.setupScene();
                    Options.stepIndex = 70;
                    return 0;
                }
                if (Options.stepIndex == 70)
                {
                    MenuScreen.prepareLines();
                    Options.stepIndex = 100;
                    return 0;
                }
                if (Options.subStep == 100)
                {
                    return nextScreen;
                }
                return 0;
            }
            default:
            {
                return 0;
            }
            }
        }
        catch (Exception ex)
        {
            return 0;
        }
    }

    /**
     * Draws the current state onto g. Exceptions are swallowed, so a failed frame keeps whatever
     * was drawn before the failure; states without a case draw nothing here.
     */
    public static void paint(final Graphics g)
    {
        try
        {
            switch (GameStateMachine.currentState)
            {
            case 113:
            {
                MenuScreen.paint(g);
                break;
            }
            case 111:
            {
                break;
            }
            case 110:
            {
                HelpScreen.paint(g);
                break;
            }
            case 107:
            {
                final Graphics gfx = g;
                // Class selection screen: the background, then either the info dialog over the
                // framed backdrop, or the boxed class panel.
                Overlay.drawBackground(g, 8598925);
                if (MenuInit.infoOpen)
                {
                    paintBackground(gfx);
                    HudScreen.drawDialog(gfx, 3);
                }
                else
                {
                    // The outer box is centred, 2 * (quitItem width + 6) wide and 2 * (halfHeight
                    // - 26) high; halfHeight 104 gives a box 156 pixels high starting at y 26. The
                    // inner box sits 3 pixels in on each side, so it is 150 pixels high starting
                    // at y 29.
                    final int halfBtnW = MenuInit.quitItem.getWidth();
                    final int halfBtnH = MenuInit.quitItem.getHeight();
                    final int outerHalfW = halfBtnW + 6;
                    int boxHalfH = GameMain.halfHeight - 26;
                    final int outerX = GameMain.halfWidth - outerHalfW;
                    final int outerY = GameMain.halfHeight - boxHalfH;
                    gfx.setColor(5586559);
                    gfx.fillRect(outerX, outerY, outerHalfW << 1, boxHalfH << 1);
                    final int innerHalfW = halfBtnW + 3;
                    final int innerX = GameMain.halfWidth - innerHalfW;
                    boxHalfH -= 3;
                    final int innerY = GameMain.halfHeight - boxHalfH;
                    gfx.setColor(6265558);
                    gfx.fillRect(innerX, innerY, innerHalfW << 1, boxHalfH << 1);
                    // quitItem is drawn four times at the centre with anchors 40, 24, 36 and 20,
                    // which as Graphics anchors are bottom-right, top-right, bottom-left and
                    // top-left, with transforms 0 to 3 among them.
                    MenuInit.quitItem.drawWithAnchor(gfx, GameMain.halfWidth, GameMain.halfHeight, 40);
                    MenuInit.quitItem.drawTransformed(gfx, GameMain.halfWidth, GameMain.halfHeight, 24, 1);
                    MenuInit.quitItem.drawTransformed(gfx, GameMain.halfWidth, GameMain.halfHeight, 36, 2);
                    MenuInit.quitItem.drawTransformed(gfx, GameMain.halfWidth, GameMain.halfHeight, 20, 3);
                    // Draws a centred row of creditsItem tiles between two scoresItem end caps.
                    // The tile count is whatever fits in the inner width after both caps, and an
                    // odd count shifts the start by half a tile. With an inner width of 80, caps
                    // of 8 and tiles of 10, the count is (80 - 16) / 10 = 6 and the first cap
                    // starts at centre - 30 - 8.
                    final int scoreTileCount = ((innerHalfW << 1) - (MenuInit.scoresItem.getWidth() << 1)) / MenuInit.creditsItem.getWidth();
                    final boolean hasLeftover = scoreTileCount % 2 == 1;
                    final int clipTop = innerY + 3;
                    // The clip starts 3 pixels below the inner box's top and runs to 3 pixels
                    // below the screen centre; with the numbers above, that is from 32 to 107.
                    gfx.setClip(innerX, clipTop, innerHalfW << 1, boxHalfH);
                    final int scoreStartX = GameMain.halfWidth - MenuInit.creditsItem.getWidth() * (scoreTileCount >> 1) - (hasLeftover ? (MenuInit.creditsItem.getWidth() >> 1) : 0) - MenuInit.scoresItem.getWidth();
                    final int scoreY = GameMain.halfHeight - halfBtnH;
                    final int scoreTop = scoreY - MenuInit.scoresItem.getHeight();
                    MenuInit.scoresItem.drawTransformed(gfx, scoreStartX, scoreY, 36, 2);
                    int tileX = scoreStartX + MenuInit.scoresItem.getWidth();
                    for (int t = 0; t < scoreTileCount; ++t)
                    {
                        MenuInit.creditsItem.drawWithAnchor(gfx, tileX, scoreY, 36);
                        tileX += MenuInit.creditsItem.getWidth();
                    }
                    MenuInit.scoresItem.drawTransformed(gfx, tileX, scoreY, 36, 0);
                    Overlay.drawFrame(gfx);
                    // The menu bar sits at the top of the strip, or at the clip's top edge if the
                    // strip would start above it.
                    final int menuBarY = scoreTop > clipTop ? scoreTop : clipTop;
                    MenuInit.footerItem.drawWithAnchor(gfx, GameMain.halfWidth, menuBarY, 40);
                    MenuInit.footerItem.drawTransformed(gfx, GameMain.halfWidth, menuBarY, 36, 2);
                    // Applies the same centring to the settingsItem row between playItem caps,
                    // over a width of 2 * (quitItem width - 6) minus both caps.
                    final int settingCount = (((halfBtnW - 6) << 1) - (MenuInit.playItem.getWidth() << 1)) / MenuInit.settingsItem.getWidth();
                    final boolean hasExtraSetting = settingCount % 2 == 1;
                    final int playStartX = GameMain.halfWidth - MenuInit.settingsItem.getWidth() * (settingCount >> 1) - (hasExtraSetting ? (MenuInit.settingsItem.getWidth() >> 1) : 0) - MenuInit.playItem.getWidth();
                    final int playY = menuBarY - (MenuInit.footerItem.getHeight() >> 1) + 25;
                    MenuInit.playItem.drawWithAnchor(gfx, playStartX, playY, 6);
                    int settingX = playStartX + MenuInit.playItem.getWidth();
                    for (int s = 0; s < settingCount; ++s)
                    {
                        MenuInit.settingsItem.drawWithAnchor(gfx, settingX, playY, 6);
                        settingX += MenuInit.settingsItem.getWidth();
                    }
                    MenuInit.playItem.drawTransformed(gfx, settingX, playY, 6, 2);
                    MenuInit.barTop = menuBarY - (MenuInit.footerItem.getHeight() >> 1);
                    MenuInit.pauseItem.drawWithAnchor(gfx, GameMain.halfWidth, MenuInit.barTop + 25, 3);
                    // The selected class sprite is drawn slideOffset * 12 pixels off centre. After
                    // a class change slideOffset goes -1, 1, 0 over three paints, so the sprite is
                    // drawn at -12, then +12, then in place.
                    MenuInit.screens[MenuInit.selectedIndex].paintAt(gfx, GameMain.halfWidth + MenuInit.slideOffset * 12, MenuInit.barTop + 25 - 6);
                    if (MenuInit.slideOffset == -1)
                    {
                        MenuInit.slideOffset = 1;
                    }
                    else if (MenuInit.slideOffset == 1)
                    {
                        MenuInit.slideOffset = 0;
                    }
                    // The two arrows sit 3 pixels inside each end of the row. The right arrow adds
                    // arrowOffset and the left subtracts it, so both move in and out together as
                    // its sign flips.
                    MenuInit.arrowY = playY - 5;
                    MenuInit.leftArrowX = playStartX + 3;
                    MenuInit.rightArrowX = playStartX + (MenuInit.playItem.getWidth() << 1) + settingCount * MenuInit.settingsItem.getWidth() - 3;
                    MenuInit.copyrightItem.drawTransformed(gfx, MenuInit.rightArrowX + MenuInit.arrowOffset, MenuInit.arrowY, 24, 5);
                    MenuInit.copyrightItem.drawTransformed(gfx, MenuInit.leftArrowX - MenuInit.arrowOffset, MenuInit.arrowY, 20, 6);
                    // Two stat rows on each side share the space between the settings row and the
                    // top of the centre button. sideGapY is half that space, so the rows sit at a
                    // quarter and at three quarters of it.
                    final int sideStartY = playY + (MenuInit.settingsItem.getHeight() >> 1) + 1;
                    final int sideGapY = (GameMain.halfHeight - halfBtnH - 1 - sideStartY) >> 1;
                    final int sideY0 = sideStartY + (sideGapY >> 1);
                    for (int i = 0; i < 2; ++i)
                    {
                        MenuInit.hintItem.drawWithAnchor(gfx, playStartX, sideY0 + sideGapY * i, 6);
                        MenuInit.subItems[i].drawWithAnchor(gfx, playStartX + 13, sideY0 + sideGapY * i, 3);
                        MenuInit.mainItems[i].drawWithAnchor(gfx, playStartX + 13, sideY0 + sideGapY * i, 3);
                        // The left side shows classBonus entries 6 and 7, the right side entries 8
                        // and 9, and the centre shows entry 1.
                        smallFont.drawText(gfx, "" + PlayerState.classBonus[MenuInit.selectedIndex][i + 6], playStartX + 27 + 2, sideY0 + sideGapY * i, 6);
                    }
                    final int rightSideX = playStartX + (MenuInit.playItem.getWidth() << 1) + settingCount * MenuInit.settingsItem.getWidth();
                    for (int i = 0; i < 2; ++i)
                    {
                        MenuInit.hintItem.drawWithAnchor(gfx, rightSideX, sideY0 + sideGapY * i, 10);
                        MenuInit.subItems[i + 2].drawWithAnchor(gfx, rightSideX - 13, sideY0 + sideGapY * i, 3);
                        MenuInit.mainItems[i + 2].drawWithAnchor(gfx, rightSideX - 13, sideY0 + sideGapY * i, 3);
                        smallFont.drawText(gfx, "" + PlayerState.classBonus[MenuInit.selectedIndex][i + 6 + 2], rightSideX - 27 - 2, sideY0 + sideGapY * i, 10);
                    }
                    final int centerTop = MenuInit.barTop + 50;
                    final int centerY = centerTop + (GameMain.halfHeight - MenuInit.quitItem.getHeight() - centerTop) / 2;
                    MenuInit.restartItem.drawWithAnchor(gfx, GameMain.halfWidth, centerY, 3);
                    MenuInit.resumeItem.drawWithAnchor(gfx, GameMain.halfWidth, centerY, 3);
                    smallFont.drawText(gfx, "" + PlayerState.classBonus[MenuInit.selectedIndex][1], GameMain.halfWidth, centerY, 6);
                    MenuInit.backItem.drawWithAnchor(gfx, GameMain.halfWidth, centerY, 10);
                    HudScreen.drawPanelContents(gfx, 3, 4264775);
                    smallFont.drawText(gfx, StringTable.getString(PlayerState.trackIds[MenuInit.selectedIndex]), GameMain.halfWidth, GameMain.halfHeight, 3);
                    largeFont.drawText(gfx, StringTable.getString(570360196), GameMain.halfWidth, 0, 17);
                }
                paintTopBorder(g);
                break;
            }
            case 101:
            {
                paintGameScene(g);
                break;
            }
            case 104:
            {
                BattleScreen.paint(g);
                break;
            }
            case 123:
            {
                Overlay.drawBackground(g, 1383500);
                HudScreen.drawLines(g);
                paintBorders(g);
                break;
            }
            case 115:
            {
                paintGameScene(g);
                LevelScreen.paintBoard(g);
                break;
            }
            case 116:
            case 117:
            case 118:
            case 119:
            case 120:
            case 121:
            case 122:
            {
                MenuScreen.paint(g);
                break;
            }
            }
        }
        catch (Exception ex)
        {}
    }

    /**
     * Frees what the state being left holds before nextState starts. Sound is released unless the
     * state being left is 14, board resources are released when heading to 18, and then the
     * current state's own data goes. It ends by clearing repaintNeeded and running a garbage
     * collection.
     */
    public static void cleanupScreen(final int nextState)
    {
        if (GameStateMachine.currentState != 14)
        {
            SoundPlayer.stop();
            SoundPlayer.release();
        }
        switch (nextState)
        {
        case 18:
        {
            // resourcesLoaded makes sure the board and layout resources from a gameplay loader are
            // released only once, whichever of this case or the 101 case below reaches them first.
            if (resourcesLoaded)
            {
                Board.release();
                Layout.releaseAll();
                Layout.resetViewport();
                DirtyTileTracker.release();
                HelpScreen.release();
                HudScreen.releaseEffects();
                resourcesLoaded = false;
                break;
            }
            break;
        }
        }
        switch (GameStateMachine.currentState)
        {
        case 18:
        {
            HudScreen.release();
            break;
        }
        case 101:
        {
            if (resourcesLoaded)
            {
                Board.release();
                Layout.releaseAll();
                DirtyTileTracker.release();
                HudScreen.releaseEffects();
                HudScreen.releaseSprites();
                resourcesLoaded = false;
                break;
            }
            break;
        }
        case 110:
        {
            HelpScreen.release();
            break;
        }
        case 113:
        {
            MenuScreen.release();
            break;
        }
        case 104:
        {
            BattleScreen.release();
            BagScreen.release();
            MapScreen.release();
            Layout.releaseHud();
            Layout.resetViewport();
            break;
        }
        case 115:
        {
            LevelScreen.release();
            Board.release();
            Layout.releaseAll();
            DirtyTileTracker.release();
            break;
        }
        case 116:
        case 117:
        case 118:
        case 119:
        case 120:
        case 121:
        case 122:
        {
            MenuScreen.release();
            break;
        }
        // Leaving class selection deactivates the four tile regions and drops every MenuInit
        // sprite reference, so the garbage collection at the end can reclaim them.
        case 107:
        {
            HudScreen.releaseTiles();
            for (int i = 0; i <= 3; ++i)
            {
                TileData.deactivateRegion(Layout.regionPairs[i][0], Layout.regionPairs[i][1]);
            }
            MenuInit.screens = null;
            MenuInit.playItem = null;
            MenuInit.settingsItem = null;
            MenuInit.scoresItem = null;
            MenuInit.creditsItem = null;
            MenuInit.quitItem = null;
            MenuInit.footerItem = null;
            MenuInit.pauseItem = null;
            MenuInit.mainItems = null;
            MenuInit.subItems = null;
            MenuInit.hintItem = null;
            MenuInit.resumeItem = null;
            MenuInit.restartItem = null;
            MenuInit.copyrightItem = null;
            MenuInit.backItem = null;
            HudScreen.closePanel();
            break;
        }
        case 123:
        {
            HudScreen.clearLines();
            break;
        }
        }
        repaintNeeded = false;
        GameMain.collectGarbage();
    }

    /**
     * Joins two bytes into an unsigned 16-bit value. Masking the low byte stops sign extension:
     * 0x01 and (byte) 0xF4 give 0x100 | 0xF4 = 500, whereas 0xF4 unmasked would read as -12 with
     * every high bit set.
     */
    private static int combineBytes(final byte high, final byte low)
    {
        return ((high << 8) & 0xFF00) | (low & 0xFF);
    }

    /**
     * Deletes the whole save store and raises dirtyState.
     */
    private static void clearSaveSlot()
    {
        RecordStoreHelper.deleteStore(4);
        dirtyState = true;
    }

    /**
     * Writes the character as one record of store 4; with featureFlags[2] set, the save is deleted
     * instead. Byte 0 holds the class, bytes 1-2 stats[1] (high byte first), 3-6 stats[6] to
     * stats[9], 7-8 stats[10], 9-10 stats[13] and 11-14 stats[15] to stats[18]. slotItems,
     * slotMap, PlayerState.slots and the battle bytes follow back to back. loadGame reads the same
     * offsets, so both methods must change together.
     */
    public static void saveGame()
    {
        if (GameMain.featureFlags[2])
        {
            clearSaveSlot();
            return;
        }
        // recordExists tells writeRecord whether record 1 already exists (1) or not (0).
        final int recordExists = RecordStoreHelper.readRecord(4, 1) == null ? 0 : 1;
        final byte[] btlSave = BattleScreen.saveState();
        final byte[] data = new byte[15 + Inventory.slotItems.length + Inventory.slotMap.length + PlayerState.slots.length + btlSave.length];
        data[0] = (byte)PlayerState.playerClass;
        data[1] = (byte)(PlayerState.stats[1] >> 8);
        data[2] = (byte)PlayerState.stats[1];
        // One-byte fields keep only their low 8 bits. loadGame sign-extends them back, so values
        // from -128 to 127 survive, while 200 would come back as -56.
        data[3] = (byte)PlayerState.stats[6];
        data[4] = (byte)PlayerState.stats[7];
        data[5] = (byte)PlayerState.stats[8];
        data[6] = (byte)PlayerState.stats[9];
        data[7] = (byte)(PlayerState.stats[10] >> 8);
        data[8] = (byte)PlayerState.stats[10];
        // Two-byte fields: 29999 is stored as 0x75, 0x2F, and combineBytes turns that back into
        // 29999.
        data[9] = (byte)(PlayerState.stats[13] >> 8);
        data[10] = (byte)PlayerState.stats[13];
        data[11] = (byte)PlayerState.stats[15];
        data[12] = (byte)PlayerState.stats[16];
        data[13] = (byte)PlayerState.stats[17];
        data[14] = (byte)PlayerState.stats[18];
        for (int i = 0; i < Inventory.slotItems.length; ++i)
        {
            data[i + 15] = Inventory.slotItems[i];
        }
        final int off2 = 15 + Inventory.slotItems.length;
        for (int j = 0; j < Inventory.slotMap.length; ++j)
        {
            data[j + off2] = Inventory.slotMap[j];
        }
        final int off3 = off2 + Inventory.slotMap.length;
        for (int k = 0; k < PlayerState.slots.length; ++k)
        {
            data[k + off3] = PlayerState.slots[k];
        }
        final int off4 = off3 + PlayerState.slots.length;
        for (int l = 0; l < btlSave.length; ++l)
        {
            data[l + off4] = btlSave[l];
        }
        RecordStoreHelper.writeRecord(4, recordExists, data);
    }

    /**
     * Restores what saveGame wrote. dirtyState stays raised when there is no record, and it is
     * cleared only after every field has been read, including the BattleScreen block. The loaded
     * state is then stored again through PlayerState.saveState.
     */
    public static void loadGame()
    {
        dirtyState = true;
        final byte[] data;
        if ((data = RecordStoreHelper.readRecord(4, 1)) == null)
        {
            return;
        }
        PlayerState.playerClass = data[0];
        // The short casts restore signed values: 0xFF, 0xFF gives 65535, which becomes -1.
        PlayerState.stats[1] = (short)combineBytes(data[1], data[2]);
        PlayerState.stats[6] = (short)data[3];
        PlayerState.stats[7] = (short)data[4];
        PlayerState.stats[8] = (short)data[5];
        PlayerState.stats[9] = (short)data[6];
        PlayerState.stats[10] = (short)combineBytes(data[7], data[8]);
        PlayerState.stats[13] = (short)combineBytes(data[9], data[10]);
        PlayerState.stats[15] = (short)data[11];
        PlayerState.stats[16] = (short)data[12];
        PlayerState.stats[17] = (short)data[13];
        PlayerState.stats[18] = (short)data[14];
        StringTable.getString(PlayerState.trackIds[PlayerState.playerClass]);
        for (int i = 0; i < Inventory.slotItems.length; ++i)
        {
            Inventory.slotItems[i] = data[i + 15];
        }
        final int off2 = 15 + Inventory.slotItems.length;
        for (int j = 0; j < Inventory.slotMap.length; ++j)
        {
            Inventory.slotMap[j] = data[off2 + j];
        }
        final int off3 = off2 + Inventory.slotMap.length;
        for (int k = 0; k < PlayerState.slots.length; ++k)
        {
            PlayerState.slots[k] = data[off3 + k];
        }
        final int off4 = off3 + PlayerState.slots.length;
        // The battle block length comes from BattleScreen.saveSize, so it has to equal the length
        // of the array that BattleScreen.saveState returned when the game was saved.
        final byte[] btlSave = new byte[BattleScreen.saveSize];
        for (int l = 0; l < btlSave.length; ++l)
        {
            btlSave[l] = data[off4 + l];
        }
        BattleScreen.loadState(btlSave);
        dirtyState = false;
        PlayerState.saveState();
    }

    /**
     * Creates the shared art and fonts: border tiles, the back strip, the small and large fonts
     * and six item icons. TileData.init runs first. smallFont is also handed to GameStateMachine
     * and Options as their text font.
     */
    public static void loadResources()
    {
        TileData.init();
        topBorderTile = new Sprite(StringTable.loadResource(33554828), 5);
        sideBorderTile = new Sprite(StringTable.loadResource(33555053), 5);
        bottomBorderTile = new Sprite(StringTable.loadResource(33555058), 5);
        GameStateMachine.backSprite = new Sprite(StringTable.loadResource(33554998), 1);
        smallFont = new Font(144119092251460306L);
        largeFont = new Font(144117924020355395L);
        GameStateMachine.textFont = smallFont;
        Options.font = smallFont;
        (HudScreen.itemIcons = new Sprite[6])[0] = new Sprite(StringTable.loadResource(33555233), 1);
        HudScreen.itemIcons[1] = new Sprite(StringTable.loadResource(33555327), 1);
        HudScreen.itemIcons[2] = new Sprite(StringTable.loadResource(33555421), 1);
        HudScreen.itemIcons[3] = new Sprite(StringTable.loadResource(33555533), 1);
        HudScreen.itemIcons[4] = new Sprite(StringTable.loadResource(33554836), 1);
        HudScreen.itemIcons[5] = new Sprite(StringTable.loadResource(33554938), 1);
    }

    /**
     * Tiles backSprite along the bottom edge directly onto g, anchored bottom-left (36) at y =
     * height, with enough copies to cover the width. This is the same strip that paintGameScene
     * records through DirtyTileTracker.
     */
    public static void paintTopBorder(final Graphics g)
    {
        final int tileCount = GameMain.width / GameStateMachine.backSprite.getWidth() + ((GameMain.width % GameStateMachine.backSprite.getWidth() != 0) ? 1 : 0);
        for (int i = 0; i < tileCount; ++i)
        {
            GameStateMachine.backSprite.drawWithAnchor(g, i * GameStateMachine.backSprite.getWidth(), GameMain.height, 36);
        }
    }

    /**
     * Draws a frame onto g: side tiles and filled columns down both edges, end pieces at height -
     * 6, a row of top tiles mirrored outward from the centre, and then the bottom strip.
     */
    private static void paintBorders(final Graphics g)
    {
        // topY places the side tiles half their own height above the bottom of the top row, plus
        // 2.
        final int topY = topBorderTile.getHeight() - (sideBorderTile.getHeight() >> 1) + 2;
        final int bottomY = GameMain.height - 6;
        final int boxH = bottomY - topY;
        sideBorderTile.drawWithAnchor(g, 0, topY, 20);
        g.setColor(9699338);
        // The fill runs between the side tile and the bottom piece, so its height is boxH minus
        // both tile heights.
        g.fillRect(0, topY + sideBorderTile.getHeight(), sideBorderTile.getWidth(), boxH - sideBorderTile.getHeight() - bottomBorderTile.getHeight());
        bottomBorderTile.drawWithAnchor(g, 0, bottomY, 36);
        sideBorderTile.drawTransformed(g, GameMain.width, topY, 24, 2);
        g.setColor(9699338);
        g.fillRect(GameMain.width - sideBorderTile.getWidth(), topY + sideBorderTile.getHeight(), sideBorderTile.getWidth(), boxH - sideBorderTile.getHeight() - bottomBorderTile.getHeight());
        bottomBorderTile.drawTransformed(g, GameMain.width, bottomY, 40, 2);
        // ceil(halfWidth / tile width) tiles go each way from the centre, so 88 / 16 gives 6.
        // Transforms alternate between 0 and 2 so neighbouring tiles mirror each other, and the
        // two halves start out mirrored to each other.
        final int rowTiles = GameMain.halfWidth / topBorderTile.getWidth() + ((GameMain.halfWidth % topBorderTile.getWidth() != 0) ? 1 : 0);
        for (int i = 0; i < rowTiles; ++i)
        {
            topBorderTile.drawTransformed(g, GameMain.halfWidth - i * topBorderTile.getWidth(), 0, 24, (i % 2 == 0) ? 0 : 2);
            topBorderTile.drawTransformed(g, GameMain.halfWidth + i * topBorderTile.getWidth(), 0, 20, (i % 2 == 0) ? 2 : 0);
        }
        paintTopBorder(g);
    }

    /**
     * Draws the background colour and then the frame; state 107 uses it behind its info dialog.
     */
    public static void paintBackground(final Graphics g)
    {
        Overlay.drawBackground(g, 1383500);
        paintBorders(g);
    }

    /**
     * Paints the animated sprite for kind 2 (animations[0]) or kind 0 (animations[1]) at the cell
     * centre, shifted by ox and oy. Other kinds draw nothing here.
     */
    private static void drawPieceSprite(final Graphics g, final int kind, final int row, final int col, final int ox, final int oy)
    {
        int sprIdx = -1;
        if (kind == 2)
        {
            sprIdx = 0;
        }
        else if (kind == 0)
        {
            sprIdx = 1;
        }
        if (sprIdx != -1)
        {
            Board.animations[sprIdx].paintAt(g, Layout.boardOriginX + (col << 4) + 8 + ox, Layout.boardOriginY + (row << 4) + 8 + oy);
        }
    }

    /**
     * Paints every cell of kind 2 or 0 in place, with no offset.
     */
    private static void drawAllPieces(final Graphics g)
    {
        for (int i = 0; i < Board.rows; ++i)
        {
            for (int j = 0; j < Board.columns; ++j)
            {
                int sprIdx = -1;
                if (Board.grid[i][j] == 2)
                {
                    sprIdx = 0;
                }
                else if (Board.grid[i][j] == 0)
                {
                    sprIdx = 1;
                }
                if (sprIdx != -1)
                {
                    Board.animations[sprIdx].paintAt(g, Layout.boardOriginX + (j << 4) + 8, Layout.boardOriginY + (i << 4) + 8);
                }
            }
        }
    }

    /**
     * Animated counterpart to the piece drawing in paintGameScene, choosing cells by phase in the
     * same way: marked cells are skipped while clearing, the swapping pair is offset, and falling
     * pieces use Board.currentY.
     */
    public static void paintBoard(final Graphics g)
    {
        switch (phase)
        {
        case 0:
        case 10:
        case 18:
        case 19:
        case 20:
        {
            drawAllPieces(g);
            break;
        }
        case 1:
        {
            drawAllPieces(g);
            break;
        }
        case 11:
        case 12:
        case 13:
        case 14:
        case 15:
        case 16:
        case 17:
        {
            drawAllPieces(g);
            break;
        }
        case 3:
        case 7:
        {
            drawAllPieces(g);
            break;
        }
        case 5:
        case 8:
        {
            for (int i = 0; i < Board.rows; ++i)
            {
                for (int j = 0; j < Board.columns; ++j)
                {
                    if (!Board.marked[i][j])
                    {
                        drawPieceSprite(g, Board.grid[i][j], i, j, 0, 0);
                    }
                }
            }
            break;
        }
        case 2:
        case 4:
        {
            final int sc = fromCell & 0xF;
            final int sr = fromCell >>> 4;
            final int fc = toCell & 0xF;
            final int fr = toCell >>> 4;
            if (sc == fc)
            {
                if (sr > fr)
                {
                    drawPieceSprite(g, Board.grid[sr][sc], sr, sc, 0, -animProgress);
                    drawPieceSprite(g, Board.grid[fr][fc], fr, fc, 0, animProgress);
                }
                else
                {
                    drawPieceSprite(g, Board.grid[sr][sc], sr, sc, 0, animProgress);
                    drawPieceSprite(g, Board.grid[fr][fc], fr, fc, 0, -animProgress);
                }
            }
            else if (sc > fc)
            {
                drawPieceSprite(g, Board.grid[sr][sc], sr, sc, -animProgress, 0);
                drawPieceSprite(g, Board.grid[fr][fc], fr, fc, animProgress, 0);
            }
            else
            {
                drawPieceSprite(g, Board.grid[sr][sc], sr, sc, animProgress, 0);
                drawPieceSprite(g, Board.grid[fr][fc], fr, fc, -animProgress, 0);
            }
            for (int i = 0; i < Board.rows; ++i)
            {
                for (int j = 0; j < Board.columns; ++j)
                {
                    if ((i != sr || j != sc) && (i != fr || j != fc))
                    {
                        drawPieceSprite(g, Board.grid[i][j], i, j, 0, 0);
                    }
                }
            }
            break;
        }
        case 6:
        case 9:
        {
            // Falling pieces are clipped to a rectangle whose bottom edge sits on top of the
            // bottom band and back strip, so a piece shows only while it is inside that rectangle.
            final int clipW = Layout.clipSprite.getHeight();
            final int clipH = Layout.clipSprite.getWidth();
            final int clipX = Layout.clipAnchor.getWidth();
            final int clipY = GameMain.height - GameStateMachine.backSprite.getHeight() - Layout.bottomBand.getHeight() - clipH;
            g.setClip(clipX, clipY, clipW, clipH);
            for (int i = 0; i < Board.rows; ++i)
            {
                for (int j = 0; j < Board.columns; ++j)
                {
                    int sprIdx = -1;
                    if (Board.grid[i][j] == 2)
                    {
                        sprIdx = 0;
                    }
                    else if (Board.grid[i][j] == 0)
                    {
                        sprIdx = 1;
                    }
                    if (sprIdx != -1)
                    {
                        Board.animations[sprIdx].paintAt(g, Layout.boardOriginX + (j << 4) + 8, Board.currentY[i][j] + 8);
                    }
                }
            }
            Overlay.drawFrame(g);
            break;
        }
        }
    }
}
