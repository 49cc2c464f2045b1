/*
 * Drives the front end as a numbered-state machine. Each frame, update advances timers, reads the
 * two soft keys and picks a next state, then hands it to processState. processState runs exit
 * actions for the current state, may redirect the request, and then builds the screen for the
 * state it settles on; paint draws whatever the current state shows. States of 100 and above go to
 * GameController, which runs and paints them. Going deeper pushes the current state and menu row
 * onto stateStack, and pseudo-state 1 pops it, so back keys and the default dialog button return
 * to the earlier screen with its row restored.
 */
import javax.microedition.lcdui.Graphics;

public final class GameStateMachine
{

    /**
     * Command set built by RenderDispatcher op 0. Element 0 holds the command ids; element 1 is an
     * int array of two masks, the label mode and the selected row. While it is null, update and
     * paint skip their dispatch calls.
     */
    public static Object commandData[];
    /**
     * Reached by negative string ids, where id -n reads slot n. Slot 0 holds the raw text of the
     * next two-button dialog, and state 30 splits it into slots 1 and 2.
     */
    public static final String textSlots[] = new String[4];
    /**
     * Starts at 2, so the first update moves to 3 and the first paint shows the waiting screen
     * before any loading runs.
     */
    public static int currentState = 2;
    public static Font textFont;
    /**
     * Records whether the last two-button dialog was left with its second button; states 7 and 8
     * copy it into SoundPlayer.musicOn.
     */
    private static boolean musicOn;
    /**
     * Where the second button of the state-30 dialog leads. Leaving that dialog resets it to 0,
     * and a 0 there makes the button do nothing, since update treats 0 as no transition.
     */
    public static int returnState;
    /**
     * Where the first dialog button leads. Its default of 1 pops the stack, so the dialog returns
     * to the screen that pushed it; leaving the dialog restores this default.
     */
    private static int fallbackState = 1;
    /**
     * Target of the left soft key on message screen 32. When it is 0, that key pops the stack
     * instead, if there is anything to pop.
     */
    public static int pendingState;
    /**
     * Substituted for "%0s" by state 35 and handed to GameMain.exitUrl by state 36; entering the
     * main menu clears it.
     */
    private static String statusText;
    /**
     * Ten packed entries; stackTop counts them, and several screens reset stackTop to 0 to drop
     * the history.
     */
    private static int stateStack[] = new int[10];
    private static int stackTop = 0;
    /**
     * Draw position of currentSprite. update resets it to the board rest position every frame, so
     * only state 9 moves it.
     */
    private static int drawX;
    private static int drawY;
    /**
     * Horizontal slide distance of the state-9 intro, half of screen width plus sprite width.
     */
    private static int animRange;
    /**
     * Vertical gap that centres the board, used as both the rest y and the bounce depth.
     */
    private static int animAmplitude;
    /**
     * Milliseconds in states 9 and 13, but a frame index in state 10.
     */
    private static int animTick;
    private static int boardX;
    private static int boardY;
    /**
     * Full board image, loaded in state 5, cut into intro frames in state 9 and dropped when the
     * state-13 wipe ends.
     */
    private static Sprite boardSprite;
    private static Sprite currentSprite;
    /**
     * Holds the intro frames from state 9 at first, later whatever loadFrames loads; state 14
     * steps through it and then clears it.
     */
    private static Sprite frames[];
    /**
     * Count of sprites loadFrames has built so far, read by state 12 for its progress value.
     */
    private static int loadedCount;
    private static int loadTotal;
    public static int frameIndex;
    public static Sprite backSprite;
    /**
     * Set when state 14 restarts the music on its second frame, so the next entry to state 18 does
     * not start it again.
     */
    private static boolean skipIntro;
    private static int enabledMask;
    /**
     * Set by state 39, which builds the main menu in advance, so the next entry to 18 skips
     * rebuilding it once.
     */
    private static boolean restartPending;
    /**
     * Text for message screen 32, with '|' marking line breaks.
     */
    public static String displayText;
    /**
     * Milliseconds spent in the settings menu, starting at 1000 on entry; toggleSound uses it to
     * limit sound previews.
     */
    private static int timer;

