/*
 * Runs a scrollable list of item ids the player does not own yet, where one can be taken for its
 * cost. init loads nine sprites and derives every layout metric, and reset fills slots from groups
 * 0 through PlayerState.stats[12], skipping owned ids, then sorts them. handleInput moves cursor
 * and scrollOffset or, through a dialog, deducts the cost from PlayerState.stats[13] and appends
 * the id to Inventory.slotItems; paint reads the same fields. The busy flag sends input to the
 * dialog until it closes. init must run before reset, and release drops the sprites and slots, so
 * init is needed again.
 */
import javax.microedition.lcdui.Graphics;

public final class BagScreen {

    /**
     * Filled by init; paint uses 0 for the scroll arrows, 1 and 3 for header and footer halves, 2
     * for list background rows, 4 and 5 for the selected row's caps and tiles, 6 and 7 for other
     * rows, and 8 at the name box's right edge.
     */
    private static Sprite[] sprites = new Sprite[9];

    /**
     * Only indices 0 to slotCount-1 are meaningful; init sizes it to 49, which fits all 49
     * distinct ids (0 to 48) spread across slotGroups.
     */
    public static byte[] slots;
    public static int slotCount;

    /**
     * Index into slots of the selected row, kept between scrollOffset and
     * scrollOffset+visibleSlots-1 by the navigation keys.
     */
    private static int cursor;
    private static int scrollOffset;
    /**
     * True while a dialog opened by handleInput is up; input then goes only to the dialog and
     * paint draws it on top.
     */
    private static boolean busy;

    // Item ids per group; every group up to the given one is offered
    private static byte[][] slotGroups = {
        { 0, 1, 5, 10, 11, 12, 15, 16, 20, 21, 22, 23, 24, 25, 26, 29, 30, 31, 32, 36, 37, 38, 39 },
        { 2, 6 }, { 13, 17, 40, 41, 42, 43, 47 }, { 3, 27, 28, 44, 45, 46 },
        { 7, 33, 34 }, { 4, 14, 18, 35 }, { 48 }, new byte[0], { 8 },
        { 19 }, new byte[0], new byte[0], new byte[0], { 9 }, new byte[0], new byte[0], new byte[0], new byte[0], new byte[0], new byte[0]
    };

    /**
     * All layout metrics below are set once in init from GameMain.height, GameMain.halfWidth and
     * sprite sizes.
     */
    private static int topY;
    private static int listTop;
    private static int listAreaHeight;
    private static int visibleRows;
    private static int panelInset;
    private static int panelX;
    private static int panelWidth;
    private static int gap;
    private static int listY;
    private static int boxHeight;
    private static int textInset;
    private static int textBaseline;
    private static int infoY;
    private static int infoHeight;
    private static int barY;
    private static int barHeight;
    private static int arrowInset;
    private static int contentX;
    private static int cellWidth;
    private static int visibleCols;
    private static int cellGap;
    private static int cellHeight;
    private static int visibleSlots;

    /**
     * Both come from StringTable in init; countLabel prefixes the stats[13] line and every row's
     * cost.
     */
    private static String title;
    private static String countLabel;

