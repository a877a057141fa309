/*
 * Wraps a MIDP Font so that text can be measured and drawn with it. drawString sets the font on
 * the Graphics before drawing and leaves it set afterwards.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The type of Display.font: a MIDP font that draws itself.
 */
public final class GameFont {

    private final Font font;

    public GameFont(Font font) {
        this.font = font;
    }

    public int stringWidth(String s) {
        return this.font.stringWidth(s);
    }

    public int getHeight() {
        return this.font.getHeight();
    }

    public void drawString(Graphics g, String s, int x, int y, int anchor) {
        g.setFont(this.font);
        g.drawString(s, x, y, anchor);
    }
}
