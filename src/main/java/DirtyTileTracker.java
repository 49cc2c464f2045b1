/*
 * Splits the screen into a grid of tiles and records, for each tile, the clipped pieces of the
 * sprites drawn into it during a frame. It compares those pieces with the previous frame's so that
 * only changed tiles are cleared and redrawn. configure must run once GameMain.width and
 * GameMain.height are known. Each frame then calls addRegion for every sprite in back-to-front
 * order, then paint, then swapFrames, which turns the current pieces into the previous ones and
 * empties the current lists. markAllDirty forces a full redraw, and release drops the arrays.
 */
import javax.microedition.lcdui.Graphics;

public final class DirtyTileTracker {

    /**
     * Per-tile redraw flags, indexed [row][col] like every other per-tile array here.
     */
    private static boolean[][] dirty;

    private static int rows;

    private static int cols;

    private static int tileWidth;

    private static int tileHeight;

    /**
     * First column, first row, last column and last row, inclusive, of the tiles a region covers.
     */
    private static int[] tileRange = new int[4];

    /**
     * Pieces recorded in the frame before the current one, compared slot by slot with rects.
     */
    private static SavedState[][][] prevRects;

    /**
     * Pieces recorded for the current frame; each tile starts with 10 slots and grows by 5 when
     * full.
     */
    private static SavedState[][][] rects;

    private static int[][] prevCounts;

    /**
     * Number of filled slots per tile this frame; prevCounts holds the same count for the previous
     * frame.
     */
    private static int[][] counts;

    /**
     * Scratch rectangles shared by every addRegion call, each stored as left, top, right, bottom
     * with the right and bottom edges exclusive.
     */
    private static int[] boundsTmp = new int[4];

    private static int[] clipTmp = new int[4];

    private static int[] intersectTmp = new int[4];