    /**
     * Returns 0, or 108 after handing control to the start screen. While busy, dialog result 1
     * confirms, 0 closes, and any other value leaves the dialog open.
     */
    public static int handleInput(int keysPressed) {
        if (busy) {
            int dialogResult;
            if ((dialogResult = HudScreen.handleDialogInput()) == 1) {
                // The cost test is repeated because the same confirm path follows both dialogs,
                // including the one opened when stats[13] is short; then nothing is taken and the
                // list is only rebuilt.
                if (cursor < slotCount && PlayerState.stats[13] >= Inventory.itemData[slots[cursor]][4]) {
                    PlayerState.stats[13] -= Inventory.itemData[slots[cursor]][4];
                    // Adding the id to slotItems and bumping stats[17] is what makes rebuildSlots
                    // leave it out of the list.
                    Inventory.slotItems[PlayerState.stats[17]++] = slots[cursor];
                }
                // A successful purchase shortens the list by one, so scrollOffset and cursor are
                // pulled back below.
                rebuildSlots(PlayerState.stats[12]);
                sortBytes(slots, 0, slotCount);
                busy = false;
                if (cursor == scrollOffset && --scrollOffset < 0) {
                    scrollOffset = 0;
                }
                // Example: taking the last of 5 rows leaves slotCount 4 with cursor 4, which steps
                // back to 3.
                if (cursor == slotCount) {
                    cursor = slotCount - 1;
                }
            } else if (dialogResult == 0) {
                busy = false;
            }
        } else if (KeyState.wasPressed(256) || KeyState.wasPressed(262144)) {
            // When the cursor is on the top visible row the view scrolls up with it, so the cursor
            // stays on screen.
            if (slotCount > 0 && cursor != 0) {
                if (cursor == scrollOffset) {
                    scrollOffset--;
                    cursor--;
                } else {
                    cursor--;
                }
            }
        } else if (KeyState.wasPressed(128) || KeyState.wasPressed(4096)) {
            if (slotCount > 0 && cursor != slotCount - 1) {
                // Example: with visibleSlots 4, scrollOffset 2 and cursor 5 (the bottom visible
                // row), the step gives scrollOffset 3 and cursor 6.
                if (cursor == scrollOffset + visibleSlots - 1) {
                    scrollOffset++;
                    cursor++;
                } else {
                    cursor++;
                }
            }
        } else if (KeyState.wasPressed(16777216)) {
            if (slotCount > 0) {
                // If stats[13] is below the selected cost, a StringTable message opens instead of
                // the item's texts from itemTexts rows 0 and 1.
                if (PlayerState.stats[13] < Inventory.itemData[slots[cursor]][4]) {
                    HudScreen.openDialog("", new String[] { StringTable.getString(570360927) }, GameMain.width, GameMain.halfHeight, 1);
                } else {
                    HudScreen.openDialog(Inventory.itemTexts[0][slots[cursor]], new String[] { Inventory.itemTexts[1][slots[cursor]] }, GameMain.width, GameMain.halfHeight, 0);
                }
                busy = true;
            }
        } else if (KeyState.wasPressed(8388608)) {
            GameController.repaintNeeded = true;
            GameController.showStartScreen();
            return 108;
        }
        return 0;
    }

