import javax.microedition.lcdui.Graphics;

public final class HudScreen {
	private static FrameAnimator mainSprite;

	/** Elapsed time accumulator for HUD selection animation. */
	private static int elapsedTime;
	private static int[] barBounds = new int[2];
	public static int selectedIndex;
	/** Indexed by highlight state [0/1] and measure slot [0-3]. */
	private static int[][] cellMetrics = new int[2][4];
	/** Middle tile count for a menu row, derived from the widest label and the tile widths. */
	private static int visibleRows;
	private static int collapsedRows;
	private static Object[] labels;
	private static Sprite iconLarge;
	private static Sprite iconSmall;
	private static int tickCounter;
	private static int markerIndex;
	private static char[][] wrappedLines;
	private static int scrollY;
	private static int lineHeight;
	private static final int padding = GameMain.halfHeight >> 3;
	/** Score popups: [slot][0]=value, [slot][1]=y, [slot][2]=remaining frames. */
	private static int[][] popupState = new int[2][3];
	private static boolean compact;
	private static int popupTimer;
	private static int popupOffset;
	private static int speedX;
	private static int popupX;
	private static int popupWidth;
	private static boolean showPopup;
	private static int arrowState;
	private static int speedY;
	private static int arrowX;
	private static int arrowWidth;
	public static int playerBanner = 1;
	public static int enemyBanner = 2;
	private static FrameAnimator winAnim;
	private static FrameAnimator resultAnim;
	private static int startDelay;
	private static int endDelay;
	public static boolean active;
	private static short[][] slots = new short[9][6];
	private static boolean[] slotFlags = new boolean[4];
	private static Font[] effects;
	private static short[] slotTypes = { 0, 0, 3, 0, 1, 2, 3, 2, 3 };
	private static int idleTimer;
	public static int phase;
	private static int hintTimer;
	public static int pickX;
	public static int pickY;
	public static int pickX2;
	public static int pickY2;
	private static int startX;
	private static int startY;
	private static int boxWidth;
	private static int boxHeight;
	private static int columns;
	private static int rows;
	private static int boxX;
	private static int boxY;
	private static boolean choiceYes;
	private static String title;
	private static int yesTextY;
	private static int noTextY;
	private static int dialogKind;
	private static Sprite boxSideTile;
	private static Sprite boxTopTile;
	private static Sprite boxCornerTile;
	private static Sprite panelIcon;
	public static int pageIndex;
	private static char[][][] pages;
	public static int pageScroll;
	private static int closeX;
	private static int closeY;
	private static int closeBottomY;
	private static int panelX;
	private static int panelY;
	private static int panelW;
	private static int panelH;
	private static int panelPad;
	public static Sprite[] itemIcons;

	/**
	 * Loads HUD sprites and computes initial menu render layout from GameStateMachine.commandData.
	 */
	public static void initResources() {
		iconSmall = new Sprite(StringTable.readBytes(587138110), 1);
		iconLarge = new Sprite(StringTable.readBytes(33555211), 9);
		TileData.activateRegion(8, 0);
		mainSprite = new FrameAnimator(8, 0);
		mainSprite.setPose(3);
		mainSprite.computeBounds();
		cellMetrics[0][0] = FrameAnimator.bounds[4];
		cellMetrics[0][3] = FrameAnimator.bounds[5];
		mainSprite.setPose(4);
		mainSprite.computeBounds();
		cellMetrics[0][1] = FrameAnimator.bounds[4];
		mainSprite.setPose(5);
		mainSprite.computeBounds();
		cellMetrics[0][2] = FrameAnimator.bounds[4];
		mainSprite.setPose(0);
		mainSprite.computeBounds();
		cellMetrics[1][0] = FrameAnimator.bounds[4];
		cellMetrics[1][3] = FrameAnimator.bounds[5];
		mainSprite.setPose(1);
		mainSprite.computeBounds();
		cellMetrics[1][1] = FrameAnimator.bounds[4];
		mainSprite.setPose(2);
		mainSprite.computeBounds();
		cellMetrics[1][2] = FrameAnimator.bounds[4];
		int[] ids = {570360114, 570360328, 570360625, 570360533, 570360802, 570360789, 570360557, 570360220, 570360092, 570360333, 570360169};
		int maxWidth = 0;
		for (int idx = 0; idx < ids.length; idx++) {
			char[] chars = StringTable.getString(ids[idx]).toCharArray();
			int textWidth;
			if ((textWidth = GameController.smallFont.stringWidth(chars)) > maxWidth) {
				maxWidth = textWidth;
			}
		}
		visibleRows = (visibleRows = (maxWidth - cellMetrics[1][0] - cellMetrics[1][2]) / cellMetrics[1][1] + ((maxWidth - cellMetrics[1][0] - cellMetrics[1][2]) % cellMetrics[1][1] == 0 ? 0 : 1)) + 2;
		collapsedRows = (collapsedRows = (maxWidth - cellMetrics[0][0] - cellMetrics[0][2]) / cellMetrics[0][1] + ((maxWidth - cellMetrics[0][0] - cellMetrics[0][2]) % cellMetrics[0][1] == 0 ? 0 : 1)) + 2;
		barBounds[0] = GameController.topBorderTile.getHeight() + 2 + iconSmall.getHeight() + iconLarge.getHeight();
		barBounds[1] = GameMain.height - 6 - 8;
		int[] menuIds = (int[]) GameStateMachine.commandData[0];
		int spacing = ((int[]) GameStateMachine.commandData[1])[1];
		labels = new String[menuIds.length];
		for (int index = 0; index < labels.length; index++) {
			labels[index] = StringTable.getString(menuIds[index]);
		}
		labels = (Object[]) MaskFilter.filterByMask(labels, spacing)[0];
		markerIndex = -1;
		for (int index = 0; index < labels.length; index++) {
			if (((String) labels[index]).toCharArray()[0] == '\u0003') {
				markerIndex = index;
			}
		}
	}

