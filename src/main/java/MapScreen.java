/*
 * Runs a screen where the player assigns items to slots. Each frame, update reads keys to move a
 * cursor across stats[18] slot cells plus one extra cell, and to scroll an index through the list
 * that belongs to that cell. It then opens a HudScreen dialog; when the dialog is accepted, the
 * chosen item is written into Inventory.slotMap or PlayerState.stats[15]. paint draws the frame, a
 * stats panel whose numbers include the bonus of the item in stats[15], the slot bar, and a detail
 * box showing the indexed item, its neighbours and its wrapped description. initLayout must run
 * before paint, because it loads the sprites, builds the two figure animators and derives every
 * coordinate from the screen size; release drops them again.
 */
import javax.microedition.lcdui.Graphics;

/**
 * All state is static, so values persist between visits until resetState or initLayout overwrite
 * them.
 */
public final class MapScreen {
	/**
	 * initLayout fills every index except 4; indexes 10 to 13 are the icons beside the four stat
	 * values, and 14 to 17 are drawn over them at the same point.
	 */
	private static Sprite[]  sprites = new Sprite[18];
	private static Sprite    cursorSprite;
	/**
	 * Two looping animations: index 1 is shown while stats[15] is 25 and BattleScreen.bossPending
	 * is false, index 0 otherwise; update advances only the one paint shows.
	 */
	private static FrameAnimator[]  figures;
	private static String    labelSecond;
	private static String    labelThird;
	private static String    labelFirst;
	private static String    pageLabel;
	private static String    footerText;
	/**
	 * Decimal strings of stats[1], stats[10] and stats[13], captured by resetState.
	 */
	private static String[]  savedCounts = new String[3];
	/**
	 * Values 0 to stats[18]-1 select a slot cell; stats[18] itself selects the extra cell to the
	 * right of the slot bar.
	 */
	private static int       cursorPos;
	/**
	 * Position in the list of the selected cell: Inventory.slotItems (length stats[17]) for slot
	 * cells, PlayerState.slots (length stats[16]) for the extra cell. It is reset to 0 whenever
	 * the cursor crosses between the two kinds of cell.
	 */
	private static int       itemIndex;
	/**
	 * While true, input goes to HudScreen's dialog and cursor movement is not processed.
	 */
	private static boolean   popupOpen;
	/**
	 * Every field from here on is computed by initLayout from the screen and sprite sizes, and
	 * paint reads them all.
	 */
	private static int       topMargin;
	private static int       contentTop;
	private static int       contentHeight;
	private static int       rowCount;
	private static int       padding;
	private static int       leftX;
	private static int       wordWrapX;
	private static int       panelWidth;
	private static int       listTop;
	private static int       rowHeight;
	private static int       innerRowHeight;
	private static int       titleY;
	private static int       halfGap;
	private static int       iconX;
	private static int       labelX;
	private static int       labelColumnX;
	private static int       valueColumnX;
	private static int       rowsStartY;
	private static int       footerY;
	private static int       footerGap;
	private static int       bottomY;
	private static int       gap;
	private static int       slotsX;
	private static int       slotWidth;
	private static int       slotsBoxW;
	private static int       slotsBoxH;
	private static int       slotsY;
	private static int       slotInnerY;
	private static int       slotTileCount;
	private static int       arrowBoxW;
	private static int       rightArrowX;
	private static int       rightArrowInnerX;
	private static int       boxY;
	private static int       boxHeight;
	private static int       detailX;
	private static int       detailPanelX;
	private static int       detailPanelY;
	private static int       detailPad;
	private static int       detailPanelW;
	private static int       detailPanelH;
	private static int       arrowY;
	private static int       wordColumnX;
	private static int       rowGap;
	private static int       wordValueX;
	private static int       wordTopY;

