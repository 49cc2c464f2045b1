import javax.microedition.lcdui.Graphics;

/**
 * Plays a pose from TileData as a timeline of per-frame tick counts, and can run in either
 * direction or loop.
 */
public final class FrameAnimator {

    // index of animation group in data set
    private int groupIndex;

    // current pose index
    private int poseIndex;

    // total frames count in pose
    private int frameCount;

    // current frame index
    private int frameIndex;

    // total ticks count for current pose
    private int totalTicks;

    // list of frames for current pose
    private int[] frameTicks;

    // loop playing flag for current pose
    private boolean looping;

    // animation direction - normal -  1, reversed - -1
    private int direction;

    // total ticks for all previous frames of pose in current direction
    private int elapsedTicks;

    // target ticks for current frame in current direction
    private int targetTicks;

    // previous target ticks value
    private int previousTarget;

    // additional transform flags
    private int flags;

    // initial x position to render
    private int offsetX;

    // initial y position to render
    private int offsetY;

    // animator for data group 0
    public FrameAnimator() {
        this(0, 0);
    }

    // animator for the given data group
    public FrameAnimator(int aniIndex, int pose) {
        // The pose argument is ignored, so no pose is loaded until start or one of the setPose
        // methods runs.
        groupIndex = aniIndex;
    }

