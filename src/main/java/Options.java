import javax.microedition.lcdui.Graphics;

public final class Options {

    public static Font font;
    // Image shown in mode 4.
    private static Sprite cursor;
    // Entries for modes 1, 2 and 5 (mode 2 stores a single string).
    private static Object[] items;
    // Values returned by the mask filter for mode 1.
    public static int[] optionValues;
    // Numbers shown beside the entries in mode 5.
    private static int[] values;
    // Display time used in mode 4.
    private static int delay;
    // Tells what to draw.
    public static int mode;
    // Progress bar target and current value (mode 3).
    public static int stepIndex;
    public static int subStep;
    // Elapsed time sum, used for blinking.
    private static int frameCounter;
    // Caption lines drawn above the area.
    private static char[] topText;
    private static char[] bottomText;
    // Position of the option within the game's framebuffer.
    private static int areaX;
    private static int areaY;
    // Size of the option within the game's framebuffer.
    private static int areaWidth;
    private static int areaHeight;
    // Alignment and sizing flags for the layout.
    private static int layoutFlags;
    // Set true when layout is complete.
    public static boolean ready;
    // Position and size returned by the layout helpers.
    private static int[] layoutResult;
    // Selected entry in mode 1.
    public static int selected;
    private static char[][] wrappedLines;
    // Number of lines shown within window
    private static int visibleLines;
    // Height of all wrapped lines.
    private static int contentHeight;
    private static int scrollOffset;
    // Key repeat timer for up/down.
    private static int repeatTimer;
    public static boolean needsRedraw;
    private static boolean firstSetup;
    // Toggled in state 26 when cheats are enabled.
    public static boolean toggled;

    static {
        layoutResult = new int[2];
        needsRedraw = true;
        firstSetup = true;
        toggled = false;
    }

    // Prepares the system for option (resets/initializes/cleanup)
    public static void setMode(final int newMode) {
        ready = false;
        Options.mode = newMode;
        if (firstSetup) {
            areaY = (areaX = 0);
            areaWidth = GameMain.width;
            areaHeight = GameMain.height;
            Options.layoutFlags = 0;
        }
        else {
            Options.firstSetup = true;
        }
        Options.cursor = null;
        Options.items = null;
        Options.wrappedLines = null;
        Options.stepIndex = 0;
        setTexts(null, null);
    }

    // Shows a list from string vector applying a mask.
    public static void setLabels(final String[] entries, final int mask, final String topCaption, final String bottomCaption) {
        setMode(1);
        final Object[] filterByMask = MaskFilter.filterByMask(entries, mask);
        Options.items = (Object[]) filterByMask[0];
        Options.optionValues = (int[]) filterByMask[1];
        Options.selected = 0;
        setTexts(topCaption, bottomCaption);
        refresh();
    }

    // Set caption text
    private static void setTexts(final String top, final String bottom) {
        String text;
        if (top != null) {
            text = top;
        }
        else {
            text = null;
        }
        Options.topText = null;
        Options.bottomText = null;
        if (text != null) {
            Options.topText = text.toCharArray();
        }
        if (bottom != null) {
            text = bottom;
        }
        else {
            text = null;
        }
        if (text != null) {
            Options.bottomText = text.toCharArray();
        }
    }

    // Shows a single text with a caption.
    public static void showText(final String text, final String caption) {
        setMode(2);
        Options.items = new String[] {text};
        setTexts(caption, null);
        refresh();
    }

    // Shows a progress bar with a caption.
    public static void showText(final String caption) {
        setMode(3);
        delay = 0;
        setTexts(caption, null);
        refresh();
    }

    // Shows cursor
    public static void showCursor(final Sprite cursor) {
        setMode(4);
        Options.cursor = cursor;
        delay = 3000;
        refresh();
    }

    // Draws a numbered list of items with values from a String array and an int array.
    public static void showNumbered(final String[] items, final int[] values) {
        setMode(5);
        // Save values.
        Options.items = items;
        Options.values = values;
        // Clear the captions.
        setTexts(null, null);
        refresh();
    }

