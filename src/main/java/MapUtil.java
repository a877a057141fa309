/**
 * Per-stage image ids and the tables of items and actor types.
 */
public final class MapUtil {

    public static final int[]      backgroundImages = {131144, 131145, 131146, 131147};
    public static final int[]      terrainImages    = {131140, 131141, 131142, 131143};
    /**
     * Item 1 has the flag that gives one more turn.
     */
    private static final boolean[] itemFlags        = {false, true};
    /**
     * Indexed by level, so scoreFor needs a level from 0 to 3: level 2 scores 20.
     */
    private static final int[]     levelScores      = {0, 10, 20, 30};

    public static boolean hasFlag(int item) {
        // item must be 0 or 1.
        return itemFlags[item];
    }

    /**
     * An actor scores by its level, whatever its type.
     */
    public static int scoreFor(int type, int level) {
        return levelScores[level];
    }

    public static boolean isWide(int type) {
        // Wider than one 64-pixel tile. With the sizes set in Actor, only type 35 is.
        return Actor.sizes[0][type] > 64;
    }
}
