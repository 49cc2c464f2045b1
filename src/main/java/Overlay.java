import javax.microedition.lcdui.Graphics;

/**
 * Full-screen fills and clip resets. Screens leave clips behind after drawing regions, so every
 * fill first opens the clip to the whole screen. Colours are 0xRRGGBB; alpha bits are ignored.
 */
public final class Overlay {

    /**
     * The clip is reset before the colour is set, so a clip left by the last screen cannot cut
     * this fill short.
     */
    public static void fillBackground(Graphics g, int colour) {
        resetClip(g);
        // The mask drops the alpha byte, so 0xFF336699 and 0x336699 fill with the same colour.
        g.setColor(colour & 0xFFFFFF);
        g.fillRect(0, 0, GameMain.width, GameMain.height);
    }

    /**
     * This and the other fill names below only call fillBackground, so they behave the same.
     */
    public static void fill(Graphics g, int colour) {
        fillBackground(g, colour);
    }

    public static void fillBackdrop(Graphics g, int colour) {
        fillBackground(g, colour);
    }

    public static void drawBackground(Graphics g, int colour) {
        fillBackground(g, colour);
    }

    public static void draw(Graphics g, int colour) {
        fillBackground(g, colour);
    }

    public static void beginOverlay(Graphics g, int colour) {
        fillBackground(g, colour);
    }

    public static void drawLayer(Graphics g, int colour) {
        fillBackground(g, colour);
    }

    /**
     * This covers the whole screen from the origin, GameMain.width by GameMain.height. Every clip
     * method here ends in this call.
     */
    public static void resetClip(Graphics g) {
        g.setClip(0, 0, GameMain.width, GameMain.height);
    }

    public static void restoreClip(Graphics g) {
        resetClip(g);
    }

    public static void endOverlay(Graphics g) {
        resetClip(g);
    }

    public static void drawFrame(Graphics g) {
        resetClip(g);
    }

    // Before the first full-screen layer of a frame.
    public static void begin(Graphics g) {
        resetClip(g);
    }

    // Before the boot screens fill the background.
    public static void drawBackdrop(Graphics g) {
        resetClip(g);
    }

    // The soft-key labels sit at the bottom edge, outside any clip a screen left behind.
    public static void drawBar(Graphics g) {
        resetClip(g);
    }
}