    public final void setOffset(int offsetX, int offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    // set up new pose
    public final void setPose(int newPose) {
        // Keeps the current looping mode and flags, and always restarts from the first frame going
        // forwards.
        start(newPose, looping, flags);
    }

    public final void setPoseLooping(int newPose, boolean looping) {
        start(newPose, looping, flags);
    }

    public final void start(int newPose, boolean looping, int flags) {
        poseIndex = newPose;
        // Precondition: the pose must have at least one frame, because seekFrame reads
        // frameTicks[0] and frameTicks[frameCount - 1].
        frameTicks = TileData.altDelays[groupIndex][poseIndex];
        frameCount = frameTicks.length;
        totalTicks = 0;
        for (int i = 0; i < frameCount; i++)
            totalTicks += frameTicks[i];

        this.looping = looping;
        // Resets with direction 1, so a new pose always plays forwards even if the old one ran
        // backwards.
        resetTo(1);
        this.flags = flags;
    }

    // set draw flags
    public final void setFlags(int newFlags) {
        flags = newFlags;
    }

    // animate 'ticks' forward - if value is negative - animate backward
    public final boolean advance(int ticks) {
        // A finished non-looping pose ignores further ticks, so advance returns true only on the
        // call that reaches the end.
        if (isFinished() || ticks == 0)
            return false;

        // A count of the other sign turns the pose around; the current frame's edges swap.
        if (ticks < 0 != direction < 0) {
            direction = -direction;
            int edge = targetTicks;
            targetTicks = previousTarget;
            previousTarget = edge;
        }
        elapsedTicks += ticks;
        // One large tick value can cross several frames, and with looping it can cross several
        // whole cycles.
        while (direction > 0 && elapsedTicks >= targetTicks || direction < 0 && elapsedTicks <= targetTicks) {
            if (frameIndex == (direction > 0 ? frameCount - 1 : 0)) {
                if (looping) {
                    // Wrapping keeps the overshoot. With delays {3,5} and 10 ticks forward, 10 - 8
                    // = 2, which lands in frame 0.
                    elapsedTicks -= totalTicks * direction;
                    seekFrame(direction);
                    continue;
                }
                // Clamps to the end, so isFinished then matches exactly once the last frame's
                // target is reached.
                elapsedTicks = direction > 0 ? totalTicks : 0;
                return true;
            }

            frameIndex += direction;
            previousTarget = targetTicks;
            // Going backwards this subtracts. With delays {3,5} starting at the end, targetTicks
            // drops from 3 to 0 on frame 0.
            targetTicks += frameTicks[frameIndex] * direction;
        }
        return false;
    }

    /**
     * Only holds the context during paint, so drawFrame can reach it without an extra parameter.
     */
    private static Graphics graphics;

    // draw at default position
    public final void paint(Graphics g) {
        graphics = g;
        drawFrame(DRAW);
        graphics = null;
    }

    // draw shifted by x, y
    public final void paintAt(Graphics g, int x, int y) {
        // Shifts the offset only for this draw and restores it afterwards.
        offsetX += x;
        offsetY += y;
        paint(g);
        offsetX -= x;
        offsetY -= y;
    }

    /**
     * Holds minX, minY, maxX, maxY, width and height. It is shared by all animators and
     * overwritten on each computeBounds call.
     */
    public static int[] bounds = new int[6];

    public final void computeBounds() {
        bounds[0] = bounds[1] = Integer.MAX_VALUE;
        bounds[2] = bounds[3] = Integer.MIN_VALUE;
        drawFrame(BOUNDS);
        bounds[4] = bounds[2] - bounds[0];
        bounds[5] = bounds[3] - bounds[1];
    }

    // set loop mode for current pose
    public final void setLooping(boolean looping) {
        this.looping = looping;
    }

    // reset current pose to beginning
    public final void restart() {
        resetTo(direction);
    }

    public final boolean isFinished() {
        // This needs both the end frame and the exact end tick. A looping pose never counts as
        // finished.
        return !looping && frameIndex == (direction > 0 ? frameCount - 1 : 0) && elapsedTicks == targetTicks;
    }

    public final int getTotalTicks() {
        return totalTicks;
    }

    // draw frame modes
    private static final int DRAW = 0;
    /**
     * No call here passes MEASURE; in that mode drawFrame computes positions but neither draws nor
     * records them.
     */
    private static final int MEASURE = 1;
    private static final int BOUNDS = 2;

    private static short scratchFrame[][] = new short[1][3];

    private void drawFrame(int mode) {
        short i = TileData.altIndexes[groupIndex][poseIndex][frameIndex];
        for (
            int j = TileData.frameLengths[groupIndex][i] - 1;
            j >= 0; j--) {

            short k = TileData.frameIndexes[groupIndex][i][j];
            int frameX = TileData.frameValues[groupIndex][i][j] >> 16,
                frameY = (short)TileData.frameValues[groupIndex][i][j], packedRegion;
            for (
                int l = TileData.groupRowCounts[groupIndex][k] - 1;
                l >= 0; l--) {

                short cellIndex = TileData.cellIndexes[groupIndex][k][l];

                // A one-entry scratch list, so each cell is handled as a single icon with no extra
                // shift.
                scratchFrame[0][0] = cellIndex;
                scratchFrame[0][1] = scratchFrame[0][2] = 0;
                for (
                    int entry = 0;
                    entry < scratchFrame.length;
                    entry++) {

                    short iconIndex = scratchFrame[entry][0];
                    int gridPacked = TileData.cellValues[groupIndex][k][l];
                    int x = frameX + (gridPacked >> 16) +
                        scratchFrame[entry][1],
                        
                        y = frameY + (short)gridPacked +
                            scratchFrame[entry][2],
                        
                        width, height;

                    packedRegion = TileData.getTilePacked(iconIndex);
                    width = packedRegion >>> 16;
                    height = packedRegion & 0xffff;

                    // The mirror happens before the offset is added, so it flips around the
                    // animator's origin.
                    if ((flags & 2) != 0) 
                        x = -(x + width); // reverse x

                    if ((flags & 1) != 0) 
                        y = -(y + height); // reverse y

                    // The swap runs after both flips, so flags 4 combined with 2 or 1 is applied
                    // in that order.
                    if ((flags & 4) != 0) { // transpose x-y and width-height
                        int t = x;
                        x = y;
                        y = t;
                        t = width;
                        width = height;
                        height = t;
                    }

                    x += offsetX;
                    y += offsetY;
                    if (mode == DRAW) {
                        if (TileData.isFixedTile(iconIndex)) {
                            byte cellFlags = TileData.getCellFlags(iconIndex);
                            TileData
                                .getCell(iconIndex, false)
                                .drawAnchored(
                                    graphics,
                                    x,
                                    y,
                                    cellFlags ^ combineFlags(flags, cellFlags)
                                );
                            continue;
                        }
                        int c;

                        // Tiles that are not fixed are drawn as solid rectangles, and a colour of
                        // -1 means nothing is drawn.
                        if ((c = TileData.rectColors[iconIndex - 637]) != -1) {
                            graphics.setColor(c);
                            graphics.fillRect(x, y, width, height);
                        }
                    } else if (mode != MEASURE) {
                        bounds[0] = x >= bounds[0] ? bounds[0] : x;
                        bounds[2] = x + width < bounds[2] ? bounds[2] : x + width;
                        bounds[1] = y >= bounds[1] ? bounds[1] : y;
                        bounds[3] = y + height < bounds[3] ? bounds[3] : y + height;
                    }
                }
            }
        }
    }

    // converts raw flags to packed flags
    private static int combineFlags(int rawFlags, int cellFlags) {
        // Bit 4 stays as it is. When cellFlags bit 4 is set, the shift is 1, which swaps raw bits
        // 1 and 2.
        return (((rawFlags & 4 /* if applied - (x<->y) */
            )) |
            /* horizontal flip -> 2, vertical flip -> 1 */
            ((rawFlags << (cellFlags >> 2 /* if applied - 1 <-> 2 */
            )) & 2) | ((rawFlags >> (cellFlags >> 2)) & 1));
    }

    // start animate at specified direction
    private void resetTo(int sign) {
        seekFrame(sign);
        // Puts elapsed time at the start edge of the frame in the chosen direction: 0 going
        // forwards, totalTicks going backwards.
        elapsedTicks = previousTarget;
        direction = sign;
    }

    // seek specified frame at specified direction
    private void seekFrame(int sign) {
        if (sign == 1) {
            frameIndex = 0;
            previousTarget = 0;
            targetTicks = frameTicks[0];
            return;
        }
        frameIndex = frameCount - 1;
        previousTarget = totalTicks;
        // Going backwards the last frame spans from totalTicks down to totalTicks minus its delay.
        targetTicks = totalTicks - frameTicks[frameCount - 1];
    }
}
