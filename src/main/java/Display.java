import javax.microedition.lcdui.Graphics;

/**
 * The game's screen state: its width and font, the difficulty and the popup.
 */
public final class Display {

    public static int       width;
    public static GameFont  font;
    /**
     * Difficulty: 0 normal, 1 hard, 2 very hard.
     */
    static int              mode;
    public static boolean   popupVisible;
    public static Menu      popup;
    public static int       popupX;
    public static int       popupY;
    public static int       debugKeys;

    public static int getMode() {
        return mode;
    }

    /**
     * Opens a popup centred on the screen, tall enough for the title and the wrapped text below
     * the first third, where MenuScreen draws them.
     */
    public static void showPopup(String title, String text) {
        int lines = Menu.wrapText(text, font, Device.getWidth() - 25).length;
        // Title, text lines and a spare line, at 1.5 times the line pitch. For example, 3 lines in
        // a 14-pixel font give (3 + 2) × 16 × 3 / 2 = 120.
        int height = (lines + 2) * (font.getHeight() + 2) * 3 / 2;
        popupX = 8;
        // Negative when the popup is taller than the screen.
        popupY = (Device.getHeight() - height) / 2;
        popup = new Menu();
        popup.setBounds(popupX, popupY, Device.getWidth() - 16, height);
        popupVisible = true;
    }

    /**
     * Draws the popup's box; its texts are drawn by the screen that opened it.
     */
    public static void drawPopup(Graphics g) {
        g.setColor(0x202040);
        g.fillRect(popupX, popupY, Device.getWidth() - 16, popup.getHeight());
        g.setColor(0xFFFFFF);
        // drawRect covers width + 1 by height + 1 pixels, so 17 and -1 keep the outline on the
        // filled box.
        g.drawRect(popupX, popupY, Device.getWidth() - 17, popup.getHeight() - 1);
    }
}
