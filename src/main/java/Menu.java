/*
 * Holds a title, item labels and a selection, and lays the items out from the bounds: they start a
 * third of the way down, and each is the font height plus 8 pixels tall. The key and pointer
 * handlers move the selection. A key confirm stores the selected index in hit, which the next
 * update returns and clears, so each confirm is reported once. A pointer confirm sets the static
 * confirmed flag instead, and update leaves that flag alone. wrapText is used on its own as well,
 * to size the popup.
 */
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A titled list of items with one selected; also the popup box. A confirm is returned once by
 * the next update.
 */
public final class Menu {

    /**
     * Set when the pointer presses the item already selected.
     */
    public static boolean confirmed;
    public int            selectedIndex;
    private String        title;
    private String[]      labels = new String[0];
    private int[]         hit;
    private int           x;
    private int           y;
    private int           width;
    private int           height;

    /**
     * Replaces the labels with an array of nulls, sized by itemCount, and setItem fills it. The
     * selection is kept as it was.
     */
    public final void setLayout(int style, int itemCount, int spacing) {
        this.labels = new String[itemCount];
    }

    public final void setTitle(String title, Image icon, int style) {
        this.title = title;
    }

    public final void setItem(int index, int type, String label, Sprite icon, int flags) {
        this.labels[index] = label;
    }

    public final void setSelected(int index) {
        this.selectedIndex = index;
    }

    public final void setBounds(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public final int getHeight() {
        return this.height;
    }

    /**
     * Returns null on a frame with no confirm. Otherwise it returns a one-element array holding
     * the confirmed index, then forgets it.
     */
    public final int[] update(int elapsed) {
        int[] result = this.hit;
        this.hit = null;
        return result;
    }

    /**
     * UP and DOWN move the selection; FIRE or any command (type 3) confirms it.
     */
    public final void onKey(int keyCode, int type) {
        // Only presses (type 0) are mapped to actions. For example, a FIRE release has type 1,
        // gets action 0 and does nothing.
        int action = type == 0 ? Device.getGameAction(keyCode) : 0;
        if (type == 3 || action == Canvas.KEY_NUM5) {
            this.hit = new int[] {this.selectedIndex};
        } else if (action == Canvas.KEY_NUM2 && this.selectedIndex > 0) {
            this.selectedIndex--;
        } else if (action == Canvas.KEY_NUM8 && this.selectedIndex < this.labels.length - 1) {
            this.selectedIndex++;
        }
    }

    /**
     * Any pointer event selects the item under it; a press (type 0) on the selected item confirms.
     */
    public final void onPointer(int type, int px, int py) {
        // For example, with y 0, height 90 and a font 12 high, items start at 30 and are 20 tall,
        // so py 75 gives index (75 - 30) / 20 = 2.
        int index = (py - itemTop()) / itemHeight();
        // Points above the items need their own test, because integer division rounds toward zero:
        // py 25 gives (25 - 30) / 20 = 0.
        if (py < itemTop() || index >= this.labels.length) {
            return;
        }
        if (type == 0 && index == this.selectedIndex) {
            // This test runs before the index changes, so a first press on an item only selects it
            // and a second press confirms it.
            confirmed = true;
        }
        this.selectedIndex = index;
    }

    public final void draw(Graphics g) {
        g.setColor(0x000020);
        g.fillRect(this.x, this.y, this.width, this.height);
        g.setColor(0xFFFFFF);
        Display.font.drawString(g, this.title, this.x + this.width / 2, this.y + 8, Graphics.TOP | Graphics.HCENTER);
        for (int i = 0; i < this.labels.length; i++) {
            int top = itemTop() + i * itemHeight();
            if (i == this.selectedIndex) {
                g.setColor(0x3050A0);
                // The highlight is inset 8 pixels on each side and is 2 pixels shorter than the
                // item, which leaves a gap between items.
                g.fillRect(this.x + 8, top, this.width - 16, itemHeight() - 2);
                g.setColor(0xFFFFFF);
            }
            Display.font.drawString(g, this.labels[i], this.x + this.width / 2, top + 3, Graphics.TOP | Graphics.HCENTER);
        }
    }

    private int itemTop() {
        return this.y + this.height / 3;
    }

    private int itemHeight() {
        return Display.font.getHeight() + 8;
    }

    /**
     * Splits text at spaces into lines no wider than width; a longer single word keeps its line.
     */
    public static String[] wrapText(String text, GameFont font, int width) {
        Vector lines = new Vector();
        String line = "";
        int start = 0;
        // The test uses <= so that the text after the last space is read. With no space left, end
        // is the length, and start moves past it, which ends the loop.
        while (start <= text.length()) {
            int end = text.indexOf(' ', start);
            if (end < 0) {
                end = text.length();
            }
            String word = text.substring(start, end);
            // Two spaces in a row give an empty word, which joins the line as an extra space. For
            // example, "a  b" stays "a  b".
            if (line.length() > 0 && font.stringWidth(line + " " + word) > width) {
                lines.addElement(line);
                line = word;
            } else {
                line = line.length() > 0 ? line + " " + word : word;
            }
            start = end + 1;
        }
        // The last line is always added, so there is at least one line. Empty text gives one empty
        // line.
        lines.addElement(line);
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }
}
