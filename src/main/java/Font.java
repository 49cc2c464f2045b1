import javax.microedition.lcdui.Graphics;

/**
 * The game's text renderer. A descriptor names a glyph image and its table as
 * (imageId << 32) | dataId, but no glyph art ships, so each font draws with the platform font the
 * descriptor picks, in its own colour (the screens never set a text colour). Nothing is loaded,
 * so the first font can be made before any resource.
 *
 * Control characters are never drawn: char 2 is a 1-pixel blank and the others (3 blinks, 11
 * centres, 12 right-aligns a line; newline) take no width. Anchors follow Graphics, but the font places the text
 * itself, because the screens also pass VCENTER and HCENTER | RIGHT, which drawString rejects.
 */
public final class Font {

    private static final long LARGE = 144117924020355395L;

    // The HUD's "+N" / "-N" popup fonts, one colour per piece group
    private static final long[] EFFECTS = {
        144117936905257787L, 144118198898262312L, 144116562515723185L, 144118362107020048L
    };
    private static final int[] EFFECT_COLOURS = { 0xFF5050, 0x50FF50, 0x50A0FF, 0xFFE040 };

    private final javax.microedition.lcdui.Font face;
    private final int colour;

    public Font(long descriptor) {
        int style = javax.microedition.lcdui.Font.STYLE_PLAIN;
        int size = javax.microedition.lcdui.Font.SIZE_SMALL;
        int colour = 0xFFFFFF;
        if (descriptor == LARGE) {
            style = javax.microedition.lcdui.Font.STYLE_BOLD;
            size = javax.microedition.lcdui.Font.SIZE_LARGE;
        }
        for (int i = 0; i < EFFECTS.length; i++) {
            if (descriptor == EFFECTS[i]) {
                style = javax.microedition.lcdui.Font.STYLE_BOLD;
                colour = EFFECT_COLOURS[i];
            }
        }
        face = javax.microedition.lcdui.Font.getFont(javax.microedition.lcdui.Font.FACE_SYSTEM, style, size);
        this.colour = colour;
    }

    public int getHeight() {
        return face.getHeight();
    }

    public int getLineHeight() {
        return getHeight();
    }

    public int charWidth(char c) {
        if (c == '\u0002') {
            return 1;
        }
        return c < ' ' ? 0 : face.charWidth(c);
    }

    // Widths are sums of glyph widths, so a string measured in pieces adds up to its whole.
    private int width(char[] chars, int start, int length) {
        int w = 0;
        for (int i = start; i < start + length; i++) {
            w += charWidth(chars[i]);
        }
        return w;
    }

    public int stringWidth(char[] chars) {
        return width(chars, 0, chars.length);
    }

    public int stringWidth(String s) {
        return stringWidth(s.toCharArray());
    }

    // When both HCENTER and RIGHT are set (the HUD popups pass 9), the text is centred on x.
    private void draw(Graphics g, char[] chars, int start, int length, int x, int y, int anchor) {
        int w = width(chars, start, length);
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= w >> 1;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= w;
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= face.getHeight() >> 1;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            y -= face.getHeight();
        }
        g.setFont(face);
        g.setColor(colour);
        // One glyph at a time, so the text lands exactly where the widths above put it.
        for (int i = start; i < start + length; i++) {
            char c = chars[i];
            if (c >= ' ') {
                g.drawChar(c, x, y, Graphics.TOP | Graphics.LEFT);
            }
            x += charWidth(c);
        }
    }

    public void drawText(Graphics g, String s, int x, int y, int anchor) {
        char[] chars = s.toCharArray();
        draw(g, chars, 0, chars.length, x, y, anchor);
    }

    /**
     * Draws one line of a wrap() result, chars[start .. start + length), inside the clip box. The
     * caller's clip is put back afterwards.
     */
    public void drawText(Graphics g, char[] chars, int start, int length, int x, int y, int clipX,
            int clipY, int clipW, int clipH, int anchor) {
        int oldX = g.getClipX();
        int oldY = g.getClipY();
        int oldW = g.getClipWidth();
        int oldH = g.getClipHeight();
        g.setClip(clipX, clipY, clipW, clipH);
        draw(g, chars, start, length, x, y, anchor);
        g.setClip(oldX, oldY, oldW, oldH);
    }

    // A caption centred on x, its top at y.
    public void drawChars(Graphics g, char[] chars, int x, int y) {
        draw(g, chars, 0, chars.length, x, y, Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * Breaks text into lines no wider than width, at spaces and '\n'. Returns
     * { chars, line starts, line lengths, line widths }, the last three one entry per line and
     * stored as chars; an empty text has no lines. A word wider than the line is cut, and every
     * line takes at least one visible character, so this ends even for width <= 0. Control
     * characters at the start of a paragraph stay at the start of its first line, where the
     * screens read them.
     */
    public char[][] wrap(String text, int width) {
        char[] chars = text.toCharArray();
        int n = chars.length;
        // Every line takes at least one character, so there are at most n lines.
        char[] starts = new char[n];
        char[] lengths = new char[n];
        char[] widths = new char[n];
        int count = 0;
        int pos = 0;
        while (pos < n) {
            int start = pos;
            int end;
            int next;
            int space = -1;
            int w = 0;
            while (true) {
                if (pos == n) {
                    end = next = n;
                    break;
                }
                char c = chars[pos];
                if (c == '\n') {
                    end = pos;
                    next = pos + 1;
                    break;
                }
                int cw = charWidth(c);
                if (cw > 0 && w > 0 && w + cw > width) {
                    if (c == ' ') {
                        end = pos;
                    } else if (space > start) {
                        end = space;
                    } else {
                        // No space to break at: the word is cut here.
                        end = pos;
                    }
                    next = end;
                    // The spaces at a break are dropped.
                    while (next < n && chars[next] == ' ') {
                        next++;
                    }
                    break;
                }
                if (c == ' ') {
                    space = pos;
                }
                w += cw;
                pos++;
            }
            int length = end - start;
            while (length > 0 && chars[start + length - 1] == ' ') {
                length--;
            }
            starts[count] = (char) start;
            lengths[count] = (char) length;
            widths[count] = (char) width(chars, start, length);
            count++;
            pos = next;
        }
        return new char[][] { chars, trim(starts, count), trim(lengths, count), trim(widths, count) };
    }

    private static char[] trim(char[] a, int count) {
        char[] result = new char[count];
        System.arraycopy(a, 0, result, 0, count);
        return result;
    }
}
