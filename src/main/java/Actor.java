import javax.microedition.lcdui.Graphics;

/**
 * The pool of actors that a stage spawns and draws. Nothing here plays: an actor only keeps its
 * place and runs its placeholder animation.
 */
public final class Actor {

    /**
     * Width and height of each type: a tile, 64 by 48, except type 35, three tiles wide.
     */
    public static final int[][] sizes = new int[2][36];
    /**
     * Slots in the pool: a stage spawns at most four actors in each of its three columns.
     */
    public static final int     count = 16;
    /**
     * Null until the first spawn; the stage's end empties the pool this way.
     */
    public static Actor[]       actors;
    /**
     * A slot is in use exactly when its flag is set. Spawn fills the lowest free slot, and the
     * stage's end frees every slot at once.
     */
    public static boolean[]     active;
    private static Sprite       sprite;
    public int[]                params = new int[12];
    public int                  type;
    public int                  level;
    public int                  state;
    private int                 x;
    private int                 y;
    private int                 time;

    static {
        for (int type = 0; type < 36; type++) {
            sizes[0][type] = 64;
            sizes[1][type] = 48;
        }
        // Set after the loop so it overrides the default width.
        sizes[0][35] = 192;
    }

    /**
     * Makes the pool on the first spawn, then takes the lowest free slot. The scan has no bound of
     * its own, so a free slot must exist.
     */
    public static Actor spawn(int type, int state, int x, int y) {
        if (actors == null) {
            actors = new Actor[count];
            active = new boolean[count];
        }
        int slot = 0;
        while (active[slot]) {
            slot++;
        }
        Actor actor = new Actor();
        actor.type = type;
        actor.state = state;
        actor.x = x;
        actor.y = y;
        actors[slot] = actor;
        active[slot] = true;
        return actor;
    }

    /**
     * Axis 0 is x, 1 is y, both in map pixels.
     */
    public int getCoord(int axis) {
        return axis == 0 ? this.x : this.y;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * Does nothing while actors is null, which is before the first spawn and after a stage's end.
     * Only slots in use gain time.
     */
    public static void updateAll(int elapsed) {
        for (int i = 0; actors != null && i < count; i++) {
            if (active[i]) {
                actors[i].time += elapsed;
            }
        }
    }

    /**
     * Every actor shares one sprite. Each draw rewinds it and replays this actor's own time, so
     * the actors never step each other's frames.
     */
    public void draw(Graphics g) {
        if (sprite == null) {
            sprite = new Sprite(ImageLoader.load(131149, false), false);
        }
        sprite.setAnimation(0, -1, false);
        sprite.advance(this.time);
        // Map pixels to screen: x moves with the scene's origin, and y moves against the camera's
        // scroll.
        sprite.draw(g, this.x + MapScene.originX, this.y - Camera.offsetY);
    }
}
