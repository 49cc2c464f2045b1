/*
 * Runs a summary screen: init builds its sprites, texts, animators, scores and list over many
 * calls, paint draws the panel, and handleInput steps through the states and decides where to go
 * next. Scores are added to PlayerState.stats[11] and stats[14] while loading. After
 * PlayerState.advanceTurn, a change in stats[12] starts the tally states. On leaving, the screen
 * either returns a screen code or hands over to the selection opened at the last loading step.
 * release frees what init created.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Loaded in steps by init and driven by handleInput through state 0 and stateStart..stateEnd. Once
 * inResult is set, keys and painting pass to SelectionScreen.
 */
public final class HelpScreen {
    /**
     * Only entries 1 and 2 are loaded and drawn; entry 0 stays null.
     */
    private static Sprite[] icons = new Sprite[3];
    private static FrameAnimator panel;
    private static String title;
    private static String line1;
    private static String line2;
    private static String prefix;
    private static String bonusText;
    /**
     * Elapsed time, stats[11] and stats[14], filled at step 60 and drawn in the boxes beside
     * title, line1 and line2.
     */
    private static String[] values = new String[3];
    private static boolean inResult;
    /**
     * When set, scoring and the selection use stageFlags, and leaving marks stageFlags[stage][0]
     * with 2 instead of advancing the stage.
     */
    public static boolean autoPlay;
    private static FrameAnimator countPanel;
    private static FrameAnimator choicePanel;
    private static Sprite[] bonusIcons;
    /**
     * States run 0, stateStart, stateTally, then stateChoose only when rowChanged, then stateEnd.
     */
    private static int stateStart = 1;
    private static int stateTally = 2;
    private static int stateChoose = 3;
    private static int stateEnd = 4;
    private static int state;
    /**
     * gain and every entry of bonuses hold the rise in levelThresholds between the old and new
     * stats[12] rows.
     */
    private static short gain;
    private static short[] bonuses = new short[4];
    /**
     * True when the tierColumn values of those rows differ, which adds the stateChoose step.
     */
    private static boolean rowChanged;
    /**
     * Count of stageDone entries equal to 3 over all four stages, taken at step 60; it indexes
     * scoreTable there and openCells at step 80.
     */
    private static int matchCount;
    /**
     * Region and pose of the two animators, picked at step 50.
     */
    private static int gridX;
    private static int gridY;
    private static int gridFrame;
    private static int nextX;
    private static int nextY;
    private static int nextFrame;
    /**
     * Set at step 80 when a selection was opened; without it, leaving returns a screen code.
     */
    private static boolean hasMove;
    private static int panelX;
    private static int panelY;
    private static int panelW;
    private static int panelH;
    /**
     * Looping flags for the two poses: step 50 leaves fromStart true and fromEnd false when
     * stats[0] > 0, and the reverse otherwise.
     */
    private static boolean fromStart;
    private static boolean fromEnd;
    /**
     * Returns 0 to stay, or a screen code: 39 in title-screen mode, 108 to leave, and 127 after
     * setting nextScreen 121 with variant 5.
     */
    public static int handleInput(int key) {
        if (state == stateChoose && countPanel.isFinished()) {
            choicePanel.advance(key);
        }

        if (inResult) {
            int result;
            // SelectionScreen's 108 passes through and its 121 becomes the same 127 jump used
            // below; any other result stays here.
            if ((result = SelectionScreen.update(key)) == 108) {
                return result;
            }

            if (result == 121) {
                GameController.nextScreen = 121;
                GameController.screenVariant = 5;
                return 127;
            }
        } else {
            if (state == stateStart) {
                countPanel.advance(key);
            }

            Layout.animators[0].advance(key);
            Layout.animators[1].advance(key);
            if (KeyState.wasPressed(16777216)) {
                GameController.repaintNeeded = true;
                // In title-screen mode the key leaves at once with 39, with no state or stage
                // change.
                if (GameController.isTitleScreen) {
                    return 39;
                }

                if (state == stateStart) {
                    if (countPanel.isFinished()) {
                        state = stateTally;
                    }
                } else if (state == stateTally) {
                    state = rowChanged ? stateChoose : stateEnd;
                } else if (state == stateChoose) {
                    if (choicePanel.isFinished()) {
                        state = stateEnd;
                    }
                } else if (state == 0) {
                    // For rows 2 and 3 with bonusColumn values 40 and 50, gain is 10. If stats[12]
                    // is unchanged, state stays 0 and the exit block below runs on this same
                    // press.
                    short previousLevel = PlayerState.stats[12];
                    PlayerState.advanceTurn();
                    if (previousLevel != PlayerState.stats[12]) {
                        short newLevel = PlayerState.stats[12];
                        gain = (short)(PlayerState.levelThresholds[newLevel][PlayerState.bonusColumn] - PlayerState.levelThresholds[previousLevel][PlayerState.bonusColumn]);
                        bonuses[0] = (short)(PlayerState.levelThresholds[newLevel][PlayerState.valueColumn] - PlayerState.levelThresholds[previousLevel][PlayerState.valueColumn]);
                        bonuses[1] = bonuses[0];
                        bonuses[2] = bonuses[0];
                        bonuses[3] = bonuses[0];
                        rowChanged = PlayerState.levelThresholds[newLevel][PlayerState.tierColumn] != PlayerState.levelThresholds[previousLevel][PlayerState.tierColumn];
                        state = stateStart;
                    }
                }

                // Outside autoPlay, with stats[0] > 0 the stage advances, or at the end of stage 3
                // jumps to 3, 5; the later checks read stageIndex after that move.
                if (state == 0 || state == stateEnd) {
                    if (!autoPlay) {
                        if (PlayerState.stats[0] > 0) {
                            if (BattleScreen.currentStage() == 3 && BattleScreen.stageIndex == BattleScreen.stageLength(BattleScreen.currentStage())) {
                                BattleScreen.jumpTo(3, 5);
                            } else {
                                BattleScreen.advanceStage();
                            }
                        }

                        if (BattleScreen.currentStage() == 3 && BattleScreen.stageIndex == BattleScreen.battleTable[3].length - 2 && PlayerState.stats[0] > 0) {
                            BattleScreen.bossPending = true;
                        }

                        // With no selection opened, the screen exits, to screen 121 instead of 108
                        // at the end of stage 3.
                        if (!hasMove) {
                            GameController.showStartScreen();
                            if (BattleScreen.currentStage() == 3 && BattleScreen.stageIndex == BattleScreen.stageLength(BattleScreen.currentStage()) && PlayerState.stats[0] > 0) {
                                GameController.nextScreen = 121;
                                GameController.screenVariant = 5;
                                return 127;
                            }

                            return 108;
                        }

                        inResult = true;
                        SelectionScreen.buildHighlight();
                    } else {
                        // In autoPlay, stats[0] of zero or less exits; otherwise the stage is
                        // marked and the selection from step 80 takes over.
                        if (PlayerState.stats[0] <= 0) {
                            GameController.showStartScreen();
                            return 108;
                        }

                        BattleScreen.stageFlags[BattleScreen.currentStage()][0] = 2;
                        inResult = true;
                        SelectionScreen.buildHighlight();
                    }
                }
            }

            // The list opened at step 70 gets every call's keys while the selection is not active.
            HudScreen.handleListInput();
        }

        return 0;
    }

