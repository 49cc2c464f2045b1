/*
 * Runs an item-choice screen that shows one or two candidate items side by side above a text list.
 * open loads the panel, cursor and item sprites and, with a second item, a looping FrameAnimator
 * on data group 6 that marks the active candidate. buildHighlight opens the text list in the same
 * area that paintSelection leaves for it. update handles input each tick, records a confirmed
 * choice in PlayerState, and either starts a second round from pendingSlot or returns a nonzero
 * code. close drops the sprites and, while still in two-item mode, the animator and its region;
 * all state is static and shared by these calls.
 */
import javax.microedition.lcdui.Graphics;

public final class SelectionScreen {

    private static Sprite headerPanel, listPanel, footerPanel, cursorMarker;
    // selected slots, second may be -1
    private static int[] selectedSlots = new int[] { -1, -1 };
    /**
     * Read only in two-item mode: when true, the animator is painted over the left preview and
     * confirm records selectedSlots[0]; keys 64 and 32 toggle it.
     */
    private static boolean secondSlotActive;

    // selection cursor animation
    private static FrameAnimator previewAnimator = null;
    // preview positions
    private static int previewX, previewY;
    /**
     * Indexed by slot number, so buildHighlight accepts only slots 0 to 25.
     */
    private static int[] slotTextIds = {
        570360255,
        570360365,
        570360508,
        570360610,
        570360702,
        570360805,
        570360707,
        570360958,
        570360712,
        570360380,
        570360689,
        570360657,
        570360349,
        570360475,
        570360967,
        570360585,
        570360722,
        570360386,
        570360225,
        570360085,
        570360663,
        570360367,
        570360097,
        570360193,
        570360293,
        570360240
    };

    private static int secondPreviewX, secondPreviewY;
    private static final int TAB_PANEL_WIDTH = 76, TAB_PANEL_HEIGHT = 20;

    /**
     * pendingSlot is an item still to offer after the current confirm (-1 for none); previousSlot
     * keeps the first item replaced by that second round, so close can release its sprite.
     */
    private static int pendingSlot, previousSlot;

    public static void paintSelection(Graphics g) {
        Overlay.fill(g, 0xffff0000);

        // Example with height 320, a border tile 40 high and halfHeight 160: listHeight = 320 - 20
        // - 24 = 276, giving 13 panels of 20 pixels.
        int listHeight = (GameMain.height - GameController.topBorderTile.getHeight() / 2) - 18 - 6,
        listPanels = listHeight / TAB_PANEL_HEIGHT;

        /* compute top panel */
        int py = GameController.topBorderTile.getHeight() >> 1;
        // Each panel is drawn twice at halfWidth, once with transform 2 and anchor 20 and once
        // with anchor 24, so both draws meet on the centre line.
        headerPanel.drawTransformed(g, GameMain.halfWidth,
                py, 20, 2);
        headerPanel.drawWithAnchor(
            g, GameMain.halfWidth, py, 24
        );

        // With the example numbers, the list panels start at 38 and the footer lands at 38 + 13 *
        // 20 = 298.
        py += 18;
        for ( int i = 0; i < listPanels; i++) {
            listPanel.drawTransformed(g, GameMain.halfWidth,
                    py, 20, 2);
            listPanel.drawWithAnchor(g, GameMain.halfWidth,
                    py, 24);

            py += TAB_PANEL_HEIGHT;
        }

        /* bottom panel */
        footerPanel.drawTransformed(g,
                                GameMain.halfWidth,
                                py,
                                20,
                                2);
        footerPanel.drawWithAnchor(g,
                                GameMain.halfWidth,
                                py,
                                24);

        // Same layout as in buildHighlight: y = 20 + 35 = 55, and x is 63 left of centre, so after
        // x += 10 the 106-wide areas span halfWidth - 53 to halfWidth + 53.
        int y = (GameController.topBorderTile.getHeight() >> 1) + 18 + 17;
        /* background */
        int w, x = GameMain.halfWidth - TAB_PANEL_WIDTH + 13;

        /* selected slot background */
        w = listPanels * TAB_PANEL_HEIGHT - 34;
        g.setColor(0xfffdac04);
        g.fillRect(x, y, 126, w);
        g.setColor(0xff440088);
        g.fillRect(x + 4, y + 4, 118, w - 8);

        /* inner slot background */
        int innerY = y + 10;
        x += 10;
        // The preview area ends 10 above halfHeight, where the item list begins; in the example
        // innerH = 160 - 55 - 20 = 85, centring previews at y 107.
        int innerH = (GameMain.halfHeight - y) - 20;
        g.setColor(0xffaa00ff);
        g.fillRect(x, innerY, 106, innerH);

        /* draw item icon and cursor */
        if (selectedSlots[1] == -1) {
            cursorMarker.drawWithAnchor(g,
                    GameMain.halfWidth,
                    innerY + (innerH >> 1),
                    3);
            Layout.sprites[Layout.spriteSlots[selectedSlots[0]]]
                .drawWithAnchor(g,
                    GameMain.halfWidth,
                    innerY + (innerH >> 1),
                    3);
            HudScreen.drawItemIcon(g, selectedSlots[0], 1,
                GameMain.halfWidth, innerY + (innerH >> 1));
        }
        /* draw item icons */
        else {
            // Two items sit 26 either side of centre.
            previewX = GameMain.halfWidth - 26;
            previewY = innerY + (innerH >> 1);
            secondPreviewX = GameMain.halfWidth + 26;
            secondPreviewY = innerY + (innerH >> 1);

            cursorMarker.drawWithAnchor(g,
                previewX, previewY, 3);
            Layout.sprites[Layout.spriteSlots[selectedSlots[0]]]
                .drawWithAnchor(g,
                    previewX, previewY, 3);

            HudScreen.drawItemIcon(g, selectedSlots[0], 1,
                previewX, previewY);

            cursorMarker.drawWithAnchor(g,
                secondPreviewX, secondPreviewY, 3);
            Layout.sprites[Layout.spriteSlots[selectedSlots[1]]]
                .drawWithAnchor(g,
                    secondPreviewX, secondPreviewY, 3);

            HudScreen.drawItemIcon(g, selectedSlots[1], 1,
                secondPreviewX, secondPreviewY);

            // The animator marks whichever side confirm would take: the left item while
            // secondSlotActive is true.
            if (secondSlotActive) {
                previewAnimator.paintAt(g,
                    GameMain.halfWidth - 26,
                    innerY + (innerH >> 1));
            } else {
                previewAnimator.paintAt(g,
                    GameMain.halfWidth + 26,
                    innerY + (innerH >> 1));
            }
        }

        /* draw item list */
        int listY = GameMain.halfHeight + 10,
            listEnd = (y + w - 8) - 10,
        listAreaHeight = listEnd - GameMain.halfHeight;

        // listAreaHeight is measured from halfHeight, not from listY; in the example it is 263 -
        // 160 = 103, the same height buildHighlight passes to the list.
        g.setColor(0xff6666ff);
        g.fillRect(x, listY, 106, listAreaHeight);
        HudScreen.drawPanelContents(g, 6, 0);

        // The heading is chosen by one- or two-item mode and drawn with anchor 33 at the top of
        // the slot background.
        GameController.largeFont.drawText(g, StringTable.getString(selectedSlots[1] == -1 ? 570360318 : 570360719),
                                    GameMain.halfWidth,
                                    y,
                                    33);
        GameController.paintTopBorder(g);
    }

