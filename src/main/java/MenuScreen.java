/*
 * Runs a dialogue scene whose layout, text and exit depend on a mode number, keeping all state in
 * static fields shared by every method. Setup depends on call order. createTextBox must run before
 * loadMetrics, which must run before computeLayout, because each reads bounds that the previous
 * one computed. setupScene and computeLayout must both finish before prepareLines, which wraps the
 * chosen texts into pages and decides which side speaks first. Each frame, handleInput advances
 * animators, pages and the drifting background tiles, and returns a nonzero screen id once both
 * sides are done; paint draws the same state. release drops sprites and wrapped text and
 * deactivates the tile regions that setup activated.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Two-speaker dialogue screen: text pages alternate between a box on the
 * left and a box on the right, advanced by key presses.
 */
public final class MenuScreen {
	private static Sprite titleSprite;
	private static Sprite[] sprites = new Sprite[4];
	private static Sprite[] handSprites = new Sprite[2];
	/**
	 * One x,y pair per background tile; handleInput moves x right and wraps it, so these are
	 * stored as shorts.
	 */
	private static short[][] tilePositions = new short[8][2];
	/**
	 * Index into sprites for each background tile, picked at random in initTiles.
	 */
	private static byte[] tileTypes = new byte[8];
	private static FrameAnimator textBox;
	private static FrameAnimator[] textBoxes;
	/**
	 * For each side, entry i of the dialogue is drawn with animator
	 * textBoxes[textIndexes[side][i]].
	 */
	private static int[][] textIndexes = new int[2][];
	private static int charWidth;
	private static int charHeight;
	/**
	 * Wrapped text per left entry, holding at most ten entries. paint passes [0] to drawText as
	 * the character source and [1][n] and [2][n] as the per-line arguments, and uses [1].length as
	 * the line count.
	 */
	private static char[][][] leftLines = new char[10][][];
	private static char[][][] rightLines = new char[10][][];
	private static int linesPerPage;
	private static int leftCount;
	private static int rightCount;
	/**
	 * Pages per left entry: the line count divided by linesPerPage, rounded up.
	 */
	private static int[] leftPageCounts = new int[10];
	private static int[] rightPageCounts = new int[10];
	/**
	 * Taken from the bubble's pose-1 bounds: [0] and [1] are the text origin inside the bubble,
	 * [2] is the wrap width and [3] is the height of the text area.
	 */
	private static int[] leftOffsets = new int[4];
	private static int[] rightOffsets = new int[4];
	private static int lineSpacing;
	/**
	 * Current left entry, or -1 before the left side has spoken; leftLine is the page within that
	 * entry.
	 */
	private static int leftIndex;
	private static int leftLine;
	private static int rightIndex;
	private static int rightLine;
	/**
	 * A side is done once it has nothing more to show; handleInput only leaves the screen when
	 * both flags are set.
	 */
	private static boolean leftDone;
	private static boolean rightDone;
	private static int tickCount;
	/**
	 * True while the left side is speaking; paint draws only that side's bubble and text.
	 */
	private static boolean flipping;
	private static int mode;
	/**
	 * Text ids for the left entries, one per entry, set by setupScene and read by prepareLines.
	 */
	private static int[] leftIds;
	private static int[] rightIds;
	/**
	 * Indexed [stage][playerClass] for mode 6 left texts and [stage][playerClass + 4] for the
	 * matching right texts.
	 */
	public static int[][][] leftTable;
	/**
	 * Mode 4 right texts, indexed [playerClass][stage], the reverse order of spriteTable.
	 */
	private static int[][][] offsetTable;
	/**
	 * Mode 4 left texts, indexed [stage][playerClass]; every class in the stage 3 row gets the
	 * same four ids.
	 */
	private static int[][][] spriteTable;
	/**
	 * Mode 1 only, indexed [stage][stageIndex]: true makes the left side speak first. Row lengths
	 * match those of rightTable and leftTableDetail.
	 */
	private static boolean[][] flags;
	/**
	 * Mode 1 right texts, indexed [stage][stageIndex]; setupScene copies all but the last two ids
	 * of the row.
	 */
	public static int[][][] rightTable;
	/**
	 * Mode 1 left texts, indexed [playerClass][stage][stageIndex].
	 */
	private static int[][][][] leftTableDetail;

