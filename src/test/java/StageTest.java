/*
 * Starts stage index 1 from the menu and exercises MapScene's static state directly: its bounds
 * and turn limit, drawing, the numbered events that score, fill cells and start spawns, cursor
 * expiry, the end of the stage and the coordinate helpers. Checks hold the canvas monitor, so code
 * synchronized on the canvas cannot change that state mid-check.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;
import org.junit.Before;
import org.junit.Test;

/**
 * Stage 2 (index 1), started from the menu: columns 0 and 1 of 3 are playable, 4 turns.
 */
public class StageTest {

    private MainCanvas canvas;

    @Before
    public void setUp() throws Exception {
        canvas = Game.menu(new int[] {20, 0, 0, 0});
        Game.play();
        assertEquals(1, SaveData.stage);
    }

    /**
     * The first index takes 0 or 1, and the second takes the column.
     */
    private static int[][] cells(String name) throws Exception {
        return (int[][]) Game.field(MapScene.class, name);
    }

    /**
     * Counts the set flags among the first Actor.count entries, including any actor the test
     * spawned itself.
     */
    private static int activeActors() {
        int n = 0;
        for (int i = 0; i < Actor.count; i++) {
            n += Actor.active[i] ? 1 : 0;
        }
        return n;
    }

    @Test
    public void initSetsBoundsColumnsAndTheTurnLimit() throws Exception {
        synchronized (canvas) {
            // Bounds are in 15-bit fixed point with 48-pixel rows: minY is row 2, topBound row 5,
            // bottomBound row 7 and maxY row 8.
            assertEquals(2 * 48 << 15, Game.intField(MapScene.class, "minY"));
            assertEquals(8 * 48 << 15, MapScene.maxY);
            assertEquals(5 * 48 << 15, MapScene.topBound);
            assertEquals(7 * 48 << 15, MapScene.bottomBound);
            int[][] states = cells("cellStates");
            assertEquals(-1, states[0][0]);
            assertEquals(-1, states[1][1]);
            assertEquals(-2, states[0][2]);
            assertEquals(-2, states[1][2]);
            assertEquals(4, MapScene.turnLimit);
            // With item 1 held, reset adds one turn, taking the limit from 4 to 5.
            Hud.itemId = 1;
            MapScene.reset();
            assertEquals(5, MapScene.turnLimit);
        }
    }

    @Test
    public void drawsTheBackdropTilesAndCursors() throws Exception {
        Image image = Image.createImage(240, 276);
        synchronized (canvas) {
            MapScene.update(1);
            MainCanvas.graphics = image.getGraphics();
            MapScene.draw(MainCanvas.graphics);
        }
        int[] rgb = new int[2];
        // Layer 1 is at y 336 - 144 on screen: playable column 0 has its cursor, column 2 bare terrain.
        image.getRGB(rgb, 0, 1, 30, 200, 1, 1);
        image.getRGB(rgb, 1, 1, 210, 200, 1, 1);
        assertEquals(0x00DCFF, rgb[0] & 0xFFFFFF);
        assertEquals(0x806040, rgb[1] & 0xFFFFFF);
    }

