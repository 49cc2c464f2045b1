import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The battle screen's board frame and HUD, and the character, icon and preview tables the other
 * screens share.
 *
 * Screen, top to bottom: the opponent's panel (drawn straight to the screen), the 8 x 8 board
 * inside the bar frame with the player's panel under it, the item bar, then the soft-key strip.
 * Everything below the header goes through DirtyTileTracker into offscreen; panels, markers and
 * cursors are drawn on the screen after the blit.
 */
public final class Layout {

    /** Character figures by id: 0-3 the player classes, 4-22 the opponents. {TileData group, region}. */
    public static final int[][] regionPairs = {
        {9, 0}, {11, 0}, {13, 0}, {15, 0},
        {17, 0}, {18, 0}, {19, 0}, {20, 0}, {21, 0}, {22, 0}, {23, 0}, {24, 0}, {25, 0}, {26, 0},
        {27, 0}, {28, 0}, {29, 0}, {30, 0}, {31, 0}, {0, 0}, {1, 0}, {3, 0},
        // Eighteen free groups for nineteen opponents: the last one uses a second region.
        {17, 1}
    };

    /** {pose, defeated pose} for each regionPairs row. */
    public static final int[][] posePairs = {
        {0, 1}, {0, 1}, {0, 1}, {0, 1}, {0, 1}, {0, 1}, {0, 1}, {0, 1}, {0, 1}, {0, 1}, {0, 1}, {0, 1},
        {0, 1}, {0, 1}, {0, 1}, {0, 1}, {0, 1}, {0, 1}, {0, 1}, {0, 1}, {0, 1}, {0, 1}, {0, 1}
    };

    /** The alternate (stats[15] == 25) form of the four classes. */
    public static final int[][] altPairs = {{10, 0}, {12, 0}, {14, 0}, {16, 0}};

    /**
     * One row per altPairs row.
     */
    public static final int[][] altPoses = {{0, 1}, {0, 1}, {0, 1}, {0, 1}};

    /**
     * Item picture by item id. The four five-tier groups 0-19 share one picture each, since
     * HudScreen.drawItemIcon adds the tier badge; items 20-48 have their own.
     */
    public static final int[] slotIconIndex = {
        0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 3, 3, 3, 3, 3,
        4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27,
        28, 29, 30, 31, 32
    };

    /**
     * Indexed through slotIconIndex, whose values run 0..32.
     */
    public static Sprite[] slotIcons;

    /**
     * Skill picture by skill id, grouped as PlayerState.bucketLevel groups them: the badged groups
     * 0-5, 10-13 and 14-17 share a picture, the others have their own.
     */
    public static final int[] altIconIndex = {
        0, 0, 0, 0, 0, 0, 1, 2, 3, 4, 5, 5, 5, 5, 6, 6, 6, 6, 7, 8, 9, 10, 11, 12, 13, 14
    };

    /**
     * Loaded from the 15 imageIds, matching altIconIndex's values 0..14.
     */
    public static Sprite[] altIcons;

    // SelectionScreen's skill previews use the same pictures, loaded one at a time.
    public static final int[] spriteSlots = altIconIndex;

    /**
     * Consecutive resource ids; altIcons and sprites are sized from this array.
     */
    public static final int[] imageIds = {
        33556288, 33556289, 33556290, 33556291, 33556292, 33556293, 33556294, 33556295,
        33556296, 33556297, 33556298, 33556299, 33556300, 33556301, 33556302
    };

    public static Sprite[] sprites = new Sprite[imageIds.length];

    /** HelpScreen's two result-screen figures; HelpScreen allocates and drops the array. */
    public static FrameAnimator[] animators;

    /**
     * Top-left pixel of the board. Cell (r, c) starts at (c << 4, r << 4) from it, so cells are 16
     * pixels wide and high.
     */
    public static int boardOriginX;
    public static int boardOriginY;
    /** Horizontal shift of the frame queued by drawBorder; GameController zeroes it every frame. */
    public static int drawOffset;
    /** The full-screen image DirtyTileTracker paints the board into. */
    public static Image offscreen;
    /** Board background; its size is the board's, which paintBoard reads as the falling-piece clip. */
    public static Sprite clipSprite;
    /** Side piece beside the board; its width is the board's x. */
    public static Sprite clipAnchor;
    /** Band from the board's bottom edge to the soft-key strip, behind the player's panel and items. */
    public static Sprite bottomBand;
    /** Frame around the board and the player's panel, shared with LevelScreen. */
    public static Sprite barSprite;