    /**
     * Draws the whole screen back to front on each call, ending with the dialog when busy so it
     * covers everything else.
     */
    public static void paint(Graphics graphics) {
        Overlay.fillBackdrop(graphics, 10027036);
        // Each half sprite is drawn twice: anchor 24 puts its right edge on the screen centre, and
        // the mirrored copy (transform 2) starts there with anchor 20, giving a symmetric band.
        sprites[1].drawWithAnchor(graphics, GameMain.halfWidth, topY, 24);
        sprites[1].drawTransformed(graphics, GameMain.halfWidth, topY, 20, 2);
        // visibleRows has one extra row so a partial last row is covered; the clip cuts it off at
        // the bottom of the list area.
        graphics.setClip(0, listTop, GameMain.width, listAreaHeight);
        for (int i = 0; i < visibleRows; i++) {
            sprites[2].drawWithAnchor(graphics, GameMain.halfWidth, listTop + i * sprites[2].getHeight(), 24);
            sprites[2].drawTransformed(graphics, GameMain.halfWidth, listTop + i * sprites[2].getHeight(), 20, 2);
        }
        Overlay.restoreClip(graphics);
        sprites[3].drawWithAnchor(graphics, GameMain.halfWidth, GameMain.height - GameStateMachine.backSprite.getHeight(), 40);
        sprites[3].drawTransformed(graphics, GameMain.halfWidth, GameMain.height - GameStateMachine.backSprite.getHeight(), 36, 2);
        GameController.largeFont.drawText(graphics, title, GameMain.halfWidth, topY, 17);
        graphics.setColor(10027036);
        graphics.fillRoundRect(panelX, listY, panelWidth, boxHeight, 5, 5);
        // When the corner sprite is taller than the box plus the gap above it, it is pinned to
        // listTop and clipped at the box bottom rather than rising above the list area.
        if (listY + boxHeight - sprites[8].getHeight() < listTop) {
            graphics.setClip(0, listTop, GameMain.width, listY + boxHeight - listTop);
            sprites[8].drawWithAnchor(graphics, panelX + panelWidth, listTop, 24);
            Overlay.restoreClip(graphics);
        } else {
            sprites[8].drawWithAnchor(graphics, panelX + panelWidth, listY + boxHeight, 40);
        }
        if (slotCount > 0 && cursor < slotCount) {
            String itemName;
            // A name with no space, or whose first space is at index 0, counts as one word; its
            // pieces get a hyphen at every line end except the last.
            if ((itemName = Inventory.itemTexts[0][slots[cursor]]).indexOf(' ') < 1) {
                // Single word: split at hyphens and keep them at line ends
                String[] words = TextWrap.wrap(itemName, 45);
                for (int i = 0; i < words.length; i++) {
                    GameController.smallFont.drawText(graphics, new StringBuffer().append(words[i]).append(i == words.length - 1 ? "" : "-").toString(), panelX + textInset, listY + textBaseline + i * GameController.smallFont.getHeight(), 20);
                }
            } else {
                String[] words;
                // More than three pieces print two per line: 5 pieces give "p0 p1", "p2 p3" and
                // "p4", since i >= length-1 drops the missing partner.
                if ((words = TextWrap.wrap(itemName, 32)).length > 3) {
                    // Many words: two per line
                    for (int i = 0; i < words.length; i += 2) {
                        GameController.smallFont.drawText(graphics, new StringBuffer().append(words[i]).append(i >= words.length - 1 ? "" : new StringBuffer().append(" ").append(words[i + 1]).toString()).toString(), panelX + textInset, listY + textBaseline + i / 2 * GameController.smallFont.getHeight(), 20);
                    }
                } else {
                    for (int i = 0; i < words.length; i++) {
                        GameController.smallFont.drawText(graphics, words[i], panelX + textInset, listY + textBaseline + i * GameController.smallFont.getHeight(), 20);
                    }
                }
            }
        }
        graphics.setColor(10027036);
        graphics.fillRoundRect(panelX, infoY, panelWidth, infoHeight, 3, 3);
        // Centres the countLabel and stats[13] text vertically in the info box.
        GameStateMachine.textFont.drawText(graphics, new StringBuffer().append(countLabel).append(PlayerState.stats[13]).toString(), GameMain.halfWidth, infoY + (infoHeight - GameStateMachine.textFont.getHeight()) / 2, 20);
        graphics.setColor(4983858);
        graphics.fillRoundRect(panelX, barY, panelWidth, barHeight, 3, 3);
        // Rows start cellGap below barY and step by cellHeight+cellGap; only rows that have a slot
        // from scrollOffset on are drawn.
        for (int i = 0; i < visibleSlots; i++) {
            if (scrollOffset + i < slotCount && slotCount > 0) {
                int rowY = barY + cellGap + i * (cellHeight + cellGap);
                if (cursor == scrollOffset + i) {
                    // A row is a left cap, a mirrored cap ending at contentX+cellWidth, and middle
                    // tiles clipped to the space between the caps.
                    sprites[4].drawWithAnchor(graphics, contentX, rowY, 20);
                    sprites[4].drawTransformed(graphics, contentX + cellWidth, rowY, 24, 2);
                    graphics.setClip(contentX + sprites[4].getWidth(), rowY, cellWidth - (sprites[4].getWidth() << 1), cellHeight);
                    for (int j = 0; j < visibleCols; j++) {
                        sprites[5].drawWithAnchor(graphics, contentX + sprites[4].getWidth() + j * sprites[5].getWidth(), rowY, 20);
                    }
                    Overlay.restoreClip(graphics);
                } else {
                    sprites[6].drawWithAnchor(graphics, contentX, rowY, 20);
                    sprites[6].drawTransformed(graphics, contentX + cellWidth, rowY, 24, 2);
                    graphics.setClip(contentX + sprites[4].getWidth(), rowY, cellWidth - (sprites[6].getWidth() << 1), cellHeight);
                    for (int j = 0; j < visibleCols; j++) {
                        sprites[7].drawWithAnchor(graphics, contentX + sprites[6].getWidth() + j * sprites[7].getWidth(), rowY, 20);
                    }
                    Overlay.restoreClip(graphics);
                }
                if (scrollOffset + i < slotCount) {
                    // The icon is centred at one twelfth of the row width; the cost is drawn
                    // left-anchored from the screen centre, centred vertically.
                    Layout.slotIcons[Layout.slotIconIndex[slots[scrollOffset + i]]].drawWithAnchor(graphics, contentX + cellWidth / 12, rowY + cellHeight / 2, 3);
                    HudScreen.drawItemIcon(graphics, slots[scrollOffset + i], 0, contentX + cellWidth / 12, rowY + cellHeight / 2);
                    GameStateMachine.textFont.drawText(graphics, new StringBuffer().append(countLabel).append(Inventory.itemData[slots[scrollOffset + i]][4]).toString(), GameMain.halfWidth, rowY + cellHeight / 2, 6);
                }
            }
        }
        // The upper arrow shows unless the first item is selected; the lower one, flipped
        // vertically and bottom-anchored, shows unless the last item is.
        if (cursor != 0 && slotCount > 0) {
            sprites[0].drawWithAnchor(graphics, contentX + cellWidth + arrowInset / 2, barY + cellGap, 20);
        }
        if (cursor != slotCount - 1 && slotCount > 0) {
            sprites[0].drawTransformed(graphics, contentX + cellWidth + arrowInset / 2, barY + barHeight - cellGap, 36, 1);
        }
        if (busy) {
            HudScreen.drawDialog(graphics, 3);
        }
    }