    // Builds the content for the current mode and lays it out.
    private static void refresh() {
        String stringToWrap = null;
        switch (mode) {
            case 1:// Draws lines from option vector
                final StringBuffer sbuffer = new StringBuffer(200);
                for (int i = 0; i < Options.items.length; ++i) {
                    String stringToAppend = (String) Options.items[i];
                    if (stringToAppend.equals("+-*/")) {
                        stringToAppend = GameStateMachine.textSlots[3];
                    }
                    sbuffer.append('\u000b').append(stringToAppend).append('\n');
                }
                stringToWrap = sbuffer.toString();
                break;
            case 2: // Draws 1st option
                stringToWrap = (String) Options.items[0];
                break;
            case 3:
                layoutColumns(areaWidth, areaHeight);
                break;
            case 4:
                layoutColumns(cursor.getWidth(), cursor.getHeight());
                break;
            case 5:// Numbered list with values
                stringToWrap = buildNumberedList();
                break;
            default:
                break;
        }
        if (stringToWrap != null) {
            layoutText(stringToWrap);
        }
        ready = true;
    }

    private static String buildNumberedList() {
        final int charWidth = font.charWidth(' ');
        final StringBuffer sbuffer = new StringBuffer(200);
        final String[] numbers = new String[values.length];
        int numberWidth = 0;
        for (int i = 0; i < values.length; ++i) {
            numbers[i] = String.valueOf(i + 1);
            numberWidth = Math.max(numberWidth, font.stringWidth(numbers[i]));
        }
        final int prefixWidth = numberWidth + font.stringWidth(". ");
        for (int j = 0; j < values.length; ++j) {
            final String value = String.valueOf(values[j]);
            final int padding = (areaWidth - 4 - 4 - 1 - prefixWidth - font.stringWidth((String) items[j])) - font.stringWidth(value);
            int pad = numberWidth - font.stringWidth(numbers[j]);
            while (true) {
                --pad;
                if (pad < 0)
                    break;
                sbuffer.append('\u0002');
            }
            sbuffer.append(numbers[j]).append(". ").append(items[j]);
            int spaces = padding / charWidth;
            int extra = padding - spaces * charWidth;
            while (true) {
                --spaces;
                if (spaces < 0)
                    break;
                sbuffer.append(' ');
            }
            while (true) {
                --extra;
                if (extra < 0)
                    break;
                sbuffer.append('\u0002');
            }
            sbuffer.append(value).append('\n');
        }
        return sbuffer.toString();

    }

    // Wraps text to the area width and fits the area to the wrapped lines.
    private static void layoutText(final String text) {
        if (text != null) {
            final int lineCount = (Options.wrappedLines = font.wrap(text, areaWidth - 4 - 4))[1].length;
            Options.visibleLines = Math.min(lineCount, (areaHeight - 4) / font.getLineHeight());
            Options.contentHeight = lineCount * font.getLineHeight();
            Options.scrollOffset = 0;
            int contentWidth;
            if ((layoutFlags & 0x40) != 0x0) {
                int maxWidth = 0;
                for (int i = 0; i < Options.wrappedLines[3].length; ++i) {
                    maxWidth = Math.max(Options.wrappedLines[3][i], maxWidth);
                }
                contentWidth = maxWidth;
            }
            else {
                contentWidth = areaWidth;
            }
            layoutColumns(contentWidth + 4 + 4, Options.visibleLines * font.getLineHeight() + 4);
        }
    }

    // Scroll options to show some item.
    // Selects an item and scrolls so that it stays visible.
    public static void scrollTo(final int selected) {
        if (mode == 1) {
            Options.selected = (selected + Options.items.length) % Options.items.length;
            if (Options.contentHeight > Options.areaHeight - 4) {
                final int lineHeight = font.getLineHeight();
                final int partial = Options.scrollOffset % lineHeight;
                final int firstVisible = Options.scrollOffset / lineHeight + ((partial > 0) ? 1 : 0);
                final int lastVisible = firstVisible + (Options.visibleLines - (((lineHeight - partial) % lineHeight > (Options.areaHeight - 4) % lineHeight) ? 2 : 1));
                if (Options.selected < firstVisible) {
                    Options.scrollOffset = Options.selected * lineHeight;
                }
                else if (Options.selected > lastVisible) {
                    Options.scrollOffset = (Options.selected + 1) * lineHeight - (Options.areaHeight - 4);
                }
            }
        }
    }

