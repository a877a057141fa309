import java.io.InputStream;
import java.io.InputStreamReader;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;

/**
 * The game's static face of the canvas: its size, its keys, its soft keys and the texts.
 */
public final class Device {

    /**
     * MainCanvas's constructor sets this. Every method here except getText needs it set first.
     */
    static MainCanvas          canvas;
    private static String[]    texts;
    /**
     * Soft-key commands by their id, so a chosen Command maps back to its id.
     */
    static final Command[]     commands = new Command[6];

    public static int getWidth() {
        return canvas.getWidth();
    }

    public static int getHeight() {
        return canvas.getHeight();
    }

    /**
     * Reads /texts.txt once; each line is "id=text".
     */
    public static String getText(int id) {
        // Loaded on the first request. Ids must be below 128, and an id with no line gives null.
        if (texts == null) {
            texts = new String[128];
            StringBuffer all = new StringBuffer();
            try {
                InputStream in = Device.class.getResourceAsStream("/texts.txt");
                // Read as UTF-8 so non-ASCII texts decode.
                InputStreamReader reader = new InputStreamReader(in, "UTF-8");
                int c;
                while ((c = reader.read()) != -1) {
                    all.append((char) c);
                }
                reader.close();
            } catch (Exception e) {
                // A missing or unreadable file becomes an unchecked exception, so no caller has to
                // declare one.
                throw new RuntimeException(e.toString());
            }
            String text = all.toString();
            int start = 0;
            while (start < text.length()) {
                int end = text.indexOf('\n', start);
                if (end < 0) {
                    end = text.length();
                }
                String line = text.substring(start, end);
                int eq = line.indexOf('=');
                // eq > 0 skips lines with no '=' or with an empty id. An id that is not a number
                // throws NumberFormatException.
                if (eq > 0) {
                    texts[Integer.parseInt(line.substring(0, eq))] = line.substring(eq + 1);
                }
                // After a trailing newline, start equals the length and the loop ends.
                start = end + 1;
            }
        }
        return texts[id];
    }

    /**
     * Keypad codes 2, 4, 5, 6 and 8 stand as they are; the canvas's directions and FIRE become
     * the same codes.
     */
    public static int getGameAction(int keyCode) {
        // Keypad digits are checked first, so they keep their meaning even on a device that maps
        // them to a game action.
        if (keyCode == Canvas.KEY_NUM2 || keyCode == Canvas.KEY_NUM4 || keyCode == Canvas.KEY_NUM5
                || keyCode == Canvas.KEY_NUM6 || keyCode == Canvas.KEY_NUM8) {
            return keyCode;
        }
        switch (canvas.getGameAction(keyCode)) {
            case Canvas.UP:    return Canvas.KEY_NUM2;
            case Canvas.LEFT:  return Canvas.KEY_NUM4;
            case Canvas.FIRE:  return Canvas.KEY_NUM5;
            case Canvas.RIGHT: return Canvas.KEY_NUM6;
            case Canvas.DOWN:  return Canvas.KEY_NUM8;
        }
        // Any other key gives 0, which matches none of these codes.
        return 0;
    }

    /**
     * Removes every command made so far. The array keeps them, so setSoftKey reuses the same
     * objects.
     */
    public static void clearSoftKeys() {
        for (int i = 0; i < commands.length; i++) {
            if (commands[i] != null) {
                canvas.removeCommand(commands[i]);
            }
        }
    }

    /**
     * Shows the command with its label from text 110 + command; type is the Command type.
     */
    public static void setSoftKey(int command, int type) {
        // Each Command is made once and reused, so commandAction can find its id by identity.
        if (commands[command] == null) {
            commands[command] = new Command(getText(110 + command), type, 1);
        }
        canvas.addCommand(commands[command]);
    }
}
