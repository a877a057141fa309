import javax.microedition.lcdui.Graphics;

/**
 * The current stage's layout, set from a table when the stage starts.
 */
public final class LevelConfig {

    public static int startRow;
    public static int rowCount;
    public static int columns;
    public static int firstColumn;
    public static int lastColumn;
    public static int slotCount;

    /**
     * Per stage: startRow, rowCount, columns, firstColumn, lastColumn, turn target. Three 64-pixel
     * columns fit a 240-wide screen; with 11 rows both layers stay on a 320-high one.
     */
    private static final int[][] stages = {
        {0, 11, 3, 0, 2, 3},
        {0, 11, 3, 0, 1, 4},
        {1, 11, 3, 1, 2, 5},
        {1, 11, 3, 0, 2, 6},
    };

    /**
     * stage must be 0 to 3, the rows of the table.
     */
    public static void set(int stage) {
        int[] row = stages[stage];
        startRow = row[0];
        rowCount = row[1];
        columns = row[2];
        firstColumn = row[3];
        lastColumn = row[4];
        // Counts columns from first to last, inclusive. Stage 1 runs from column 0 to 1, which
        // gives 2 slots.
        slotCount = lastColumn - firstColumn + 1;
        Clock.target = row[5];
        // The clock restarts with the target, so a stage never carries over time from the one
        // before.
        Clock.time = 0;
    }

    /**
     * The backdrop: the camera's view, then the unfilled tiles and live cursors of both layers.
     */
    public static void draw(Graphics g) {
        // The camera's view comes first so both layers draw over it.
        Camera.draw(g);
        for (int layer = 0; layer < 2; layer++) {
            MapScene.drawLayer(g, layer, false);
        }
    }
}