    /**
     * Settles a requested state in three steps: exit actions keyed on currentState, a redirect
     * switch that may replace the request, then screen setup for the final state. States of 100 or
     * more go to GameController.changeScreen with the stack cleared. When the result is
     * pseudo-state 1, the method calls itself so the pop runs in a fresh pass; only that inner
     * call sets currentState.
     */
    private static void processState(int state)
    {
        if(GameController.repaintNeeded)
            GameController.cleanupScreen(state);
        // Row to restore in the menu about to be built; it is nonzero only after a pop, and the
        // dispatch calls below use it as the starting cursor.
        int savedRow = 0;
        switch(currentState)
        {
        case 23: // '\027'
            // Leaving the settings menu saves its choices to the record store, whichever screen
            // comes next.
            GameMain.saveRecordStore();
            break;

        case 30: // '\036'
            // Clearing the dialog fields means each new dialog must set its own text and return
            // target.
            textSlots[0] = null;
            returnState = 0;
            fallbackState = 1;
            break;
        }
        int keyFlags = 0;
        switch(state)
        {
        case 1: // '\001'
            // pop the previous state (low 16 bits) and its menu cursor (high bits)
            int packed = stateStack[--stackTop];
            // Example: a packed value of 131095 gives state 23 and row 2, since 131095 = 23 + 2 ×
            // 65536.
            state = packed & 0xffff;
            savedRow = packed >>> 16;
            break;

        case 6: // '\006'
            // State 6 is never shown itself. It opens the two-button dialog, whose second button
            // leads to 7 (music on) and first to 8 (music off); both then continue to 9.
            returnState = 7;
            fallbackState = 8;
            textSlots[0] = StringTable.getText(570360203);
            state = 30;
            break;

        case 14: // '\016'
            // Each entry into 14 shows the next frame, and update re-enters 14 when Options.mode
            // reports 6, so the frames play in order. Past the last frame the array is released
            // and loading continues in 39.
            if(frameIndex < frames.length)
            {
                currentSprite = frames[frameIndex];
                // The increment runs after the frame is taken, so this fires right after the
                // second frame is shown.
                if(++frameIndex == 2)
                {
                    SoundPlayer.setMusicOn(false);
                    SoundPlayer.setMusicOn(true);
                    SoundPlayer.play(184550001, true);
                    skipIntro = true;
                }
            } else
            {
                frames = null;
                frameIndex = 0;
                currentSprite = null;
                state = 39;
            }
            break;

        // Deletes store slots 0 to 4 and clears messages, then returns to whatever state pushed
        // the confirmation. The campaign in memory is gone too, so quitting does not save it again.
        case 24: // '\030'
            for(int storeIdx = 0; storeIdx < 5; storeIdx++)
                RecordStoreHelper.deleteStore(storeIdx);

            Messages.clear();
            GameController.dirtyState = true;
            state = 1;
            break;

        case 27: // '\033'
            // With featureFlags[2] set, the game screen may be preceded by the play-limit message
            // 32, the info panel 31 or a two-button dialog. The checks run in that order, so an
            // exhausted play count wins over the others.
            if(GameMain.featureFlags[2])
            {
                // Example: demoPlayLimit 3, demoPlaysLeft 0, not paused and pendingFlag false
                // gives message 32 with demoPlayExp as its text.
                if(!GameController.paused && GameMain.demoPlayLimit != 0 && GameMain.demoPlaysLeft <= 0 && !GameMain.pendingFlag)
                {
                    displayText = GameMain.demoPlayExp;
                    state = 32;
                    statusText = GameMain.demoUrl;
                    break;
                }
                if(GameController.isDemo)
                {
                    state = 31;
                    break;
                }
                // Resumed, dirty or paused sessions skip the dialog and go straight to the game.
                if(GameController.isResuming || GameController.dirtyState || GameController.paused)
                {
                    state = 100;
                    break;
                }
                textSlots[0] = StringTable.getText(570360604);
                returnState = 100;
                state = 30;
                break;
            }
            state = 100;
            break;

        case 32: // ' '
            SoundPlayer.stopMusic();
            statusText = GameMain.demoUrl;
            break;

        case 34: // '"'
            if(GameMain.featureFlags[0])
            {
                statusText = GameMain.upsellUrl;
                textSlots[0] = StringTable.getText(570360877);
                returnState = 36;
                state = 30;
                break;
            }
            state = 35;
            break;

        default:
            break;
        }
        if(state >= 100)
        {
            // Entering the game clears the back stack, so nothing in the front end can later pop
            // into earlier menus.
            stackTop = 0;
            GameController.changeScreen(state);
        } else
        {
            switch(state)
            {
            case 4: // '\004'
                // The layout is sent first and then the locale list is built. Mode -1 makes
                // resolveTexts label rows from StringTable.labels rather than by id, and both
                // masks are derived from the number of locales.
                buildDialog(GameMain.halfWidth, GameMain.halfHeight, 0, 0, 240);
                commandData = RenderDispatcher.dispatch(0, 0, new Object[] {
                    StringTable.menuIds, new int[] {
                        BitMasks.lowBits(StringTable.menuIds.length), BitMasks.lowBits(StringTable.menuIds.length), -1, savedRow
                    }, null
                }, null);
                keyFlags = 1;
                break;

            case 9: // '\t'
                Options.ready = false;
                // Frames 0 and 1 are built from the board sprite with 42 and 57 as arguments, and
                // frame 2 is the whole sprite; state 10 shows them in this order.
                int boardHeight = boardSprite.getHeight();
                frames = new Sprite[3];
                frames[0] = new Sprite(boardSprite, 42, boardHeight);
                frames[1] = new Sprite(boardSprite, 57, boardHeight);
                frames[2] = boardSprite;
                animTick = 0;
                // The shift applies after the addition. Example: screen width 240 and sprite width
                // 120 give animRange 180 and boardX 60, and the slide in update ends at 240 - 180
                // = 60, the rest position.
                animRange = GameMain.width + boardSprite.getWidth() >> 1;
                animAmplitude = (GameMain.height - boardHeight) / 2;
                boardX = (GameMain.width - boardSprite.getWidth()) / 2;
                boardY = animAmplitude;
                SoundPlayer.play(184549977, false);
                break;

            case 10: // '\n'
                animTick = 0;
                // Starts the frame sequence at the rest position, with timer 1 pacing the frame
                // changes in update.
                drawX = boardX;
                drawY = boardY;
                CooldownTimers.startDefault();
                break;

            case 11: // '\013'
                currentSprite = boardSprite;
                // Holds the full board for 800 ms of timer 1 before the loading screen 12.
                CooldownTimers.start(1, 800);
                break;

            case 12: // '\f'
                // The progress panel sits below the board: its y is the board bottom plus one text
                // line plus 10.
                Options.buildPanel(GameMain.halfWidth, boardY + boardSprite.getHeight() + textFont.getHeight() + 10, boardSprite.getWidth(), 10, 16);
                Options.showText(StringTable.getText(570360807));
                // update stays in 12 until GameMain.threads[0] becomes null.
                GameController.loadGame();
                GameMain.startMidletThread();
                break;

            case 13: // '\r'
                animTick = 0;
                Options.ready = false;
                // Timer 1 runs the 1000 ms wipe, which the state-13 paint draws from animTick.
                CooldownTimers.start(1, 1000);
                SoundPlayer.stopMusic();
                break;

            case 14: // '\016'
                if(currentSprite != null)
                {
                    Options.buildPanel(GameMain.halfWidth, GameMain.halfHeight, 0, 0, 240);
                    Options.showCursor(currentSprite);
                }
                break;

            case 18: // '\022'
                if(!restartPending)
                {
                    GameController.repaintNeeded = true;
                    GameController.cleanupScreen(18);
                    // The main menu is centred horizontally, three quarters of the way down the
                    // screen.
                    buildDialog(GameMain.halfWidth, GameMain.height - GameMain.halfHeight / 2, GameMain.halfWidth, GameController.smallFont.getHeight() * 3 + 5, 48);
                    // Eleven flags, one per command id below in the same order. Entry 0 is enabled
                    // only without dirtyState and without featureFlags[2]; entries 1 and 2 only
                    // with featureFlags[2]; entries 3 and 4 only without it; entry 6 only with
                    // featureFlags[0]; the rest always.
                    enabledMask = BitMasks.packBits(new boolean[] {
                        !GameController.dirtyState && !GameMain.featureFlags[2], GameMain.featureFlags[2], GameMain.featureFlags[2], !GameMain.featureFlags[2], !GameMain.featureFlags[2], true, GameMain.featureFlags[0], true, true, true, 
                        true
                    });
                    commandData = RenderDispatcher.dispatch(0, 0, new Object[] {
                        new int[] {
                            570360114, 570360328, 570360625, 570360533, 570360802, 570360789, 570360557, 570360220, 570360092, 570360333, 
                            570360169
                        }, new int[] {
                            enabledMask, enabledMask, -2, savedRow
                        }, new int[] {
                            32767, 32767
                        }
                    }, null);
                    HudScreen.initResources();
                } else
                {
                    // State 39 already built this menu and loaded the HUD resources, so only
                    // readiness is restored.
                    restartPending = false;
                    Options.ready = true;
                }
                if(!skipIntro)
                    SoundPlayer.play(184550001, true);
                if(skipIntro)
                    skipIntro = false;
                GameMain.pendingFlag = false;
                statusText = null;
                keyFlags = 3;
                stackTop = 0;
                break;

            case 20: // '\024'
                Options.buildPanel(GameMain.halfWidth, GameMain.halfHeight, (GameMain.width * 3) / 4, 0, 176);
                Options.showText(Messages.promptText, Messages.titleText);
                // After the save in state 28 this message is shown without back history.
                if(currentState == 28)
                {
                    stackTop = 0;
                    keyFlags = 1;
                }
                break;

            case 23: // '\027'
                // Mode -5 makes rows 0 and 1 show their on or off state, and savedRow puts the
                // cursor back after returning from the reset dialog.
                showMenu(-5, savedRow);
                keyFlags = 4;
                break;

            case 25: // '\031'
            {
                Options.ready = true;
                int shortSide = Math.min(GameMain.width, GameMain.height);
                String helpText = "";
                int helpKeys[] = {
                    570360794, 570360324, 570360963, 570360185, 570360823, 570360582, 570360658, 570360389
                };
                // Eight help strings are joined without separators into a single panel text.
                for(int k = 0; k < helpKeys.length; k++)
                    helpText = (new StringBuffer()).append(helpText).append(StringTable.getText(helpKeys[k])).toString();

                // The panel is square: the short screen side minus twice the border tile height,
                // centred. Example: a 240 × 320 screen with a 16-pixel tile gives 208 × 208 at
                // (16, 56).
                int panelWidth = shortSide - (GameController.topBorderTile.getHeight() << 1);
                int panelHeight = shortSide - (GameController.topBorderTile.getHeight() << 1);
                HudScreen.openPanel(new String[] {
                    helpText
                }, GameMain.halfWidth - panelWidth / 2, GameMain.halfHeight - panelHeight / 2, panelWidth, panelHeight, 2);
                break;
            }

            case 26: // '\032'
            {
                // The version and three strings fill the template; the sixth argument is an extra
                // tag that is empty unless cheatsEnabled is set.
                String aboutText = TextWrap.format(StringTable.getText(570360921), new String[] {
                    "LooneyTunes Monster Match", GameMain.midletVersion, StringTable.getText(570360809), StringTable.getText(570360427), StringTable.getText(570360211), GameMain.cheatsEnabled ? "$Name: LOONEY_20090811-1952_J $" : ""
                });
                // With cheats on, one more string is appended, padded by four line breaks on each
                // side.
                if(GameMain.cheatsEnabled)
                    aboutText = (new StringBuffer()).append(aboutText).append("\n\n\n\n").append(StringTable.getText(570360569)).append("\n\n\n\n").toString();
                Options.ready = true;
                int shortSide = Math.min(GameMain.width, GameMain.height);
                int panelWidth = shortSide - (GameController.topBorderTile.getHeight() << 1);
                int panelHeight = shortSide - (GameController.topBorderTile.getHeight() << 1);
                HudScreen.openPanel(new String[] {
                    aboutText
                }, GameMain.halfWidth - panelWidth / 2, GameMain.halfHeight - panelHeight / 2, panelWidth, panelHeight, 2);
                break;
            }

            case 27: // '\033'
                stackTop = 0;
                // Dropping pending key events keeps the key that chose this screen from being read
                // again.
                KeyState.events = 0;
                break;

            case 29: // '\035'
                // Places the five-row menu two and a half font heights above the centre. Example:
                // halfHeight 160 and a 12-pixel font give y 130.
                int menuY = (GameMain.halfHeight - 2 * GameController.smallFont.getHeight()) - GameController.smallFont.getHeight() / 2;
                buildDialog(GameMain.halfWidth, menuY, (GameMain.width << 1) / 3, 0, 148);
                // Mask 31 sets bits 0 to 4, enabling all five rows; mode -3 marks this menu.
                commandData = RenderDispatcher.dispatch(0, 0, new Object[] {
                    new int[] {
                        570360485, 570360302, 570360220, 570360092, 570360699
                    }, new int[] {
                        31, 31, -3, savedRow
                    }, new int[] {
                        570360671, 32767
                    }
                }, null);
                keyFlags = 1;
                break;

            case 30: // '\036'
                // Example: "Title|Body" puts "Title" in slot 1 and "Body" in slot 2; text without
                // '|' is all title and slot 2 is null.
                String title = textSlots[0];
                String body = null;
                if(title != null)
                {
                    int sepIdx = title.indexOf('|');
                    if(sepIdx != -1)
                    {
                        body = title.substring(sepIdx + 1);
                        title = title.substring(0, sepIdx);
                    }
                }
                textSlots[1] = title;
                textSlots[2] = body;
                int okKey = 570360377;
                int cancelKey = 570360791;
                buildDialog(GameMain.halfWidth, GameMain.halfHeight, GameMain.width / 3, 0, 176);
                // The third array {-1, -2} points resolveTexts op 1 at slots 1 and 2, so the
                // dialog shows the split title and body. update maps the second button to
                // returnState and the first to fallbackState.
                commandData = RenderDispatcher.dispatch(0, 0, new Object[] {
                    new int[] {
                        okKey, cancelKey
                    }, new int[] {
                        3, 3, -6, savedRow
                    }, new int[] {
                        -1, -2
                    }
                }, null);
                keyFlags = 1;
                break;

            case 31: // '\037'
                // Fills the info text here when loadFrames has not already set it.
                if(GameMain.demoInfoText == null)
                    GameMain.demoInfoText = StringTable.getText(570360556);
                String demoPanelText = (new StringBuffer()).append(GameMain.demoInfoText).append("\n").toString();
                // Each limit line is added only when its limit is positive; the time limit is
                // shown in whole seconds, so 90000 shows as 90.
                if(GameMain.demoTimeLimit > 0)
                    demoPanelText = (new StringBuffer()).append(demoPanelText).append("\n").append(TextWrap.format(StringTable.getText(570360825), new String[] {
                        String.valueOf(GameMain.demoTimeLimit / 1000)
                    })).toString();
                if(GameMain.demoGameLimit > 0)
                    demoPanelText = (new StringBuffer()).append(demoPanelText).append("\n").append(TextWrap.format(StringTable.getText(570360664), new String[] {
                        String.valueOf(GameMain.demoGameLimit)
                    })).toString();
                if(GameMain.demoPlayLimit > 0)
                    demoPanelText = (new StringBuffer()).append(demoPanelText).append("\n").append(TextWrap.format(StringTable.getText(570360974), new String[] {
                        String.valueOf(GameMain.demoPlaysLeft)
                    })).toString();
                Options.buildPanel(GameMain.halfWidth, GameMain.halfHeight, 0, 0, 240);
                Options.showText(demoPanelText, StringTable.getText(570360665));
                keyFlags = 1;
                break;

            case 32: // ' '
                String demoMessage = TextWrap.replace(displayText, "|", "\n");
                Options.buildPanel(GameMain.halfWidth, GameMain.halfHeight, 0, 0, 240);
                // The second label is left out when exactly one screen is on the stack.
                if(stackTop == 1)
                    Options.showText(demoMessage, null);
                else
                    Options.showText(demoMessage, StringTable.getText(570360838));
                keyFlags = 3;
                break;

            case 33: // '!'
                SoundPlayer.stopMusic();
                String upsellText = TextWrap.replace(null, "|", "\n");
                Options.buildPanel(GameMain.halfWidth, GameMain.halfHeight, 0, 0, 240);
                Options.showText(upsellText, null);
                stackTop = 0;
                keyFlags = 1;
                break;

            case 35: // '#'
                String messageText = StringTable.getText(570360976);
                // Line markers are converted first, then statusText replaces the "%0s"
                // placeholder.
                messageText = TextWrap.replace(messageText, "|", "\n");
                messageText = TextWrap.replace(messageText, "%0s", statusText);
                Options.buildPanel(GameMain.halfWidth, GameMain.halfHeight, 0, 0, 240);
                Options.showText(messageText, null);
                break;

            case 36: // '$'
            case 38: // '&'
                Options.ready = false;
                // The stack is cleared before leaving, and the save is skipped when dirtyState is
                // set.
                stackTop = 0;
                if(!GameController.dirtyState)
                    GameController.saveGame();
                break;

            case 39: // '\''
                // Cleans up as for state 18 and resets both progress counters, which update and
                // paint then drive. restartPending tells the next entry to 18 that the menu is
                // already built.
                GameController.repaintNeeded = true;
                GameController.cleanupScreen(18);
                PlayerState.restoreState();
                KeyState.setSoftLabels(0);
                Options.stepIndex = 0;
                Options.subStep = 0;
                restartPending = true;
                stackTop = 0;
                break;

            default:
                break;
            }
            // Bit 2 is added whenever there is something to pop, so the left soft key can act as
            // back.
            if(stackTop > 0)
                keyFlags |= 2;
            KeyState.setSoftLabels(keyFlags);
            Options.needsRedraw = true;
            GameMain.firstPaint = true;
        }
        // Only the redirect in case 24 leaves 1 here, because a pop replaces 1 with the stored
        // state; the inner call performs that pop.
        if(state == 1)
        {
            processState(state);
            return;
        }
        currentState = state;
    }