    /**
     * Must run before reset or paint, since reset writes into slots and paint reads the sprites
     * and metrics set here.
     */
    public static void init() {
        sprites[0] = new Sprite(StringTable.loadBytes(33555325), 3);
        sprites[1] = new Sprite(StringTable.loadBytes(33554977), 5);
        sprites[2] = new Sprite(StringTable.loadBytes(33554911), 5);
        sprites[3] = new Sprite(StringTable.loadBytes(33555199), 5);
        sprites[4] = new Sprite(StringTable.loadBytes(33554986), 5);
        sprites[5] = new Sprite(StringTable.loadBytes(33555540), 1);
        sprites[6] = new Sprite(StringTable.loadBytes(33555348), 5);
        sprites[7] = new Sprite(StringTable.loadBytes(33555489), 1);
        sprites[8] = new Sprite(StringTable.loadBytes(33555088), 1);
        slots = new byte[49];
        slotCount = 0;
        countLabel = StringTable.getString(570360336);
        title = StringTable.getString(570360200);
        // topY scales as height*4/320, so a 320 pixel screen gives 4; the list area is what
        // remains between the header and the footer plus back sprite.
        listTop = (topY = (GameMain.height << 2) / 320) + sprites[1].getHeight();
        visibleRows = (listAreaHeight = GameMain.height - listTop - sprites[3].getHeight() - GameStateMachine.backSprite.getHeight()) / sprites[2].getHeight() + 1;
        // The panel is centred: with a 116 pixel header half, panelInset is 10, panelWidth is
        // (116-10)*2 = 212 and panelX is halfWidth-106.
        panelInset = sprites[1].getWidth() * 10 / 116;
        panelX = GameMain.halfWidth - sprites[1].getWidth() + panelInset;
        panelWidth = sprites[1].getWidth() - panelInset << 1;
        // The list area is split in fiftieths: 1 per gap, 18 for the name box, 4 for the info box,
        // and the bar takes the rest minus four gaps. A 250 pixel area gives gap 5, box 90, info
        // 20, bar 120, ending 5 pixels above the bottom.
        gap = listAreaHeight / 50;
        listY = listTop + gap;
        boxHeight = listAreaHeight * 18 / 50;
        textInset = panelWidth * 7 / 232;
        textBaseline = (boxHeight << 3) / 97;
        infoY = listY + boxHeight + gap;
        infoHeight = (listAreaHeight << 2) / 50;
        barY = infoY + infoHeight + gap;
        barHeight = listAreaHeight - 4 * gap - boxHeight - infoHeight;
        arrowInset = (panelWidth << 2) / 210;
        contentX = panelX + arrowInset;
        // cellWidth leaves room for the arrow column; visibleCols counts middle tiles between the
        // two caps, plus one so the remainder is covered and then clipped in paint.
        visibleCols = ((cellWidth = panelWidth - (arrowInset << 1) - sprites[0].getWidth()) - (sprites[4].getWidth() << 1)) / sprites[5].getWidth() + 1;
        cellGap = barHeight * 3 / 140;
        cellHeight = sprites[5].getHeight();
        // Example: bar 120 with 30 pixel rows gives a first gap of 2 and 120/32 = 3 rows, then a
        // recomputed gap of (120-90)/4 = 7.
        visibleSlots = barHeight / (sprites[4].getHeight() + cellGap);
        // Spread the leftover height evenly between the rows
        cellGap = (barHeight - visibleSlots * sprites[4].getHeight()) / (visibleSlots + 1);
    }

