/*
 * Shows eleven text pages one after another in a bordered box, each wrapped into lines and paged
 * stepSize lines at a time. A page can also outline a pair of board cells or switch the board into
 * selection mode. init loads the sprites and load wraps the text and sets the layout; load reads
 * bannerSprite's width, so init must come first. handleInput moves forward on committed key bits
 * and returns a nonzero code when the sequence is skipped or ends or a dialog confirms. paintBoard
 * draws the current page, and release frees the text and sprites.
 */
import javax.microedition.lcdui.Graphics;

public final class LevelScreen {
    private static int width;
    private static int height;
    private static int centerX;
    private static int centerY;
    /**
     * Index of the current page, 0 to 11; 11 means past the last page.
     */
    private static int currentLevel;
    /**
     * First wrapped line shown within the current page.
     */
    private static int stepOffset;
    /**
     * Number of wrapped lines shown per view, and the amount each advance moves.
     */
    private static int stepSize;
    /**
     * One wrap result per page: [0] is passed to drawText as the text, and [1] and [2] hold one
     * value per wrapped line; the length of [1] is the page's line count.
     */
    private static char[][][] messageLines;
    private static Sprite frameSprite;
    private static Sprite bannerSprite;
    private static Sprite cornerSprite;
    public static boolean dialogOpen;
    /**
     * Per page: empty for no highlight, {-1} for selection mode, or {row, col, row, col} for two
     * board cells.
     */
    private static int[][] pathCoords;
    private static int[][] defaultPaths;

    static {
        // Eleven entries, one per page; for example {6, 3, 7, 3} outlines rows 6 and 7 in column
        // 3.
        defaultPaths = new int[][] {{}, {}, {6, 3, 7, 3}, {1, 4, 1, 5}, {1, 4, 1, 5}, {5, 6, 5, 7}, {-1}, {-1}, {2, 6, 2, 7}, {}, {}};
    }

    public static int handleInput(int baseEvent) {
        if (dialogOpen) {
            // Result 0 closes the dialog and 1 leaves the screen; any other value keeps the dialog
            // open.
            int dialogResult = HudScreen.handleDialogInput();
            if (0 == dialogResult) {
                dialogOpen = false;
            } else if (1 == dialogResult) {
                GameController.repaintNeeded = true;
                GameController.paused = false;
                if (GameController.soundOn) {
                    GameController.soundOn = false;
                    // On leaving, the return code is 39 if soundOn was set, which is then cleared,
                    // and 123 otherwise.
                    return 39;
                }
                return 123;
            }
        } else {
            // 16777216 is part of the FIRE and confirm bits. Advancing by stepSize past the page's
            // end moves to the next page: with 7 lines and stepSize 3 the offsets go 0, 3, 6, and
            // then 9 >= 7 starts the next page.
            if (KeyState.wasPressed(16777216)) {
                if ((stepOffset += stepSize) >= messageLines[currentLevel][1].length) {
                    currentLevel++;
                    stepOffset = 0;
                }
            }
            // 8388608 is part of the cancel and back bits, so cancelling skips the whole sequence.
            if (KeyState.wasPressed(8388608)) {
                GameController.repaintNeeded = true;
                GameController.paused = false;
                if (GameController.soundOn) {
                    GameController.soundOn = false;
                    PlayerState.reset();
                    return 39;
                }
                return 123;
            }
            // currentLevel equals pathCoords.length (11) only once the last page has been passed.
            if (currentLevel == pathCoords.length) {
                GameController.repaintNeeded = true;
                GameController.paused = false;
                if (GameController.soundOn) {
                    GameController.soundOn = false;
                    return 39;
                }
                return 123;
            }
        }
        return 0;
    }