    /**
     * Called once per frame with elapsed milliseconds. It advances Options, reads the soft keys,
     * computes nextState, runs processState when that is nonzero, and finally ticks the command
     * set. For states of 100 and above, nextState comes from GameController.updateFrame; otherwise
     * soft-key handling runs first and the per-state timers after it.
     */
    public static void update(int delta)
    {
        Options.advance(delta);
        // The mode is captured before any transition, so state 14 tests this frame's value.
        int drawnState = Options.mode;
        boolean leftSoft = KeyState.wasPressed(0x800000);
        boolean rightSoft = KeyState.wasPressed(0x1000000);
        int nextState = 0;
        // Resets to the rest position each frame; only state 9 overwrites these below.
        drawX = boardX;
        drawY = boardY;
        if(currentState >= 100)
        {
            nextState = GameController.updateFrame(delta);
            // In state 101 with featureFlags[2] set, demoOptionIndex adds up play time. Past
            // demoTimeLimit, message 32 replaces the game and its left key leads to 18. Example: a
            // 60000 ms limit at 16 ms frames triggers on frame 3751.
            if(GameMain.featureFlags[2] && currentState == 101)
            {
                GameMain.demoOptionIndex += delta;
                if(GameMain.demoTimeLimit > 0 && GameMain.demoOptionIndex > GameMain.demoTimeLimit)
                {
                    displayText = GameMain.demoTimeExpPrompt;
                    nextState = 32;
                    pendingState = 18;
                    GameMain.demoOptionIndex = 0;
                }
            }
        } else
        {
            // The left key tries, in order, the pending target of screen 32, a back pop, and on
            // the main menu a two-button dialog whose second button goes to 38.
            if(leftSoft)
                if(currentState == 32 && pendingState != 0)
                    nextState = pendingState;
                else
                if(stackTop > 0)
                    nextState = 1;
                else
                if(currentState == 18)
                {
                    textSlots[0] = StringTable.getText(570360849);
                    returnState = 38;
                    nextState = 30;
                    // Pushing 18 lets the dialog's first button, which defaults to a pop, return
                    // to the main menu with its cursor.
                    pushState();
                    SoundPlayer.stopMusic();
                }
            if(rightSoft && commandData != null)
            {
                // Element 3 of the second command array is the selected row. The dispatch calls in
                // processState seed it with savedRow, which restores the cursor after a pop.
                int selectedRow = ((int[])commandData[1])[3];
                // Id of the selected row, compared below against the ids each screen listed.
                int command = ((int[])commandData[0])[selectedRow];
                switch(currentState)
                {
                case 18: // '\022'
                    // Every main menu choice clears these flags first, so each branch sets only
                    // the ones it needs.
                    Options.ready = false;
                    Options.needsRedraw = false;
                    GameController.isResuming = false;
                    LevelScreen.dialogOpen = false;
                    GameController.isDemo = false;
                    if(command == 570360789)
                    {
                        GameController.isTitleScreen = false;
                        GameController.paused = true;
                        GameController.showStartScreen();
                        PlayerState.saveState();
                        GameController.soundOn = true;
                        nextState = 27;
                        HudScreen.selectedIndex = 0;
                    } else
                    if(command == 570360533 || command == 570360625)
                    {
                        // Both ids reach the game through 27: directly when dirtyState or
                        // featureFlags[2] is set, otherwise through a dialog whose second button
                        // goes to 27.
                        if(GameController.dirtyState)
                            nextState = 27;
                        else
                        if(GameMain.featureFlags[2])
                            nextState = 27;
                        else
                        {
                            textSlots[0] = StringTable.getText(570360604);
                            returnState = 27;
                            nextState = 30;
                        }
                        LevelScreen.dialogOpen = true;
                        GameController.isTitleScreen = false;
                        // paused is false only when a play limit is set and no plays are left,
                        // which makes state 27 show the limit message.
                        if(GameMain.demoPlayLimit != 0 && GameMain.demoPlaysLeft <= 0)
                            GameController.paused = false;
                        else
                            GameController.paused = true;
                        GameController.isDemo = true;
                        GameController.showStartScreen();
                    } else
                    if(command == 570360114)
                    {
                        GameController.isTitleScreen = false;
                        GameController.showStartScreen();
                        PlayerState.restoreState();
                        GameController.isResuming = true;
                        nextState = 27;
                        GameController.paused = false;
                        HudScreen.selectedIndex = 0;
                    } else
                    if(command == 570360802)
                    {
                        GameController.isTitleScreen = true;
                        PlayerState.saveState();
                        nextState = 27;
                        GameController.paused = false;
                        HudScreen.selectedIndex = 0;
                    } else
                    if(command == 570360342)
                        nextState = 20;
                    else
                    if(command == 570360220)
                    {
                        nextState = 23;
                        // Starting at 1000 means the first toggle after any elapsed frame plays
                        // its preview.
                        timer = 1000;
                    } else
                    if(command == 570360092)
                        nextState = 25;
                    else
                    if(command == 570360328)
                    {
                        displayText = GameMain.demoUpgradePrompt;
                        nextState = 32;
                        pendingState = 18;
                    } else
                    if(command == 570360333)
                        nextState = 26;
                    else
                    if(command == 570360557)
                        nextState = 34;
                    else
                    if(GameMain.featureFlags[2] && command == -3)
                    {
                        pendingState = 1;
                        nextState = 32;
                    } else
                    {
                        // Any command not matched above, including the last list entry, opens a
                        // dialog whose second button leads to 38.
                        textSlots[0] = StringTable.getText(570360849);
                        returnState = 38;
                        nextState = 30;
                    }
                    GameController.repaintNeeded = true;
                    break;

                case 23: // '\027'
                    // The third row opens a dialog whose second button goes to 24, where the
                    // stores are deleted. The other rows toggle sound and rebuild the menu at the
                    // same row, so the labels show the new on or off state.
                    if(command == 570360833)
                    {
                        textSlots[0] = StringTable.getText(570360292);
                        returnState = 24;
                        nextState = 30;
                    } else
                    {
                        if(command == 570360274)
                            toggleSound(false);
                        if(command == 570360971)
                            toggleSound(true);
                        showMenu(-5, selectedRow);
                    }
                    break;

                case 29: // '\035'
                    if(command == 570360302)
                    {
                        textSlots[0] = StringTable.getText(570360604);
                        returnState = 105;
                        nextState = 30;
                    } else
                    if(command == 570360092)
                        nextState = 25;
                    else
                    if(command == 570360220)
                    {
                        nextState = 23;
                        timer = 1000;
                    } else
                    if(command == 570360699)
                    {
                        // With featureFlags[2] set, the dialog's second button shows message 32,
                        // whose left key then goes to 39; otherwise it goes straight to 39.
                        textSlots[0] = StringTable.getText(570360539);
                        if(GameMain.featureFlags[2])
                        {
                            returnState = 32;
                            displayText = GameMain.demoUpgradePrompt;
                            pendingState = 39;
                        } else
                        {
                            returnState = 39;
                        }
                        nextState = 30;
                    } else
                    {
                        // Any other command resumes the game as state 101.
                        nextState = 101;
                    }
                    KeyState.clearEvents();
                    break;
                }
                // Screens handled in the switch above push themselves with their cursor, so a back
                // pop or a dialog's first button returns to them. The screens in the switch below
                // never push.
                if(nextState != 0)
                    pushState();
                switch(currentState)
                {
                case 30: // '\036'
                    // In the dialog, the second button leads to returnState and any other to
                    // fallbackState; musicOn records which one was chosen.
                    nextState = command == 570360791 ? returnState : fallbackState;
                    musicOn = command == 570360791;
                    break;

                case 4: // '\004'
                    // Loads the locale at the selected row, then continues startup at 5.
                    StringTable.loadLocale(StringTable.localeIds[((int[])commandData[1])[3]]);
                    nextState = 5;
                    break;

                case 20: // '\024'
                    nextState = 39;
                    break;

                case 33: // '!'
                    pendingState = 38;
                    nextState = 32;
                    break;

                case 32: // ' '
                    nextState = 36;
                    break;

                case 31: // '\037'
                    // Leaving the info panel goes to the game through a two-button dialog, or
                    // directly when dirtyState is set.
                    SoundPlayer.stopMusic();
                    if(!GameController.dirtyState)
                    {
                        textSlots[0] = StringTable.getText(570360604);
                        returnState = 100;
                        nextState = 30;
                    } else
                    {
                        nextState = 100;
                    }
                    break;

                default:
                    break;
                }
            }
            switch(currentState)
            {
            case 2: // '\002'
                // Moves to 3 one frame later, so paint can show the waiting screen before the
                // loading work starts.
                currentState = 3;
                break;

            case 3: // '\003'
                StringTable.resetStrings();
                GameMain.loadSettings(false);
                GameMain.resize(GameMain.gameCanvas.getWidth(), GameMain.gameCanvas.getHeight());
                GameMain.loadRecordStore();
                Options.setMode(0);
                // The font is created before settings exist, and state 5 replaces it once strings
                // are loaded.
                Options.font = textFont = new Font(-65536L);
                // A value of -1 sends startup through the locale list 4 before state 5.
                if(StringTable.activeIndex == -1)
                    nextState = 4;
                else
                    nextState = 5;
                break;

            case 5: // '\005'
                StringTable.loadStrings(StringTable.getIntArray(621805833));
                boardSprite = new Sprite(ResourceLoader.loadResource(33555389));
                // The slot is released only after the board sprite has been built from it.
                StringTable.releaseSlot(33555389);
                KeyState.okLabel = StringTable.getText(570360862).toCharArray();
                KeyState.rightLabel = StringTable.getText(570360378).toCharArray();
                KeyState.leftLabel = StringTable.getText(570360926).toCharArray();
                KeyState.centerLabel = StringTable.getText(570360531).toCharArray();
                KeyState.backLabel = "".toCharArray();
                Options.font = textFont = new Font(144118082934145975L);
                GameController.loadResources();
                // State 6 redirects at once to the music dialog.
                nextState = 6;
                break;

            case 7: // '\007'
            case 8: // '\b'
                SoundPlayer.musicOn = musicOn;
                // With music chosen, effects are switched off; otherwise effectsOn keeps its
                // value.
                if(musicOn)
                    SoundPlayer.effectsOn = false;
                nextState = 9;
                break;

            case 9: // '\t'
                // Each frame adds at most 200 ms, so a long stall cannot skip the bounce; the
                // sequence lasts 1500 ms.
                animTick += Math.min(delta, 200);
                if(animTick > 1500)
                {
                    nextState = 10;
                    break;
                }
                int phase = (animTick % 500) - 250;
                // drawY equals amplitude × (phase / 250)²: 0 in mid-cycle and the full amplitude
                // at cycle edges, giving three bounces. Example: amplitude 100 and animTick 125
                // give phase -125 and drawY 25.
                drawY = (animAmplitude * (phase * phase)) / 62500;
                // drawX slides linearly from the screen width at tick 0 down to width - animRange,
                // the rest x, at 1500.
                drawX = (GameMain.width - animRange) + (animRange * (1500 - animTick)) / 1500;
                currentSprite = frames[0];
                break;

            case 10: // '\n'
                // Timer 1 advances the frame index; after the last frame the state moves on to 11.
                if(CooldownTimers.tick(1, delta))
                    animTick++;
                if(animTick < frames.length)
                    currentSprite = frames[animTick];
                else
                    nextState = 11;
                break;

            case 11: // '\013'
                if(CooldownTimers.tick(1, delta))
                    nextState = 12;
                break;

            case 12: // '\f'
                // A null GameMain.threads[0] ends loading: progress jumps to 100 and the wipe
                // starts.
                if(GameMain.threads[0] == null)
                {
                    Options.stepIndex = 100;
                    nextState = 13;
                } else
                {
                    // Example: loadedCount 20, extraLoaded 3 and loadTotal 45 give 2300 / 46 = 50.
                    // The +1 keeps the divisor above zero.
                    Options.stepIndex = ((loadedCount + StringTable.extraLoaded) * 100) / (loadTotal + 1);
                }
                break;

            case 13: // '\r'
                if(CooldownTimers.tick(1, delta))
                {
                    // The board is dropped once the wipe is done; state 14 then shows the loaded
                    // frames.
                    boardSprite = null;
                    nextState = 14;
                } else
                {
                    animTick += delta;
                }
                break;

            case 14: // '\016'
                // Requesting 14 again advances it to the next frame.
                if(drawnState == 6)
                    nextState = 14;
                break;

            case 17: // '\021'
                nextState = 39;
                break;

            case 23: // '\027'
                timer += delta;
                break;

            case 27: // '\033'
                SoundPlayer.stopMusic();
                break;

            case 36: // '$'
                // Hands the stored URL to GameMain before moving on to 38.
                GameMain.exitUrl = statusText;
                nextState = 38;
                break;

            case 28: // '\034'
                GameMain.saveRecordStore();
                nextState = 20;
                break;

            case 39: // '\''
                // staged loading progress before the main menu is shown
                if(Options.stepIndex == 0)
                    Options.stepIndex = 10;
                else
                if(Options.stepIndex == 10)
                    Options.stepIndex = 15;
                else
                if(Options.stepIndex == 15)
                    Options.stepIndex = 20;
                else
                if(Options.stepIndex == 20)
                    Options.stepIndex = 30;
                else
                if(Options.stepIndex == 30)
                    Options.stepIndex = 40;
                else
                if(Options.stepIndex == 40)
                    Options.stepIndex = 94;
                else
                if(Options.stepIndex == 94)
                {
                    // At step 94 the main menu is built ahead of time, like state 18's build but
                    // with row 0, and with entry 0 depending only on dirtyState. restartPending
                    // makes 18 keep this menu.
                    buildDialog(GameMain.halfWidth, GameMain.height - GameMain.halfHeight / 2, GameMain.halfWidth, GameController.smallFont.getHeight() * 3 + 5, 48);
                    enabledMask = BitMasks.packBits(new boolean[] {
                        !GameController.dirtyState, GameMain.featureFlags[2], GameMain.featureFlags[2], !GameMain.featureFlags[2], !GameMain.featureFlags[2], true, GameMain.featureFlags[0], true, true, true, 
                        true
                    });
                    commandData = RenderDispatcher.dispatch(0, 0, new Object[] {
                        new int[] {
                            570360114, 570360328, 570360625, 570360533, 570360802, 570360789, 570360557, 570360220, 570360092, 570360333, 
                            570360169
                        }, new int[] {
                            enabledMask, enabledMask, -2, 0
                        }, new int[] {
                            32767, 32767
                        }
                    }, null);
                    Options.ready = false;
                    Options.stepIndex = 95;
                } else
                if(Options.stepIndex == 95)
                    Options.stepIndex = 97;
                else
                if(Options.stepIndex == 97)
                    Options.stepIndex = 98;
                else
                if(Options.stepIndex == 98)
                {
                    // The HUD resources are loaded here, which is why state 18 skips them after a
                    // restart.
                    HudScreen.initResources();
                    Options.stepIndex = 99;
                } else
                if(Options.stepIndex == 99)
                    if(Options.subStep == Options.stepIndex)
                        nextState = 18;
                break;

            default:
                break;
            }
        }
        if(nextState != 0)
            processState(nextState);
        // The command set is ticked after any transition, so a menu built this frame gets its
        // first tick in the same frame.
        if(commandData != null)
            RenderDispatcher.dispatch(0, 3, new Object[] {
                new int[] {
                    delta
                }
            }, commandData);
    }

