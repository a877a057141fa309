import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Frames from loaded images: each image is a horizontal strip of square frames and one
 * animation, which runs through its frames at FRAME_TIME each. The anchor is the top left.
 */
public final class Sprite {

    private static final int FRAME_TIME = 100;
    private Image[]          images;
    /**
     * The image, and so the animation, that the current frame is in.
     */
    int                      image;
    /**
     * Frame within the current image, from 0.
     */
    int                      frame;
    private boolean          animating;
    private int              loops;
    private int              time;

    /**
     * A sprite made to play starts animation 0, looping; the others stay on a frame until
     * setAnimation.
     */
    public Sprite(Image[] images, boolean play) {
        this.images = images;
        if (play) {
            setAnimation(0, -1, true);
        }
    }

    public void release() {
        this.images = null;
    }

    /**
     * Frames are numbered through the images in order; this stops the animation.
     */
    public void setFrame(int index) {
        this.animating = false;
        this.image = 0;
        // frames() depends on this.image, so images may differ in frame count. With 4 frames per
        // image, index 6 is frame 2 of image 1.
        while (index >= frames()) {
            index -= frames();
            this.image++;
        }
        this.frame = index;
    }

    public int getWidth() {
        // Frames are square, so a frame's width equals the strip's height.
        return this.images[this.image].getHeight();
    }

    public int getHeight() {
        return this.images[this.image].getHeight();
    }

    public int getAnchorY() {
        return 0;
    }

    /**
     * Every caller wants the animation from its start, so it always starts at its first frame;
     * loops -1 repeats it forever.
     */
    public void setAnimation(int animation, int loops, boolean restart) {
        this.animating = true;
        this.image = animation;
        this.loops = loops;
        this.time = 0;
        this.frame = 0;
    }

    /**
     * One run of the current animation, in ms.
     */
    public int getDuration() {
        return frames() * FRAME_TIME;
    }

    /**
     * After its last loop an animation holds its last frame.
     */
    public void advance(int ms) {
        if (!this.animating) {
            return;
        }
        this.time += ms;
        // Whole frames since the start: 350 ms gives step 3.
        int step = this.time / FRAME_TIME;
        // With loops 2 over 4 frames, the animation ends at step 8 (800 ms) and holds frame 3. A
        // loops value of 0 or -1 never ends.
        if (this.loops > 0 && step >= this.loops * frames()) {
            this.frame = frames() - 1;
        } else {
            this.frame = step % frames();
        }
    }

    public void draw(Graphics g, int x, int y) {
        int size = getHeight();
        // Frames lie side by side, so the source x is frame × size.
        g.drawRegion(this.images[this.image], this.frame * size, 0, size, size, 0, x, y,
                Graphics.TOP | Graphics.LEFT);
    }

    private int frames() {
        // A strip 192 wide and 48 high holds 4 frames.
        return this.images[this.image].getWidth() / getHeight();
    }
}