	/**
	 * Returns 108 after handing over to the start screen and 0 in every other case; tick is only
	 * passed on to the figure animator.
	 */
	public static int update(int tick) {
		int popupResult;
		// With the dialog open, this key only closes it; control then falls into the navigation
		// block below in the same call, so the figure advances and the other keys are checked.
		if (KeyState.wasPressed(8388608)) {
			if (!popupOpen) { GameController.repaintNeeded = true; GameController.showStartScreen(); return 108; }
			popupOpen = false;
		}
		if (!popupOpen) {
			if (PlayerState.stats[15] == 25 && !BattleScreen.bossPending) figures[1].advance(tick); else figures[0].advance(tick);
			if (KeyState.wasPressed(64)) {
				// Moving left from the extra cell onto the last slot switches lists, so itemIndex
				// restarts. Example with 3 slots: cursor 3 becomes 2, which equals stats[18]-1.
				if (--cursorPos == PlayerState.stats[18] - 1) itemIndex = 0;
				// Left from cell 0 wraps to the extra cell.
				if (cursorPos < 0) { itemIndex = 0; cursorPos = PlayerState.stats[18]; }
			} else if (KeyState.wasPressed(32)) {
				// Right past the extra cell wraps to slot 0, and arriving on the extra cell also
				// resets the index. Moving between two slot cells keeps itemIndex, since all slot
				// cells share one list.
				if (++cursorPos > PlayerState.stats[18]) { cursorPos = 0; itemIndex = 0; }
				if (cursorPos == PlayerState.stats[18]) itemIndex = 0;
			} else if (KeyState.wasPressed(256)) {
				if (itemIndex > 0) itemIndex--;
			} else if (KeyState.wasPressed(128)) {
				// Down is clamped to the last entry of the current cell's list; with an empty list
				// the index stays at 0.
				if (cursorPos < PlayerState.stats[18]) { if (itemIndex < PlayerState.stats[17] - 1) itemIndex++; }
				else if (itemIndex < PlayerState.stats[16] - 1) itemIndex++;
			} else if (KeyState.wasPressed(16777216)) {
				if (cursorPos < PlayerState.stats[18]) {
					// An empty item list (stats[17] == 0) leaves nothing to confirm, so no dialog
					// opens and popupOpen stays false.
					if (itemIndex >= PlayerState.stats[17]) return 0;
					// check whether the selected item is already equipped in a slot
					int slot = 0; while (slot < PlayerState.stats[18] && Inventory.slotMap[slot] != Inventory.slotItems[itemIndex]) slot++;
					// (width << 3) / 9 is eight ninths of the screen width; for example, 240 gives
					// 213. The height uses halfHeight the same way. The last argument is 1 for the
					// notice dialogs and 0 for the dialogs showing an item's title and text.
					if (slot != PlayerState.stats[18])
						HudScreen.openDialog("", new String[] { StringTable.getString(570360710) }, (GameMain.width << 3) / 9, (GameMain.halfHeight << 3) / 9, 1);
					else
						HudScreen.openDialog(Inventory.itemTexts[0][Inventory.slotItems[itemIndex]], new String[] { Inventory.itemTexts[1][Inventory.slotItems[itemIndex]] }, (GameMain.width << 3) / 9, (GameMain.halfHeight << 3) / 9, 0);
				} else {
					// While stats[15] is 25 and no restart is pending, the extra cell shows a type
					// 1 dialog; the same test picks figures[1] in update and paint.
					if (PlayerState.stats[15] == 25 && !BattleScreen.bossPending)
						HudScreen.openDialog("", new String[] { StringTable.getString(570360955) }, (GameMain.width << 3) / 9, (GameMain.halfHeight << 3) / 9, 1);
					else { if (itemIndex >= PlayerState.stats[16]) return 0;
						// Entries 22 to 24 of PlayerState.slots get a notice dialog instead of
						// their description, and the accept handler below refuses to store them in
						// stats[15].
						if (PlayerState.slots[itemIndex] >= 22 && PlayerState.slots[itemIndex] <= 24)
							HudScreen.openDialog("", new String[] { StringTable.getString(570360932) }, (GameMain.width << 3) / 9, (GameMain.halfHeight << 3) / 9, 1);
						else
							HudScreen.openDialog(PlayerState.labels[0][PlayerState.slots[itemIndex]], new String[] { PlayerState.labels[1][PlayerState.slots[itemIndex]] }, (GameMain.width << 3) / 9, (GameMain.halfHeight << 3) / 9, 0);
					}
				}
				// Reached after any of the dialog branches above; the early returns skip it, so
				// the flag is set only when a dialog was opened.
				popupOpen = true;
			}
		} else if ((popupResult = HudScreen.handleDialogInput()) == 1) {
			popupOpen = false;
			// The target is taken again from cursorPos and itemIndex, which cannot move while the
			// popup is open; the same bounds as the confirm key are rechecked before writing.
			if (cursorPos < PlayerState.stats[18]) {
				// Stores the item id, not the list index, into the slot under the cursor.
				if (itemIndex < PlayerState.stats[17]) Inventory.slotMap[cursorPos] = Inventory.slotItems[itemIndex];
			} else if (itemIndex < PlayerState.stats[16] && (PlayerState.slots[itemIndex] < 22 || PlayerState.slots[itemIndex] > 24)) PlayerState.stats[15] = PlayerState.slots[itemIndex];
		} else if (popupResult == 0) popupOpen = false;
		return 0;
	}