	/**
	 * Deactivates HUD menu spritesheet region.
	 */
	public static void release() {
		TileData.deactivateRegion(8, 0);
		mainSprite = null;
		iconLarge = null;
		iconSmall = null;
	}

	/**
	 * Moves the menu cursor with the up and down keys; the back key leads to state 30.
	 */
	public static int updateSelection(int delta) {
		tickCounter = (tickCounter + delta) % 700;
		elapsedTime += delta;
		int visible;
		if ((visible = (barBounds[1] - barBounds[0]) / (cellMetrics[1][3] + 1)) > labels.length) {
			visible = labels.length;
		}
		if (KeyState.wasPressed(256)) {
			if (--selectedIndex < 0) {
				if (Options.selected == labels.length - 1) {
					selectedIndex = visible - 1;
				} else {
					selectedIndex = 0;
				}
			}
		} else if (KeyState.wasPressed(128)) {
			if (++selectedIndex == visible) {
				if (Options.selected == 0) {
					selectedIndex = 0;
				} else {
					selectedIndex = visible - 1;
				}
			}
		} else if (KeyState.wasPressed(8388608)) {
			GameStateMachine.textSlots[0] = StringTable.getString(570360849);
			GameStateMachine.returnState = 38;
			return 30;
		}
		return 0;
	}

	/** Draws the menu rows; the highlighted row is animated, the marked label blinks. */
	public static void drawBoard(Graphics graphics) {
		GameController.paintBackground(graphics);
		iconSmall.drawWithAnchor(graphics, GameMain.halfWidth, GameController.topBorderTile.getHeight() + 2, 17);
		iconLarge.drawTransformed(graphics, GameMain.halfWidth, GameMain.height - 6, 33, 3);
		iconLarge.drawWithAnchor(graphics, GameMain.halfWidth, barBounds[0], 33);
		int available;
		int visible;
		if ((visible = (available = barBounds[1] - barBounds[0]) / (cellMetrics[1][3] + 1)) > labels.length) {
			visible = labels.length;
		}
		int step = available / visible;
		int y = barBounds[0] + (step >> 1);
		int offset;
		if ((offset = Options.selected - selectedIndex) < 0) {
			offset += labels.length;
		}
		for (int row = 0; row < visible; row++) {
			boolean selected = row == selectedIndex;
			int rowY = y;
			Graphics cellGraphics = graphics;
			boolean isSel = selected;
			int rowWidth = selected ? (visibleRows + 1) * cellMetrics[1][1] : collapsedRows * cellMetrics[0][1];
			if (isSel) {
				mainSprite.setPoseLooping(0, true);
				mainSprite.restart();
				mainSprite.advance(elapsedTime);
				mainSprite.paintAt(cellGraphics, GameMain.halfWidth - (rowWidth >> 1) - (cellMetrics[1][0] >> 1), rowY);
				mainSprite.setPoseLooping(1, true);
				mainSprite.restart();
				mainSprite.advance(elapsedTime);
				int cx = GameMain.halfWidth - (rowWidth >> 1) + (cellMetrics[1][1] >> 1);
				for (int part = 0; part < visibleRows + 1; part++) {
					mainSprite.paintAt(cellGraphics, cx, rowY);
					cx += cellMetrics[1][1];
				}
				int endX = cx - (cellMetrics[1][1] >> 1) + (cellMetrics[1][2] >> 1);
				mainSprite.setPoseLooping(2, true);
				mainSprite.restart();
				mainSprite.advance(elapsedTime);
				mainSprite.paintAt(cellGraphics, endX, rowY);
			} else {
				mainSprite.setPoseLooping(3, true);
				mainSprite.paintAt(cellGraphics, GameMain.halfWidth - (rowWidth >> 1) - (cellMetrics[0][0] >> 1), rowY);
				mainSprite.setPoseLooping(4, true);
				int cx = GameMain.halfWidth - (rowWidth >> 1) + (cellMetrics[0][1] >> 1);
				for (int part = 0; part < collapsedRows; part++) {
					mainSprite.paintAt(cellGraphics, cx, rowY);
					cx += cellMetrics[0][1];
				}
				int endX = cx - (cellMetrics[0][1] >> 1) + (cellMetrics[0][2] >> 1);
				mainSprite.setPoseLooping(5, true);
				mainSprite.paintAt(cellGraphics, endX, rowY);
			}
			if (markerIndex == -1 || markerIndex != (offset + row) % labels.length || markerIndex == (offset + row) % labels.length && tickCounter > 350) {
				String label;
				if ((label = (String) labels[(offset + row) % labels.length]).equals("+-*/")) {
					label = GameStateMachine.textSlots[3];
				}
				GameController.smallFont.drawText(graphics, label, GameMain.halfWidth, y + 1, 3);
			}
			y += step;
		}
	}

