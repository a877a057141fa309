/**
 * The stage's turn target and its time.
 */
public final class Clock {

    /**
     * The turns the stage lasts; MapScene.reset takes its turn limit from it.
     */
    public static int target;
    /**
     * Milliseconds added up by update. LevelConfig.set restarts it at 0.
     */
    public static int time;

    public static void update(int elapsed) {
        time += elapsed;
    }
}