    /**
     * After this, init has to run again before the screen is used, because slots is null.
     */
    public static void release() {
        for (int i = 0; i < 9; i++) {
            sprites[i] = null;
        }
        slots = null;
        Inventory.clear();
    }

    /**
     * Puts cursor and view at the top and rebuilds the list for group limit stats[12], sorted by
     * id.
     */
    public static void reset() {
        cursor = 0;
        scrollOffset = 0;
        rebuildSlots(PlayerState.stats[12]);
        sortBytes(slots, 0, slotCount);
        busy = false;
    }

    /**
     * Collects, in group order, each id from groups 0 through maxGroup that is not among the first
     * stats[17] entries of Inventory.slotItems. maxGroup must be below 20, the number of groups;
     * each id costs a linear scan of the owned items.
     */
    public static void rebuildSlots(int maxGroup) {
        boolean skip = false;
        slotCount = 0;
        for (int group = 0; group <= maxGroup; group++) {
            for (int i = 0; i < slotGroups[group].length; i++) {
                for (int j = 0; j < PlayerState.stats[17]; j++) {
                    if (slotGroups[group][i] == Inventory.slotItems[j]) {
                        skip = true;
                        break;
                    }
                }
                // Clearing skip after each id keeps one owned id from hiding the next.
                if (skip) {
                    skip = false;
                } else {
                    slots[slotCount++] = slotGroups[group][i];
                }
            }
        }
    }

    /**
     * Bubble sort of the first count entries into ascending signed-byte order; pass i stops before
     * the last i entries, which already hold the largest values.
     */
    public static void sortBytes(byte[] bytes, int start, int count) {
        for (int i = 0; i < count; i++) {
            for (int j = 0; j < count - i - 1; j++) {
                if (bytes[j] > bytes[j + 1]) {
                    byte temp = bytes[j];
                    bytes[j] = bytes[j + 1];
                    bytes[j + 1] = temp;
                }
            }
        }
    }
}
