/**
 * HUD sprites HudScreen loads and reads.
 */
public final class BoardView {

    // Item-slot frame; HudScreen loads it on first use and centres item icons on it.
    public static Sprite slotFrame;

    // HUD panel whose height places the enemy's popup; null means a 128-pixel panel.
    public static Sprite statusSprite;
}
