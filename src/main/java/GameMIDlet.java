import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the phone starts: it shows the game's canvas and runs its frame loop.
 */
public final class GameMIDlet extends MIDlet {

    private MainCanvas canvas;

    protected void startApp() {
        // startApp runs again after a pause. The check keeps a single canvas and a single frame
        // thread.
        if (this.canvas == null) {
            this.canvas = new MainCanvas(this);
            new Thread(this.canvas).start();
        }
        javax.microedition.lcdui.Display.getDisplay(this).setCurrent(this.canvas);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        // The frame loop ends after the frame it is in.
        this.canvas.running = false;
    }
}
