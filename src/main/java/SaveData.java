/**
 * The player's progress: the chosen stage and a score per stage in each difficulty.
 */
public final class SaveData {

    public static int       stage;
    public static int       progress;
    /**
     * One best score per stage, indexed by SaveData.stage from 0 to 3.
     */
    public static int[]     normalScores   = new int[4];
    public static int[]     hardScores     = new int[4];
    public static int[]     veryHardScores = new int[4];
    public static boolean   debugMode;
}