	static {
		MenuScreen.flipping = false;
		MenuScreen.leftIds = null;
		MenuScreen.rightIds = null;
		// Every table below holds ids that StringTable.getText resolves to text. Rows differ in
		// length, and that length becomes the number of dialogue entries for a side.
		MenuScreen.leftTable = new int[][][] {
				{ { 570360400, 570360723 },
						{ 570360743, 570360452 },
						{ 570360207, 570360112 },
						{ 570360969, 570360621 },
						{ 570360352, 570360233,
								570360249, 570360607 },
						{ 570360352, 570360233,
								570360249, 570360607 },
						{ 570360439, 570360454,
								570360562, 570360088 },
						{ 570360352, 570360233,
								570360249, 570360607 } },
				{ { 570360887, 570360124 },
						{ 570360642, 570360729 },
						{ 570360098, 570360194 },
						{ 570360731, 570360666 },
						{ 570360682, 570360613,
								570360866, 570360742 },
						{ 570360439, 570360454,
								570360562, 570360088 },
						{ 570360682, 570360613,
								570360866, 570360742 },
						{ 570360439, 570360454,
								570360562, 570360088 } },
				{ { 570360497, 570360168 },
						{ 570360713, 570360576 },
						{ 570360360, 570360264 },
						{ 570360627, 570360301 },
						{ 570360929, 570360615,
								570360469, 570360215 },
						{ 570360929, 570360615,
								570360469, 570360215 },
						{ 570360929, 570360615,
								570360469, 570360215 },
						{ 570360439, 570360454,
								570360562, 570360088 } },
				{ { 570360858, 570360383 },
						{ 570360281, 570360601 },
						{ 570360271, 570360155 },
						{ 570360081, 570360854 },
						{ 570360288, 570360841,
								570360739, 570360080 },
						{ 570360407, 570360123,
								570360087, 570360498 },
						{ 570360396, 570360289,
								570360252, 570360844 },
						{ 570360795, 570360261,
								570360641, 570360283 } } };
		MenuScreen.offsetTable = new int[][][] {
				{ { 570360254, 570360308 },
						{ 570360527, 570360851 },
						{ 570360351, 570360631 },
						{ 570360186, 570360732,
								570360845, 570360540 } },
				{ { 570360910, 570360387 },
						{ 570360675, 570360810 },
						{ 570360222, 570360218 },
						{ 570360309, 570360273,
								570360174, 570360944 } },
				{ { 570360614, 570360510 },
						{ 570360764, 570360652 },
						{ 570360626, 570360295 },
						{ 570360391, 570360467,
								570360620, 570360681 } },
				{ { 570360632, 570360303 },
						{ 570360148, 570360251 },
						{ 570360706, 570360597 },
						{ 570360266, 570360568,
								570360901, 570360364 } } };
		MenuScreen.spriteTable = new int[][][] {
				{ { 570360163, 570360198 },
						{ 570360480, 570360460 },
						{ 570360895, 570360775 },
						{ 570360238, 570360234 } },
				{ { 570360449, 570360340 },
						{ 570360670, 570360583 },
						{ 570360559, 570360697 },
						{ 570360412, 570360751 } },
				{ { 570360678, 570360891 },
						{ 570360959, 570360403 },
						{ 570360872, 570360746 },
						{ 570360244, 570360783 } },
				{ { 570360335, 570360897,
								570360343, 570360471 },
						{ 570360335, 570360897,
								570360343, 570360471 },
						{ 570360335, 570360897,
								570360343, 570360471 },
						{ 570360335, 570360897,
								570360343, 570360471 } } };
		MenuScreen.flags = new boolean[][] {
				{ false, false, false, false,
						false, false, false },
				{ false, false, true, false,
						false, false, false, false },
				{ false, false, false, false,
						false, false, false, false },
				{ false, false, false, false,
						false, false } };
		MenuScreen.rightTable = new int[][][] {
				{ { 570360827, 570360978,
						570360698, 570360154 },
						{ 570360855, 570360766,
								570360107, 570360715 },
						{ 570360227, 570360089,
								570360282, 570360436 },
						{ 570360451, 570360109,
								570360820 },
						{ 570360285, 570360831,
								570360756, 570360157 },
						{ 570360737, 570360832,
								570360356, 570360496 },
						{ 570360917, 570360892,
								570360384, 570360094 } },
				{ { 570360777, 570360661,
						570360538, 570360876 },
						{ 570360879, 570360829,
								570360814, 570360647 },
						{ 570360228, 570360127,
								570360363 },
						{ 570360417, 570360297,
								570360918, 570360192 },
						{ 570360748, 570360394,
								570360770 },
						{ 570360156, 570360843,
								570360673, 570360284 },
						{ 570360629, 570360623,
								570360296, 570360558 },
						{ 570360422, 570360734,
								570360890, 570360453 } },
				{ { 570360871, 570360536,
						570360275, 570360788 },
						{ 570360231, 570360899,
								570360423 },
						{ 570360905, 570360573,
								570360555, 570360819 },
						{ 570360643, 570360323,
								570360474, 570360649 },
						{ 570360544, 570360709,
								570360799, 570360537,
								570360924 },
						{ 570360390, 570360868,
								570360769, 570360332 },
						{ 570360608, 570360688,
								570360159, 570360178 },
						{ 570360518, 570360619,
								570360312, 570360700 } },
				{ { 570360941, 570360803,
						570360898, 570360093 },
						{ 570360082, 570360406,
								570360521, 570360108 },
						{ 570360512, 570360425,
								570360479, 570360421 },
						{ 570360344, 570360441,
								570360405, 570360160 },
						{ 570360543, 570360195,
								570360354, 570360893 },
						{ 570360684, 570360373,
								570360133, 570360489 } } };
		MenuScreen.leftTableDetail = new int[][][][] {
				{ { { 570360206, 570360136 },
						{ 570360455, 570360339 },
						{ 570360096, 570360952 },
						{ 570360889 },
						{ 570360265, 570360170 },
						{ 570360400, 570360723 },
						{ 570360939, 570360811 } },
						{ { 570360184, 570360552 },
								{ 570360584, 570360683 },
								{ 570360444, 570360111 },
								{ 570360639, 570360735 },
								{ 570360867 },
								{ 570360696, 570360331 },
								{ 570360887, 570360124 },
								{ 570360450, 570360776 } },
						{ { 570360934, 570360792 },
								{ 570360431 },
								{ 570360714, 570360317 },
								{ 570360116, 570360224 },
								{ 570360954 },
								{ 570360250, 570360830 },
								{ 570360497, 570360168 },
								{ 570360847, 570360526 } },
						{ { 570360975, 570360158 },
								{ 570360553, 570360179 },
								{ 570360883, 570360695 },
								{ 570360478, 570360376 },
								{ 570360858, 570360383 },
								{ 570360861 } } },
				{ { { 570360514, 570360577 },
						{ 570360826, 570360486 },
						{ 570360622, 570360686 },
						{ 570360381, 570360907 },
						{ 570360931, 570360560 },
						{ 570360743, 570360452 },
						{ 570360563, 570360659 } },
						{ { 570360551, 570360235 },
								{ 570360757, 570360516 },
								{ 570360399, 570360462 },
								{ 570360311, 570360881 },
								{ 570360418 },
								{ 570360662, 570360532 },
								{ 570360642, 570360729 },
								{ 570360784, 570360942 } },
						{ { 570360473, 570360580 },
								{ 570360850 },
								{ 570360519, 570360545 },
								{ 570360481, 570360140 },
								{ 570360487 },
								{ 570360350, 570360213 },
								{ 570360713, 570360576 },
								{ 570360507, 570360385 } },
						{ { 570360210, 570360804 },
								{ 570360938, 570360150 },
								{ 570360725, 570360401 },
								{ 570360950, 570360153 },
								{ 570360281, 570360601 },
								{ 570360747 } } },
				{ { { 570360741, 570360848 },
						{ 570360291, 570360404 },
						{ 570360774, 570360878 },
						{ 570360758 },
						{ 570360801, 570360923 },
						{ 570360207, 570360112 },
						{ 570360853, 570360090 } },
						{ { 570360761, 570360232 },
								{ 570360951, 570360598 },
								{ 570360359, 570360885 },
								{ 570360395, 570360960 },
								{ 570360818 },
								{ 570360120, 570360483 },
								{ 570360098, 570360194 },
								{ 570360182, 570360730 } },
						{ { 570360634, 570360736 },
								{ 570360442 },
								{ 570360208, 570360310 },
								{ 570360579, 570360468 },
								{ 570360624 },
								{ 570360525, 570360523 },
								{ 570360360, 570360264 },
								{ 570360648, 570360298 } },
						{ { 570360079, 570360189 },
								{ 570360965, 570360817 },
								{ 570360499, 570360816 },
								{ 570360973, 570360738 },
								{ 570360271, 570360155 },
								{ 570360793 } } },
				{ { { 570360798, 570360912 },
						{ 570360199, 570360728 },
						{ 570360870, 570360476 },
						{ 570360839 },
						{ 570360602, 570360490 },
						{ 570360969, 570360621 },
						{ 570360504, 570360572 } },
						{ { 570360535, 570360414 },
								{ 570360164, 570360276 },
								{ 570360612, 570360492 },
								{ 570360190, 570360084 },
								{ 570360667 },
								{ 570360780, 570360668 },
								{ 570360731, 570360666 },
								{ 570360259, 570360161 } },
						{ { 570360611, 570360503 },
								{ 570360522 },
								{ 570360949, 570360837 },
								{ 570360616, 570360248 },
								{ 570360167, 570360752 },
								{ 570360640, 570360337 },
								{ 570360627, 570360301 },
								{ 570360677, 570360355 } },
						{ { 570360928, 570360146 },
								{ 570360260, 570360790 },
								{ 570360571, 570360459 },
								{ 570360129, 570360896 },
								{ 570360081, 570360854 },
								{ 570360171 } } } };
	}

