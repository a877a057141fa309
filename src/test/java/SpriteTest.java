/*
 * Checks how Sprite splits one running frame number across the images it was built from, and how
 * timed animations advance, wrap and stop, using images loaded through ImageLoader.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

public class SpriteTest {

    @Before
    public void setUp() throws Exception {
        Game.start();
    }

    /**
     * Reads the private image and frame fields through Game.intField, so the split can be checked
     * without a getter.
     */
    private static void assertFrame(int image, int frame, Sprite sprite) throws Exception {
        assertEquals(image, Game.intField(sprite, "image"));
        assertEquals(frame, Game.intField(sprite, "frame"));
    }

    @Test
    public void framesAreNumberedThroughTheImages() throws Exception {
        Sprite terrain = new Sprite(ImageLoader.load(131140, false), false);
        terrain.setFrame(4);
        assertFrame(0, 4, terrain);
        // MapScene lifts layer 0 by the height below the anchor.
        assertEquals(64, terrain.getHeight() - terrain.getAnchorY());
        Sprite cursor = new Sprite(ImageLoader.load(new int[] {131138, 131139}, false), false);
        // Frame 5 of the two-image cursor lands on image 1, frame 1, so the first image holds four
        // frames.
        cursor.setFrame(5);
        assertFrame(1, 1, cursor);
    }

    @Test
    public void animationsRunLoopAndHold() throws Exception {
        Sprite cursor = new Sprite(ImageLoader.load(new int[] {131138, 131139}, false), false);
        cursor.setAnimation(1, -1, false);
        assertEquals(400, cursor.getDuration());
        cursor.advance(250);
        assertFrame(1, 2, cursor);
        // The total of 450 ms passes the 400 ms duration and wraps back to frame 0.
        cursor.advance(200);
        assertFrame(1, 0, cursor);
        // Setting the animation again starts it over, so advancing by a cell's timer shows its frame.
        cursor.setAnimation(1, -1, false);
        cursor.advance(150);
        assertFrame(1, 1, cursor);

        Sprite counter = new Sprite(ImageLoader.load(131148, false), false);
        // Built with false, the counter stays on frame 0 until an animation is set.
        counter.advance(150);
        assertFrame(0, 0, counter);
        counter.setAnimation(0, 1, true);
        counter.advance(1000);
        assertFrame(0, 3, counter);

        // Built with true, the sprite animates without setAnimation and reaches frame 1 after 550
        // ms.
        Sprite playing = new Sprite(ImageLoader.load(131148, false), true);
        playing.advance(550);
        assertFrame(0, 1, playing);
    }
}
