import java.io.IOException;
import javax.microedition.lcdui.Image;

/**
 * Loads image resources by id, each from /id.png.
 */
public final class ImageLoader {

    /**
     * The flag is false at every call, and changes nothing.
     */
    public static Image[] load(int id, boolean flag) {
        return load(new int[] {id}, flag);
    }

    /**
     * All or nothing: one missing or unreadable image fails the whole call with a
     * RuntimeException.
     */
    public static Image[] load(int[] ids, boolean flag) {
        Image[] images = new Image[ids.length];
        try {
            for (int i = 0; i < ids.length; i++) {
                // Id 131149, for example, loads /131149.png.
                images[i] = Image.createImage("/" + ids[i] + ".png");
            }
        } catch (IOException e) {
            throw new RuntimeException(e.toString());
        }
        return images;
    }
}