    /**
     * Draws the whole scene from the state that handleInput updates, and changes only the
     * animators' flags and the shared text box.
     */
    public static void paint(Graphics g) {
        Overlay.fillBackground(g, -13485486);
        for (int i = 0; i < 8; ++i) {
            MenuScreen.sprites[MenuScreen.tileTypes[i]].drawWithAnchor(g, MenuScreen.tilePositions[i][0], MenuScreen.tilePositions[i][1], 6);
        }
        MenuScreen.titleSprite.drawWithAnchor(g, GameMain.width, 0, 24);
        MenuScreen.titleSprite.drawTransformed(g, 0, GameMain.height, 36, 3);
        // Left speaker sits a third of halfWidth in from the left and halfHeight/2 down. For
        // example, with halfWidth 120 and halfHeight 160 it is drawn at (40, 80).
        int lhx = GameMain.halfWidth / 3;
        int lhy = GameMain.halfHeight >> 1;
        MenuScreen.handSprites[0].drawWithAnchor(g, lhx, lhy, 3);
        // Math.max clamps an index of -1 to 0, so before a side speaks its first entry's animator
        // is shown.
        MenuScreen.textBoxes[MenuScreen.textIndexes[0][Math.max(0, MenuScreen.leftIndex)]].paintAt(g, lhx, lhy - 6);
        // The right speaker mirrors the left one from the bottom-right corner. With width 240,
        // height 320, halfWidth 120 and halfHeight 160 it lands at (200, 240).
        lhx = GameMain.width - GameMain.halfWidth / 3;
        lhy = GameMain.height - (GameMain.halfHeight >> 1);
        MenuScreen.handSprites[1].drawWithAnchor(g, lhx, lhy, 3);
        MenuScreen.textBoxes[MenuScreen.textIndexes[1][Math.max(0, MenuScreen.rightIndex)]].setFlags(2);
        MenuScreen.textBoxes[MenuScreen.textIndexes[1][Math.max(0, MenuScreen.rightIndex)]].paintAt(g, lhx, lhy - 6);
        final boolean leftTalking = MenuScreen.flipping;
        final int leftEntry = MenuScreen.leftIndex;
        final int leftPage = MenuScreen.leftLine;
        final int rightEntry = MenuScreen.rightIndex;
        final int rightPage = MenuScreen.rightLine;
        final int leftSpeakerX = GameMain.halfWidth / 3;
        final int rightSpeakerX = GameMain.width - GameMain.halfWidth / 3;
        // The bubble sits right of the left speaker, offset by half the character-box width plus a
        // third of the hand sprite's width.
        if (leftTalking) {
            final int bubbleX = leftSpeakerX + (MenuScreen.charWidth >> 1) + MenuScreen.handSprites[0].getWidth() / 3;
            final int bubbleY = (GameMain.halfHeight >> 1) + MenuScreen.charHeight / 3;
            // The single shared textBox is restarted on every paint, with a last argument of 0 for
            // the left bubble and 3 for the right one.
            MenuScreen.textBox.start(0, false, 0);
            MenuScreen.textBox.paintAt(g, bubbleX, bubbleY);
            // An index of -1 means this side has not spoken yet, so only the empty bubble is
            // drawn.
            if (MenuScreen.leftIndex != -1) {
                final int textX = bubbleX + MenuScreen.leftOffsets[0];
                final int textY = bubbleY + MenuScreen.leftOffsets[1];
                // A page shows lines firstLine up to firstLine + linesPerPage, cut short on the
                // last page. For example, 7 lines at 3 per page on page 2 give firstLine 6 and
                // lineCount 1.
                final int firstLine = leftPage * MenuScreen.linesPerPage;
                int lineCount;
                if (MenuScreen.leftLines[leftEntry][1].length - firstLine >= MenuScreen.linesPerPage) {
                    lineCount = MenuScreen.linesPerPage;
                } else {
                    lineCount = MenuScreen.leftLines[leftEntry][1].length - firstLine;
                }
                // Lines are stacked lineSpacing apart, starting at the text origin that
                // loadMetrics measured.
                for (int i = 0; i < lineCount; ++i) {
                    GameController.smallFont.drawText(g, MenuScreen.leftLines[leftEntry][0], MenuScreen.leftLines[leftEntry][1][firstLine + i], MenuScreen.leftLines[leftEntry][2][firstLine + i], textX, textY + i * MenuScreen.lineSpacing, 0, 0, GameMain.width, GameMain.height, 20);
                }
            }
        } else {
            MenuScreen.textBox.start(0, false, 3);
            // Mirror of the left bubble: the same offsets are subtracted, and both sides use the
            // width of handSprites[0]. The y position is three quarters down the screen, minus a
            // third of charHeight.
            final int bubbleX = rightSpeakerX + (-(MenuScreen.charWidth >> 1) - MenuScreen.handSprites[0].getWidth() / 3);
            final int bubbleY = GameMain.halfHeight + (GameMain.halfHeight >> 1) - MenuScreen.charHeight / 3;
            MenuScreen.textBox.paintAt(g, bubbleX, bubbleY);
            if (MenuScreen.rightIndex != -1) {
                // Uses the offsets measured with flags 3 in computeLayout, and wraps text to the
                // right-hand width.
                final int textX = bubbleX + MenuScreen.rightOffsets[0];
                final int textY = bubbleY + MenuScreen.rightOffsets[1];
                final int firstLine = rightPage * MenuScreen.linesPerPage;
                int lineCount;
                if (MenuScreen.rightLines[rightEntry][1].length - firstLine >= MenuScreen.linesPerPage) {
                    lineCount = MenuScreen.linesPerPage;
                } else {
                    lineCount = MenuScreen.rightLines[rightEntry][1].length - firstLine;
                }
                for (int j = 0; j < lineCount; ++j) {
                    GameController.smallFont.drawText(g, MenuScreen.rightLines[rightEntry][0], MenuScreen.rightLines[rightEntry][1][firstLine + j], MenuScreen.rightLines[rightEntry][2][firstLine + j], textX, textY + j * MenuScreen.lineSpacing, 0, 0, GameMain.width, GameMain.height, 20);
                }
            }
        }
    }