    // Updates menu logic and input
    public static void advance(final int delta) {
        if (!ready) {
            return;
        }
        frameCounter += delta;
        boolean up = KeyState.wasPressed(256);
        boolean down = KeyState.wasPressed(128);
        if (GameStateMachine.currentState == 25 || GameStateMachine.currentState == 26) {
            if (GameStateMachine.currentState == 26 && GameMain.cheatsEnabled && KeyState.wasPressed(2048)) {
                toggled = !toggled;
            }
            HudScreen.handleListInput();
        }
        else {
            // Key repeat while a direction is held.
            if (KeyState.isEvent(384)) {
                if (up || down) {
                    repeatTimer = 500;
                }
                else if ((repeatTimer -= delta) <= 0) {
                    if (KeyState.isEvent(256)) {
                        up = true;
                    }
                    else if (KeyState.isEvent(128)) {
                        down = true;
                    }
                    repeatTimer = 150;
                }
            }
            final int visibleHeight = areaHeight;
            switch (mode) {
                case 1:
                    boolean moved = false;
                    if (up) {
                        scrollTo(selected - 1);
                        moved = true;
                    }
                    else if (down) {
                        scrollTo(selected + 1);
                        moved = true;
                    }
                    if (GameStateMachine.currentState == 18) {
                        HudScreen.updateSelection(delta);
                    }
                    if (moved) {
                    }
                    return;
                case 2:
                case 5:
                    if (contentHeight > visibleHeight) {
                        final int lineHeight = font.getLineHeight();
                        if (up) {
                            scrollOffset = Math.max(0, scrollOffset - lineHeight);
                        }
                        else if (down) {
                            scrollOffset = Math.min(contentHeight - (areaHeight - 4), scrollOffset + lineHeight);
                        }
                    }
                    return;

                case 3:
                    // Advance the progress bar toward its target.
                    if (subStep < stepIndex) {
                        if ((subStep += 4) > stepIndex) {
                            subStep = stepIndex;
                        }
                    }
                    break;

                case 4:
                    if (!CooldownTimers.isActive()) {
                        CooldownTimers.start(0, delay);
                        return;
                    }
                    if (CooldownTimers.tick(0, delta)) {
                        mode = 6;
                    }
                    return;
            }
        }
    }