    @Test
    public void eventsScoreFillColumnsAndSpawn() throws Exception {
        synchronized (canvas) {
            assertFalse(MapScene.isActive());
            MapScene.handleEvent(0, null);
            assertTrue(MapScene.isActive());
            MapScene.handleEvent(0, null);
            assertTrue(MapScene.isActive());

            Actor actor = Actor.spawn(1, 0, 64, 0);
            actor.level = 1;
            MapScene.handleEvent(1, actor);
            assertEquals(1, MapScene.turnCount);
            assertEquals(10, Hud.score);

            assertTrue(MapScene.isLayerClear());
            // x 64 is column 1, so event 3 opens that column's cell in the second row of
            // cellStates, turning -1 into 0.
            MapScene.handleEvent(3, actor);
            assertFalse(MapScene.isLayerClear());
            int[][] flags = cells("cellFlags");
            assertEquals(2, flags[1][0]);
            assertEquals(4, flags[1][1]);
            assertEquals(3, flags[1][2]);
            assertEquals(0, cells("cellStates")[1][1]);
            assertEquals(14, actor.state);

            // Column 1's slot spawns four actors, one as soon as it runs, then one each 400 ms.
            int[] steps = {1, 400, 1, 401, 401, 1000};
            int[] spawned = {1, 1, 2, 3, 4, 4};
            // Cumulative times of 1, 401, 402, 803, 1204 and 2204 ms give 1, 1, 2, 3, 4 and 4
            // spawns. Each further spawn comes on the first update 401 ms after the previous one,
            // and none follows the fourth.
            for (int i = 0; i < steps.length; i++) {
                MapScene.update(steps[i]);
                assertEquals(1 + spawned[i], activeActors());
            }
            for (int i = 1; i <= 4; i++) {
                // Each spawn stays at x 64 and rises one row: from 336 (row 7, the bottomBound
                // row) up to 192.
                assertEquals(64, Actor.actors[i].getCoord(0));
                assertEquals(336 - (i - 1) * 48, Actor.actors[i].getCoord(1));
            }

            Actor left = Actor.spawn(1, 0, 0, 0);
            MapScene.handleEvent(5, left);
            // Event 5 from x 0 flags column 0 but leaves slot 0's spawn stage at -1.
            assertEquals(4, flags[0][0]);
            assertEquals(3, flags[0][1]);
            assertEquals(-1, ((int[]) Game.field(MapScene.class, "spawnStages"))[0]);

            // A wide actor from x 0 spans columns 0 to 3, clamped to 0 and 1; it starts slot 0.
            Actor wide = Actor.spawn(35, 0, 0, 0);
            MapScene.handleEvent(3, wide);
            assertEquals(4, flags[1][0]);
            assertEquals(3, flags[1][2]);
            assertEquals(0, ((int[]) Game.field(MapScene.class, "spawnStages"))[0]);
            assertEquals(0, wide.state);

            MapScene.handleEvent(2, null);
            MapScene.handleEvent(4, null);
            assertEquals(2, MapScene.turnCount);
            assertEquals(2, Game.intField(MapScene.class, "finishedCount"));
        }
    }

    @Test
    public void aCursorExpiresAfterItsAnimation() throws Exception {
        synchronized (canvas) {
            MapScene.handleEvent(5, Actor.spawn(1, 0, 0, 0));
            // The cursor lasts 400 ms. At 399 ms the cell is still 0, and at 400 it turns to -2,
            // the same value as an unplayable cell.
            MapScene.update(399);
            assertEquals(0, cells("cellStates")[0][0]);
            MapScene.update(1);
            assertEquals(-2, cells("cellStates")[0][0]);
        }
    }

    @Test
    public void theStageEndsAtTheTurnLimitAndKeepsItsScore() throws Exception {
        synchronized (canvas) {
            Actor actor = Actor.spawn(1, 0, 0, 0);
            actor.level = 1;
            MapScene.handleEvent(1, actor);
            for (int i = 0; i < 3; i++) {
                MapScene.handleEvent(4, null);
            }
            assertFalse(MapScene.isDone());
            MapScene.handleEvent(2, null);
            assertTrue(MapScene.isDone());
        }
        // The wait runs after the synchronized block, so the canvas monitor is not held while the
        // stage closes and saves its score.
        Game.waitPlaying(false);
        assertFalse(canvas.playing);
        assertEquals(10, SaveData.normalScores[1]);
        // The next stage is open and preselected.
        assertEquals(2, MenuScreen.selectedItem);
    }

    @Test
    public void coordinateHelpers() throws Exception {
        synchronized (canvas) {
            assertEquals(192, MapScene.columnToPixel(3));
            assertEquals(96, MapScene.rowToPixel(2));
            // Column 7 wraps modulo three columns to column 1, which is 64 pixels. screenX(4)
            // likewise gives column 1 plus the 24-pixel margin.
            assertEquals(64, MapScene.wrapColumnPixel(7));
            assertEquals(96, MapScene.pixelRow(7));
            assertEquals(24 + 64, MapScene.screenX(4));
            assertEquals(96 - Camera.offsetY, MapScene.screenY(7));
            // Fixed-point x 64 and y 96 are column 1 and row 2, so the index is 2 rows of 3
            // columns plus 1, which is 7.
            assertEquals(2 * 3 + 1, MapScene.tileIndex(64 << 15, 2 * 48 << 15));
            assertTrue(MapScene.inRange(8 * 48 << 15));
            // Shift binds looser than arithmetic, so this is (96 - 1) << 15, one pixel above minY.
            assertFalse(MapScene.inRange(2 * 48 - 1 << 15));
            assertTrue(MapScene.overlapsRange(1 * 48 << 15, 48 << 15));
        }
    }
}