    /* Returns the next screen id once both sides are finished, otherwise 0. */
    public static int handleInput(final int ticks) {
        // Builds up ticks across calls; the rest of this method moves content per call, not per
        // tick.
        MenuScreen.tickCount += ticks;
        // The finish check runs before any input. A call after the press that completes both sides
        // shows the start screen and maps mode to the next screen id. Mode 3 also sets
        // GameController's next screen and variant, and a mode outside the cases falls through and
        // keeps this screen running.
        if (MenuScreen.leftDone && MenuScreen.rightDone) {
            GameController.repaintNeeded = true;
            GameController.showStartScreen();
            switch (MenuScreen.mode) {
                case 0: {
                    return 125;
                }
                case 4: {
                    return 108;
                }
                case 3: {
                    GameController.nextScreen = 122;
                    GameController.screenVariant = 6;
                    return 127;
                }
                case 1:
                case 6: {
                    return 109;
                }
                case 2: {
                    return 112;
                }
                case 5: {
                    return 39;
                }
                case 7: {
                    return 126;
                }
            }
        }
        int i = 0;
        int count;
        // A slot can be null, for example textBoxes[2] in mode 4 outside stage 3, so it is
        // skipped.
        for (count = MenuScreen.textBoxes.length; i < count; ++i) {
            if (MenuScreen.textBoxes[i] != null) {
                MenuScreen.textBoxes[i].advance(ticks);
            }
        }
        // Each press of this key mask moves the speaking side one page. Past its last page, that
        // side stays on the last page and the turn passes to the other side's next entry. If the
        // other side is already done, this side simply moves to its own next entry.
        if (KeyState.wasPressed(16777216)) {
            if (MenuScreen.flipping && !MenuScreen.leftDone) {
                // Worked case for mode 2, one single-page entry each. The first press takes
                // leftLine to 1, which equals the page count, so it is pulled back to 0.
                // rightIndex goes from -1 to 0, the right side speaks, and the left is marked done
                // because it was on its last entry.
                if (++MenuScreen.leftLine == MenuScreen.leftPageCounts[MenuScreen.leftIndex]) {
                    --MenuScreen.leftLine;
                    if (MenuScreen.rightDone) {
                        if (MenuScreen.leftIndex == MenuScreen.leftCount - 1) {
                            MenuScreen.leftDone = true;
                        } else {
                            ++MenuScreen.leftIndex;
                            MenuScreen.leftLine = 0;
                        }
                    } else if (++MenuScreen.rightIndex == MenuScreen.rightCount) {
                        --MenuScreen.rightIndex;
                        MenuScreen.rightDone = true;
                    } else {
                        MenuScreen.rightLine = 0;
                        MenuScreen.flipping = false;
                        // Marking the left done as soon as it hands over its last entry keeps the
                        // turn with the right for all later presses.
                        if (MenuScreen.leftIndex == MenuScreen.leftCount - 1) {
                            MenuScreen.leftDone = true;
                        }
                    }
                }
            } else if (!MenuScreen.rightDone && ++MenuScreen.rightLine == MenuScreen.rightPageCounts[MenuScreen.rightIndex]) {
                --MenuScreen.rightLine;
                if (MenuScreen.leftDone) {
                    if (MenuScreen.rightIndex == MenuScreen.rightCount - 1) {
                        MenuScreen.rightDone = true;
                    } else {
                        MenuScreen.rightLine = 0;
                        ++MenuScreen.rightIndex;
                    }
                } else if (++MenuScreen.leftIndex == MenuScreen.leftCount) {
                    --MenuScreen.leftIndex;
                    MenuScreen.leftDone = true;
                } else {
                    MenuScreen.leftLine = 0;
                    MenuScreen.flipping = true;
                    if (MenuScreen.rightIndex == MenuScreen.rightCount - 1) {
                        MenuScreen.rightDone = true;
                    }
                }
            }
        }
        // Tiles drift 5 px per call regardless of ticks. Once past the right edge, a tile wraps to
        // just off the left edge.
        for (int j = 0; j < 8; ++j) {
            final short[] position = MenuScreen.tilePositions[j];
            position[0] += 5;
            if (MenuScreen.tilePositions[j][0] > GameMain.width) {
                // The negative sprite width puts the tile wholly off the left edge, so it slides
                // back into view.
                MenuScreen.tilePositions[j][0] = (short)(-MenuScreen.sprites[MenuScreen.tileTypes[j]].getWidth());
            }
        }
        // 0 keeps this screen active.
        return 0;
    }