    /**
     * Draws the current state: GameController for states of 100 and above, otherwise the state's
     * own drawing. Options and the command set are drawn on top, except in state 39.
     */
    public static void paint(Graphics g)
    {
        if(currentState >= 100)
            GameController.paint(g);
        else
            switch(currentState)
            {
            default:
                break;

            case 2: // '\002'
            case 3: // '\003'
            case 5: // '\005'
                Overlay.drawBackdrop(g);
                Overlay.fillBackground(g, 1383500);
                g.setColor(0xffffff);
                // Anchor 17 is HCENTER | TOP in MIDP Graphics, centring the dots at mid-screen.
                g.drawString("...", GameMain.halfWidth, GameMain.height / 2, 17);
                break;

            case 9: // '\t'
            case 10: // '\n'
            case 11: // '\013'
                GameMain.firstPaint = true;
                if(currentSprite != null)
                    currentSprite.drawAt(g, drawX, drawY);
                break;

            case 12: // '\f'
                GameMain.firstPaint = true;
                boardSprite.drawAt(g, boardX, boardY);
                break;

            case 13: // '\r'
                GameMain.firstPaint = true;
                g.setColor(0);
                boardSprite.drawAt(g, boardX, boardY);
                // Rows per band grow with animTick: ((h × animTick × 4) / 1000 / 10) / 3 + 1.
                // Example: height 100 gives 7 rows at 500 ms and 14 at 1000 ms, which is more than
                // a 10-row band, so the board is covered.
                int openSteps = (((boardSprite.getHeight() * animTick) << 2) / 1000 / 10) / 3 + 1;
                // Ten bands start at each tenth of the board height, each filled downward line by
                // line in colour 0.
                for(int edge = 0; edge < 10; edge++)
                {
                    int slashWidth = boardSprite.getWidth();
                    int slashTop = drawY + (boardSprite.getHeight() * edge) / 10;
                    for(int line = 0; line < openSteps; line++)
                        g.drawLine(drawX, slashTop + line, drawX + slashWidth, slashTop + line);

                }

                break;

            case 39: // '\''
                Overlay.fillBackground(g, 1383500);
                // The bar is half the screen width, centred, and 9 pixels tall with an outline.
                int barWidth = GameMain.halfWidth;
                int barX = GameMain.halfWidth - barWidth / 2;
                int barY = GameMain.halfHeight - 5;
                g.setColor(1383500);
                g.fillRect(barX, barY, barWidth - 1, 9);
                g.setColor(15906560);
                g.drawRect(barX, barY, barWidth - 1, 9);
                // Above 80 the bar is drawn full; otherwise it is proportional. Example: barWidth
                // 120 and subStep 50 fill 58 of 116 pixels.
                if(Options.subStep > 80)
                    g.fillRect(barX + 2, barY + 2, barWidth - 4, 6);
                else
                    g.fillRect(barX + 2, barY + 2, ((barWidth - 4) * Options.subStep) / 100, 6);
                GameController.smallFont.drawText(g, StringTable.getText(570360807), GameMain.halfWidth, GameMain.halfHeight - 10, 33);
                // subStep chases stepIndex by 5 per paint and is clamped to it. update's step 99
                // waits for the two to match, so the menu appears only after the bar has caught
                // up.
                if(Options.subStep < Options.stepIndex && (Options.subStep += 5) > Options.stepIndex)
                    Options.subStep = Options.stepIndex;
                // Returning here skips Options.paint and the command set drawing for this state.
                return;
            }
        Options.paint(g);
        if(commandData != null)
            RenderDispatcher.dispatch(0, 2, new Object[] {
                g
            }, commandData);
    }