    public static void paintBoard(Graphics g) {
        // Past the last page nothing is drawn, which also keeps the indexes below in range.
        if (currentLevel == 11) {
            return;
        }
        int startX = centerX - (width >> 1);
        int startY = centerY - (height >> 1);
        int rectWidth = width;
        int rectHeight = height;
        // Three nested fills give a 2-pixel coloured border, a 2-pixel white border and a black
        // inside.
        g.setColor(-5754950);
        g.fillRect(startX, startY, rectWidth, rectHeight);
        g.setColor(16777215);
        g.fillRect(startX + 2, startY + 2, rectWidth - 4, rectHeight - 4);
        g.setColor(0);
        g.fillRect(startX + 4, startY + 4, rectWidth - 8, rectHeight - 8);
        bannerSprite.drawWithAnchor(g, 0, 0, 20);
        // The smaller of stepSize and the lines left; 7 lines, offset 6 and stepSize 3 give 1.
        int visibleSteps = stepSize > messageLines[currentLevel][1].length - stepOffset ? messageLines[currentLevel][1].length - stepOffset : stepSize;
        int innerHeight = height - 4 - 5;
        // Glyph width is used as the line pitch here and in load, so these two must agree.
        int lineCount = (innerHeight - 9) / GameController.smallFont.getLineHeight();
        // Guards the division below when the box is shorter than one line.
        int lineDivisor = lineCount == 0 ? 1 : lineCount;
        // The `/` binds before `>>`; with 100 pixels of space and line height 12, lineCount is 8,
        // 100 / 8 = 12 and 12 >> 1 = 6, so startLine is 15.
        int startLine = 9 + ((innerHeight - 9) / lineDivisor >> 1);
        int bannerWidth = bannerSprite.getWidth();
        for (int i = 0; i < visibleSteps; i++) {
            // Lines are centred horizontally in the space right of the banner.
            GameController.smallFont.drawText(g, messageLines[currentLevel][0], messageLines[currentLevel][1][i + stepOffset], messageLines[currentLevel][2][i + stepOffset], bannerWidth + (GameMain.width - bannerWidth >> 1), startLine + i * GameController.smallFont.getLineHeight(), 0, 0, GameMain.width, GameMain.height, 3);
        }
        if (pathCoords[currentLevel].length != 0) {
            // {-1} turns on selection and resets Inventory.cursorBase on every paint.
            if (pathCoords[currentLevel][0] == -1) {
                GameController.selectionActive = true;
                Inventory.cursorBase = 0;
            } else {
                GameController.selectionActive = false;
                Board.selectionPos = -1;
                Board.setCursor(0, 0);
                // Cells are 16 pixels (<< 4) from the board origin; entries 0 and 2 are rows and 1
                // and 3 are columns. {6, 3, 7, 3} gives xStart = originX + 48, yStart = originY +
                // 96 and yEnd = originY + 112.
                int xStart = Layout.boardOriginX + (pathCoords[currentLevel][1] << 4);
                int yStart = Layout.boardOriginY + (pathCoords[currentLevel][0] << 4);
                int xEnd = Layout.boardOriginX + (pathCoords[currentLevel][3] << 4);
                int yEnd = Layout.boardOriginY + (pathCoords[currentLevel][2] << 4);
                // Cells in the same column are boxed from yStart to yEnd; otherwise the box runs
                // from xStart to xEnd. Its corners sit 2 pixels outside the cells.
                if (xStart == xEnd) {
                    int x = xStart - 2;
                    int y = yStart - 2;
                    cornerSprite.drawWithAnchor(g, x, y, 20);
                    cornerSprite.drawTransformed(g, xStart + 16 + 2, y, 24, 5);
                    cornerSprite.drawTransformed(g, xStart + 16 + 2, yEnd + 16 + 2, 40, 3);
                    cornerSprite.drawTransformed(g, xStart - 2, yEnd + 16 + 2, 36, 6);
                } else {
                    int x = xStart - 2;
                    int y = yStart - 2;
                    cornerSprite.drawWithAnchor(g, x, y, 20);
                    cornerSprite.drawTransformed(g, xEnd + 16 + 2, y, 24, 5);
                    cornerSprite.drawTransformed(g, xEnd + 16 + 2, yStart + 16 + 2, 40, 3);
                    cornerSprite.drawTransformed(g, xStart - 2, yStart + 16 + 2, 36, 6);
                }
                // In the same column, frameSprite is drawn twice at the edge between the upper and
                // lower cell; in the same row, at the edge right of the first cell.
                if (pathCoords[currentLevel][1] == pathCoords[currentLevel][3]) {
                    int x = xStart + 8;
                    int y2 = yStart + 16;
                    frameSprite.drawWithAnchor(g, x + 4, y2 - 2, 3);
                    frameSprite.drawTransformed(g, xStart + 4, yStart + 16 + 2, 3, 3);
                } else if (pathCoords[currentLevel][0] == pathCoords[currentLevel][2]) {
                    int midX = xStart + 16;
                    int midY = yStart + 8;
                    frameSprite.drawTransformed(g, midX + 2, midY + 4, 3, 5);
                    frameSprite.drawTransformed(g, midX - 2, yStart + 4, 3, 6);
                }
            }
        }
        if (dialogOpen) {
            // The dialog is painted last so it sits over the page.
            HudScreen.drawDialog(g, 3);
        }
    }