    public static void configure(int wide, int tall) {
        tileWidth = wide;
        tileHeight = tall;
        // Rounds up so a partly visible last tile still gets a column; for example, a width of 176
        // with 32-pixel tiles gives (176+31)/32 = 6 columns.
        cols = (GameMain.width + tileWidth - 1) / tileWidth;
        rows = (GameMain.height + tileHeight - 1) / tileHeight;
        dirty = new boolean[rows][cols];
        prevRects = new SavedState[rows][cols][10];
        rects = new SavedState[rows][cols][10];
        prevCounts = new int[rows][cols];
        counts = new int[rows][cols];
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                for (int slot = 0; slot < 10; slot++) {
                    prevRects[row][col][slot] = new SavedState();
                    rects[row][col][slot] = new SavedState();
                }
                prevCounts[row][col] = 0;
                counts[row][col] = 0;
            }
        }
        // A fresh grid has no previous frame to compare against, so every tile starts dirty.
        markAllDirty();
    }

    public static void release() {
        dirty = null;
        prevRects = null;
        rects = null;
        prevCounts = null;
        counts = null;
    }

    public static void markAllDirty() {
        // Returns quietly before configure or after release, when the arrays are null.
        if (dirty == null) return;
        for (int row = 0; row < dirty.length; row++) {
            for (int col = 0; col < dirty[row].length; col++) {
                dirty[row][col] = true;
            }
        }
        // Zeroing prevCounts makes every piece recorded next frame count as new, and zeroing
        // counts drops any half-recorded frame.
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                prevCounts[row][col] = 0;
                counts[row][col] = 0;
            }
        }
    }

    // Records the part of the sprite region that falls into each covered tile.
    public static void addRegion(Sprite sprite, int w, int h,
            int drawX, int drawY, int anchor) {
        // Converts the anchor to a top-left corner using the MIDP bits BOTTOM (0x20), VCENTER
        // (0x02), RIGHT (0x08) and HCENTER (0x01); for example, BOTTOM with h=20 at drawY=100
        // gives a top of 80.
        if (0 != (anchor & 0x20)) {
            drawY -= h;
        } else if (0 != (anchor & 0x02)) {
            drawY -= h / 2;
        }
        if (0 != (anchor & 0x08)) {
            drawX -= w;
        } else if (0 != (anchor & 0x01)) {
            drawX -= w / 2;
        }
        boolean intersects;
        // A region entirely off screen records nothing; otherwise the covered tile range is
        // clamped to the grid.
        if (drawX < GameMain.width && drawY < GameMain.height
                && drawX + w - 1 >= 0 && drawY + h - 1 >= 0) {
            // A negative left edge clamps to column 0, and an edge past the screen clamps to the
            // last column or row.
            tileRange[0] = (drawX > 0) ? (drawX / tileWidth) : 0;
            tileRange[1] = (drawY > 0) ? (drawY / tileHeight) : 0;
            tileRange[2] = (drawX + w - 1 < GameMain.width)
                    ? ((drawX + w - 1) / tileWidth) : cols - 1;
            tileRange[3] = (drawY + h - 1 < GameMain.height)
                    ? ((drawY + h - 1) / tileHeight) : rows - 1;
            intersects = true;
        } else {
            intersects = false;
        }
        if (!intersects) return;
        for (int row = tileRange[1]; row <= tileRange[3]; row++) {
            for (int col = tileRange[0]; col <= tileRange[2]; col++) {
                // Tile rectangle in screen pixels, followed by the full sprite rectangle, both
                // with exclusive right and bottom edges.
                boundsTmp[0] = col * tileWidth;
                boundsTmp[1] = row * tileHeight;
                boundsTmp[2] = boundsTmp[0] + tileWidth;
                boundsTmp[3] = boundsTmp[1] + tileHeight;
                clipTmp[0] = drawX;
                clipTmp[1] = drawY;
                clipTmp[2] = clipTmp[0] + w;
                clipTmp[3] = clipTmp[1] + h;
                if (clipTmp[0] <= boundsTmp[2] && boundsTmp[0] <= clipTmp[2]
                        && clipTmp[1] <= boundsTmp[3]
                        && boundsTmp[1] <= clipTmp[3]) {
                    // The overlap is the larger of the left and top edges and the smaller of the
                    // right and bottom edges.
                    intersectTmp[0] = Math.max(boundsTmp[0], clipTmp[0]);
                    intersectTmp[1] = Math.max(boundsTmp[1], clipTmp[1]);
                    intersectTmp[2] = Math.min(boundsTmp[2], clipTmp[2]);
                    intersectTmp[3] = Math.min(boundsTmp[3], clipTmp[3]);
                    intersects = true;
                } else {
                    intersects = false;
                }
                if (intersects) {
                    // Slot fields hold source x, source y, width, height, destination x
                    // and destination y, in the order drawRegion takes them in paint.
                    rects[row][col][counts[row][col]].sprite = sprite;
                    // The source offset is measured inside the sprite; for example, a sprite at
                    // drawX=-10 gives srcX=10 in column 0, so its hidden left strip is skipped.
                    rects[row][col][counts[row][col]].srcX =
                            intersectTmp[0] - drawX;
                    rects[row][col][counts[row][col]].srcY =
                            intersectTmp[1] - drawY;
                    rects[row][col][counts[row][col]].srcW =
                            intersectTmp[2] - intersectTmp[0];
                    rects[row][col][counts[row][col]].srcH =
                            intersectTmp[3] - intersectTmp[1];
                    rects[row][col][counts[row][col]].dstX =
                            intersectTmp[0];
                    rects[row][col][counts[row][col]].dstY =
                            intersectTmp[1];
                    counts[row][col]++;
                    // Grow both slot arrays of this tile when full.
                    if (counts[row][col] > rects[row][col].length - 1) {
                        SavedState[] grownCur =
                                new SavedState[rects[row][col].length + 5];
                        SavedState[] grownPrev =
                                new SavedState[grownCur.length];
                        for (int i = 0; i < grownCur.length; i++) {
                            grownCur[i] = new SavedState();
                            grownPrev[i] = new SavedState();
                            if (i < counts[row][col]) {
                                grownCur[i].copyFrom(rects[row][col][i]);
                                grownPrev[i].copyFrom(prevRects[row][col][i]);
                            }
                        }
                        rects[row][col] = grownCur;
                        prevRects[row][col] = grownPrev;
                    }
                    // Only the slot just written is compared, against the same slot of the
                    // previous frame. A slot beyond last frame's count is always a change, so
                    // order matters: the same pieces drawn in a different order also mark the tile
                    // dirty.
                    if (!dirty[row][col]) {
                        boolean changed;
                        if (counts[row][col] > prevCounts[row][col]) {
                            changed = true;
                        } else {
                            SavedState cur =
                                    rects[row][col][counts[row][col] - 1];
                            SavedState prev =
                                    prevRects[row][col][
                                            counts[row][col] - 1];
                            changed = cur.sprite != prev.sprite
                                    || cur.srcX != prev.srcX
                                    || cur.srcY != prev.srcY
                                    || cur.srcW != prev.srcW
                                    || cur.srcH != prev.srcH
                                    || cur.dstX != prev.dstX
                                    || cur.dstY != prev.dstY;
                        }
                        if (changed) {
                            dirty[row][col] = true;
                        }
                    }
                }
            }
        }
    }

    // Clears and redraws only the tiles whose content changed.
    public static void paint(Graphics graphics) {
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                // Fewer pieces than last frame means something left this tile even though every
                // remaining slot matched, so its old pixels must be cleared.
                if (!dirty[row][col]
                        && counts[row][col] < prevCounts[row][col]) {
                    dirty[row][col] = true;
                }
                if (dirty[row][col]) {
                    // The tile is cleared to black, then its pieces are drawn in recorded order,
                    // so later sprites cover earlier ones.
                    graphics.setColor(0x000000);
                    graphics.fillRect(col * tileWidth, row * tileHeight,
                            tileWidth, tileHeight);
                    for (int i = 0; i < counts[row][col]; i++) {
                        rects[row][col][i].sprite.drawRegion(graphics,
                                rects[row][col][i].srcX,
                                rects[row][col][i].srcY,
                                rects[row][col][i].srcW,
                                rects[row][col][i].srcH,
                                rects[row][col][i].dstX,
                                rects[row][col][i].dstY,
                                Graphics.TOP | Graphics.LEFT);
                    }
                    dirty[row][col] = false;
                }
            }
        }
    }

    /**
     * Call after paint and before the next frame's addRegion calls, because paint reads counts and
     * this method resets them to zero.
     */
    public static void swapFrames() {
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                for (int slot = 0; slot < counts[row][col]; slot++) {
                    prevRects[row][col][slot].copyFrom(rects[row][col][slot]);
                }
                prevCounts[row][col] = counts[row][col];
                counts[row][col] = 0;
            }
        }
    }
}