    private static final int BOARD_IMAGE = 33556224;
    private static final int SIDE_IMAGE = 33556225;
    private static final int BAND_IMAGE = 33556226;
    private static final int CURSOR_IMAGE = 33556227;
    private static final int HINT_IMAGE = 33556228;
    private static final int ITEM_ICONS = 33556240;
    /**
     * One more than slotIconIndex's largest value, 32.
     */
    private static final int ITEM_ICON_COUNT = 33;
    // Item bar plus soft-key strip under the frame; LevelScreen reserves the same 43 pixels.
    private static final int ITEM_STRIP = 43;

    /**
     * Animation lengths in milliseconds, counted down by updateLayout's dt.
     */
    private static final int CLEAR_MS = 300;
    private static final int CAST_MS = 500;
    private static final int TURN_MS = 600;
    private static final int MARK_MS = 400;

    private static final int PANEL_COLOUR = 0x3A2A1A;
    private static final int HP_COLOUR = 0xE03030;
    // The colours of piece kinds 3-6, which fill mana 2-5.
    private static final int[] MANA_COLOURS = {0x30B040, 0x3366E8, 0xF0D020, 0xF08A20};

    private static Sprite cursorSprite;
    private static Sprite hintSprite;
    private static int barHeight;
    private static int panelHeight;
    private static int headerY;
    private static int footerY;
    private static int itemX;
    private static int itemY;
    private static int itemPitch;

    private static int clearTimer;
    private static int castTimer;
    private static boolean castRunning;
    private static int turnTimer;
    private static boolean turnRunning;
    private static int markTimer;
    private static int markMask;

    private static Sprite image(int id) {
        return new Sprite(StringTable.readBytes(id), 1);
    }

    private static Sprite[] icons(int firstId, int count) {
        Sprite[] icons = new Sprite[count];
        for (int i = 0; i < count; i++) {
            icons[i] = image(firstId + i);
        }
        return icons;
    }

    public static void prepareLayout() {
        offscreen = Image.createImage(GameMain.width, GameMain.height);
        reset();
    }

    public static void initGrid() {
        clipSprite = image(BOARD_IMAGE);
    }

    public static void initBars() {
        // LevelScreen may have loaded it already.
        if (barSprite == null) {
            barSprite = image(33555129);
        }
    }

    public static void initIcons() {
        slotIcons = icons(ITEM_ICONS, ITEM_ICON_COUNT);
    }

    /**
     * The bar is 2 pixels taller than the small font.
     */
    public static void initText() {
        // The HP bar is tall enough to carry its "value/max" caption.
        barHeight = GameController.smallFont.getHeight() + 2;
    }

    public static void initCursor() {
        cursorSprite = image(CURSOR_IMAGE);
    }

    /**
     * The panel is the HP bar, a 2-pixel gap, and a row as tall as a piece sprite. initText and
     * the loading of Board.sprites must come first.
     */
    public static void initLabels() {
        // The pieces themselves label the bars: kind 1 the HP bar, kinds 3-6 the mana bars.
        panelHeight = barHeight + 2 + Board.sprites[3].getHeight();
    }

    public static void initHints() {
        hintSprite = image(HINT_IMAGE);
    }

    public static void initBottomBand() {
        bottomBand = image(BAND_IMAGE);
    }

    public static void initSidePiece() {
        clipAnchor = image(SIDE_IMAGE);
    }

    /**
     * Needs clipAnchor, clipSprite, bottomBand and GameStateMachine.backSprite loaded first.
     */
    public static void initBorders() {
        // Both follow from the frame images, so GameController.paintBoard's falling-piece clip
        // is exactly the board: a 56-px side piece centres the 128-px board on a 240-px screen.
        boardOriginX = clipAnchor.getWidth();
        // Uses the board's width as its height, so the board must be square. A 320-px screen, a
        // 20-px soft-key strip, a 40-px band and a 128-px board put the board's top at 132.
        boardOriginY = GameMain.height - GameStateMachine.backSprite.getHeight() - bottomBand.getHeight() - clipSprite.getWidth();
    }