    /**
     * Called before a transition while currentState is still the screen being left; it reads the
     * row from commandData, which must be non-null.
     */
    public static void pushState()
    {
        // low 16 bits: state, high bits: selected menu row
        stateStack[stackTop++] = currentState | ((int[])commandData[1])[3] << 16;
    }

    // false toggles music, true toggles sound effects
    private static void toggleSound(boolean effects)
    {
        // After the flips, turning effects on starts them and turning music off stops it. Turning
        // music on plays a sample only when the timer magnitude exceeds 1000, then zeroes the
        // timer. Example: a toggle at 1500 ms plays, and one 400 ms later stays silent.
        boolean prevMusic = SoundPlayer.musicOn;
        boolean prevEffects = SoundPlayer.effectsOn;
        SoundPlayer.musicOn = !effects && !prevMusic || effects && prevMusic;
        SoundPlayer.effectsOn = effects && !prevEffects || !effects && prevEffects;
        if(effects && !prevEffects)
        {
            SoundPlayer.startEffects();
        } else
        if(!effects)
            if(prevMusic)
                SoundPlayer.stopMusic();
            else
            if(Math.abs(timer) > 1000)
            {
                timer = 0;
                SoundPlayer.play(184549671, false);
            }
    }

    /**
     * Loads the strings and the frame sprites, counting each sprite in loadedCount for the
     * state-12 bar. loadTotal is set to 45 and batchMode stays set during the loop. With
     * featureFlags[2] set, the text fields for the play-limit screens are filled only where they
     * are still null.
     */
    public static void loadFrames()
    {
        RandomUtil.sleep(20L);
        int stringIds[] = StringTable.getIntArray(621805834);
        int frameIds[] = StringTable.getIntArray(621805824);
        loadTotal = 45;
        loadedCount = 0;
        StringTable.loadStrings(stringIds);
        StringTable.batchMode = true;
        frames = new Sprite[frameIds.length];
        for(int i = 0; i < frameIds.length; i++)
        {
            frames[i] = new Sprite(ResourceLoader.loadResource(frameIds[i]));
            loadedCount++;
            RandomUtil.sleep(20L);
        }

        StringTable.batchMode = false;
        GameMain.defaultSaveData = StringTable.getText(570360767);
        if(GameMain.featureFlags[2])
        {
            if(GameMain.demoInfoText == null)
                GameMain.demoInfoText = StringTable.getText(570360556);
            if(GameMain.demoPlayExp == null)
                GameMain.demoPlayExp = StringTable.getText(570360888);
            if(GameMain.demoTimeExpPrompt == null)
                GameMain.demoTimeExpPrompt = StringTable.getText(570360964);
            if(GameMain.demoUpgradePrompt == null)
                GameMain.demoUpgradePrompt = StringTable.getText(570360886);
            if(GameMain.demoUnavailableText == null)
                GameMain.demoUnavailableText = StringTable.getText(570360864);
        }
    }