    public static int update(int delta) {
        HudScreen.handleListInput();

        // Switching sides resets the list to page 0 or 1 and scrolls it to the top, so the text
        // shown follows the marked item.
        if (selectedSlots[1] != -1) {
            if (KeyState.wasPressed(64)
                    || KeyState.wasPressed(32)) {
                secondSlotActive = !secondSlotActive;
                HudScreen.pageIndex = secondSlotActive ? 0 : 1;
                HudScreen.pageScroll = 0;
            }
            previewAnimator.advance(delta);
        }

        if (KeyState.wasPressed(16777216)) {
            int slot = selectedSlots[1] == -1
                    || secondSlotActive ? selectedSlots[0]
                            : selectedSlots[1];

            // Appends to the selection history; stats[16] is its length.
            PlayerState.slots[PlayerState.stats[16]++] = (byte) slot;

            // Choosing 24, the history is scanned from the end, and for each entry from 22 to 24
            // the entries after it, up to two before the end, move down one place; the length then
            // drops by three, and 25 is both stored in stats[15] and appended.
            if (slot == 24) {
                for (int i = PlayerState.stats[16] - 1; i >= 0; i--)
                    if (PlayerState.slots[i] >= 22 &&
                        PlayerState.slots[i] <= 24) {

                        for (int j = i; j < PlayerState.stats[16] - 2; j++)
                            PlayerState.slots[j] = PlayerState.slots[j + 1];
                    }

                PlayerState.stats[16] -= 3;
                PlayerState.stats[15] = (short)(22 + 3);
                PlayerState.slots[PlayerState.stats[16]++] = (22 + 3);
            }

            // A pending item turns the confirm into a second round: the shown item is saved as
            // previousSlot so close can release its sprite. The second item's sprite and the
            // animator's region are released here, as close no longer sees them.
            if (pendingSlot != -1) {
                if (selectedSlots[1] != -1) {
                    TileData.deactivateRegion(6, 0);
                    previewAnimator = null;
                    Layout.sprites[Layout.spriteSlots[selectedSlots[1]]] = null;
                }
                previousSlot = selectedSlots[0];
                selectedSlots[0] = pendingSlot;
                selectedSlots[1] = -1;

                pendingSlot = -1;
                buildHighlight();
                return 0;
            }

            GameController.repaintNeeded = true;

            GameController.showStartScreen();
            // Code 121 is returned only in stage 3 with the stage goal met and stats[0]
            // positive; otherwise the result is 108.
            if (BattleScreen.currentStage() == 3 && BattleScreen.stageIndex == BattleScreen.stageLength(BattleScreen.currentStage()) &&
                PlayerState.stats[0] > 0)
                return 121;

            // If stats[15] is unset (-1), it falls back to the first recorded selection.
            if (PlayerState.stats[15] == -1)
                PlayerState.stats[15] = (short) PlayerState.slots[0];

            return 108;
        }

        // 0 is also returned after a second round, so the screen stays open until a later confirm.
        return 0;
    }