	public static void layoutLines() {
		lineHeight = GameController.topBorderTile.getHeight() + padding + 10;
		scrollY = GameMain.height - lineHeight + 1;
		wrappedLines = GameController.smallFont.wrap(StringTable.getString(570360105), GameMain.width - (GameController.sideBorderTile.getWidth() << 1) - 6);
	}

	public static void clearLines() {
		wrappedLines = null;
	}

	public static void drawLines(Graphics graphics) {
		graphics.setColor(0);
		graphics.fillRect(0, 0, GameMain.width, lineHeight);
		graphics.fillRect(0, GameMain.height - lineHeight, GameMain.width, lineHeight);
		int offset = 0;
		for (int idx = 0; idx < wrappedLines[1].length; idx++) {
			GameController.smallFont.drawText(graphics, wrappedLines[0], wrappedLines[1][idx], wrappedLines[2][idx], GameMain.halfWidth, scrollY + offset, 0, lineHeight, GameMain.width, GameMain.height - (lineHeight << 1), 17);
			offset += GameController.smallFont.getHeight();
		}
	}

	public static int updateLines() {
		if (scrollY > GameMain.height - lineHeight - GameController.smallFont.getHeight() * wrappedLines[1].length) {
			scrollY--;
		}
		if (KeyState.wasPressed(16777216)) {
			GameController.repaintNeeded = true;
			return 106;
		}
		return 0;
	}

	public static void resetPopup() {
		popupState[0][2] = 0;
		popupState[1][2] = 0;
		popupTimer = 0;
		popupWidth = GameController.largeFont.stringWidth(StringTable.getString(570360095).toCharArray()) >> 1;
		popupX = GameMain.width + popupWidth;
		speedX = 500;
		showPopup = false;
		arrowState = 0;
		speedY = 500;
		int half1 = GameController.largeFont.stringWidth(StringTable.getString(570360294).toCharArray()) >> 1;
		int half2 = GameController.largeFont.stringWidth(StringTable.getString(570360646).toCharArray()) >> 1;
		arrowWidth = half1 > half2 ? half1 : half2;
		arrowX = GameMain.width + arrowWidth;
	}

	public static void startArrow(int arrow) {
		if (arrowState != 0) {
			return;
		}
		speedY = 0;
		arrowX = -arrowWidth;
		arrowState = arrow;
	}

	public static void hidePopup() {
		speedX = 0;
		popupX = -popupWidth;
		showPopup = true;
	}

	public static void setPopupMode(int mode) {
		if (mode == 0) {
			compact = true;
		} else {
			compact = false;
		}
		popupTimer = 900;
		popupOffset = 0;
	}

	public static void setPopupSlot(boolean left, int value) {
		if (left) {
			popupState[0][0] = value;
			popupState[0][1] = GameMain.height - 6 - 25;
			popupState[0][2] = 10;
			return;
		}
		popupState[1][0] = value;
		popupState[1][1] = GameMain.height - 6 - 37 - 25 - (BoardView.statusSprite == null ? 128 : BoardView.statusSprite.getHeight());
		popupState[1][2] = 10;
	}

