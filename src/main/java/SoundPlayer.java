import javax.microedition.media.Manager;

public final class SoundPlayer {

    /**
     * Plays a short tone, a few semitones higher for each id.
     */
    public static void play(int id) {
        try {
            // Note 64 + id × 5: id 1 gives note 69, played for 60 ms at volume 60.
            Manager.playTone(64 + id * 5, 60, 60);
        } catch (Throwable e) {
            // With no audio device the game goes on silently.
        }
    }
}
