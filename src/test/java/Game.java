import java.lang.reflect.Field;
import javax.microedition.lcdui.Canvas;
import org.microemu.app.Headless;

/**
 * Runs the real program in-process, as the phone does, and drives its canvas.
 */
final class Game {

    /**
     * Shared by all tests, and kept across them while the program runs.
     */
    static MainCanvas canvas;

    /**
     * Starts the program, again after it has left, and brings it back to the stage menu.
     */
    static MainCanvas start() throws Exception {
        if (canvas == null || !canvas.running) {
            // Cleared first so the wait below sees the new program's canvas and not the last one.
            Device.canvas = null;
            // Starts GameMIDlet in a headless emulator with the device described in
            // device/phone.xml.
            Headless.main(new String[] {"--usesystemclassloader", "--device", "device/phone.xml", "GameMIDlet"});
            // Waits up to about 5 s (500 × 10 ms) for the canvas's constructor to set
            // Device.canvas.
            for (int i = 0; i < 500 && Device.canvas == null; i++) {
                Thread.sleep(10);
            }
            canvas = Device.canvas;
        }
        if (canvas.playing) {
            synchronized (canvas) {
                // Runs the stage to its end under the lock. The next frame then takes the program
                // back to the menu.
                while (!MapScene.isDone()) {
                    MapScene.handleEvent(2, null);
                }
            }
            waitPlaying(false);
        }
        return canvas;
    }

    /**
     * The menu in mode 0 with these normal scores and no others, entered again as a stage's end does.
     */
    static MainCanvas menu(int[] normalScores) throws Exception {
        start();
        synchronized (canvas) {
            // mode is package-private, so the tests set it directly.
            Display.mode = 0;
            SaveData.normalScores = normalScores;
            SaveData.hardScores = new int[4];
            SaveData.veryHardScores = new int[4];
            Hud.itemId = 0;
            // Entered again so the menu is built from these scores.
            canvas.menu.enter();
        }
        return canvas;
    }

    /**
     * FIRE on the menu, then waits for the stage to start.
     */
    static void play() throws Exception {
        press(Canvas.FIRE);
        waitPlaying(true);
    }

    /**
     * Presses and releases a key with the given game action, a few frames each.
     */
    static void press(int action) throws Exception {
        // Maps the action to a key code this device really sends.
        int code = canvas.getKeyCode(action);
        canvas.keyPressed(code);
        // 100 ms spans about five 20 ms frames, so an update runs between the press and the
        // release.
        Thread.sleep(100);
        canvas.keyReleased(code);
        Thread.sleep(100);
    }

    static void command(int id) throws Exception {
        // The Command must already exist: setSoftKey made it when the menu showed that soft key.
        canvas.commandAction(Device.commands[id], canvas);
        Thread.sleep(100);
    }

    static void waitPlaying(boolean playing) throws Exception {
        // Read under the canvas's lock, so a frame that starts or ends a stage has finished.
        for (int i = 0; i < 300; i++) {
            synchronized (canvas) {
                if (canvas.playing == playing) {
                    return;
                }
            }
            Thread.sleep(10);
        }
    }

    /**
     * A private field, static when owner is a Class.
     */
    static Object field(Object owner, String name) throws Exception {
        Class type = owner instanceof Class ? (Class) owner : owner.getClass();
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    static int intField(Object owner, String name) throws Exception {
        // The field must hold an int. Any other type fails the cast.
        return ((Integer) field(owner, name)).intValue();
    }
}
