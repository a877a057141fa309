import javax.microedition.lcdui.Graphics;

/**
 * Runs and draws the turn counter that each turn starts.
 */
public final class Effects {

    public static void update(int elapsed) {
        Hud.counterSprite.advance(elapsed);
    }

    public static void draw(Graphics g) {
        // Pinned to the top right corner of the screen.
        Hud.counterSprite.draw(g, Display.width - Hud.counterSprite.getWidth(), 0);
    }

    /**
     * Columns are 64 pixels wide from x 0.
     */
    public static int columnAt(int x) {
        // x >> 6 is x / 64 for x of 0 or more: x 130 is column 2.
        return x >> 6;
    }
}
