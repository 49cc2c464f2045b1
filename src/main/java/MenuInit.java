/**
 * Builds the main menu's assets and state once, before the menu is shown, with GameMain's screen
 * size already set. init creates the menu item sprites from resource bytes read by id through
 * StringTable.readBytes. It then activates four region pairs from Layout in TileData and makes
 * each pair a FrameAnimator that loops its pose from Layout.posePairs. It sizes a list box from
 * the quit sprite: left edge halfWidth minus its width, double its width wide, starting below
 * centre; for example, halfHeight 104 and a sprite 20 high give a height of 104-26-3-20-6 = 49.
 * That list opens in HudScreen with four label ids, after which the selection, arrow and slide
 * offsets and the info flag are reset.
 */
public final class MenuInit {

    static Sprite playItem;

    static Sprite settingsItem;

    static Sprite scoresItem;

    static Sprite creditsItem;

    static Sprite quitItem;

    static Sprite backItem;

    static Sprite pauseItem;

    static Sprite[] mainItems;

    static Sprite[] subItems;

    static Sprite resumeItem;

    static Sprite restartItem;

    static Sprite hintItem;

    static FrameAnimator[] screens;

    static Sprite footerItem;

    static Sprite copyrightItem;

    static int selectedIndex;

    static int leftArrowX;

    static int rightArrowX;

    static int arrowY;

    static int barTop;

    static int timer;

    static byte slideOffset;

    static byte arrowOffset;

    static boolean infoOpen;

    public static void init() {
        playItem = new Sprite(StringTable.readBytes(
                33554877), 5);
        settingsItem = new Sprite(StringTable.readBytes(
                33554958), 1);
        scoresItem = new Sprite(StringTable.readBytes(
                33554901), 5);
        creditsItem = new Sprite(StringTable.readBytes(
                33555052), 1);
        quitItem = new Sprite(StringTable.readBytes(
                33555569), 15);
        backItem = new Sprite(StringTable.readBytes(
                33554746), 5);
        pauseItem = new Sprite(StringTable.readBytes(
                33554812), 1);
        mainItems = new Sprite[4];
        mainItems[0] = new Sprite(StringTable.readBytes(
                33555070), 1);
        mainItems[1] = new Sprite(StringTable.readBytes(
                33555016), 1);
        mainItems[2] = new Sprite(StringTable.readBytes(
                33555230), 1);
        mainItems[3] = new Sprite(StringTable.readBytes(
                33555012), 1);
        subItems = new Sprite[4];
        subItems[0] = new Sprite(StringTable.readBytes(
                33555224), 1);
        subItems[1] = new Sprite(StringTable.readBytes(
                33554730), 1);
        subItems[2] = new Sprite(StringTable.readBytes(
                33555141), 1);
        subItems[3] = new Sprite(StringTable.readBytes(
                33555304), 1);
        resumeItem = new Sprite(StringTable.readBytes(
                33554742), 1);
        hintItem = new Sprite(StringTable.readBytes(
                33554800), 1);
        restartItem = new Sprite(StringTable.readBytes(
                33554887), 1);
        footerItem = new Sprite(StringTable.readBytes(
                33555325), 105);
        copyrightItem = new Sprite(StringTable.readBytes(
                33555464), 1);
        screens = new FrameAnimator[4];
        for (int i = 0; i <= 3; i++) {
            TileData.activateRegion(Layout.regionPairs[i][0],
                    Layout.regionPairs[i][1]);
            screens[i] = new FrameAnimator(Layout.regionPairs[i][0],
                    Layout.regionPairs[i][1]);
            screens[i].setPoseLooping(Layout.posePairs[i][0], true);
        }
        int[] labels = { 570360267, 570360201,
                570360860, 570360636 };
        int botWidth = quitItem.getWidth();
        int botHeight = quitItem.getHeight();
        int boxX = GameMain.halfWidth - botWidth;
        int boxTop = GameMain.halfHeight + botHeight;
        int boxW = botWidth << 1;
        int boxH = GameMain.halfHeight - 26 - 3 - botHeight - 6;
        HudScreen.openList(labels, boxX, boxTop, boxW, boxH, 3, 1);
        selectedIndex = 0;
        leftArrowX = -1;
        slideOffset = 1;
        arrowOffset = -1;
        HudScreen.initTiles();
        infoOpen = false;
    }
}
