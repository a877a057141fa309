import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;
import org.junit.Before;
import org.junit.Test;

/**
 * Each test works under the canvas's lock, so the frame thread cannot move the camera while it
 * checks.
 */
public class CameraTest {

    private MainCanvas canvas;

    @Before
    public void setUp() throws Exception {
        // Every test starts at the stage menu with a live canvas.
        canvas = Game.start();
    }

    /**
     * Sets the stage, then the camera as a stage's start does.
     */
    private static void start(int stage, int progress, int cols, int rows) {
        SaveData.stage = stage;
        SaveData.progress = progress;
        // 240 by 276 matches the image that drawnAt paints.
        Camera.setup(0, 0, 240, 276);
        Camera.load(null, cols, rows);
        Camera.resetScroll();
    }

    /**
     * Draws the camera's view, with the Graphics held where the canvas paints.
     */
    private static int[] drawnAt(int x, int[] ys) {
        Image image = Image.createImage(240, 276);
        // Cell.render draws through MainCanvas.graphics, so this points it at the test image.
        MainCanvas.graphics = image.getGraphics();
        Camera.draw(MainCanvas.graphics);
        int[] rgb = new int[ys.length];
        for (int i = 0; i < ys.length; i++) {
            image.getRGB(rgb, i, 1, x, ys[i], 1, 1);
            // Drops alpha so colours compare as 0xRRGGBB.
            rgb[i] &= 0xFFFFFF;
        }
        return rgb;
    }

    @Test
    public void drawsTheStage0OverlayOrTheBackgroundAndChunks() throws Exception {
        synchronized (canvas) {
            start(0, 2, 3, 11);
            // Stage 0 at progress 2 shows the overlay colour at y 200.
            assertEquals(0x204020, drawnAt(100, new int[] {100, 200})[1]);
            // A vertical anchor moves the picture down, leaving the screen above it blank.
            Camera.setup(0, 100, 240, 276);
            Camera.load(null, 3, 11);
            assertEquals(0xFFFFFF, drawnAt(100, new int[] {50})[0]);
            // Past progress 2, and on other stages, the chunks stand in a band at y 192 - offsetY.
            int[] stages = {0, 1};
            for (int i = 0; i < 2; i++) {
                // Progress 3, past the overlay.
                start(stages[i], 3, 3, 11);
                Camera.updateChunks();
                int[] rgb = drawnAt(100, new int[] {100, 200});
                assertEquals(0x102040, rgb[0]);
                assertEquals(0x406030, rgb[1]);
            }
            Camera.dispose();
            assertNull(Camera.chunks);
            // A private field, read by reflection.
            assertNull(Game.field(Camera.class, "overlayLayer"));
        }
    }

    @Test
    public void loadSizesTheViewRing() throws Exception {
        // width, height, cols, rows, then the view's columns, rows and pixel width
        int[][] cases = {{240, 276, 10, 11, 5, 7, 240}, {256, 288, 10, 11, 5, 7, 256}, {240, 276, 3, 4, 3, 4, 192}};
        synchronized (canvas) {
            for (int i = 0; i < cases.length; i++) {
                int[] c = cases[i];
                Camera.setup(0, 0, c[0], c[1]);
                Camera.load(null, c[2], c[3]);
                assertEquals(c[4], Game.intField(Camera.class, "viewCols"));
                assertEquals(c[5], Game.intField(Camera.class, "viewRows"));
                assertEquals(c[6], Game.intField(Camera.class, "viewPixelW"));
            }
        }
    }

    @Test
    public void setViewOffsetClampsThenWraps() throws Exception {
        // x, y, minY, bottomPad, then offsetX and offsetY; the map is 640 by 528, the view 240 by 276
        int[][] cases = {{-5, 10, 144, 0, 0, 144}, {10000, 10000, 0, 20, 400, 232}, {0, -100, -200, 0, 0, 428}};
        synchronized (canvas) {
            start(1, 0, 10, 11);
            for (int i = 0; i < cases.length; i++) {
                int[] c = cases[i];
                Camera.setViewOffset(c[0], c[1], c[2], c[3]);
                assertEquals(c[4], Camera.offsetX);
                assertEquals(c[5], Camera.offsetY);
            }
            // With a map 3 rows high minY wins over the upper limit, then wraps into the map.
            Camera.load(null, 10, 3);
            Camera.setViewOffset(0, 0, 200, 0);
            assertEquals(56, Camera.offsetY);
        }
    }

    @Test
    public void followClosesTheGapWithoutOvershooting() throws Exception {
        synchronized (canvas) {
            start(1, 0, 10, 11);
            // The target is 286 - 276 / 2 = 148; the first step moves half the gap plus 1.
            Camera.follow(0, 286, 0);
            // The gap is 148 from 0: 148 / 2 + 1 = 74 + 1 = 75.
            assertEquals(75, Camera.smoothY);
            assertEquals(144, Camera.offsetY);
            for (int i = 0; i < 10; i++) {
                int last = Camera.smoothY;
                Camera.follow(0, 286, 0);
                // Never moves back and never passes the target.
                assertTrue(Camera.smoothY >= last && Camera.smoothY <= 148);
            }
            assertEquals(148, Camera.offsetY);
        }
    }
}