	public static void drawPopup(Graphics graphics) {
		if (popupTimer > 0) {
			String text = StringTable.getString(570360437);
			// Too wide for the screen: split at the first space onto two lines
			if (!compact && GameController.largeFont.stringWidth(text) > GameMain.width) {
				GameController.largeFont.drawText(graphics, text.substring(0, text.indexOf(32)), GameMain.halfWidth, GameMain.halfHeight - popupOffset - GameController.largeFont.getHeight(), 3);
				GameController.largeFont.drawText(graphics, text.substring(text.indexOf(32) + 1), GameMain.halfWidth, GameMain.halfHeight - popupOffset + GameController.largeFont.getHeight(), 3);
			} else {
				GameController.largeFont.drawText(graphics, compact ? StringTable.getString(570360491) : StringTable.getString(570360437), GameMain.halfWidth, GameMain.halfHeight - popupOffset, 3);
			}
			popupOffset += 2;
		}
		if (showPopup) {
			String text = StringTable.getString(570360095);
			GameController.largeFont.drawText(graphics, text, popupX, GameMain.halfHeight, 3);
		}
		if (arrowState != 0) {
			String text;
			if (arrowState == playerBanner) {
				text = StringTable.getString(570360294);
			} else {
				text = StringTable.getString(570360646);
			}
			GameController.largeFont.drawText(graphics, text, arrowX, GameMain.halfHeight + GameMain.halfHeight / 3, 3);
		}
		for (int idx = 0; idx < 2; idx++) {
			if (popupState[idx][2] != 0) {
				GameController.largeFont.drawText(graphics, (popupState[idx][0] > 0 ? "+" : "") + popupState[idx][0], 20, popupState[idx][1], 3);
			}
		}
	}

	public static void updatePopup(int delta) {
		if (popupTimer > 0 && (popupTimer -= delta) < 0) {
			popupTimer = 0;
		}
		if (popupX < GameMain.halfWidth) {
			if ((popupX += 35) > GameMain.halfWidth) {
				popupX = GameMain.halfWidth;
			}
		} else if (speedX < 500) {
			if ((speedX += delta) > 500) {
				speedX = 500;
			}
		} else if (popupX < GameMain.width + popupWidth) {
			if ((popupX += 35) >= GameMain.width + popupWidth) {
				popupX = GameMain.width + popupWidth;
				showPopup = false;
			}
		}
		if (arrowX < GameMain.halfWidth) {
			if ((arrowX += 35) > GameMain.halfWidth) {
				arrowX = GameMain.halfWidth;
			}
		} else if (speedY < 500) {
			if ((speedY += delta) > 500) {
				speedY = 500;
			}
		} else if (arrowX < GameMain.width + arrowWidth) {
			if ((arrowX += 35) >= GameMain.width + arrowWidth) {
				arrowX = GameMain.width + arrowWidth;
				arrowState = 0;
			}
		}
		for (int idx = 0; idx < 2; idx++) {
			if (popupState[idx][2] != 0) {
				popupState[idx][2]--;
				popupState[idx][1]--;
			}
		}
	}

	public static void initSprites() {
		TileData.activateRegion(7, 0);
		resultAnim = new FrameAnimator(7, 0);
		resultAnim.setPoseLooping(0, false);
		TileData.activateRegion(7, 0);
		winAnim = new FrameAnimator(7, 0);
		winAnim.setPose(2);
		winAnim.restart();
	}

	public static void releaseSprites() {
		TileData.deactivateRegion(7, 0);
		resultAnim = null;
		TileData.deactivateRegion(7, 0);
		winAnim = null;
	}

	public static void resetSprites() {
		active = false;
		winAnim.restart();
		resultAnim.restart();
	}

	public static void drawSprites(Graphics graphics) {
		if (active) {
			if (startDelay <= 0) {
				resultAnim.paintAt(graphics, GameMain.halfWidth, GameMain.halfHeight);
			}
			if (resultAnim.isFinished()) {
				if (PlayerState.stats[0] <= 0) {
					GameController.largeFont.drawText(graphics, StringTable.getString(570360144), GameMain.halfWidth, GameMain.halfHeight, 3);
				} else if (PlayerState.targetStats[0] <= 0) {
					GameController.largeFont.drawText(graphics, StringTable.getString(570360869), GameMain.halfWidth, GameMain.halfHeight, 3);
				}
				if (PlayerState.stats[0] > 0 && !winAnim.isFinished()) {
					winAnim.paintAt(graphics, GameMain.halfWidth, GameMain.halfHeight);
				}
			}
		}
	}