    /**
     * Needs barSprite and panelHeight. On a 320-px screen with a 210-px frame and a 40-px panel,
     * (320 - 43 - 210 - 40) / 2 gives 13.
     */
    public static void initBanner() {
        // The opponent's panel is centred in the header, which ends where the frame starts.
        headerY = (GameMain.height - ITEM_STRIP - barSprite.getHeight() - panelHeight) / 2;
    }

    public static void initFooter() {
        if (BoardView.slotFrame == null) {
            BoardView.slotFrame = new Sprite(StringTable.readBytes(33555378), 1);
        }
        // The player's panel starts 4 pixels under the board.
        footerY = boardOriginY + clipSprite.getHeight() + 4;
        // Frames sit 6 pixels apart. itemX puts four centres at -1.5, -0.5, 0.5 and 1.5 pitches
        // from the middle; with a pitch of 30 on a 240-px screen they are at 75, 105, 135 and 165.
        itemPitch = BoardView.slotFrame.getWidth() + 6;
        // Centres of four slots around the middle of the screen, in the strip under the frame.
        itemX = GameMain.halfWidth - itemPitch * 3 / 2;
        // Halfway between the top of the item strip and the top of the soft-key strip.
        itemY = (GameMain.height - ITEM_STRIP + GameMain.height - GameStateMachine.backSprite.getHeight()) / 2;
    }

    /** Equipment loader: the item and skill pictures, and the skill names, for MapScreen. */
    public static void loadEquipmentArt() {
        slotIcons = icons(ITEM_ICONS, ITEM_ICON_COUNT);
        altIcons = icons(imageIds[0], imageIds.length);
        // Skill names are 0x21FF0800 + id, descriptions 0x21FF0820 + id.
        for (int i = 0; i < PlayerState.labels[0].length; i++) {
            PlayerState.labels[0][i] = StringTable.getString(570361856 + i);
            PlayerState.labels[1][i] = StringTable.getString(570361888 + i);
        }
    }

    public static void releaseAll() {
        // altIcons is left as it is; releaseHud drops it.
        offscreen = null;
        clipSprite = null;
        clipAnchor = null;
        bottomBand = null;
        barSprite = null;
        cursorSprite = null;
        hintSprite = null;
        slotIcons = null;
    }

    public static void releaseHud() {
        slotIcons = null;
        altIcons = null;
    }

    public static void resetViewport() {
        drawOffset = 0;
    }

    /** Match start: no animation running. */
    public static void reset() {
        clearTimer = 0;
        castTimer = 0;
        castRunning = false;
        turnTimer = 0;
        turnRunning = false;
        markTimer = 0;
        markMask = 0;
    }

    public static void updateLayout(int dt) {
        if (clearTimer > 0) {
            // Timers may go below zero; every check uses <= 0.
            clearTimer -= dt;
        }
        if (castTimer > 0) {
            castTimer -= dt;
        }
        // markMask is cleared only on the frame its timer crosses zero, and markCell restarts the
        // timer.
        if (markTimer > 0 && (markTimer -= dt) <= 0) {
            markMask = 0;
        }
        // The looping wildcard animation GameController.paintBoard draws.
        Board.animations[0].advance(dt);
    }

    /** Starts the clear-out of the marked cells (phases 5 and 8). */
    public static void resetLayout() {
        clearTimer = CLEAR_MS;
    }

    public static boolean isTransitionDone() {
        return clearTimer <= 0;
    }

    /**
     * Item cast (phase 11). Nothing else starts it, so the first poll does; the poll after it has
     * run out reports the end and leaves it ready for the next cast.
     */
    public static boolean isAnimDone() {
        // There are three states. The first poll starts the cast, later polls wait for it, and the
        // poll after it runs out returns true once and rearms.
        if (!castRunning) {
            castRunning = true;
            castTimer = CAST_MS;
            return false;
        }
        if (castTimer > 0) {
            return false;
        }
        castRunning = false;
        return true;
    }

    /**
     * Turn change (phases 12 and 13), started by its first call like isAnimDone. HudScreen slides
     * the banner of the side about to play across the screen meanwhile.
     */
    public static boolean stepTransition(int dt, boolean toPlayer) {
        if (!turnRunning) {
            turnRunning = true;
            turnTimer = TURN_MS;
            HudScreen.startArrow(toPlayer ? HudScreen.playerBanner : HudScreen.enemyBanner);
            return false;
        }
        // The first call subtracts nothing, so the full 600 ms run after it.
        if ((turnTimer -= dt) > 0) {
            return false;
        }
        turnRunning = false;
        return true;
    }