    /**
     * The stored mode is read by setupScene, prepareLines, handleInput and release, so it must be
     * set before any of them run.
     */
    public static void setMode(final int mode) {
        MenuScreen.mode = mode;
        MenuScreen.titleSprite = new Sprite(StringTable.readBytes(33555332), 9);
        MenuScreen.sprites[0] = new Sprite(StringTable.readBytes(33555537), 1);
    }

    /**
     * Fills the tile sprite slots 1 to 3, which tileTypes may point at.
     */
    public static void loadExtraSprites() {
        MenuScreen.sprites[1] = new Sprite(StringTable.readBytes(33554734), 1);
        MenuScreen.sprites[2] = new Sprite(StringTable.readBytes(33555506), 1);
        MenuScreen.sprites[3] = new Sprite(StringTable.readBytes(33555119), 1);
    }

    /**
     * The screen is split into a 2-column by 4-row grid, and tile i gets a random spot in column i
     * % 2, row i / 2. For example, with a 240 by 320 screen, tile 5 falls in column 1 and row 2,
     * so x is drawn between 120 and 240 and y between 160 and 240.
     */
    public static void initTiles() {
        MenuScreen.handSprites[0] = new Sprite(StringTable.readBytes(33554812), 1);
        MenuScreen.handSprites[1] = new Sprite(StringTable.readBytes(33555062), 1);
        for (int i = 0; i < 8; ++i) {
            MenuScreen.tileTypes[i] = (byte)RandomUtil.nextInt(0, 3);
            final int column = i % 2;
            final int row = i / 2;
            final int cellWidth = GameMain.width / 2;
            final int cellHeight = GameMain.height / 4;
            MenuScreen.tilePositions[i][0] = (short)RandomUtil.nextInt(column * cellWidth, (column + 1) * cellWidth);
            MenuScreen.tilePositions[i][1] = (short)RandomUtil.nextInt(row * cellHeight, (row + 1) * cellHeight);
        }
    }

    /**
     * The region is activated before the animator is built over it; release deactivates region 4
     * again. Pose 0 bounds are left in FrameAnimator.bounds for loadMetrics.
     */
    public static void createTextBox() {
        TileData.activateRegion(4, 0);
        (MenuScreen.textBox = new FrameAnimator(4, 0)).setPose(0);
        MenuScreen.textBox.computeBounds();
    }

    /**
     * FrameAnimator.bounds is one shared array that each computeBounds overwrites, so the pose-0
     * character size must be read here, straight after createTextBox, before pose 1 is measured.
     */
    public static void loadMetrics() {
        MenuScreen.charWidth = FrameAnimator.bounds[4];
        MenuScreen.charHeight = FrameAnimator.bounds[5];
        MenuScreen.textBox.setPose(1);
        MenuScreen.textBox.computeBounds();
        MenuScreen.leftOffsets[0] = FrameAnimator.bounds[0];
        MenuScreen.leftOffsets[1] = FrameAnimator.bounds[1];
        MenuScreen.leftOffsets[2] = FrameAnimator.bounds[4];
        MenuScreen.leftOffsets[3] = FrameAnimator.bounds[5];
    }

    /**
     * Must follow loadMetrics, because the page size is derived from the left text-area height.
     */
    public static void computeLayout() {
        MenuScreen.textBox.setFlags(3);
        MenuScreen.textBox.computeBounds();
        MenuScreen.rightOffsets[0] = FrameAnimator.bounds[0];
        MenuScreen.rightOffsets[1] = FrameAnimator.bounds[1];
        MenuScreen.rightOffsets[2] = FrameAnimator.bounds[4];
        MenuScreen.rightOffsets[3] = FrameAnimator.bounds[5];
        // Example: a text area 50 high with a font 14 high gives 3 lines per page and a spacing of
        // 16. An area shorter than one font line gives 0, and the division on the next line then
        // throws ArithmeticException.
        MenuScreen.linesPerPage = MenuScreen.leftOffsets[3] / GameController.smallFont.getHeight();
        MenuScreen.lineSpacing = MenuScreen.leftOffsets[3] / MenuScreen.linesPerPage;
    }