	/**
	 * Draws back to front: frame and background, stats panel, slot bar, detail box, and finally
	 * the dialog. Apart from the debug keys inside the detail box, which change GameMain counters,
	 * it only reads state.
	 */
	public static void paint(Graphics gfx) {
		int tick;
		Overlay.beginOverlay(gfx, 21663);
		// The header is drawn as two copies meeting at halfWidth; anchors 24 and 20 equal the MIDP
		// TOP|RIGHT and TOP|LEFT values, and the second copy uses transform 2.
		sprites[1].drawWithAnchor(gfx, GameMain.halfWidth, topMargin, 24);
		sprites[1].drawTransformed(gfx, GameMain.halfWidth, topMargin, 20, 2);
		// Restricts the tiled background rows to the content band between header and footer.
		gfx.setClip(0, contentTop, GameMain.width, contentHeight);
		// rowCount includes one extra row, so the tiles reach the bottom even when contentHeight
		// is not a multiple of the tile height; the clip cuts off the overflow.
		for (tick = 0; tick < rowCount; tick++) { sprites[2].drawWithAnchor(gfx, GameMain.halfWidth, contentTop + tick * sprites[2].getHeight(), 24); sprites[2].drawTransformed(gfx, GameMain.halfWidth, contentTop + tick * sprites[2].getHeight(), 20, 2); }
		Overlay.endOverlay(gfx);
		sprites[3].drawWithAnchor(gfx, GameMain.halfWidth, GameMain.height - GameStateMachine.backSprite.getHeight(), 40);
		sprites[3].drawTransformed(gfx, GameMain.halfWidth, GameMain.height - GameStateMachine.backSprite.getHeight(), 36, 2);
		String[] titles = { labelFirst, labelSecond, labelThird };
		// The left cell spans the full rowHeight and holds the four stat rows; the three right
		// cells are innerRowHeight tall with 1 pixel between them, matching the y steps of the
		// three value rows below.
		drawFramedRect(gfx, leftX, listTop, panelWidth / 2, rowHeight, 3, 3, 1183781, 4933023, 1, 1);
		for (tick = 0; tick < titles.length; tick++) drawFramedRect(gfx, leftX + panelWidth / 2, listTop + tick * (innerRowHeight + 1), panelWidth / 2, innerRowHeight, 3, 3, 1183781, 4933023, 1, 1);
		sprites[5].drawWithAnchor(gfx, GameMain.halfWidth, titleY, 17);
		// The figure is centred on the title sprite, 6 pixels above its middle.
		if (PlayerState.stats[15] == 25 && !BattleScreen.bossPending) figures[1].paintAt(gfx, GameMain.halfWidth, titleY + sprites[5].getHeight() / 2 - 6); else figures[0].paintAt(gfx, GameMain.halfWidth, titleY + sprites[5].getHeight() / 2 - 6);
		// stats[12] is shown one-based.
		GameController.smallFont.drawText(gfx, new StringBuffer().append(pageLabel).append(": ").append(PlayerState.stats[12] + 1).toString(), GameMain.halfWidth, titleY + sprites[5].getHeight(), 3);
		int[] statBonus = { 0, 0, 0, 0 }; short weaponBonus = 0;
		short equippedSlot;
		int slotType;
		// Bonus from the item in stats[15]. Bucket levels 6 to 9 add skillTable[item][2] to the
		// one stat whose index is skillTable[item][1] minus 6; levels 0 to 5 add
		// skillTable[item][1] to the first value row; any other level adds nothing. Example:
		// column 1 holding 8 puts the bonus in statBonus[2].
		if ((slotType = PlayerState.bucketLevel(equippedSlot = PlayerState.stats[15])) >= 6 && slotType <= 9) statBonus[PlayerState.skillTable[equippedSlot][1] - 6] = PlayerState.skillTable[equippedSlot][2];
		else if (slotType >= 0 && slotType <= 5) weaponBonus = PlayerState.skillTable[equippedSlot][1];
		for (tick = 0; tick < 4; tick++) {
			// The four rows sit at one to four fifths of rowHeight + 2; with rowHeight 60 the y
			// offsets are 12, 24, 37 and 49.
			sprites[tick + 10].drawWithAnchor(gfx, iconX + sprites[tick + 10].getWidth() / 2, listTop + (rowHeight - 2 + 4) * (tick + 1) / 5, 3);
			sprites[tick + 14].drawWithAnchor(gfx, iconX + (sprites[tick + 10].getWidth()) / 2, listTop + (rowHeight - 2 + 4) * (tick + 1) / 5, 3);
			// When stats[15] is 25, every stat shows 99 and the bonus is ignored.
			GameController.smallFont.drawText(gfx, PlayerState.stats[15] == 25 ? "99" : new StringBuffer().append("").append(PlayerState.stats[tick + 6] + statBonus[tick]).toString(), labelX, listTop + (rowHeight - 2 + 4) * (tick + 1) / 5, 6);
		}
		GameController.smallFont.drawText(gfx, labelFirst, labelColumnX, rowsStartY, 3);
		// Rows use the same step as the right-hand cells, n * (innerRowHeight + 1). stats[15] ==
		// 25 adds a flat 200 to this value.
		GameController.smallFont.drawText(gfx, new StringBuffer().append("").append((PlayerState.stats[15] == 25 ? 200 : 0) + PlayerState.stats[1] + weaponBonus).toString(), valueColumnX, rowsStartY, 10);
		GameController.smallFont.drawText(gfx, labelSecond, labelColumnX, rowsStartY + innerRowHeight + 1, 3);
		GameController.smallFont.drawText(gfx, new StringBuffer().append("").append(PlayerState.stats[10]).toString(), valueColumnX, rowsStartY + innerRowHeight + 1, 10);
		// innerRowHeight + 1 << 1 parses as (innerRowHeight + 1) * 2, because + binds tighter than
		// <<.
		GameController.smallFont.drawText(gfx, labelThird, labelColumnX, rowsStartY + (innerRowHeight + 1 << 1), 3);
		GameController.smallFont.drawText(gfx, new StringBuffer().append("").append(PlayerState.stats[13]).toString(), valueColumnX, rowsStartY + (innerRowHeight + 1 << 1), 10);
		GameController.smallFont.drawText(gfx, footerText, GameMain.halfWidth, footerY + sprites[0].getWidth() / 2, 3);
		// The arrow sprites sit footerGap outside each end of the footer text, placed by its width
		// as measured with textFont.
		sprites[0].drawAnchored(gfx, GameMain.halfWidth - GameStateMachine.textFont.stringWidth(footerText) / 2 - footerGap - sprites[0].getHeight(), footerY, 4);
		sprites[0].drawAnchored(gfx, GameMain.halfWidth + GameStateMachine.textFont.stringWidth(footerText) / 2 + footerGap, footerY, 7);
		int col;
		// Outer colour 16624384 marks the group holding the cursor; the other group gets outer
		// colour -1.
		if (cursorPos < PlayerState.stats[18]) drawFramedRect(gfx, slotsX, slotsY, slotsBoxW, slotsBoxH, 5, 5, 16624384, 0, 3, 3); else drawFramedRect(gfx, slotsX, slotsY, slotsBoxW, slotsBoxH, 5, 5, -1, 0, 3, 3);
		for (col = 0; col < PlayerState.stats[18]; col++) {
			// Cells start 3 pixels of frame plus 2 of padding inside the box and are spaced
			// slotWidth + 2 apart, which is the spacing slotsBoxW in initLayout is sized for with
			// four cells.
			int cellX = slotsX + 3 + 2 + col * (slotWidth + 2);
			if (col == cursorPos) {
				// End caps go on both sides, the right one transformed; the middle is filled with
				// tiles clipped to the space between the caps, and slotTileCount is one tile more
				// than fits whole, so the clip hides the overshoot.
				sprites[6].drawWithAnchor(gfx, cellX, slotInnerY, 20); sprites[6].drawTransformed(gfx, cellX + slotWidth, slotInnerY, 24, 2);
				gfx.setClip(cellX + sprites[6].getWidth(), slotInnerY, slotWidth - (sprites[6].getWidth() << 1), sprites[6].getHeight());
				for (tick = 0; tick < slotTileCount; tick++) sprites[7].drawWithAnchor(gfx, cellX + sprites[6].getWidth() + tick * sprites[7].getWidth(), slotInnerY, 20);
				Overlay.endOverlay(gfx);
			} else {
				// Unselected cells draw the sprites[8] and [9] pair but take clip and tile step
				// from the sizes of sprites[6] and [7].
				sprites[8].drawWithAnchor(gfx, cellX, slotInnerY, 20); sprites[8].drawTransformed(gfx, cellX + slotWidth, slotInnerY, 24, 2);
				gfx.setClip(cellX + sprites[6].getWidth(), slotInnerY, slotWidth - (sprites[6].getWidth() << 1), sprites[6].getHeight());
				for (tick = 0; tick < slotTileCount; tick++) sprites[9].drawWithAnchor(gfx, cellX + sprites[6].getWidth() + tick * sprites[7].getWidth(), slotInnerY, 20);
				Overlay.endOverlay(gfx);
			}
			// -1 marks an empty slot; otherwise the background from Layout.slotIcons is drawn,
			// then the item icon over it, both centred in the cell.
			if (Inventory.slotMap[col] != -1) { Layout.slotIcons[Layout.slotIconIndex[Inventory.slotMap[col]]].drawWithAnchor(gfx, cellX + slotWidth / 2, slotInnerY + sprites[7].getHeight() / 2, 3); HudScreen.drawItemIcon(gfx, Inventory.slotMap[col], 0, cellX + slotWidth / 2, slotInnerY + sprites[7].getHeight() / 2); }
		}
		// Positions from stats[18] up to 3 are not usable slots and show cursorSprite instead, so
		// the bar always shows four positions.
		for (col = PlayerState.stats[18]; col < 4; col++) {
			int cellX = slotsX + 3 + 2 + col * (slotWidth + 2);
			cursorSprite.drawWithAnchor(gfx, cellX, slotsY + slotsBoxH / 2, 6);
		}
		// The extra cell's box is highlighted when cursorPos equals stats[18], the reverse of the
		// slot bar test above.
		if (cursorPos >= PlayerState.stats[18]) drawFramedRect(gfx, rightArrowX, slotsY, arrowBoxW, slotsBoxH, 5, 5, 16624384, 0, 3, 3); else drawFramedRect(gfx, rightArrowX, slotsY, arrowBoxW, slotsBoxH, 5, 5, -1, 0, 3, 3);
		if (PlayerState.stats[18] == cursorPos) {
			sprites[6].drawWithAnchor(gfx, rightArrowInnerX, slotInnerY, 20); sprites[6].drawTransformed(gfx, rightArrowInnerX + slotWidth, slotInnerY, 24, 2);
			gfx.setClip(rightArrowInnerX + sprites[6].getWidth(), slotInnerY, slotWidth - (sprites[6].getWidth() << 1), sprites[6].getHeight());
			for (col = 0; col < slotTileCount; col++) sprites[7].drawWithAnchor(gfx, rightArrowInnerX + sprites[6].getWidth() + col * sprites[7].getWidth(), slotInnerY, 20);
			Overlay.endOverlay(gfx);
		} else {
			sprites[8].drawWithAnchor(gfx, rightArrowInnerX, slotInnerY, 20); sprites[8].drawTransformed(gfx, rightArrowInnerX + slotWidth, slotInnerY, 24, 2);
			gfx.setClip(rightArrowInnerX + sprites[6].getWidth(), slotInnerY, slotWidth - (sprites[6].getWidth() << 1), sprites[6].getHeight());
			for (col = 0; col < slotTileCount; col++) sprites[9].drawWithAnchor(gfx, rightArrowInnerX + sprites[6].getWidth() + col * sprites[7].getWidth(), slotInnerY, 20);
			Overlay.endOverlay(gfx);
		}
		// stats[15] == -1 leaves the extra cell empty; its item is looked up through the alt
		// tables and drawn with mode 1.
		if (PlayerState.stats[15] != -1) { Layout.altIcons[Layout.altIconIndex[PlayerState.stats[15]]].drawWithAnchor(gfx, rightArrowInnerX + slotWidth / 2, slotInnerY + sprites[7].getHeight() / 2, 3); HudScreen.drawItemIcon(gfx, PlayerState.stats[15], 1, rightArrowInnerX + slotWidth / 2, slotInnerY + sprites[7].getHeight() / 2); }
		// The detail box is a rounded background across the panel width, with a black column at
		// detailPanelX that holds the item strip.
		gfx.setColor(1600448); gfx.fillRoundRect(leftX, boxY, panelWidth, boxHeight, 5, 5);
		gfx.setColor(0); gfx.fillRect(detailPanelX, detailPanelY, detailPanelW, detailPanelH);
		// Slot cells list Inventory.slotItems; an empty list (stats[17] == 0) leaves the black
		// column blank and shows no text.
		if (cursorPos < PlayerState.stats[18]) {
			if (PlayerState.stats[17] > 0) {
				sprites[6].drawWithAnchor(gfx, detailPanelX + detailPad, detailPanelY + detailPanelH / 2, 6); sprites[6].drawTransformed(gfx, detailPanelX + detailPanelW - detailPad, detailPanelY + detailPanelH / 2, 10, 2);
				// Three middle tiles between two caps; detailPanelW in initLayout is sized for
				// exactly this.
				for (tick = 0; tick < 3; tick++) sprites[7].drawWithAnchor(gfx, detailPanelX + detailPad + sprites[6].getWidth() + tick * sprites[7].getWidth(), detailPanelY + detailPanelH / 2, 6);
				Layout.slotIcons[Layout.slotIconIndex[Inventory.slotItems[itemIndex]]].drawWithAnchor(gfx, detailPanelX + detailPanelW / 2, detailPanelY + detailPanelH / 2, 3);
				HudScreen.drawItemIcon(gfx, Inventory.slotItems[itemIndex], 0, detailPanelX + detailPanelW / 2, detailPanelY + detailPanelH / 2);
				// The previous item shows above the current one, clipped to the upper part of the
				// column, with an arrow at arrowY. It is skipped at the first entry, so itemIndex
				// - 1 is never read as -1.
				if (itemIndex != 0) {
					gfx.setClip(detailPanelX + detailPad, detailPanelY + detailPad, detailPanelW - (detailPad << 1), (detailPanelH - sprites[6].getHeight()) / 2 - (detailPad << 1));
					gfx.setColor(6974058); gfx.fillRoundRect(detailPanelX + detailPad, detailPanelY + detailPanelH / 2 - sprites[6].getHeight() * 3 / 2 - detailPad, detailPanelW - (detailPad << 1), sprites[6].getHeight(), 3, 3);
					Layout.slotIcons[Layout.slotIconIndex[Inventory.slotItems[itemIndex - 1]]].drawWithAnchor(gfx, detailPanelX + detailPanelW / 2, detailPanelY + detailPanelH / 2 - sprites[6].getHeight() - detailPad, 3);
					HudScreen.drawItemIcon(gfx, Inventory.slotItems[itemIndex - 1], 0, detailPanelX + detailPanelW / 2, detailPanelY + detailPanelH / 2 - sprites[6].getHeight() - detailPad);
					Overlay.endOverlay(gfx); sprites[0].drawWithAnchor(gfx, detailX, arrowY, 20);
				}
				// The next item shows below, with the arrow transformed and placed at the same
				// distance from the box bottom as arrowY is from its top; it is skipped at the
				// last entry.
				if (itemIndex != PlayerState.stats[17] - 1) {
					gfx.setClip(detailPanelX + detailPad, detailPanelY + detailPanelH / 2 + sprites[6].getHeight() / 2 + detailPad, detailPanelW - (detailPad << 1), (detailPanelH - sprites[6].getHeight()) / 2 - (detailPad << 1));
					gfx.setColor(6974058); gfx.fillRoundRect(detailPanelX + detailPad, detailPanelY + detailPanelH / 2 + sprites[6].getHeight() / 2 + detailPad, detailPanelW - (detailPad << 1), sprites[6].getHeight(), 3, 3);
					Layout.slotIcons[Layout.slotIconIndex[Inventory.slotItems[itemIndex + 1]]].drawWithAnchor(gfx, detailPanelX + detailPanelW / 2, detailPanelY + detailPanelH / 2 + sprites[6].getHeight() + detailPad, 3);
					HudScreen.drawItemIcon(gfx, Inventory.slotItems[itemIndex + 1], 0, detailPanelX + detailPanelW / 2, detailPanelY + detailPanelH / 2 + sprites[6].getHeight() + detailPad);
					Overlay.endOverlay(gfx); sprites[0].drawTransformed(gfx, detailX, boxY + boxHeight - (arrowY - boxY), 36, 1);
				}
				for (tick = 0; tick < 4; tick++) {
					// Four rows of height h (sprites[10]) with rowGap between them are centred in
					// the box: the block is 4h + 3 * rowGap tall, and row centres step by h +
					// rowGap.
					int rowY = boxY + (boxHeight - (sprites[10].getHeight() << 2) - rowGap * 3) / 2 + sprites[10].getHeight() / 2 + tick * (sprites[10].getHeight() + rowGap);
					sprites[tick + 10].drawWithAnchor(gfx, wordColumnX + sprites[tick + 10].getWidth() / 2, rowY, 3); sprites[tick + 14].drawWithAnchor(gfx, wordColumnX + (sprites[tick + 10].getWidth()) / 2, rowY, 3);
					// -1 in itemData is shown as "~".
					if (Inventory.itemData[Inventory.slotItems[itemIndex]][tick] != -1) GameController.smallFont.drawText(gfx, new StringBuffer().append("").append(Inventory.itemData[Inventory.slotItems[itemIndex]][tick]).toString(), wordValueX, rowY, 6);
					else GameController.smallFont.drawText(gfx, "~", wordValueX, rowY, 6);
				}
				String[] text = TextWrap.wrap(Inventory.itemTexts[0][Inventory.slotItems[itemIndex]], 32);
				// debug mode: browse through all item descriptions
				if (GameMain.cheatsEnabled) {
					// Switching the browse mode on starts it at the current item.
					// GameMain.skippedFrames serves as the browse index, kept inside the
					// itemTexts[0] range, and a red 5x5 square marks the mode.
					if (KeyState.wasPressed(8192)) { GameMain.profilingEnabled = !GameMain.profilingEnabled; GameMain.skippedFrames = itemIndex; }
					if (GameMain.profilingEnabled) {
						if (KeyState.wasPressed(524288) && GameMain.skippedFrames < Inventory.itemTexts[0].length - 1) GameMain.skippedFrames++;
						else if (KeyState.wasPressed(131072) && GameMain.skippedFrames > 0) GameMain.skippedFrames--;
						text = TextWrap.wrap(Inventory.itemTexts[0][GameMain.skippedFrames], 32);
						gfx.setColor(16711680); gfx.fillRect(0, 0, 5, 5);
					}
				}
				// Text is centred on wordWrapX (anchor 17), so the usable width is twice the
				// distance from wordWrapX to the panel's right edge. Example: a right edge of 226
				// and wordWrapX 180 give maxW 92.
				int maxW = 2 * (leftX + panelWidth - wordWrapX); int lineIdx = 0; int lineY = 0;
				while (lineIdx < text.length) {
					String word = text[lineIdx];
					if (GameController.smallFont.stringWidth(word) < maxW) {
						// A piece that fits is joined with the next one when both fit on one line;
						// lineIdx then steps over the consumed piece.
						if (lineIdx < text.length - 1) { word = new StringBuffer().append(word).append(" ").append(text[lineIdx + 1]).toString(); if (GameController.smallFont.stringWidth(word) >= maxW) word = text[lineIdx]; else lineIdx++; }
						GameController.smallFont.drawText(gfx, word, wordWrapX, wordTopY + lineY * GameController.smallFont.getHeight(), 17);
					} else {
						// A piece that is too wide is split after its first '-' when one exists
						// past index 0; otherwise it is split at half its length with a hyphen
						// appended. Example: a 10-letter piece without '-' becomes 5 letters plus
						// '-' on one line and 5 letters on the next.
						int splitPos = word.length() / 2; int dashPos;
						if ((dashPos = word.indexOf('-')) > 0) splitPos = dashPos + 1;
						String part1 = word.substring(0, splitPos); if (!(dashPos > 0)) part1 = new StringBuffer().append(part1).append("-").toString();
						GameController.smallFont.drawText(gfx, part1, wordWrapX, wordTopY + lineY * GameController.smallFont.getHeight(), 17);
						lineY++; String part2 = word.substring(splitPos, word.length());
						// A second split happens only when the first was at a dash and the
						// remainder is still too wide.
						if (dashPos > 0 && GameController.smallFont.stringWidth(part2) >= maxW) {
							int innerDash;
							splitPos = part2.length() / 2; if ((innerDash = part2.indexOf('-')) > 0) splitPos = innerDash + 1; part1 = part2.substring(0, splitPos);
							if (!(dashPos > 0)) part1 = new StringBuffer().append(part1).append("-").toString();
							GameController.smallFont.drawText(gfx, part1, wordWrapX, wordTopY + lineY * GameController.smallFont.getHeight(), 17);
							lineY++; part2 = part2.substring(splitPos, part2.length());
						}
						GameController.smallFont.drawText(gfx, part2, wordWrapX, wordTopY + lineY * GameController.smallFont.getHeight(), 17);
					}
					// lineY counts drawn lines and lineIdx counts consumed pieces; they differ
					// once pieces are joined or split.
					lineIdx++; lineY++;
				}
			}
		} else if (PlayerState.stats[16] > 0) {
			// The extra cell uses the same layout as above, but its list is PlayerState.slots
			// (length stats[16]), with icons from the alt tables in mode 1; nothing is drawn when
			// that list is empty.
			sprites[6].drawWithAnchor(gfx, detailPanelX + detailPad, detailPanelY + detailPanelH / 2, 6); sprites[6].drawTransformed(gfx, detailPanelX + detailPanelW - detailPad, detailPanelY + detailPanelH / 2, 10, 2);
			for (tick = 0; tick < 3; tick++) sprites[7].drawWithAnchor(gfx, detailPanelX + detailPad + sprites[6].getWidth() + tick * sprites[7].getWidth(), detailPanelY + detailPanelH / 2, 6);
			Layout.altIcons[Layout.altIconIndex[PlayerState.slots[itemIndex]]].drawWithAnchor(gfx, detailPanelX + detailPanelW / 2, detailPanelY + detailPanelH / 2, 3);
			HudScreen.drawItemIcon(gfx, PlayerState.slots[itemIndex], 1, detailPanelX + detailPanelW / 2, detailPanelY + detailPanelH / 2);
			if (itemIndex != 0) {
				gfx.setClip(detailPanelX + detailPad, detailPanelY + detailPad, detailPanelW - (detailPad << 1), (detailPanelH - sprites[6].getHeight()) / 2 - (detailPad << 1));
				gfx.setColor(6974058); gfx.fillRoundRect(detailPanelX + detailPad, detailPanelY + detailPanelH / 2 - sprites[6].getHeight() * 3 / 2 - detailPad, detailPanelW - (detailPad << 1), sprites[6].getHeight(), 3, 3);
				Layout.altIcons[Layout.altIconIndex[PlayerState.slots[itemIndex - 1]]].drawWithAnchor(gfx, detailPanelX + detailPanelW / 2, detailPanelY + detailPanelH / 2 - sprites[6].getHeight() - detailPad, 3);
				HudScreen.drawItemIcon(gfx, PlayerState.slots[itemIndex - 1], 1, detailPanelX + detailPanelW / 2, detailPanelY + detailPanelH / 2 - sprites[6].getHeight() - detailPad);
				Overlay.endOverlay(gfx); sprites[0].drawWithAnchor(gfx, detailX, arrowY, 20);
			}
			if (itemIndex != PlayerState.stats[16] - 1) {
				gfx.setClip(detailPanelX + detailPad, detailPanelY + detailPanelH / 2 + sprites[6].getHeight() / 2 + detailPad, detailPanelW - (detailPad << 1), (detailPanelH - sprites[6].getHeight()) / 2 - (detailPad << 1));
				gfx.setColor(6974058); gfx.fillRoundRect(detailPanelX + detailPad, detailPanelY + detailPanelH / 2 + sprites[6].getHeight() / 2 + detailPad, detailPanelW - (detailPad << 1), sprites[6].getHeight(), 3, 3);
				Layout.altIcons[Layout.altIconIndex[PlayerState.slots[itemIndex + 1]]].drawWithAnchor(gfx, detailPanelX + detailPanelW / 2, detailPanelY + detailPanelH / 2 + sprites[6].getHeight() + detailPad, 3);
				HudScreen.drawItemIcon(gfx, PlayerState.slots[itemIndex + 1], 1, detailPanelX + detailPanelW / 2, detailPanelY + detailPanelH / 2 + sprites[6].getHeight() + detailPad);
				Overlay.endOverlay(gfx); sprites[0].drawTransformed(gfx, detailX, boxY + boxHeight - (arrowY - boxY), 36, 1);
			}
			String[] desc2 = TextWrap.wrap(PlayerState.labels[0][PlayerState.slots[itemIndex]], 32);
			// debug mode: browse through all item descriptions
			if (GameMain.cheatsEnabled) {
				// The same browse mode for PlayerState.labels, indexed by GameMain.lagCount and
				// marked by a green square.
				if (KeyState.wasPressed(8192)) { GameMain.profilingEnabled = !GameMain.profilingEnabled; GameMain.lagCount = itemIndex; }
				if (GameMain.profilingEnabled) {
					if (KeyState.wasPressed(524288) && GameMain.lagCount < PlayerState.labels[0].length - 1) GameMain.lagCount++;
					else if (KeyState.wasPressed(131072) && GameMain.lagCount > 0) GameMain.lagCount--;
					desc2 = TextWrap.wrap(PlayerState.labels[0][GameMain.lagCount], 32);
					gfx.setColor(65280); gfx.fillRect(0, 0, 5, 5);
				}
			}
			// Equal to maxW above, written out term by term; lines here are drawn 5 pixels left of
			// wordWrapX.
			int maxWidth2 = 2 * leftX + 2 * (panelWidth - wordWrapX); int idx2 = 0; int yOff = 0;
			while (idx2 < desc2.length) {
				String seg2 = desc2[idx2];
				if (GameController.smallFont.stringWidth(seg2) < maxWidth2) {
					if (idx2 < desc2.length - 1) { seg2 = new StringBuffer().append(seg2).append(" ").append(desc2[idx2 + 1]).toString(); if (GameController.smallFont.stringWidth(seg2) >= maxWidth2) seg2 = desc2[idx2]; else idx2++; }
					GameController.smallFont.drawText(gfx, seg2, wordWrapX - 5, wordTopY + yOff * GameController.smallFont.getHeight(), 17);
				} else {
					int dashIdx2 = seg2.length() / 2; int dash2;
					if ((dash2 = seg2.indexOf('-')) > 0) dashIdx2 = dash2 + 1;
					String prefix2 = seg2.substring(0, dashIdx2); if (!(dash2 > 0)) prefix2 = new StringBuffer().append(prefix2).append("-").toString();
					GameController.smallFont.drawText(gfx, prefix2, wordWrapX - 5, wordTopY + yOff * GameController.smallFont.getHeight(), 17);
					yOff++; String suffix2 = seg2.substring(dashIdx2, seg2.length());
					if (dash2 > 0 && GameController.smallFont.stringWidth(suffix2) >= maxWidth2) {
						int innerDash2;
						dashIdx2 = suffix2.length() / 2; if ((innerDash2 = suffix2.indexOf('-')) > 0) dashIdx2 = innerDash2 + 1; prefix2 = suffix2.substring(0, dashIdx2);
						if (!(dash2 > 0)) prefix2 = new StringBuffer().append(prefix2).append("-").toString();
						GameController.smallFont.drawText(gfx, prefix2, wordWrapX - 5, wordTopY + yOff * GameController.smallFont.getHeight(), 17);
						yOff++; suffix2 = suffix2.substring(dashIdx2, suffix2.length());
					}
					GameController.smallFont.drawText(gfx, suffix2, wordWrapX - 5, wordTopY + yOff * GameController.smallFont.getHeight(), 17);
				}
				idx2++; yOff++;
			}
		}
		// The dialog is painted last, so it lies over everything else.
		if (popupOpen) HudScreen.drawDialog(gfx, 3);
	}