    /**
     * Cells of this kind were marked. A plain match goes from phase 3 to 5 without resetLayout,
     * so this starts the clear-out too; the bar the kind feeds flashes for a moment.
     */
    public static void markCell(int kind) {
        clearTimer = CLEAR_MS;
        // Kind 1 sets bit 1 (2), which flashes the HP bar. Kinds 3-6 set bits 3-6, which drawPanel
        // reads as 8 << i.
        markMask |= 1 << kind;
        markTimer = MARK_MS;
    }

    /** Queued first, under the pieces: the board, the side pieces and the band under the board. */
    public static void drawBackdrop(Graphics g) {
        GameController.drawSpriteAt(clipSprite, boardOriginX, boardOriginY, 20);
        GameController.drawSpriteAt(clipAnchor, 0, boardOriginY, 20);
        GameController.drawSpriteAt(clipAnchor, boardOriginX + clipSprite.getWidth(), boardOriginY, 20);
        GameController.drawSpriteAt(bottomBand, 0, boardOriginY + clipSprite.getHeight(), 20);
    }

    /**
     * Queued after the pieces: the frame, whose top edge hides pieces about to fall in, and the
     * item bar. drawItemIcon queues its badge too while the state is 101.
     */
    public static void drawBorder(Graphics g) {
        // Anchor 33 is BOTTOM | HCENTER, so the frame's bottom edge sits on the top of the item
        // strip.
        GameController.drawSpriteAt(barSprite, GameMain.halfWidth + drawOffset, GameMain.height - ITEM_STRIP, 33);
        // stats[18] above 4 still draws only slotMap's four slots.
        final int unlocked = Math.min(PlayerState.stats[18], Inventory.slotMap.length);
        for (int i = 0; i < unlocked; i++) {
            final int x = itemX + i * itemPitch + drawOffset;
            GameController.drawSpriteAt(BoardView.slotFrame, x, itemY, 3);
            final int item = Inventory.slotMap[i];
            if (item != -1) {
                GameController.drawSpriteAt(slotIcons[slotIconIndex[item]], x, itemY, 3);
                HudScreen.drawItemIcon(g, item, 0, x, itemY);
            }
        }
    }

    /** The opponent's panel. The fill also hides pieces falling in above the board. */
    public static void drawHeader(Graphics g) {
        g.setColor(PANEL_COLOUR);
        // Fills everything above the frame's top edge.
        g.fillRect(0, 0, GameMain.width, GameMain.height - ITEM_STRIP - barSprite.getHeight());
        drawPanel(g, headerY, PlayerState.shownTargets, PlayerState.targetStats, !GameController.playerTurn);
    }

    /** The player's panel, under the board. */
    public static void drawFooter(Graphics g) {
        drawPanel(g, footerY, PlayerState.shownStats, PlayerState.stats, GameController.playerTurn);
    }

    /**
     * HP (shown[0] of stats[1]) over the four mana bars (shown[2..5] of stats[6..9]). The side
     * that moves flashes the mana bars of the kinds it matched; the other side's HP bar flashes
     * when damage pieces (kind 1) were matched.
     */
    private static void drawPanel(Graphics g, int y, short[] shown, short[] stats, boolean moving) {
        final int x = 8;
        final int w = GameMain.width - 16;
        final int label = Board.sprites[1].getWidth() + 2;
        // Anchor 6 is VCENTER | LEFT.
        Board.sprites[1].drawWithAnchor(g, x, y + barHeight / 2, 6);
        // The HP bar flashes on the side that did not move.
        drawBar(g, x + label, y, w - label, barHeight, shown[0], stats[1], HP_COLOUR, !moving && (markMask & 2) != 0);
        GameController.smallFont.drawText(g, new StringBuffer().append(shown[0]).append('/').append(stats[1]).toString(), x + label + (w - label) / 2, y + barHeight / 2, 3);
        final int rowY = y + barHeight + 2;
        final int rowH = panelHeight - barHeight - 2;
        // Four cells with three 4-pixel gaps share the width.
        final int cellW = (w - 12) / 4;
        for (int i = 0; i < 4; i++) {
            final int cellX = x + i * (cellW + 4);
            Board.sprites[3 + i].drawWithAnchor(g, cellX, rowY + rowH / 2, 6);
            drawBar(g, cellX + label, rowY + rowH / 2 - 3, cellW - label, 6, shown[2 + i], stats[6 + i], MANA_COLOURS[i], moving && (markMask & (8 << i)) != 0);
        }
    }