	/**
	 * Chooses, by mode, the animators drawn beside each speaker and the text ids for each side.
	 * Each animator is built right after its tile region is activated with the same pair.
	 */
	public static void setupScene() {
		// Mode 5 builds five animators: slot 0 from region 32, and slots 1 to 4 from the first
		// four Layout.regionPairs. The left's three entries use animators 0, 3 and 4, and the
		// right's two entries use 1, 2 and 2.
		if (MenuScreen.mode == 5) {
			MenuScreen.textBoxes = new FrameAnimator[5];
			TileData.activateRegion(32, 0);
			MenuScreen.textBoxes[0] = new FrameAnimator(32, 0);
			MenuScreen.textBoxes[0].setPoseLooping(0, true);
			for (int i = 1; i <= 4; ++i) {
				TileData.activateRegion(Layout.regionPairs[i - 1][0],
						Layout.regionPairs[i - 1][1]);
				MenuScreen.textBoxes[i] = new FrameAnimator(Layout.regionPairs[i - 1][0],
						Layout.regionPairs[i - 1][1]);
				MenuScreen.textBoxes[i].setPoseLooping(Layout.posePairs[i - 1][0], true);
			}
			MenuScreen.textIndexes[0] = new int[] { 0, 3, 4 };
			MenuScreen.textIndexes[1] = new int[] { 1, 2, 2 };
			MenuScreen.leftIds = new int[] { 570360101, 570360135, 570360226 };
			MenuScreen.rightIds = new int[] { 570360320, 570360565 };
			return;
		}
		if (MenuScreen.mode == 4 || MenuScreen.mode == 0
				|| MenuScreen.mode == 2 || MenuScreen.mode == 3
				|| MenuScreen.mode == 7) {
			// Slot 0 comes from region 32 and slot 1 depends on the player class. The alternate
			// layout is used when stats[15] equals 25 and no boss is pending.
			MenuScreen.textBoxes = new FrameAnimator[3];
			TileData.activateRegion(32, 0);
			MenuScreen.textBoxes[0] = new FrameAnimator(32, 0);
			MenuScreen.textBoxes[0].setPoseLooping(0, true);
			if (PlayerState.stats[15] == 25 && !BattleScreen.bossPending) {
				TileData.activateRegion(
						Layout.altPairs[PlayerState.playerClass][0],
						Layout.altPairs[PlayerState.playerClass][1]);
				MenuScreen.textBoxes[1] = new FrameAnimator(
						Layout.altPairs[PlayerState.playerClass][0],
						Layout.altPairs[PlayerState.playerClass][1]);
				MenuScreen.textBoxes[1].setPoseLooping(
						Layout.altPoses[PlayerState.playerClass][0], true);
			} else {
				TileData.activateRegion(
						Layout.regionPairs[PlayerState.playerClass][0],
						Layout.regionPairs[PlayerState.playerClass][1]);
				MenuScreen.textBoxes[1] = new FrameAnimator(
						Layout.regionPairs[PlayerState.playerClass][0],
						Layout.regionPairs[PlayerState.playerClass][1]);
				MenuScreen.textBoxes[1].setPoseLooping(
						Layout.posePairs[PlayerState.playerClass][0], true);
			}
			// Per-class right texts for modes 2 and 3, indexed by playerClass.
			final int[] mode2RightIds = { 570360956, 570360947,
					570360432, 570360638 };
			final int[] mode3RightIds = { 570360306, 570360130,
					570360402, 570360419 };
			if (MenuScreen.mode == 2) {
				MenuScreen.leftIds = new int[] { 570360152 };
				MenuScreen.rightIds = new int[] { mode2RightIds[PlayerState.playerClass] };
				MenuScreen.textIndexes[0] = new int[] { 0 };
				MenuScreen.textIndexes[1] = new int[] { 1 };
				return;
			}
			if (MenuScreen.mode == 3) {
				MenuScreen.leftIds = new int[] { 570360463 };
				MenuScreen.rightIds = new int[] { mode3RightIds[PlayerState.playerClass] };
				MenuScreen.textIndexes[0] = new int[] { 0 };
				MenuScreen.textIndexes[1] = new int[] { 1 };
				return;
			}
			// Modes 0 and 7 assign only leftIds; prepareLines marks the right side done from the
			// start for these modes.
			if (MenuScreen.mode == 0) {
				MenuScreen.leftIds = new int[] { 570360243 };
				MenuScreen.textIndexes[0] = new int[] { 0 };
				MenuScreen.textIndexes[1] = new int[] { 1 };
				return;
			}
			if (MenuScreen.mode == 7) {
				MenuScreen.leftIds = new int[] { 570360914 };
				MenuScreen.textIndexes[0] = new int[] { 0 };
				MenuScreen.textIndexes[1] = new int[] { 1 };
				return;
			}
			if (MenuScreen.mode != 4) {
				return;
			}
			// Mode 4 reads the two tables in opposite index orders. Outside stage 3 both rows hold
			// two ids, matching the two-entry textIndexes set at the end of this method.
			MenuScreen.leftIds = MenuScreen.spriteTable[BattleScreen
					.currentStage()][PlayerState.playerClass];
			MenuScreen.rightIds = MenuScreen.offsetTable[PlayerState.playerClass][BattleScreen
					.currentStage()];
			// Stage 3 has four entries per side and adds a third animator; left entries 2 and 3
			// use it.
			if (BattleScreen.currentStage() == 3) {
				TileData.activateRegion(Layout.regionPairs[5][0],
						Layout.regionPairs[5][1]);
				MenuScreen.textBoxes[2] = new FrameAnimator(
						Layout.regionPairs[5][0], Layout.regionPairs[5][1]);
				MenuScreen.textBoxes[2].setPoseLooping(
						Layout.posePairs[5][0], true);
				MenuScreen.textIndexes[0] = new int[] { 0, 0, 2, 2 };
				MenuScreen.textIndexes[1] = new int[] { 1, 1, 1, 1 };
				return;
			}
		} else {
			// Modes 1 and 6 use two animators: slot 0 for the player and slot 1 for nextSlot.
			if (MenuScreen.mode != 1 && MenuScreen.mode != 6) {
				return;
			}
			MenuScreen.textBoxes = new FrameAnimator[2];
			// nextSlot comes from the battle table. A value of 23 becomes the player's own class,
			// while a value equal to the player's class becomes 0.
			PlayerState.nextSlot = BattleScreen.battleTable[BattleScreen.currentStage()][BattleScreen.stageIndex][0];
			if (PlayerState.nextSlot == 23) {
				PlayerState.nextSlot = PlayerState.playerClass;
			} else if (PlayerState.nextSlot == PlayerState.playerClass) {
				PlayerState.nextSlot = 0;
			}
			if (PlayerState.stats[15] == 25 && !BattleScreen.bossPending) {
				TileData.activateRegion(Layout.altPairs[PlayerState.playerClass][0],
						Layout.altPairs[PlayerState.playerClass][1]);
				MenuScreen.textBoxes[0] = new FrameAnimator(
						Layout.altPairs[PlayerState.playerClass][0],
						Layout.altPairs[PlayerState.playerClass][1]);
				MenuScreen.textBoxes[0].setPoseLooping(
						Layout.altPoses[PlayerState.playerClass][0], true);
			} else {
				TileData.activateRegion(Layout.regionPairs[PlayerState.playerClass][0],
						Layout.regionPairs[PlayerState.playerClass][1]);
				MenuScreen.textBoxes[0] = new FrameAnimator(
						Layout.regionPairs[PlayerState.playerClass][0],
						Layout.regionPairs[PlayerState.playerClass][1]);
				MenuScreen.textBoxes[0].setPoseLooping(
						Layout.posePairs[PlayerState.playerClass][0], true);
			}
			// Slots 0 to 3 use the alternate pairs, and any other slot uses regionPairs.
			if (0 <= PlayerState.nextSlot && PlayerState.nextSlot <= 3) {
				TileData.activateRegion(Layout.altPairs[PlayerState.nextSlot][0],
						Layout.altPairs[PlayerState.nextSlot][1]);
				MenuScreen.textBoxes[1] = new FrameAnimator(
						Layout.altPairs[PlayerState.nextSlot][0],
						Layout.altPairs[PlayerState.nextSlot][1]);
				MenuScreen.textBoxes[1].setPoseLooping(
						Layout.altPoses[PlayerState.nextSlot][0], true);
			} else {
				TileData.activateRegion(Layout.regionPairs[PlayerState.nextSlot][0],
						Layout.regionPairs[PlayerState.nextSlot][1]);
				MenuScreen.textBoxes[1] = new FrameAnimator(
						Layout.regionPairs[PlayerState.nextSlot][0],
						Layout.regionPairs[PlayerState.nextSlot][1]);
				MenuScreen.textBoxes[1].setPoseLooping(
						Layout.posePairs[PlayerState.nextSlot][0], true);
			}
			if (MenuScreen.mode == 1) {
				MenuScreen.leftIds = MenuScreen.leftTableDetail[PlayerState.playerClass][BattleScreen
						.currentStage()][BattleScreen.stageIndex];
				// The right side gets the rightTable row minus its last two ids. For example, a
				// row of 4 ids gives 2 right entries.
				MenuScreen.rightIds = new int[MenuScreen.rightTable[BattleScreen
						.currentStage()][BattleScreen.stageIndex].length - 2];
				for (int i = 0; i < MenuScreen.rightIds.length; ++i) {
					MenuScreen.rightIds[i] = MenuScreen.rightTable[BattleScreen
							.currentStage()][BattleScreen.stageIndex][i];
				}
				MenuScreen.textIndexes[0] = new int[MenuScreen.leftTableDetail[PlayerState.playerClass][BattleScreen
						.currentStage()][BattleScreen.stageIndex].length];
				MenuScreen.textIndexes[1] = new int[MenuScreen.rightTable[BattleScreen
						.currentStage()][BattleScreen.stageIndex].length - 2];
				// In mode 1 every left entry is drawn with animator 0 and every right entry with
				// animator 1.
				for (int i = 0; i < MenuScreen.textIndexes[0].length; ++i) {
					MenuScreen.textIndexes[0][i] = 0;
				}
				for (int i = 0; i < MenuScreen.textIndexes[1].length; ++i) {
					MenuScreen.textIndexes[1][i] = 1;
				}
				return;
			}
			// Mode 6 takes the right texts from the row at playerClass + 4, copying only as many
			// ids as the left row has. Those left rows hold 2 ids and the matching right rows hold
			// 4, so the first two are used.
			MenuScreen.rightIds = new int[(MenuScreen.leftIds = MenuScreen.leftTable[BattleScreen
					.currentStage()][PlayerState.playerClass]).length];
			for (int i = 0; i < MenuScreen.leftIds.length; ++i) {
				MenuScreen.rightIds[i] = MenuScreen.leftTable[BattleScreen
						.currentStage()][PlayerState.playerClass + 4][i];
			}
		}
		// Reached by mode 6 and by mode 4 outside stage 3, which both have two entries per side.
		MenuScreen.textIndexes[0] = new int[] { 0, 0 };
		MenuScreen.textIndexes[1] = new int[] { 1, 1 };
	}