    public static void paint(Graphics graphics) {
        if (inResult) {
            SelectionScreen.paintSelection(graphics);
        } else {
            Overlay.fillBackground(graphics, 15007786);
            panel.paintAt(graphics, GameMain.halfWidth, GameMain.halfHeight);
            int centerY = GameMain.halfHeight;
            int centerX = GameMain.halfWidth;
            int boxWidth = FrameAnimator.bounds[4] / 2 - GameMain.width / 16;
            int rowHeight = (icons[1].getHeight() + GameStateMachine.textFont.getLineHeight()) / 5;
            int rowPadding = (icons[1].getHeight() + GameStateMachine.textFont.getLineHeight()) / 10;
            int textX = centerX + boxWidth;
            int iconX = GameMain.halfWidth - GameMain.width / 30 - icons[1].getWidth() / 2;
            int iconY = GameMain.halfHeight - GameMain.height / 30 - icons[1].getHeight() / 2;
            icons[1].drawWithAnchor(graphics, iconX, iconY, 3);
            Layout.animators[0].paintAt(graphics, iconX, iconY - 6);
            GameStateMachine.textFont.drawText(graphics, new StringBuffer().append(prefix).append(PlayerState.stats[12] + 1).toString(), iconX, centerY, 17);
            String[] labels = new String[]{title, line1, line2};

            for(int i = 0; i < labels.length; ++i) {
                int rowY = centerY - icons[1].getHeight() + rowPadding + i * (rowHeight << 1);
                // Each label is drawn half a row above its box, and its value at the box's middle.
                GameStateMachine.textFont.drawText(graphics, labels[i], textX, rowY + rowHeight / 2 - rowHeight, 10);
                MapScreen.drawFramedRect(graphics, centerX, rowY, boxWidth, rowHeight, 3, 3, 1183781, 4933023, 1, 1);
                GameStateMachine.textFont.drawText(graphics, values[i], textX, rowY + rowHeight / 2, 10);
            }

            // The stats[0] message wins when both it and targetStats[0] are zero or less.
            if (PlayerState.stats[0] <= 0) {
                GameController.largeFont.drawText(graphics, StringTable.getText(570360144), GameMain.halfWidth, 2, 17);
            } else if (PlayerState.targetStats[0] <= 0) {
                GameController.largeFont.drawText(graphics, StringTable.getText(570360869), GameMain.halfWidth, 2, 17);
            }

            // The lower frame is inset width/20 from the panel edge and reaches 7/8 of the screen
            // height; the fill is inset 4 and the clip 6, so the second animator is cut at the
            // inner edge.
            int frameX = GameMain.halfWidth - FrameAnimator.bounds[4] / 2 + GameMain.width / 20;
            int frameW = GameMain.width - (frameX << 1);
            int frameY = GameMain.halfHeight + GameStateMachine.textFont.getLineHeight() + GameMain.height / 20;
            int frameH = GameMain.height * 7 / 8 - frameY;
            MapScreen.drawFramedRect(graphics, frameX, frameY, frameW, frameH, 6, 6, 4063489, 16773071, 2, 2);
            graphics.setColor(0);
            graphics.fillRoundRect(frameX + 4, frameY + 4, frameW - 8, frameH - 8, 6, 6);
            graphics.setClip(frameX + 6, frameY + 6, frameW - 12, frameH - 12);
            int middleY = frameY + 4 + (frameH - 8) / 2;
            icons[2].drawWithAnchor(graphics, frameX + frameW * 6 / 7, middleY, 3);
            Layout.animators[1].setFlags(2);
            Layout.animators[1].paintAt(graphics, frameX + frameW * 6 / 7, middleY - 6);
            Overlay.resetClip(graphics);
            HudScreen.drawPanelContents(graphics, 6, 0);
            // The count panel shows from stateStart on; its texts only once it has finished.
            if (state >= stateStart) {
                countPanel.paintAt(graphics, GameMain.halfWidth, GameMain.halfHeight);
            }

            if (countPanel.isFinished()) {
                if (state == stateStart) {
                    GameController.largeFont.drawText(graphics, StringTable.getText(570360470), GameMain.halfWidth, GameMain.halfHeight, 3);
                } else if (state == stateTally) {
                    GameController.largeFont.drawText(graphics, bonusText, GameMain.halfWidth - 10, GameMain.halfHeight - GameController.largeFont.getLineHeight(), 10);
                    GameController.smallFont.drawText(graphics, new StringBuffer().append("+ ").append(gain).toString(), GameMain.halfWidth + 10, GameMain.halfHeight - GameController.largeFont.getLineHeight(), 6);
                    // Four icon rows follow, each stepped down by the first icon's height plus 2.
                    int lineY = GameMain.halfHeight - 1;

                    for(int i = 0; i < 4; ++i) {
                        bonusIcons[i].drawWithAnchor(graphics, GameMain.halfWidth - 10, lineY, 10);
                        GameController.smallFont.drawText(graphics, new StringBuffer().append("+ ").append(bonuses[i]).toString(), GameMain.halfWidth + 10, lineY, 6);
                        lineY += bonusIcons[0].getHeight() + 2;
                    }
                } else if (state == stateChoose) {
                    choicePanel.paintAt(graphics, GameMain.halfWidth, GameMain.halfHeight);
                }
            }
        }

        GameController.paintTopBorder(graphics);
    }

