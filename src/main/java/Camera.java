/*
 * Scrolls a tile-based background view. setup loads the stage's map image, plus an overlay image
 * for stage 0 up to progress 3, and allocates the Cell array. load sizes the view in tiles for a
 * given map. setViewOffset clamps and wraps a position into offsetX/offsetY and the ring-buffer
 * tile indices that draw uses to place the layers. follow eases a smoothed position toward a
 * target before passing it to setViewOffset. setup must run before load, because load reads the
 * view size that setup stores, and the easing shift stays 0 until resetScroll sets it to 1.
 */
import javax.microedition.lcdui.Graphics;

public final class Camera {
    /**
     * Tile size in pixels; the view's tile counts, the scroll limits and the draw positions are
     * all derived from these two values.
     */
    private static int TILE_WIDTH = 64;
    private static int TILE_HEIGHT  = 48;
    private static int mapCols     = 0;
    private static int mapRows    = 0;

    private static int tileCol;
    private static int tileRow;
    private static short[] tileIndices;

    private static int viewCols;
    private static int viewRows;
    /**
     * Ring-buffer start column and row: the tile under the view's corner taken modulo the view's
     * tile count. setViewOffset writes them and draw reads them.
     */
    private static int firstCol;
    private static int firstRow;

    static int offsetX     = 0;
    static int offsetY     = 0;
    private static int viewPixelW;
    private static int viewPixelH;
    private static int drawOriginX;
    private static int drawOriginY;
    private static int anchorX;
    private static int anchorY;
    private static int viewWidth;
    private static int viewHeight;
    private static int screenW;
    private static int screenH;
    private static Sprite mapLayer;
    private static Sprite overlayLayer;

    /**
     * Eased camera position that follow moves toward its target; smoothShift sets the step as a
     * right shift of the remaining distance.
     */
    private static int smoothX;
    static int smoothY;
    private static int smoothShift;

    /**
     * One slot per Cell.count. setup allocates the array empty and updateChunks fills it.
     */
    static Cell[] chunks;

    public static void setup(int anchorX, int anchorY, int viewWidth, int viewHeight) {
        Camera.anchorX  = anchorX;
        Camera.anchorY  = anchorY;
        Camera.viewWidth  = viewWidth;
        Camera.viewHeight = viewHeight;
        mapLayer = new Sprite(ImageLoader.load(MapUtil.backgroundImages[SaveData.stage],
				false), true);

        // The overlay image is kept only for stage 0 up to progress 3; otherwise any previous
        // overlay is released so it does not carry over into another stage.
        if (SaveData.stage == 0 && SaveData.progress <= 3) {
        	overlayLayer = new Sprite(ImageLoader.load(262190,
 					false), true);
        } else {
            if (overlayLayer != null) {
                overlayLayer.release();
            }
            overlayLayer = null;
        }

        chunks = new Cell[Cell.count];
    }

    public static void dispose() {
        if (mapLayer != null) {
            mapLayer.release();
            mapLayer = null;
        }
        if (overlayLayer != null) {
            overlayLayer.release();
        }
        overlayLayer = null;
        chunks = null;
    }

    public static void load(byte[] data, int cols, int rows) {
        screenW = Device.getWidth();
        screenH = Device.getHeight();
        offsetX = 0;
        offsetY = 0;
        mapCols  = cols;
        mapRows  = rows;

        firstRow = 0;
        firstCol = 0;
        tileRow  = 0;
        tileCol  = 0;

        viewPixelW  = viewWidth;
        viewPixelH  = viewHeight;

        // One extra tile covers the partly scrolled edge, or two when the view is not a whole
        // number of tiles wide: a 240-pixel view gives 240 / 64 = 3 plus 2 = 5 columns, and a
        // 256-pixel view gives 4 plus 1 = 5.
        viewCols = viewPixelW / TILE_WIDTH + (viewPixelW % TILE_WIDTH == 0 ? 1 : 2);
        viewRows = viewPixelH  / TILE_HEIGHT   + (viewPixelH  % TILE_HEIGHT   == 0 ? 1 : 2);
        // A map smaller than the view shrinks the view to the map, which also keeps the upper
        // clamp limit in setViewOffset at 0 or above.
        if (viewCols > cols) {
            viewCols = cols;
            viewPixelW  = cols * TILE_WIDTH;
        }
        if (viewRows > rows) {
            viewRows = rows;
            viewPixelH  = rows * TILE_HEIGHT;
        }

        tileIndices = new short[viewCols * viewRows];
        for (int i = 0; i < tileIndices.length; i++) {
            tileIndices[i] = -1;
        }

        drawOriginX = anchorX;
        drawOriginY = anchorY;
    }