	/**
	 * Fills a rounded rectangle in outerColor, then one inset by insetX and insetY on every side
	 * in innerColor, leaving a border; both use the same corner radii. Example: w 100, h 40 and
	 * insets of 3 give a 94 by 34 inner rect at (cx+3, cy+3).
	 */
	public static void drawFramedRect(Graphics gfx, int cx, int cy, int w, int h, int rx, int ry, int outerColor, int innerColor, int insetX, int insetY) {
		gfx.setColor(outerColor); gfx.fillRoundRect(cx, cy, w, h, rx, ry);
		gfx.setColor(innerColor); gfx.fillRoundRect(cx + insetX, cy + insetY, w - (insetX << 1), h - (insetY << 1), rx, ry);
	}

	/**
	 * Reads GameMain's screen size, PlayerState.playerClass and font sizes, so those must be set
	 * first. Most measures scale from 320 of height or 240 of width; for example, (height << 2) /
	 * 320 is 4 on a 320-high screen.
	 */
	public static void initLayout() {
		sprites[0] = new Sprite(StringTable.loadBlock(33555325), 147);
		sprites[1] = new Sprite(StringTable.loadBlock(33555214), 5);
		sprites[2] = new Sprite(StringTable.loadBlock(33555594), 5);
		sprites[3] = new Sprite(StringTable.loadBlock(33555357), 5);
		sprites[5] = new Sprite(StringTable.loadBlock(33554812), 1);
		sprites[6] = new Sprite(StringTable.loadBlock(33554986), 5);
		sprites[7] = new Sprite(StringTable.loadBlock(33555540), 1);
		sprites[8] = new Sprite(StringTable.loadBlock(33554765), 5);
		sprites[9] = new Sprite(StringTable.loadBlock(33555269), 1);
		sprites[10] = new Sprite(StringTable.loadBlock(33555224), 1);
		sprites[11] = new Sprite(StringTable.loadBlock(33554730), 1);
		sprites[12] = new Sprite(StringTable.loadBlock(33555141), 1);
		sprites[13] = new Sprite(StringTable.loadBlock(33555304), 1);
		sprites[14] = new Sprite(StringTable.loadBlock(33555070), 1);
		sprites[15] = new Sprite(StringTable.loadBlock(33555016), 1);
		sprites[16] = new Sprite(StringTable.loadBlock(33555230), 1);
		sprites[17] = new Sprite(StringTable.loadBlock(33555012), 1);
		cursorSprite = new Sprite(StringTable.loadBlock(33555448), 1);
		figures = new FrameAnimator[2];
		// Each animation group is activated in TileData before its FrameAnimator is built from
		// it.
		TileData.activateRegion(Layout.regionPairs[PlayerState.playerClass][0], Layout.regionPairs[PlayerState.playerClass][1]);
		TileData.activateRegion(Layout.altPairs[PlayerState.playerClass][0], Layout.altPairs[PlayerState.playerClass][1]);
		figures[0] = new FrameAnimator(Layout.regionPairs[PlayerState.playerClass][0], Layout.regionPairs[PlayerState.playerClass][1]);
		figures[1] = new FrameAnimator(Layout.altPairs[PlayerState.playerClass][0], Layout.altPairs[PlayerState.playerClass][1]);
		figures[0].setPoseLooping(Layout.posePairs[PlayerState.playerClass][0], true);
		figures[1].setPoseLooping(Layout.altPoses[PlayerState.playerClass][0], true);
		labelSecond = StringTable.getString(570360078); labelThird = StringTable.getString(570360336);
		labelFirst = StringTable.getString(570360779); pageLabel = StringTable.getString(570360948);
		footerText = StringTable.getString(570360322);
		// contentTop is where the header sprite ends; contentHeight is what remains above the
		// footer sprite and the back sprite.
		topMargin = (GameMain.height << 2) / 320; contentTop = topMargin + sprites[1].getHeight();
		contentHeight = GameMain.height - contentTop - sprites[3].getHeight() - GameStateMachine.backSprite.getHeight();
		rowCount = contentHeight / sprites[2].getHeight() + 1;
		// padding is 10/116 of the header width. With a 116-wide header, padding is 10, panelWidth
		// is (116 - 10) * 2 = 212 and leftX is halfWidth - 106, so the panel is centred on
		// halfWidth.
		padding = sprites[1].getWidth() * 10 / 116;
		leftX = GameMain.halfWidth - sprites[1].getWidth() + padding;
		panelWidth = sprites[1].getWidth() - padding << 1;
		// rowHeight is two thirds of the title sprite's height; innerRowHeight splits rowHeight -
		// 2 into three, so three rows and two 1-pixel gaps fit. Example: a height of 90 gives
		// rowHeight 60 and innerRowHeight 19.
		listTop = contentTop; rowHeight = (sprites[5].getHeight() << 1) / 3; innerRowHeight = ((sprites[5].getHeight() << 1) / 3 - 2) / 3;
		titleY = contentTop - sprites[5].getHeight() / 6;
		// halfGap is the width left on each side of a title-height square centred in the panel;
		// the right-hand column positions are fractions of it.
		halfGap = (panelWidth - sprites[5].getHeight()) / 2;
		iconX = leftX + (halfGap << 2) / 64; labelX = leftX + (halfGap << 2) / 64 + sprites[10].getWidth() + (halfGap << 3) / 64;
		labelColumnX = leftX + halfGap + sprites[5].getHeight() + halfGap * 13 / 66; valueColumnX = leftX + halfGap + sprites[5].getHeight() + halfGap * 63 / 66;
		rowsStartY = listTop + innerRowHeight / 2;
		footerY = titleY + sprites[5].getHeight() + GameStateMachine.textFont.getHeight() / 2 + (GameMain.height << 1) / 320;
		footerGap = (GameMain.width << 3) / 240; bottomY = footerY + sprites[0].getWidth() + (GameMain.height << 1) / 320;
		gap = (GameMain.height * 52) / 320;
		slotsX = leftX + panelWidth * 5 / 210; slotWidth = sprites[6].getHeight();
		// The box fits four cells: 10 covers two 2-pixel paddings and three 2-pixel gaps, and 6
		// covers two 3-pixel frames.
		slotsBoxW = 4 * slotWidth + 10 + 6; slotsBoxH = sprites[6].getHeight() + 4 + 6;
		// slotsY centres the bar in the gap band below bottomY; slotTileCount is one tile more
		// than fits whole between the caps.
		slotsY = bottomY + (gap - slotsBoxH) / 2; slotInnerY = slotsY + 3 + 2; slotTileCount = (slotWidth - (sprites[6].getWidth() << 1)) / sprites[7].getWidth() + 1;
		// The extra cell's box holds one cell and is right-aligned, using the same 5/210 margin
		// the slot bar uses on the left.
		arrowBoxW = slotWidth + 4 + 6; rightArrowX = leftX + panelWidth - panelWidth * 5 / 210 - arrowBoxW; rightArrowInnerX = rightArrowX + 3 + 2;
		// The detail box runs from below the slot band to the bottom of the content area, less the
		// same 4/320 margin.
		boxY = bottomY + gap + (GameMain.height << 2) / 320; boxHeight = contentTop + contentHeight - (GameMain.height << 2) / 320 - boxY;
		detailX = leftX + (panelWidth << 1) / 210; detailPanelX = detailX + sprites[0].getWidth();
		// The column starts 1/20 of the box height down and is 18/20 tall, so it is centred in the
		// box.
		detailPanelY = boxY + boxHeight / 20; detailPad = boxHeight / 20;
		detailPanelW = (sprites[6].getWidth() << 1) + sprites[7].getWidth() * 3 + (detailPad << 1);
		detailPanelH = boxHeight * 18 / 20;
		arrowY = boxY + boxHeight / 2 - sprites[6].getHeight() / 2 - detailPad - sprites[0].getHeight();
		// Clamped so the up arrow never starts above the column.
		if (arrowY < detailPanelY) arrowY = detailPanelY;
		wordColumnX = detailPanelX + detailPanelW + (panelWidth << 1) / 210;
		rowGap = boxHeight / 20; wordValueX = wordColumnX + sprites[10].getWidth() + panelWidth * 3 / 210;
		wordTopY = boxY + boxHeight * 13 / 100;
		// wordWrapX is halfway between the panel's right edge and a point two '8' widths past
		// wordValueX.
		wordWrapX = (leftX + panelWidth + (wordValueX + (GameStateMachine.textFont.charWidth('8') << 1))) / 2;
	}