    // Loads the screen step by step; Options.stepIndex holds the current loading step.
    public static void init() {
        // Each call does one step and moves stepIndex on, ending at 100. The order matters
        // because later steps use what earlier ones created.
        if (Options.stepIndex == 0) {
            bonusIcons = new Sprite[4];
            bonusIcons[0] = new Sprite(StringTable.getImageData(33555284), 1);
            title = StringTable.getText(570360494);
            Options.stepIndex = 5;
        } else if (Options.stepIndex == 5) {
            bonusIcons[1] = new Sprite(StringTable.getImageData(33555437), 1);
            line1 = StringTable.getText(570360078);
            line2 = StringTable.getText(570360336);
            Options.stepIndex = 10;
        } else if (Options.stepIndex == 10) {
            prefix = StringTable.getText(570360948);
            bonusIcons[2] = new Sprite(StringTable.getImageData(33554826), 1);
            bonusIcons[3] = new Sprite(StringTable.getImageData(33554940), 1);
            Options.stepIndex = 15;
        } else if (Options.stepIndex == 15) {
            bonusText = StringTable.getText(570360779);
            icons[1] = new Sprite(StringTable.getImageData(33554812), 1);
            icons[2] = new Sprite(StringTable.getImageData(33555062), 1);
            Options.stepIndex = 20;
        } else if (Options.stepIndex == 20) {
            // Regions 7, 0 and 2, 0 are activated one step before the animators built from them.
            TileData.activateRegion(7, 0);
            Options.stepIndex = 25;
        } else if (Options.stepIndex == 25) {
            countPanel = new FrameAnimator(7, 0);
            countPanel.setPoseLooping(0, false);
            countPanel.restart();
            Options.stepIndex = 30;
        } else if (Options.stepIndex == 30) {
            TileData.activateRegion(2, 0);
            Options.stepIndex = 35;
        } else if (Options.stepIndex == 35) {
            panel = new FrameAnimator(2, 0);
            panel.setPoseLooping(0, false);
            panel.restart();
            Options.stepIndex = 40;
        } else if (Options.stepIndex == 40) {
            choicePanel = new FrameAnimator(2, 0);
            choicePanel.setPoseLooping(1, false);
            choicePanel.restart();
            state = 0;
            Options.stepIndex = 50;
        } else if (Options.stepIndex == 50) {
            // With stats[0] <= 0 the grid uses pose 1 without looping and the next slot pose 0
            // with looping, from altPairs when nextSlot is 0..3. Otherwise the grid uses pose 0
            // looping and the next slot regionPairs pose 1 without looping. The grid uses altPairs
            // only when stats[15] is 25 and bossPending is false.
            fromStart = true;
            fromEnd = true;
            Layout.animators = new FrameAnimator[2];
            if (PlayerState.stats[0] <= 0) {
                if (PlayerState.stats[15] == 25 && !BattleScreen.bossPending) {
                    TileData.activateRegion(Layout.altPairs[PlayerState.playerClass][0], Layout.altPairs[PlayerState.playerClass][1]);
                    gridX = Layout.altPairs[PlayerState.playerClass][0];
                    gridY = Layout.altPairs[PlayerState.playerClass][1];
                    gridFrame = Layout.altPoses[PlayerState.playerClass][1];
                    fromStart = false;
                } else {
                    TileData.activateRegion(Layout.regionPairs[PlayerState.playerClass][0], Layout.regionPairs[PlayerState.playerClass][1]);
                    gridX = Layout.regionPairs[PlayerState.playerClass][0];
                    gridY = Layout.regionPairs[PlayerState.playerClass][1];
                    gridFrame = Layout.posePairs[PlayerState.playerClass][1];
                    fromStart = false;
                }

                if (0 <= PlayerState.nextSlot && PlayerState.nextSlot <= 3) {
                    TileData.activateRegion(Layout.altPairs[PlayerState.nextSlot][0], Layout.altPairs[PlayerState.nextSlot][1]);
                    nextX = Layout.altPairs[PlayerState.nextSlot][0];
                    nextY = Layout.altPairs[PlayerState.nextSlot][1];
                    nextFrame = Layout.altPoses[PlayerState.nextSlot][0];
                    fromEnd = true;
                } else {
                    TileData.activateRegion(Layout.regionPairs[PlayerState.nextSlot][0], Layout.regionPairs[PlayerState.nextSlot][1]);
                    nextX = Layout.regionPairs[PlayerState.nextSlot][0];
                    nextY = Layout.regionPairs[PlayerState.nextSlot][1];
                    nextFrame = Layout.posePairs[PlayerState.nextSlot][0];
                    fromEnd = true;
                }
            } else {
                if (PlayerState.stats[15] == 25 && !BattleScreen.bossPending) {
                    TileData.activateRegion(Layout.altPairs[PlayerState.playerClass][0], Layout.altPairs[PlayerState.playerClass][1]);
                    gridX = Layout.altPairs[PlayerState.playerClass][0];
                    gridY = Layout.altPairs[PlayerState.playerClass][1];
                    gridFrame = Layout.altPoses[PlayerState.playerClass][0];
                    fromEnd = true;
                } else {
                    TileData.activateRegion(Layout.regionPairs[PlayerState.playerClass][0], Layout.regionPairs[PlayerState.playerClass][1]);
                    gridX = Layout.regionPairs[PlayerState.playerClass][0];
                    gridY = Layout.regionPairs[PlayerState.playerClass][1];
                    gridFrame = Layout.posePairs[PlayerState.playerClass][0];
                    fromEnd = true;
                }

                TileData.activateRegion(Layout.regionPairs[PlayerState.nextSlot][0], Layout.regionPairs[PlayerState.nextSlot][1]);
                nextX = Layout.regionPairs[PlayerState.nextSlot][0];
                nextY = Layout.regionPairs[PlayerState.nextSlot][1];
                nextFrame = Layout.posePairs[PlayerState.nextSlot][1];
                fromEnd = false;
            }

            Options.stepIndex = 55;
        } else if (Options.stepIndex == 55) {
            Layout.animators[0] = new FrameAnimator(gridX, gridY);
            Layout.animators[0].setPoseLooping(gridFrame, fromStart);
            Options.stepIndex = 58;
        } else if (Options.stepIndex == 58) {
            Layout.animators[1] = new FrameAnimator(nextX, nextY);
            Layout.animators[1].setPoseLooping(nextFrame, fromEnd);
            Options.stepIndex = 60;
        } else if (Options.stepIndex == 60) {
            // With stats[0] > 0 and the current step not marked 3, scoreTable[matchCount] is
            // added; the current step is not counted, so two marked steps elsewhere give row 2. In
            // autoPlay on a marked step the row comes from stageFlags[stage][4].
            if (PlayerState.stats[0] > 0) {
                if (BattleScreen.stageDone[BattleScreen.currentStage()][BattleScreen.stageIndex] != 3) {
                    matchCount = 0;

                    for(int stage = 0; stage < 4; ++stage) {
                        for(int step = 0; step < BattleScreen.stageDone[stage].length; ++step) {
                            if (BattleScreen.stageDone[stage][step] == 3) {
                                ++matchCount;
                            }
                        }
                    }

                    PlayerState.stats[11] += BattleScreen.scoreTable[matchCount][0];
                    PlayerState.stats[14] += BattleScreen.scoreTable[matchCount][1];
                } else if (autoPlay) {
                    int stage = BattleScreen.currentStage();
                    PlayerState.stats[11] += BattleScreen.scoreTable[BattleScreen.stageFlags[stage][4]][0];
                    PlayerState.stats[14] += BattleScreen.scoreTable[BattleScreen.stageFlags[stage][4]][1];
                }

                // A stats[15] whose bucketLevel is 14 adds its skillTable bonus to stats[14].
                short skill;
                if (PlayerState.bucketLevel(skill = PlayerState.stats[15]) == 14) {
                    PlayerState.stats[14] += PlayerState.skillTable[skill][1];
                }
            } else {
                // stats[0] of zero or less clears both scores before they are shown.
                PlayerState.stats[14] = 0;
                PlayerState.stats[11] = 0;
            }

            panel.computeBounds();
            values[0] = GameController.formatElapsed();
            values[1] = new StringBuffer().append("").append(PlayerState.stats[11]).toString();
            values[2] = new StringBuffer().append("").append(PlayerState.stats[14]).toString();
            // With width 240, halfWidth 120 and bounds[4] 200: panelX 35, panelW 170, listRight 35
            // + 154 - 25 = 164, panelW 128, then after the 6 inset panelX 41 and panelW 116.
            panelX = GameMain.halfWidth - FrameAnimator.bounds[4] / 2 + GameMain.width / 16;
            panelW = GameMain.width - 2 * panelX;
            int listRight = panelX + panelW * 10 / 11 - 25;
            panelW = listRight - panelX - 1;
            panelY = GameMain.halfHeight + GameStateMachine.textFont.getLineHeight() + GameMain.height / 23;
            panelH = GameMain.height * 7 / 8 - panelY;
            panelX += 6;
            panelY += 6;
            panelW -= 12;
            panelH -= 12;
            Options.stepIndex = 70;
        } else if (Options.stepIndex == 70) {
            // The list gets one text id: at the stage's last step, leftTable column 2 or 3 for the
            // player class; otherwise the second-to-last or last rightTable entry. The first of
            // each pair is used when stats[0] > 0.
            if (!GameController.isTitleScreen) {
                if (PlayerState.stats[0] > 0) {
                    if (BattleScreen.stageLast[BattleScreen.currentStage()] == BattleScreen.stageIndex) {
                        HudScreen.openList(new int[]{MenuScreen.leftTable[BattleScreen.currentStage()][PlayerState.playerClass + 4][2]}, panelX, panelY, panelW, panelH, 2, 1);
                    } else {
                        int[] entries;
                        int entryIndex = (entries = MenuScreen.rightTable[BattleScreen.currentStage()][BattleScreen.stageIndex]).length - 2;
                        HudScreen.openList(new int[]{entries[entryIndex]}, panelX, panelY, panelW, panelH, 2, 1);
                    }
                } else if (BattleScreen.stageLast[BattleScreen.currentStage()] == BattleScreen.stageIndex) {
                    HudScreen.openList(new int[]{MenuScreen.leftTable[BattleScreen.currentStage()][PlayerState.playerClass + 4][3]}, panelX, panelY, panelW, panelH, 2, 1);
                } else {
                    int[] entries;
                    int entryIndex = (entries = MenuScreen.rightTable[BattleScreen.currentStage()][BattleScreen.stageIndex]).length - 1;
                    HudScreen.openList(new int[]{entries[entryIndex]}, panelX, panelY, panelW, panelH, 2, 1);
                }
            } else if (PlayerState.stats[0] > 0) {
                HudScreen.openList(new int[]{MenuScreen.rightTable[0][0][2]}, panelX, panelY, panelW, panelH, 2, 1);
            } else {
                HudScreen.openList(new int[]{MenuScreen.rightTable[0][0][3]}, panelX, panelY, panelW, panelH, 2, 1);
            }

            Options.stepIndex = 80;
        } else if (Options.stepIndex == 80) {
            inResult = false;
            hasMove = false;
            if (!autoPlay) {
                // matchCount was set at step 60 under the same stats[0] and stageDone test, so it
                // is current here.
                if (PlayerState.stats[0] > 0 && BattleScreen.stageDone[BattleScreen.currentStage()][BattleScreen.stageIndex] != 3 && matchCount < BattleScreen.openCells.length) {
                    int reward = -1;
                    // A reward is offered only at the end of a stage other than 3: the first of
                    // slots 22, 23 and 24 that PlayerState lacks.
                    if (BattleScreen.stageLength(BattleScreen.currentStage()) == BattleScreen.stageIndex && BattleScreen.currentStage() != 3) {
                        if (!PlayerState.containsSlot(22)) {
                            reward = 22;
                        } else if (!PlayerState.containsSlot(23)) {
                            reward = 23;
                        } else if (!PlayerState.containsSlot(24)) {
                            reward = 24;
                        }
                    }

                    // The selection opens only with cells to offer or a reward. hasMove then makes
                    // handleInput hand over to it instead of leaving.
                    if (BattleScreen.openCells[matchCount].length > 0) {
                        SelectionScreen.open(BattleScreen.openCells[matchCount][0], BattleScreen.openCells[matchCount][1], reward);
                        hasMove = true;
                    } else if (reward != -1) {
                        SelectionScreen.open(-1, -1, reward);
                        hasMove = true;
                    }
                }
            } else if (PlayerState.stats[0] > 0) {
                // In autoPlay with stats[0] > 0 the selection opens with the stage's stored cell
                // and no reward.
                hasMove = true;
                SelectionScreen.open(BattleScreen.stageFlags[BattleScreen.activeIndex][3], -1, -1);
            }

            Options.stepIndex = 100;
            RandomUtil.sleep(50L);
        }

    }

    /**
     * Releases what init created. The grid and next regions are the ones chosen at step 50.
     */
    public static void release() {
        for(int i = 0; i < 3; ++i) {
            icons[i] = null;
        }

        // gridX, gridY, nextX and nextY keep their step 50 values, so release expects init to have
        // reached that step.
        TileData.deactivateRegion(7, 0);
        TileData.deactivateRegion(gridX, gridY);
        TileData.deactivateRegion(nextX, nextY);
        TileData.deactivateRegion(2, 0);
        panel = null;
        countPanel = null;
        choicePanel = null;
        bonusIcons = null;
        Layout.animators = null;
        SelectionScreen.close();
        HudScreen.closePanel();
    }
}