    public static void init() {
        // These three sprites must be loaded before load, which reads the banner width, and before
        // paintBoard.
        frameSprite = new Sprite(StringTable.loadBytes(33555420), 105);
        bannerSprite = new Sprite(StringTable.loadBytes(33555544), 1);
        cornerSprite = new Sprite(StringTable.loadBytes(33554950), 105);
    }

    public static void load() {
        String[] messages = {StringTable.getText(570360570), StringTable.getText(570360676), StringTable.getText(570360361), StringTable.getText(570360307), StringTable.getText(570360205), StringTable.getText(570360091), StringTable.getText(570360859), StringTable.getText(570360740), StringTable.getText(570360617), StringTable.getText(570360229), StringTable.getText(570360119)};
        pathCoords = defaultPaths;
        // The bar sprite is created here only if Layout lacks one, and its height shrinks the box.
        if (Layout.barSprite == null) {
            Layout.barSprite = new Sprite(StringTable.loadBytes(33555129), 1);
        }
        centerX = GameMain.halfWidth;
        width = GameMain.width;
        // For example, a 320-pixel screen with a 20-pixel bar gives height 320 - 63 = 257.
        height = GameMain.height - (43 + Layout.barSprite.getHeight());
        messageLines = new char[messages.length][][];
        int i = 0;
        // Eleven pages, matching the message array and defaultPaths.
        while (i < 11) {
            // The wrap width leaves 10 pixels of margin plus the banner, so init must run
            // before this.
            messageLines[i] = GameController.smallFont.wrap(messages[i], width - 10 - bannerSprite.getWidth());
            i++;
        }

        centerY = height >> 1;
        // The 10 pixels match the box border and margins used when painting.
        stepSize = (height - 10) / GameController.smallFont.getLineHeight();
    }

    public static void showMessage() {
        HudScreen.initTiles();
        // The dialog tiles must be built before the dialog opens; release frees them again.
        HudScreen.openDialog("", new String[] {StringTable.getText(570360821)}, GameMain.width - 2, GameMain.halfHeight, 0);
    }

    public static void release() {
        // After this call, init and load must run again before painting.
        messageLines = null;
        frameSprite = null;
        bannerSprite = null;
        cornerSprite = null;
        // Frees the dialog tiles created by showMessage.
        HudScreen.releaseTiles();
    }

    public static void reset() {
        // Restarts at the first page and clears the board cursor and selection; the wrapped text
        // is not rebuilt.
        currentLevel = 0;
        stepOffset = 0;
        GameController.selectionActive = false;
        Board.selectionPos = -1;
        Board.setCursor(0, 0);
    }
}