	public static int updateSprites(int delta) {
		if (active) {
			if (startDelay > 0) {
				startDelay -= delta;
			} else if (resultAnim.isFinished()) {
				if (PlayerState.stats[0] <= 0) {
					if ((endDelay -= delta) < 0) {
						return 2;
					}
				} else if (winAnim.isFinished()) {
					if ((endDelay -= delta) < 0) {
						return 2;
					}
				} else {
					winAnim.advance(delta);
				}
			} else {
				resultAnim.advance(delta);
			}
			return 1;
		}
		if (PlayerState.stats[0] <= 0 || PlayerState.targetStats[0] <= 0) {
			// One-time refill instead of ending the round
			if (PlayerState.stats[0] <= 0 && PlayerState.playerClass == 1) {
				if (PlayerState.stats[19] == 1) {
					PlayerState.stats[19] = 0;
					PlayerState.stats[0] = 10;
					return 0;
				}
			}
			endDelay = 3000;
			startDelay = 2000;
			active = true;
			if (PlayerState.stats[0] <= 0) {
				resultAnim.setPoseLooping(1, false);
			} else {
				resultAnim.setPoseLooping(0, false);
			}
		}
		return 0;
	}

	public static void playStatusSound() {
		if (PlayerState.stats[0] > 0) {
			SoundPlayer.play(184550536, false);
			return;
		}
		SoundPlayer.play(184549755, false);
	}

	public static void playResultSound() {
		int result;
		if (BattleScreen.stageLength(result = BattleScreen.currentStage()) == BattleScreen.stageIndex) {
			if (GameStateMachine.currentState == 29 || GameStateMachine.currentState == 105) {
				SoundPlayer.play(184549897, true);
				return;
			}
		}
		switch (result) {
		case 0:
			SoundPlayer.play(184550534, true);
			return;
		case 1:
			SoundPlayer.play(184550008, true);
			return;
		case 2:
			SoundPlayer.play(184550040, true);
			return;
		case 3:
			SoundPlayer.play(184550247, true);
			return;
		}
	}

	public static void initEffects() {
		effects = new Font[4];
		effects[0] = new Font(144117936905257787L);
		effects[1] = new Font(144118198898262312L);
		effects[2] = new Font(144116562515723185L);
		effects[3] = new Font(144118362107020048L);
		for (int idx = 0; idx < slots.length; idx++) {
			slots[idx][2] = 0;
		}
	}

	public static void resetEffects() {
		for (int idx = 0; idx < slots.length; idx++) {
			slots[idx][2] = 0;
			slots[idx][5] = 0;
		}
	}

	public static void releaseEffects() {
		effects = null;
	}

	public static void updateEffects(int delta) {
		for (int idx = 0; idx < slots.length; idx++) {
			if (slots[idx][5] > 0) {
				slots[idx][5] -= delta;
			} else if (slots[idx][2] > 0) {
				if (slots[idx][3] <= 0) {
					slots[idx][2] = 0;
				} else {
					slots[idx][3]--;
					slots[idx][1]--;
				}
			}
		}
	}

	/** Counts the marked board cells per type and places a floating counter at each. */
	public static void refreshSlots() {
		slotFlags[0] = false;
		slotFlags[1] = false;
		slotFlags[2] = false;
		slotFlags[3] = false;
		for (int r = 0; r < Board.marked.length; r++) {
			for (int c = 0; c < Board.marked[r].length; c++) {
				if (Board.marked[r][c]) {
					if (Board.grid[r][c] != 2) {
						slots[Board.grid[r][c]][2]++;
						slots[Board.grid[r][c]][0] = (short) (Layout.boardOriginX + (c << 4));
						slots[Board.grid[r][c]][1] = (short) (Layout.boardOriginY + (r << 4));
						slots[Board.grid[r][c]][4] = (short) Board.grid[r][c];
						slots[Board.grid[r][c]][5] = 400;
						if (Board.grid[r][c] >= 3 && Board.grid[r][c] <= 6) {
							slotFlags[Board.grid[r][c] - 3] = true;
						}
					} else {
						int found;
						if ((found = CellFinder.wildcardKind(r, c)) != -1) {
							slots[found][4] = (short) found;
							slots[found][5] = 400;
							slots[found][2]++;
							slots[found][0] = (short) (Layout.boardOriginX + (c << 4));
							slots[found][1] = (short) (Layout.boardOriginY + (r << 4));
						}
					}
				}
			}
		}
		if (PlayerState.playerClass == 2 && !GameController.playerTurn && slots[1][2] != 0) {
			slots[1][2]--;
		} else if (PlayerState.playerClass == 2 && GameController.playerTurn && slots[5][2] != 0) {
			if (slotFlags[2]) {
				slots[5][2]++;
			}
		} else if (PlayerState.playerClass == 0 && GameController.playerTurn && slots[3][2] != 0) {
			if (slotFlags[0]) {
				slots[3][2]++;
			}
		} else if (PlayerState.playerClass == 1 && GameController.playerTurn && slots[4][2] != 0) {
			if (slotFlags[1]) {
				slots[4][2]++;
			}
		} else if (PlayerState.playerClass == 3 && GameController.playerTurn && slots[6][2] != 0) {
			if (slotFlags[3]) {
				slots[6][2]++;
			}
		}
		for (int idx = 0; idx < slots.length; idx++) {
			if (slots[idx][2] > 0) {
				slots[idx][3] = 16;
			}
		}
	}

