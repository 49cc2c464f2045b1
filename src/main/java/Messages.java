/**
 * Text and caption of the message panel (state 20). Nothing sets them yet, so the panel shows
 * empty until a message is stored here.
 */
public final class Messages {

    /**
     * Both stay null until a message is stored, and clear() returns them to that state.
     */
    public static String promptText;
    public static String titleText;

    // Runs after all record stores are deleted, so no message outlives the data it was about.
    public static void clear() {
        promptText = null;
        titleText = null;
    }
}