    /**
     * Repeats the layout arithmetic of paintSelection so that the list fills the item list area;
     * in the example it opens at x = halfWidth - 53, y 170, 106 wide and 55 + 226 - 18 - 160 = 103
     * high.
     */
    public static void buildHighlight() {
        int listHeight = GameMain.height - GameController.topBorderTile.getHeight() / 2 - 18 - 6,
        listPanels = listHeight / TAB_PANEL_HEIGHT,
        y = (GameController.topBorderTile.getHeight() >> 1) + 18 + 17,
        x = GameMain.halfWidth - TAB_PANEL_WIDTH + 13;

        int w = listPanels * TAB_PANEL_HEIGHT - 34;
        x += 10;

        int listY = GameMain.halfHeight + 10,
            listEnd = ((y + w - 8) - 10) - GameMain.halfHeight;

        // Passes one text id per candidate, in the order of selectedSlots.
        if (selectedSlots[1] != -1)
            HudScreen.openList(new int[] {
                slotTextIds[selectedSlots[0]],
                slotTextIds[selectedSlots[1]]
        }, x, listY, 106, listEnd,
                5, 1);
        else
            HudScreen.openList(new int[] {
            slotTextIds[selectedSlots[0]]
        }, x, listY, 106, listEnd,
                5, 1);
    }

    /**
     * first or second may be -1; slot is the pending item, or -1 if there is none.
     */
    public static void open(int first, int second, int slot) {
        previousSlot = -1;
        pendingSlot = slot;
        selectedSlots[0] = first;
        selectedSlots[1] = second;

        // The animator and its region are created only in two-item mode; close, or a second round
        // in update, relies on selectedSlots[1] to free them again.
        if (second != -1) {
            // A new two-item screen always starts with the left item marked.
            secondSlotActive = true;
            TileData.activateRegion(6, 0);

            previewAnimator = new FrameAnimator(6, 0);
            previewAnimator
                .setPoseLooping(0, true);

            Layout.sprites[Layout.spriteSlots[second]]
                    = new Sprite(StringTable.loadImage(
                    Layout.imageIds[Layout.spriteSlots[second]]
                    ), 1);
        }

        headerPanel = new Sprite(StringTable.loadImage(33555214), 5);
        listPanel = new Sprite(StringTable.loadImage(33555594), 5);
        footerPanel = new Sprite(StringTable.loadImage(33555357), 5);

        // cursor sprite
        cursorMarker = new Sprite(StringTable.loadImage(33555378), 1);

        // The pending item's sprite is loaded now, so a second round in update needs no loading.
        if (pendingSlot != -1)
            Layout.sprites[Layout.spriteSlots[pendingSlot]]
                = new Sprite(StringTable.loadImage(
                Layout.imageIds[Layout.spriteSlots[pendingSlot]]
                ), 1);

        // no first item: the pending item takes its place
        if (first == -1) {
            // The pending sprite loaded above serves as the first item, which is why the load
            // below is skipped.
            selectedSlots[0] = pendingSlot;
            pendingSlot = -1;
            return;
        }

        Layout.sprites[Layout.spriteSlots[first]]
                = new Sprite(StringTable.loadImage(
                Layout.imageIds[Layout.spriteSlots[first]]
                ), 1);
    }

    public static void close() {
        headerPanel = listPanel =
            footerPanel = cursorMarker = null;

        // Checks selectedSlots[1] as it stands now; a second round in update has released both
        // already and set it to -1.
        if (selectedSlots[1] != -1) {
            TileData.deactivateRegion(6, 0);
            previewAnimator = null;
        }

        // Each shown item's sprite is released, and previousSlot covers the item that was
        // displaced by a second round.
        if (selectedSlots[0] != -1)
            Layout.sprites[Layout.spriteSlots[selectedSlots[0]]] = null;
        if (selectedSlots[1] != -1)
            Layout.sprites[Layout.spriteSlots[selectedSlots[1]]] = null;
        if (previousSlot != -1)
            Layout.sprites[Layout.spriteSlots[previousSlot]] = null;

        HudScreen.closePanel();
    }
}
