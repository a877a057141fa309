/**
 * Measures the milliseconds between frames.
 */
public final class Timer {

    public static final Timer instance = new Timer();
    /**
     * Starts at class load. reset starts it again.
     */
    private long              last     = System.currentTimeMillis();

    /**
     * Starts a new measure, so time spent elsewhere does not arrive as one long frame.
     */
    public void reset() {
        this.last = System.currentTimeMillis();
    }

    /**
     * The milliseconds since the last call or reset.
     */
    public int elapsed() {
        long now = System.currentTimeMillis();
        // Kept as an int, which only overflows on a gap of more than about 24 days.
        int elapsed = (int) (now - this.last);
        this.last = now;
        return elapsed;
    }
}
