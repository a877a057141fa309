/*
 * Drives the game from one thread. run measures the elapsed time, steps either the stage or the
 * menu under the canvas lock, then repaints and waits for that paint before sleeping 20 ms. A menu
 * result of 24 starts the stage from SaveData.stage. MapScene.isDone ends the stage, which records
 * the score and enters the menu again. A menu result of 6 stops the loop and destroys the MIDlet.
 * While a stage plays, keys, commands and pointer events are all ignored.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The canvas and its frame loop: the stage menu, then the chosen stage until it is done. Frames,
 * paints and input hold the canvas's lock, so they never interleave.
 */
public final class MainCanvas extends Canvas implements Runnable, CommandListener {

    /**
     * The Graphics painting the current frame; Cell.render draws with it.
     */
    static Graphics          graphics;
    private final GameMIDlet midlet;
    final MenuScreen         menu    = new MenuScreen();
    boolean                  playing;
    boolean                  running = true;

    MainCanvas(GameMIDlet midlet) {
        this.midlet = midlet;
        Device.canvas = this;
        Display.width = getWidth();
        Display.font = new GameFont(Font.getDefaultFont());
        this.menu.enter();
        setCommandListener(this);
    }

    public void run() {
        // After this reset, each elapsed() covers a whole loop, including the step, the paint and
        // the sleep, not just the 20 ms.
        Timer.instance.reset();
        while (this.running) {
            if (step(Timer.instance.elapsed()) == 6) {
                this.running = false;
                this.midlet.notifyDestroyed();
                return;
            }
            repaint();
            // This blocks until paint has run, so each step is drawn before the next. Paint takes
            // the same lock, so it waits until step has released it.
            serviceRepaints();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Returns the menu's result so that run can see 6. While a stage plays it returns 0, so a
     * stage never ends the program.
     */
    private synchronized int step(int elapsed) {
        if (this.playing) {
            MapScene.update(elapsed);
            if (MapScene.isDone()) {
                // This sets playing to false and enters the menu again in the same frame, so the
                // next step runs the menu.
                endStage();
            }
            return 0;
        }
        int result = this.menu.update(elapsed);
        if (result == 24) {
            startStage();
        }
        return result;
    }

    private void startStage() {
        this.menu.stop();
        this.menu.exit();
        // The stage takes no soft keys.
        Device.clearSoftKeys();
        LevelConfig.set(SaveData.stage);
        Hud.score = 0;
        // The counter sprite is loaded once and kept across stages, since endStage does not
        // release it.
        if (Hud.counterSprite == null) {
            Hud.counterSprite = new Sprite(ImageLoader.load(131148, false), false);
        }
        // LevelConfig.set must run first, because Camera.load reads the columns and rows that it
        // set.
        Camera.setup(0, 0, getWidth(), getHeight());
        Camera.load(null, LevelConfig.columns, LevelConfig.rowCount);
        Camera.resetScroll();
        Camera.updateChunks();
        MapScene.init();
        this.playing = true;
    }

    /**
     * Keeps the stage's best score in the current mode, which opens the next stage once above 9.
     */
    private void endStage() {
        // Any mode other than 1 or 2 falls back to the normal scores. For example, in mode 1 on
        // stage 2, a score of 15 against a stored 12 stores 15, while a tie keeps the old score.
        int[] scores = SaveData.normalScores;
        if (Display.getMode() == 1) {
            scores = SaveData.hardScores;
        } else if (Display.getMode() == 2) {
            scores = SaveData.veryHardScores;
        }
        if (Hud.score > scores[SaveData.stage]) {
            scores[SaveData.stage] = Hud.score;
        }
        MapScene.release();
        Camera.dispose();
        Actor.actors = null;
        this.playing = false;
        this.menu.enter();
    }

    protected synchronized void paint(Graphics g) {
        // This is set before any drawing, because code called below reads it instead of taking g.
        graphics = g;
        if (this.playing) {
            MapScene.draw(g);
        } else {
            this.menu.render(g);
        }
    }

    protected synchronized void keyPressed(int keyCode) {
        if (!this.playing) {
            this.menu.onKeyEvent(keyCode, 0);
        }
    }

    protected synchronized void keyReleased(int keyCode) {
        if (!this.playing) {
            this.menu.onKeyEvent(keyCode, 1);
        }
    }

    /**
     * Maps the chosen Command back to its index in Device.commands and passes that index to the
     * menu with type 3.
     */
    public synchronized void commandAction(Command c, Displayable d) {
        for (int i = 0; i < Device.commands.length; i++) {
            if (c == Device.commands[i] && !this.playing) {
                this.menu.onKeyEvent(i, 3);
            }
        }
    }

    /**
     * Pointer event types passed to the menu are 0 for a press, 1 for a release and 2 for a drag.
     */
    protected synchronized void pointerPressed(int x, int y) {
        if (!this.playing) {
            this.menu.onPointer(0, x, y);
        }
    }

    protected synchronized void pointerReleased(int x, int y) {
        if (!this.playing) {
            this.menu.onPointer(1, x, y);
        }
    }

    protected synchronized void pointerDragged(int x, int y) {
        if (!this.playing) {
            this.menu.onPointer(2, x, y);
        }
    }
}