	/**
	 * Drops the sprite references and deactivates tile regions chosen by playerClass; figures
	 * keeps its animators. playerClass must still be the value initLayout used, or other regions
	 * are deactivated.
	 */
	public static void release() {
		for (int idx = 0; idx < sprites.length; idx++) sprites[idx] = null;
		cursorSprite = null;
		TileData.deactivateRegion(Layout.regionPairs[PlayerState.playerClass][0], Layout.regionPairs[PlayerState.playerClass][1]);
		TileData.deactivateRegion(Layout.regionPairs[PlayerState.playerClass][0], Layout.regionPairs[PlayerState.playerClass][1]);
		TileData.deactivateRegion(Layout.altPairs[PlayerState.playerClass][0], Layout.altPairs[PlayerState.playerClass][1]);
	}

	/**
	 * Puts the cursor on slot 0 with list index 0 and the popup closed, then captures stats[1],
	 * stats[10] and stats[13], the raw values behind paint's three value rows, as decimal strings.
	 */
	public static void resetState() {
		cursorPos = 0; itemIndex = 0; popupOpen = false;
		savedCounts[0] = new StringBuffer().append("").append(PlayerState.stats[1]).toString();
		savedCounts[1] = new StringBuffer().append("").append(PlayerState.stats[10]).toString();
		savedCounts[2] = new StringBuffer().append("").append(PlayerState.stats[13]).toString();
	}
}
