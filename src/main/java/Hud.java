/**
 * The stage's score, turn counter and item.
 */
public final class Hud {

    public static int       state;
    public static int       itemId;
    public static Sprite    counterSprite;
    /**
     * Reset to 0 when a stage starts. endStage keeps it only if it beats the saved best.
     */
    public static int       score;
    public static boolean   scoreChanged;

    public static void addScore(int points) {
        score += points;
    }
}