	public static void drawEffects(Graphics graphics) {
		for (int idx = 0; idx < slots.length; idx++) {
			if (slots[idx][5] <= 0 && slots[idx][2] > 0) {
				effects[slotTypes[slots[idx][4]]].drawText(graphics, (slots[idx][4] == 1 ? "-" : "+") + slots[idx][2], slots[idx][0], slots[idx][1], 9);
			}
		}
	}

	public static void resetBoard() {
		resetBoardState();
	}

	public static void resetBoardState() {
		idleTimer = 0;
		phase = 0;
		startX = RandomUtil.nextInt(0, Board.rows);
		startY = RandomUtil.nextInt(0, Board.columns - 1);
	}

	/** After an idle period, tries every neighbour swap to find a move to hint at. */
	public static void updateSearch(int delta) {
		if (GameController.paused) {
			return;
		}
		if (phase == 0) {
			if ((idleTimer += delta) > 12000) {
				idleTimer = 0;
				hintTimer = 0;
				phase = 1;
				return;
			}
		} else if (phase == 2) {
			if ((hintTimer += delta) > 2000) {
				phase = 0;
				return;
			}
		} else if (phase == 1) {
			for (int row = 0; row < Board.rows; row++) {
				int y = (row + startX) % Board.rows;
				for (int col = 0; col < Board.columns - 1; col++) {
					int x;
					Board.swapCells(x = (col + startY) % (Board.columns - 1), y, x + 1, y);
					if (Board.checkMatch(x, y, false, false)) {
						pickX = x;
						pickY = y;
						pickX2 = x + 1;
						pickY2 = y;
					}
					if (Board.checkMatch(x + 1, y, false, false)) {
						pickX = x;
						pickY = y;
						pickX2 = x + 1;
						pickY2 = y;
					}
					Board.swapCells(x, y, x + 1, y);
				}
			}
			startX = RandomUtil.nextInt(0, Board.rows - 1);
			startY = RandomUtil.nextInt(0, Board.columns);
			for (int row = 0; row < Board.rows - 1; row++) {
				int y = (row + startX) % (Board.rows - 1);
				for (int col = 0; col < Board.columns; col++) {
					int x;
					Board.swapCells(x = (col + startY) % Board.columns, y, x, y + 1);
					if (Board.checkMatch(x, y, false, false)) {
						pickX = x;
						pickY = y;
						pickX2 = x;
						pickY2 = y + 1;
					}
					if (Board.checkMatch(x, y + 1, false, false)) {
						pickX = x;
						pickY = y;
						pickX2 = x;
						pickY2 = y + 1;
					}
					Board.swapCells(x, y, x, y + 1);
				}
			}
			phase = 2;
		}
	}

	public static void initTiles() {
		boxSideTile = new Sprite(StringTable.readBytes(33555054), 5);
		boxTopTile = new Sprite(StringTable.readBytes(33554893), 9);
		boxCornerTile = new Sprite(StringTable.readBytes(33554769), 105);
		panelIcon = new Sprite(StringTable.readBytes(33555211), 105);
	}

	public static void releaseTiles() {
		boxSideTile = null;
		boxTopTile = null;
		boxCornerTile = null;
		panelIcon = null;
	}

	public static void openDialog(String heading, String[] items, int width, int height, int kind) {
		dialogKind = kind;
		title = heading;
		boxWidth = width;
		boxHeight = height * 3 / 2;
		columns = (boxWidth - 8) / 12;
		rows = (boxHeight - 8) / 12;
		boxX = GameMain.halfWidth - columns * 12 / 2 - 4;
		boxY = GameMain.halfHeight - rows * 12 / 2 - 4;
		setupPanel(items, boxX + 10, boxY + 6 + GameController.smallFont.getHeight(), columns * 12 + 8 - 20, 6 + 4 * GameController.smallFont.getHeight(),
				3);
		if (kind == 0) {
			choiceYes = false;
			int baseY = GameMain.halfHeight + (rows * 12 >> 1);
			GameController.smallFont.stringWidth(StringTable.getString(570360791).toCharArray());
			yesTextY = baseY - GameController.smallFont.getHeight();
			GameController.smallFont.stringWidth(StringTable.getString(570360377).toCharArray());
			noTextY = baseY - GameController.smallFont.getHeight();
		} else if (kind == 1) {
			GameController.smallFont.stringWidth(StringTable.getString(570360862).toCharArray());
			yesTextY = GameMain.halfHeight + (rows * 12 >> 1) - GameController.smallFont.getHeight();
		}
	}