    private static void drawBar(Graphics g, int x, int y, int w, int h, int value, int max, int colour, boolean flash) {
        g.setColor(0x000000);
        g.fillRect(x, y, w, h);
        // The maximum is 0 until the stats are set up.
        if (max > 0 && value > 0) {
            g.setColor(colour);
            // The value is capped at the maximum. 30 of 60 on a 100-px bar fills 50.
            g.fillRect(x, y, Math.min(value, max) * w / max, h);
        }
        g.setColor(flash ? 0xFFFFFF : 0x806040);
        // drawRect covers w + 1 pixels, so w - 1 keeps the outline inside the bar.
        g.drawRect(x, y, w - 1, h - 1);
    }

    /** A marked cell shrinking away during the clear-out. */
    public static void drawMarker(Graphics g, int x, int y, int kind) {
        if (clearTimer <= 0) {
            return;
        }
        // Shrinks from 16 pixels to 0; with 150 ms left it is 8.
        final int size = 16 * clearTimer / CLEAR_MS;
        g.setColor(kind >= 3 && kind <= 6 ? MANA_COLOURS[kind - 3] : 0xFFFFFF);
        g.fillRect(x - size / 2, y - size / 2, size, size);
    }

    /** The swap arrows: a mark on each edge the selected piece can be swapped across. */
    public static void drawHints(Graphics g) {
        if (Board.selectionPos == -1) {
            return;
        }
        // selectionPos holds the row in bits 4-7 and the column in bits 0-3.
        final int row = (Board.selectionPos >> 4) & 15;
        final int col = Board.selectionPos & 15;
        // Cell centre: the cell's top-left plus half of 16.
        final int x = boardOriginX + (col << 4) + 8;
        final int y = boardOriginY + (row << 4) + 8;
        if (row > 0) {
            hintSprite.drawWithAnchor(g, x, y - 8, 3);
        }
        if (row < Board.rows - 1) {
            hintSprite.drawWithAnchor(g, x, y + 8, 3);
        }
        if (col > 0) {
            hintSprite.drawWithAnchor(g, x - 8, y, 3);
        }
        if (col < Board.columns - 1) {
            hintSprite.drawWithAnchor(g, x + 8, y, 3);
        }
    }

    /**
     * Last overlay: the wildcard pieces (which the queued board leaves out), then the board cursor
     * or, while the item bar has the focus, its cursor, then the item cast.
     */
    public static void drawHud(Graphics g) {
        // The board is painted first, so the cursors and the cast are drawn on top of it.
        GameController.paintBoard(g);
        if (GameController.selectionActive) {
            // With cursorIndex at 0, as setPage leaves it, this is slot cursorBase.
            final int slot = Inventory.cursorBase + (Inventory.cursorIndex << 2);
            final int w = BoardView.slotFrame.getWidth();
            final int h = BoardView.slotFrame.getHeight();
            g.setColor(0xFFFFFF);
            g.drawRect(itemX + slot * itemPitch - w / 2 - 2, itemY - h / 2 - 2, w + 3, h + 3);
        } else {
            cursorSprite.drawWithAnchor(g, boardOriginX + (Board.cursorCol() << 4) + 8, boardOriginY + (Board.cursorRow() << 4) + 8, 3);
        }
        // The square grows from 8 to half the board's width. On a 128-px board with 250 ms left, r
        // is 8 + 56 * 250 / 500 = 36.
        if (castRunning && castTimer > 0) {
            // A square growing out of the board's centre.
            final int r = 8 + (clipSprite.getWidth() / 2 - 8) * (CAST_MS - castTimer) / CAST_MS;
            g.setColor(0xFFFFFF);
            g.drawRect(boardOriginX + clipSprite.getWidth() / 2 - r, boardOriginY + clipSprite.getHeight() / 2 - r, 2 * r, 2 * r);
        }
    }
}