    /**
     * Op 0 returns one label per command id. Mode -1 takes locale labels, and mode -5 gives rows 0
     * and 1 their on or off state. Otherwise a non-negative id is looked up, and a negative id
     * reads textSlots[-id]. Op 1 returns two strings built from argData[5] the same way, or null
     * when that element is null; any other op returns null.
     */
    public static Object[] resolveTexts(int ref, int op, Object argData[])
    {
        if(op == 0)
        {
            int mode = ((int[])argData[1])[2];
            int resourceIds[] = (int[])argData[0];
            String resolved[] = new String[resourceIds.length];
            for(int i = 0; i < resolved.length; i++)
            {
                String entry = null;
                if(mode == -1)
                    entry = StringTable.labels[i];
                else
                if(mode == -5)
                    if(i == 0)
                        entry = (new StringBuffer()).append(StringTable.getText(570360274)).append(" ").append(SoundPlayer.musicOn ? StringTable.getText(570360347) : StringTable.getText(570360846)).toString();
                    else
                    if(i == 1)
                        entry = (new StringBuffer()).append(StringTable.getText(570360971)).append(" ").append(SoundPlayer.effectsOn ? StringTable.getText(570360347) : StringTable.getText(570360846)).toString();
                if(entry == null)
                {
                    int resId = resourceIds[i];
                    if(resId >= 0)
                        entry = StringTable.getText(resId);
                    else
                        entry = textSlots[-resId];
                }
                resolved[i] = entry;
            }

            return resolved;
        }
        if(op == 1)
        {
            Object pairSpec = argData[5];
            if(pairSpec == null)
                return null;
            int resIds[] = (int[])pairSpec;
            int id0 = resIds[0];
            int id1 = resIds[1];
            String pair0 = id0 >= 0 ? StringTable.getText(id0) : textSlots[-id0];
            String pair1 = id1 >= 0 ? StringTable.getText(id1) : textSlots[-id1];
            return (new String[] {
                pair0, pair1
            });
        }
        return null;
    }

    /**
     * Sends the layout rectangle and alignment as RenderDispatcher op 1 along with the current
     * commandData. Callers ignore the result and call it just before building the new command set.
     */
    private static Object[] buildDialog(int startX, int startY, int width, int height, int align)
    {
        return RenderDispatcher.dispatch(0, 1, new Object[] {
            new int[] {
                startX, startY, width, height, align
            }
        }, commandData);
    }

    /**
     * Builds the three-row sound menu with all rows enabled, using the given label mode and
     * starting cursor.
     */
    private static void showMenu(int mode, int cursor)
    {
        int mask = BitMasks.packBits(new boolean[] {
            true, true, true
        });
        buildDialog(GameMain.halfWidth, GameMain.halfHeight, (GameMain.width << 1) / 3, 0, 176);
        commandData = RenderDispatcher.dispatch(0, 0, new Object[] {
            new int[] {
                570360274, 570360971, 570360833
            }, new int[] {
                mask, mask, -5, cursor
            }, null
        }, null);
    }
}