	public static void drawDialog(Graphics graphics, int index) {
		boxCornerTile.drawWithAnchor(graphics, boxX, boxY, 20);
		int x = boxX + 4;
		int y = boxY;
		for (int k = 0; k < columns; k++) {
			boxTopTile.drawWithAnchor(graphics, x, y, 20);
			x += 12;
		}
		boxCornerTile.drawTransformed(graphics, x, y, 20, 5);
		x += 4;
		y += 4;
		for (int k = 0; k < rows; k++) {
			boxSideTile.drawWithAnchor(graphics, boxX, y, 20);
			boxSideTile.drawTransformed(graphics, x, y, 24, 2);
			y += 12;
		}
		y += 4;
		boxCornerTile.drawTransformed(graphics, boxX, y, 36, 6);
		boxCornerTile.drawTransformed(graphics, x, y, 40, 3);
		int bx = boxX + 4;
		for (int k = 0; k < columns; k++) {
			boxTopTile.drawTransformed(graphics, bx, y, 36, 3);
			bx += 12;
		}
		graphics.setColor(13777686);
		graphics.fillRect(boxX + 4, boxY + 4, columns * 12, rows * 12);
		GameController.smallFont.drawText(graphics, title, GameMain.halfWidth, boxY + 3, 17);
		drawPanelContents(graphics, 3, 4983858);
		String yesText = StringTable.getString(570360791);
		String noText = StringTable.getString(570360377);
		int textY = GameMain.halfHeight + (rows * 12 >> 1);
		int halfStep = columns * 12 >> 2;
		if (dialogKind == 0) {
			graphics.setColor(16022291);
			graphics.fillRect(choiceYes ? boxX + boxSideTile.getWidth() : GameMain.halfWidth, choiceYes ? yesTextY : noTextY,
					columns * 12 >> 1, GameController.smallFont.getHeight());
			GameController.smallFont.drawText(graphics, yesText, GameMain.halfWidth - halfStep, textY, 33);
			GameController.smallFont.drawText(graphics, noText, GameMain.halfWidth + halfStep, textY, 33);
			GameController.smallFont.drawText(graphics, StringTable.getString(570360930), GameMain.halfWidth, textY - GameController.smallFont.getHeight(), 33);
		} else if (dialogKind == 1) {
			graphics.setColor(16022291);
			graphics.fillRect(boxX + 4, yesTextY, columns * 12, GameController.smallFont.getHeight());
			GameController.smallFont.drawText(graphics, StringTable.getString(570360862), GameMain.halfWidth, textY, 33);
		}
	}

	public static int handleDialogInput() {
		handleListInput();
		if (dialogKind == 0) {
			if (KeyState.wasPressed(16777216)) {
				if (choiceYes) {
					return 1;
				}
				return 0;
			}
			if (KeyState.wasPressed(8388608)) {
				return 0;
			}
			if (KeyState.wasPressed(64) || KeyState.wasPressed(32)) {
				choiceYes = !choiceYes;
			}
		} else if (dialogKind == 1) {
			if (KeyState.wasPressed(16777216)) {
				return 0;
			}
			if (KeyState.wasPressed(8388608)) {
				return 0;
			}
		}
		return 2;
	}

	public static void nextPage() {
		pageIndex = (pageIndex + 1) % pages.length;
		pageScroll = 0;
	}

	public static void prevPage() {
		pageIndex = (pageIndex - 1 + pages.length) % pages.length;
		pageScroll = 0;
	}

	public static int handleListInput() {
		int visibleCount = panelH - (panelPad << 1);
		int maxRows = visibleCount / GameController.smallFont.getHeight();
		if (pages[pageIndex][1].length > maxRows) {
			if (KeyState.wasPressed(256)) {
				if (GameStateMachine.currentState == 25 || GameStateMachine.currentState == 26) {
					pageScroll -= 5;
				} else {
					pageScroll--;
				}
				if (pageScroll < 0) {
					pageScroll = 0;
				}
			} else if (KeyState.wasPressed(128)) {
				if (GameStateMachine.currentState == 25 || GameStateMachine.currentState == 26) {
					pageScroll += 5;
				} else {
					pageScroll++;
				}
				if (pageScroll + maxRows >= pages[pageIndex][1].length) {
					pageScroll = pages[pageIndex][1].length - maxRows;
				}
			}
		}
		return 0;
	}

