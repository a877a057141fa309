import javax.microedition.lcdui.Graphics;

/**
 * One 64-pixel chunk of the map's band, drawn in place of the stage 0 overlay.
 */
public final class Cell {

    /**
     * Five chunks span a 320-wide picture.
     */
    public static final int count = 5;
    private int             x;

    public void init(int index) {
        // index << 6 is index × 64, so chunk 4 starts at x 256.
        this.x = index << 6;
    }

    /**
     * Draws with the Graphics painting the frame.
     */
    public void render(int y) {
        // This is only valid during a paint, while MainCanvas holds the frame's Graphics.
        Graphics g = MainCanvas.graphics;
        g.setColor(0x406030);
        g.fillRect(this.x, y, 63, 48);
    }
}