    // Draw the frame to the back buffer.
    public static void paint(final Graphics graphics) {
        if (!ready) {
            return;
        }
        int x = areaX;
        int y = areaY;
        int width = areaWidth;
        int height = areaHeight;
        boolean overlayDrawn = false;
        switch (GameStateMachine.currentState) {
            case 4:
            case 7:
            case 8:
            case 27:
            case 30:
            case 31:
            case 32:
            case 33:
            case 35:
            case 39:
            case 106:
            case 108:
            case 109:
            case 111:
            case 112:
            case 114:
            case 124:
            case 125:
            case 126:
            case 127:
                Overlay.draw(graphics, 1383500);
                overlayDrawn = true;
                break;

            case 18:
                HudScreen.drawBoard(graphics);
                return;
            case 23:
            case 29:
                GameController.paintBackground(graphics);
                overlayDrawn = true;
                break;
            case 25:
                GameController.paintBackground(graphics);
                GameController.largeFont.drawText(graphics, StringTable.getString(570360092), GameMain.halfWidth, 2, 17);
                HudScreen.drawPanelContents(graphics, 3, 1383500);
                return;

            case 26:
                GameController.paintBackground(graphics);
                GameController.largeFont.drawText(graphics, StringTable.getString(570360333), GameMain.halfWidth, 2, 17);
                HudScreen.drawPanelContents(graphics, 3, 1383500);
                return;

        }
        if (!needsRedraw) {
            RandomUtil.sleep(85L);
            return;
        }
        if (GameStateMachine.currentState >= 18 || Options.mode != 3) {
            if (18 != GameStateMachine.currentState) {
                if (!overlayDrawn) {
                    if (29 != GameStateMachine.currentState) {
                        if (23 != GameStateMachine.currentState) {
                            if (25 != GameStateMachine.currentState) {
                                if (26 != GameStateMachine.currentState) {
                                    if (30 != GameStateMachine.currentState) {
                                        if (104 != GameStateMachine.currentState) {
                                            if (105 != GameStateMachine.currentState) {
                                                if (31 != GameStateMachine.currentState) {
                                                    if (33 != GameStateMachine.currentState) {
                                                        if (27 != GameStateMachine.currentState) {
                                                            if (112 != GameStateMachine.currentState) {
                                                                if (109 != GameStateMachine.currentState) {
                                                                    if (108 != GameStateMachine.currentState) {
                                                                        if (111 != GameStateMachine.currentState) {
                                                                            if (106 != GameStateMachine.currentState) {
                                                                                if (114 != GameStateMachine.currentState) {
                                                                                    if (39 != GameStateMachine.currentState) {
                                                                                        if (32 != GameStateMachine.currentState) {
                                                                                            if (4 != GameStateMachine.currentState) {
                                                                                                if (7 != GameStateMachine.currentState) {
                                                                                                    if (8 != GameStateMachine.currentState) {
                                                                                                        if (35 != GameStateMachine.currentState) {
                                                                                                            if (124 != GameStateMachine.currentState) {
                                                                                                                if (125 != GameStateMachine.currentState) {
                                                                                                                    if (126 != GameStateMachine.currentState) {
                                                                                                                        if (127 != GameStateMachine.currentState) {
                                                                                                                            Overlay.draw(graphics, 0);
                                                                                                                        }
                                                                                                                    }
                                                                                                                }
                                                                                                            }
                                                                                                        }
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        if (topText != null || bottomText != null) {
            final int captionStep = font.getLineHeight() + 2;
            final int captionX = x + (width >> 1);
            final int captionY = y - ((bottomText != null) ? captionStep : 0);
            if (bottomText != null) {
                font.drawChars(graphics, bottomText, captionX, captionY);
            }
            if (topText != null) {
                font.drawChars(graphics, topText, captionX, captionY - captionStep);
            }
        }
        if (mode != 4 && mode != 3) {
            y += 2;
            height -= 4;
            x += 2;
            width -= 4;
        }
        graphics.setClip(x, y, width, height);
        switch (mode) {
            case 1: {
                int highlightWidth = width;
                if (contentHeight > height) {
                    highlightWidth -= 4;
                }
                switch (GameStateMachine.currentState) {
                    case 18:
                        // The board state draws its own selection.
                        break;
                    default:
                        graphics.setColor(15906560);
                        graphics.fillRect(x, y + selected * font.getLineHeight() - scrollOffset, highlightWidth, font.getLineHeight());
                        break;
                }
            }
            case 5:
            case 2:
                if (wrappedLines != null) {
                    int left = x;
                    if (contentHeight > height) {
                        // Scroll bar size, computed but not used.
                        Math.max(10, (height << 10) / contentHeight * height >> 10);
                    }
                    else {
                        left += 2;
                    }
                    final int lineHeight = font.getLineHeight();
                    final int partial = scrollOffset % lineHeight;
                    int lineY = y - partial;
                    final int firstLine = scrollOffset / lineHeight;
                    int endLine = firstLine + visibleLines;
                    if (partial > 0) {
                        ++endLine;
                    }
                    if (wrappedLines[1].length > visibleLines && (lineHeight - partial) % lineHeight < height % lineHeight) {
                        ++endLine;
                    }
                    for (int i = firstLine; i < endLine; ++i) {
                        int skip = 0;
                        boolean visible = true;
                        int anchor = 20;
                        int lineX = left;
                        final char[] chars = wrappedLines[0];
                        final char[] starts = wrappedLines[1];
                        final char[] lengths = wrappedLines[2];
                        // Leading control characters: 3 blinks the line, 11 centers it, 12 aligns it right.
                        while (true) {
                            boolean done = false;
                            switch (chars[starts[i] + skip]) {
                                case '\u0003': {
                                    if (frameCounter % 500 < 250) {
                                        visible = true;
                                        break;
                                    }
                                    visible = false;
                                    break;
                                }
                                case '\u000b': {
                                    anchor = 17;
                                    lineX = left + (width >> 1) - (width % 2 << 1);
                                    break;
                                }
                                case '\f': {
                                    anchor = 24;
                                    lineX += areaWidth - 4 - 4;
                                    break;
                                }
                                default: {
                                    done = true;
                                    break;
                                }
                            }
                            if (done) {
                                break;
                            }
                            ++skip;
                        }
                        if (visible) {
                            font.drawText(graphics, chars, starts[i] + skip, lengths[i] - skip, lineX, lineY, left, y, width, height, anchor);
                        }
                        lineY += lineHeight;
                    }
                    return;
                }
                return;
            case 3:
                if (GameStateMachine.currentState != 12) {
                    if (GameStateMachine.currentState != 39) {
                        graphics.setColor(1383500);
                        graphics.fillRect(x, y, width - 1, height - 1);
                        graphics.setColor(15906560);
                        graphics.drawRect(x, y, width - 1, height - 1);
                        if (subStep > 90) {
                            graphics.fillRect(x + 2, y + 2, width - 4, height - 4);
                        }
                        else {
                            graphics.fillRect(x + 2, y + 2, (width - 4) * subStep / 100, height - 4);
                        }
                        needsRedraw = true;
                        return;
                    }
                }
                return;
            case 4:
                if (GameStateMachine.frameIndex == 2) {
                    cursor.drawWithAnchor(graphics, GameMain.halfWidth, 0, 17);
                    if (GameMain.featureFlags[2] && frameCounter % 800 > 400) {
                        GameController.smallFont.drawText(graphics, StringTable.getString(570360665), GameMain.halfWidth, (GameMain.height << 2) / 5, 3);
                    }
                }
                else {
                    cursor.drawAt(graphics, x, y);
                }
                return;
        }
    }

    // Compute real window size given alignment and auto resize.
    public static void buildPanel(final int areaX, final int areaY, final int areaWidth, final int areaHeight, final int layoutFlags) {
        ready = false;
        Options.areaX = areaX;
        Options.areaY = areaY;
        Options.areaWidth = areaWidth;
        Options.areaHeight = areaHeight;
        Options.layoutFlags = layoutFlags;
        layoutAxis(Options.areaX, Options.areaWidth, GameMain.width, (Options.layoutFlags & 0x10) != 0x0, (Options.layoutFlags & 0x2) != 0x0, (Options.layoutFlags & 0x100) != 0x0, (Options.layoutFlags & 0x40) != 0x0);
        Options.areaX = Options.layoutResult[0];
        Options.areaWidth = Options.layoutResult[1];
        layoutAxis(Options.areaY, Options.areaHeight, GameMain.height, (Options.layoutFlags & 0x20) != 0x0, (Options.layoutFlags & 0x8) != 0x0, (Options.layoutFlags & 0x200) != 0x0, (Options.layoutFlags & 0x80) != 0x0);
        Options.areaY = Options.layoutResult[0];
        Options.areaHeight = Options.layoutResult[1];
        firstSetup = false;
    }

    private static void layoutColumns(final int contentWidth, final int contentHeight) {
        layoutAxisSimple(areaX, areaWidth, contentWidth, (layoutFlags & 0x10) != 0x0, (layoutFlags & 0x2) != 0x0, (layoutFlags & 0x40) != 0x0);
        areaX = layoutResult[0];
        areaWidth = layoutResult[1];
        layoutAxisSimple(areaY, areaHeight, contentHeight, (layoutFlags & 0x20) != 0x0, (layoutFlags & 0x8) != 0x0, (layoutFlags & 0x80) != 0x0);
        areaY = layoutResult[0];
        areaHeight = layoutResult[1];
        layoutFlags = 0;
    }

    private static void layoutAxis(int position, int size, final int screenSize, final boolean centered, final boolean anchoredEnd, final boolean fill, final boolean fitContent) {
        if (fill || fitContent) {
            if (centered) {
                size = screenSize;
            }
            else if (anchoredEnd) {
                size = position;
            }
            else {
                size = screenSize - position;
            }
        }
        if (centered) {
            position -= size >> 1;
        }
        else if (anchoredEnd) {
            position -= size;
        }
        Options.layoutResult[0] = position;
        Options.layoutResult[1] = size;
    }

    private static void layoutAxisSimple(int position, int size, final int contentSize, final boolean centered, final boolean anchoredEnd, final boolean fitContent) {
        if (fitContent) {
            if (centered) {
                position += size - contentSize >> 1;
            }
            else if (anchoredEnd) {
                position += size - contentSize;
            }
            size = contentSize;
        }
        layoutResult[0] = position;
        layoutResult[1] = size;
    }
}
