/**
 * Holds a sprite plus a source rectangle and destination point; copyFrom copies all seven fields,
 * sharing the other instance's Sprite reference.
 */
final class SavedState {
    public Sprite sprite;
    public int dstY;
    public int srcH;
    public int srcW;
    public int srcX;
    public int srcY;
    public int dstX;

    public final void copyFrom(SavedState other) {
        this.sprite = other.sprite;
        this.srcX = other.srcX;

        this.srcY = other.srcY;
        this.srcW = other.srcW;

        this.srcH = other.srcH;
        this.dstX = other.dstX;

        this.dstY = other.dstY;
    }
}
