final class SavedState {
    public Sprite cell;
    public int depth;
    public int maxRow;
    public int minCol;
    public int count;
    public int minRow;
    public int maxCol;

    /**
     * The Sprite is shared, not copied, so both states point at the same Sprite.
     */
    public final void copyFrom(SavedState other) {
        this.cell = other.cell;
        this.count = other.count;

        this.minRow = other.minRow;
        this.minCol = other.minCol;

        this.maxRow = other.maxRow;
        this.maxCol = other.maxCol;

        this.depth = other.depth;
    }
}