	/**
	 * Sets which side speaks first and wraps every text id into lines and pages. It needs
	 * linesPerPage and the wrap widths from computeLayout, and the ids from setupScene.
	 */
	public static void prepareLines() {
		if (MenuScreen.mode == 0 || MenuScreen.mode == 7
				|| MenuScreen.mode == 4 || MenuScreen.mode == 2
				|| MenuScreen.mode == 3 || MenuScreen.mode == 5) {
			// In these modes the left speaks first; the right's index and page stay at -1 until
			// its first turn.
			MenuScreen.flipping = true;
			MenuScreen.leftIndex = 0;
			MenuScreen.leftLine = 0;
			MenuScreen.rightIndex = -1;
			MenuScreen.rightLine = -1;
			MenuScreen.leftDone = false;
			if (MenuScreen.mode == 4 || MenuScreen.mode == 5
					|| MenuScreen.mode == 2 || MenuScreen.mode == 3) {
				MenuScreen.rightDone = false;
			} else if (MenuScreen.mode == 0 || MenuScreen.mode == 7) {
				// Modes 0 and 7 have no right-hand dialogue, so the right starts done.
				MenuScreen.rightDone = true;
			}
		} else if (MenuScreen.mode == 6) {
			MenuScreen.flipping = false;
			MenuScreen.leftIndex = -1;
			MenuScreen.leftLine = -1;
			MenuScreen.rightIndex = 0;
			MenuScreen.rightLine = 0;
			MenuScreen.leftDone = false;
			MenuScreen.rightDone = false;
		} else if (MenuScreen.mode == 1) {
			// In mode 1 the flags table decides whether the left or the right speaks first.
			if ((MenuScreen.flipping = MenuScreen.flags[BattleScreen
					.currentStage()][BattleScreen.stageIndex])) {
				MenuScreen.leftIndex = 0;
				MenuScreen.leftLine = 0;
				MenuScreen.rightIndex = -1;
				MenuScreen.rightLine = -1;
				MenuScreen.leftDone = false;
				MenuScreen.rightDone = false;
			} else {
				MenuScreen.leftIndex = -1;
				MenuScreen.leftLine = -1;
				MenuScreen.rightIndex = 0;
				MenuScreen.rightLine = 0;
				MenuScreen.leftDone = false;
				MenuScreen.rightDone = false;
			}
		}
		if (MenuScreen.leftIds != null) {
			MenuScreen.leftCount = MenuScreen.leftIds.length;
			for (int i = 0; i < MenuScreen.leftIds.length; ++i) {
				// Wrap width is the left text-area width. The page count rounds up, so 7 lines at
				// 3 per page give 2 + 1 = 3 pages.
				MenuScreen.leftLines[i] = GameController.smallFont.wrap(StringTable.getText(MenuScreen.leftIds[i]), MenuScreen.leftOffsets[2]);
				MenuScreen.leftPageCounts[i] = MenuScreen.leftLines[i][1].length / MenuScreen.linesPerPage + (MenuScreen.leftLines[i][1].length % MenuScreen.linesPerPage == 0 ? 0 : 1);
				// Any entry that wraps to no lines marks the whole side done. With no ids at all,
				// the side is done too.
				if (MenuScreen.leftLines[i][1].length == 0) {
					MenuScreen.leftDone = true;
				}
			}
		} else {
			MenuScreen.leftDone = true;
		}
		if (MenuScreen.rightIds != null) {
			MenuScreen.rightCount = MenuScreen.rightIds.length;
			for (int i = 0; i < MenuScreen.rightIds.length; ++i) {
				// Same as the left side, but wrapped to the right-hand width that was measured
				// with flags 3.
				MenuScreen.rightLines[i] = GameController.smallFont.wrap(StringTable.getText(MenuScreen.rightIds[i]), MenuScreen.rightOffsets[2]);
				MenuScreen.rightPageCounts[i] = MenuScreen.rightLines[i][1].length / MenuScreen.linesPerPage + (MenuScreen.rightLines[i][1].length % MenuScreen.linesPerPage == 0 ? 0 : 1);
				if (MenuScreen.rightLines[i][1].length == 0) {
					MenuScreen.rightDone = true;
				}
			}
		} else {
			MenuScreen.rightDone = true;
		}
	}