    public static void resetScroll() {
        offsetX      = 0;
        offsetY      = 0;
        smoothX = 0;
        smoothY = 0;
        smoothShift  = 1;
    }

    /**
     * Clamps x to [0, map width - view width] and y to [minY, map height - view height -
     * bottomPad], wraps anything still outside the map back in by whole map extents, then derives
     * the corner tile and its ring-buffer position.
     */
    public static void setViewOffset(int x, int y, int minY, int bottomPad) {
        if (x < 0) {
            x = 0;
        } else if (x >= mapCols * TILE_WIDTH - viewPixelW) {
            x = mapCols * TILE_WIDTH - viewPixelW;
        }

        if (y < minY) {
            y = minY;
        } else if (y >= mapRows * TILE_HEIGHT - viewPixelH  - bottomPad) {
            y = mapRows * TILE_HEIGHT - viewPixelH  - bottomPad;
        }

        // The wrap loops matter when a clamp still leaves a value out of range, for example y
        // going negative on a map shorter than the view plus bottomPad.
        int wrappedX = x;
        while (wrappedX < 0) {
            wrappedX += mapCols * TILE_WIDTH;
        }
        while (y < 0) {
            y += mapRows * TILE_HEIGHT;
        }
        while (wrappedX >= mapCols * TILE_WIDTH) {
            wrappedX -= mapCols * TILE_WIDTH;
        }
        while (y >= mapRows * TILE_HEIGHT) {
            y -= mapRows * TILE_HEIGHT;
        }

        offsetX      = wrappedX;
        offsetY      = y;
        tileCol = wrappedX / TILE_WIDTH;
        tileRow  = y      / TILE_HEIGHT;
        // Example: offsetX 400 with 5 view columns gives tileCol 6 and firstCol 1.
        firstCol = tileCol % viewCols;
        firstRow  = tileRow % viewRows;
    }

    /**
     * Each axis moves by (distance >> smoothShift) + 1, with the subtraction binding before the
     * shift. With shift 1, a gap of 100 closes by 51, then by 25 of the remaining 49, and a gap of
     * 1 closes exactly. The horizontal target is fixed at minus half the screen width, and the top
     * limit passed on is 144.
     */
    public static void follow(int leftBound, int targetY, int bottomPad) {
        int targetX = -screenW / 2;
        targetY = targetY - screenH / 2;

        if (targetX > smoothX) {
            smoothX += (targetX - smoothX >> smoothShift) + 1;
        } else if (targetX < smoothX) {
            smoothX -= (smoothX - targetX >> smoothShift) + 1;
        }

        if (targetY > smoothY) {
            smoothY += (targetY - smoothY >> smoothShift) + 1;
        } else if (targetY < smoothY) {
            smoothY -= (smoothY - targetY >> smoothShift) + 1;
        }

        setViewOffset(smoothX, smoothY, 144, bottomPad);
    }

    /**
     * The x argument is never positive, so the clamp pins the horizontal offset at 0 and only y
     * moves.
     */
    public static void centerOn(int centerY, int bottomPad) {
        setViewOffset(-(viewCols >> 1),
                                 centerY  - (viewRows  >> 1),
                                 0, bottomPad);
    }

    /**
     * The map layer is shifted by the ring-buffer start plus the sub-tile remainder: offsetX 400
     * gives firstCol 1 and remainder 16, so the layer is drawn 80 pixels left of drawOriginX.
     */
    public static void draw(Graphics g) {
        int tileOffsetX = offsetX % TILE_WIDTH;
        int tileOffsetY = offsetY  % TILE_HEIGHT;

        int drawX = -(firstCol * TILE_WIDTH) - tileOffsetX;
        int drawY = -(firstRow * TILE_HEIGHT)  - tileOffsetY;

        // The clip is widened to the device size while drawing, then set back to the size captured
        // in load.
        g.setClip(0, 0, Device.getWidth(), Device.getHeight());

        mapLayer.draw(g, drawX + drawOriginX, drawY + drawOriginY);
        // Early stage-0 progress draws the overlay image in place of the chunks; otherwise the
        // chunks render only while Hud.state is below 3.
        if (SaveData.stage == 0 && SaveData.progress <= 2) {
            overlayLayer.draw(g, drawX + drawOriginX, drawY + drawOriginY);
        } else if (Hud.state < 3) {
            for (int i = 0; i < Cell.count; i++) {
                chunks[i].render(192 - offsetY);
            }
        }
        g.setClip(0, 0, screenW, screenH);
    }

    /**
     * Needs setup to have allocated chunks. Existing Cell objects are reused and only
     * re-initialised with their slot index.
     */
    public static void updateChunks() {
        for (int i = 0; i < Cell.count; i++) {
            if (chunks[i] == null) {
                chunks[i] = new Cell();
            }
            chunks[i].init(i);
        }
    }
}