	public static void drawPanelContents(Graphics graphics, int flags, int color) {
		graphics.setColor(color);
		graphics.fillRect(panelX, panelY, panelW, panelH);
		int available;
		int rawLines;
		int lines = (rawLines = (available = panelH - (panelPad << 1)) / GameController.smallFont.getHeight()) == 0 ? 1 : rawLines;
		int slotHeight = available / lines;
		int baseY = panelY + panelPad + (slotHeight >> 1);
		int shown = pageScroll + lines > pages[pageIndex][1].length ? pages[pageIndex][1].length - pageScroll : lines;
		for (int k = 0; k < shown; k++) {
			if (Options.toggled) {
				GameController.largeFont.drawText(graphics, pages[pageIndex][0],
						pages[pageIndex][1][k + pageScroll], pages[pageIndex][2][k + pageScroll],
						panelX + panelPad + ((flags & 1) != 0 ? (panelW - 10) / 2 : 0),
						baseY + k * GameController.largeFont.getHeight(), 0, 0, GameMain.width, GameMain.height, flags);
			} else {
				GameController.smallFont.drawText(graphics, pages[pageIndex][0],
						pages[pageIndex][1][k + pageScroll], pages[pageIndex][2][k + pageScroll],
						panelX + panelPad + ((flags & 1) != 0 ? (panelW - 10) / 2 : 0),
						baseY + k * GameController.smallFont.getHeight(), 0, 0, GameMain.width, GameMain.height, flags);
			}
		}
		closeX = panelX + panelW - panelPad - 10;
		closeY = panelY + panelPad;
		closeBottomY = panelY + panelH - panelPad - 13;
		if (pageScroll != 0) {
			panelIcon.drawWithAnchor(graphics, closeX + 10, closeY, 24);
		}
		if (pageScroll + lines < pages[pageIndex][1].length) {
			panelIcon.drawTransformed(graphics, closeX + 10, closeBottomY, 24, 3);
		}
	}

	public static void openList(int[] ids, int x, int y, int w, int h, int pad, int extra) {
		String[] items = new String[ids.length];
		for (int idx = 0; idx < items.length; idx++) {
			items[idx] = StringTable.getString(ids[idx]);
		}
		openPanel(items, x, y, w, h, pad);
	}

	private static void setupPanel(String[] items, int x, int y, int w, int h, int pad) {
		panelX = x;
		panelY = y;
		panelW = w;
		panelH = h;
		panelPad = pad;
		pages = new char[items.length][][];
		for (int idx = 0; idx < pages.length; idx++) {
			if (Options.toggled) {
				pages[idx] = GameController.largeFont.wrap(items[idx], w - (pad << 1) - 10 - 10);
			} else {
				pages[idx] = GameController.smallFont.wrap(items[idx], w - (pad << 1) - 10 - 10);
			}
		}
		pageScroll = 0;
		pageIndex = 0;
		closeX = -1;
	}

	public static void openPanel(String[] items, int x, int y, int w, int h, int pad) {
		setupPanel(items, x, y, w, h, pad);
		panelIcon = new Sprite(StringTable.readBytes(33555325), 9);
	}

	public static void closePanel() {
		panelIcon = null;
		pages = null;
	}

	public static void drawItemIcon(Graphics graphics, int item, int kind, int x, int y) {
		int index = 0;
		if (kind != 0) {
			int qsValue;
			if ((qsValue = PlayerState.bucketLevel(item)) != 0 && qsValue != 10 && qsValue != 14) {
				return;
			}
			index = item - qsValue;
		} else {
			int category;
			if ((category = Inventory.groupOffset(item)) != 0 && category != 5 && category != 10 && category != 15) {
				return;
			}
			index = item - category;
		}
		if (GameStateMachine.currentState == 101) {
			if (BoardView.slotFrame == null) {
				BoardView.slotFrame = new Sprite(StringTable.readBytes(33555378), 1);
			}
			GameController.drawSpriteAt(itemIcons[index], x + (BoardView.slotFrame.getWidth() >> 1) - 2, y + (BoardView.slotFrame.getHeight() >> 1) - 2, 40);
			return;
		}
		if (BoardView.slotFrame == null) {
			BoardView.slotFrame = new Sprite(StringTable.readBytes(33555378), 1);
		}
		itemIcons[index].drawWithAnchor(graphics, x + (BoardView.slotFrame.getWidth() >> 1) - 2, y + (BoardView.slotFrame.getHeight() >> 1) - 2, 40);
	}
}