    /**
     * Deactivates region 32 for the modes whose setupScene activated it, plus four more regions
     * for mode 5. Region 4 from createTextBox is deactivated in every mode. Sprites, text index
     * maps and wrapped lines are dropped, while textBoxes and the id arrays keep their values.
     */
    public static void release() {
        if (MenuScreen.mode == 0 || MenuScreen.mode == 7 || MenuScreen.mode == 4 || MenuScreen.mode == 2 || MenuScreen.mode == 3 || MenuScreen.mode == 5) {
            TileData.deactivateRegion(32, 0);
            if (MenuScreen.mode == 5) {
                TileData.deactivateRegion(11, 0);
                TileData.deactivateRegion(9, 0);
                TileData.deactivateRegion(13, 0);
                TileData.deactivateRegion(15, 0);
            }
        }
        TileData.deactivateRegion(4, 0);
        MenuScreen.titleSprite = null;
        MenuScreen.textIndexes[0] = null;
        MenuScreen.textIndexes[1] = null;
        MenuScreen.handSprites[0] = null;
        MenuScreen.handSprites[1] = null;
        for (int i = 0; i < MenuScreen.sprites.length; ++i) {
            MenuScreen.sprites[i] = null;
        }
        for (int k = 0; k < 10; ++k) {
            MenuScreen.leftLines[k] = null;
            MenuScreen.rightLines[k] = null;
        }
    }
}
