/*
 * Runs the playfield for a column-based level. init turns the level's rows into 15-bit fixed-point
 * bounds, loads the layer and terrain images, sizes the per-column arrays and calls reset to
 * restore the start state. Each update advances the clock and effects while scrolling, eases the
 * camera, expires cell cursor animations, updates the actors and spawns the stacks queued by
 * filled layer-1 cells. handleEvent takes numbered events with an actor for turns, score, finishes
 * and landings; a landing marks cells filled and sets the terrain frames of their neighbours. draw
 * and drawLayer paint this state, isActive, isDone and isLayerClear read it, init must come first,
 * and release frees what init created.
 */
import javax.microedition.lcdui.Graphics;

public final class MapScene {
	public static int originX;
	private static int minY;
	public static int maxY;
	public static int topBound;
	public static int bottomBound;
	public static boolean scrolling;
	public static int cameraY;
	public static int viewEnd;
	/**
	 * 192 pixels in the same 15-bit fixed point as the bounds below.
	 */
	public static final int fixedMaxScroll = 192 << 15;
	private static Sprite terrainSprite;
	private static Sprite cursorSprite;
	private static Sprite backLayer;
	private static Sprite overlayLayer;
	private static Sprite frontLayer;
	/**
	 * Indexed by layer (0 or 1) and column. cellStates is -2 outside the playable columns or after
	 * a cursor animation ends, -1 for an idle playable cell, and 0 or more while a cursor plays.
	 * cellTimers is that cursor's elapsed time. cellFlags is the terrain frame, with 4 meaning
	 * filled.
	 */
	private static int[][] cellStates;
	private static int[][] cellTimers;
	private static int[][] cellFlags;
	public static int tileOffset;
	private static int columnCount;
	/**
	 * Indexed by column minus LevelConfig.firstColumn: a countdown, and a stage running from -1
	 * (idle) up to 4 (all four actors spawned).
	 */
	private static int[] spawnTimers;
	private static int[] spawnStages;
	private static int elapsedTicks;
	public static int turnCount;
	public static int turnLimit;
	private static int finishedCount;
	private static boolean failed;
	public static boolean completed;
	/**
	 * Set to 1 by reset. The first event 0 brings it to 0, which isActive treats as started.
	 */
	private static int pendingDelay;

	public static void init() {
		// Row numbers become pixels at 48 per row and then 15-bit fixed point, because the
		// multiply binds before the shift. With startRow 0, minY is 96 << 15.
		minY = (2 + LevelConfig.startRow) * 48 << 15;
		int bottomRow = LevelConfig.rowCount - 3;
		maxY = bottomRow * 48 << 15;
		topBound = (5 + LevelConfig.startRow) * 48 << 15;
		bottomBound = (bottomRow - 1) * 48 << 15;
		// The layer images are loaded once and kept across init calls until release.
		if (backLayer == null) {
			backLayer = new Sprite(ImageLoader.load(131132, false), false);
			frontLayer = new Sprite(ImageLoader.load(131134, false),
					false);
			overlayLayer = new Sprite(ImageLoader.load(131133, false),
					true);
		}
		computeLayout();
		// cellStates and cellTimers are sized only when the terrain image is first loaded, while
		// cellFlags and the spawn arrays are reallocated on every init.
		if (terrainSprite == null) {
			cellStates = new int[2][columnCount];
			cellTimers = new int[2][columnCount];
			terrainSprite = new Sprite(
					ImageLoader
							.load(MapUtil.terrainImages[SaveData.stage], false), false);
			terrainSprite.setFrame(0);
			// Distance from the anchor of frame 0 to its bottom edge; drawLayer raises layer 0 by
			// this amount.
			tileOffset = terrainSprite.getHeight()
					- terrainSprite.getAnchorY();
			cursorSprite = new Sprite(ImageLoader.load(
					new int[] { 131138, 131139 },
					false), false);
		}
		cellFlags = new int[2][columnCount];
		spawnTimers = new int[LevelConfig.slotCount];
		spawnStages = new int[LevelConfig.slotCount];
		reset();
	}

	public static void release() {
		cellFlags = null;
		spawnTimers = null;
		spawnStages = null;
		if (backLayer != null) {
			backLayer.release();
			backLayer = null;
			frontLayer.release();
			frontLayer = null;
			overlayLayer.release();
			overlayLayer = null;
		}
		if (terrainSprite != null) {
			cellStates = null;
			cellTimers = null;
			terrainSprite.release();
			terrainSprite = null;
			cursorSprite.release();
			cursorSprite = null;
		}
	}

	public static void reset() {
		pendingDelay = 1;
		// turnLimit is the count that isDone compares finishedCount against.
		turnLimit = Clock.target;
		if (MapUtil.hasFlag(Hud.itemId))
			turnLimit++;
		turnCount = 0;
		finishedCount = 0;
		scrolling = true;
		cameraY = 0;
		elapsedTicks = 0;
		for (int layer = 0; layer < 2; layer++) {
			for (int col = 0; col < columnCount; col++) {
				// Only columns from firstColumn to lastColumn start idle. The rest stay at -2, so
				// update skips them and neither layer's drawing threshold shows a cursor there.
				if (col >= LevelConfig.firstColumn
						&& col <= LevelConfig.lastColumn)
					cellStates[layer][col] = -1;
				else
					cellStates[layer][col] = -2;
				cellTimers[layer][col] = 0;
				cellFlags[layer][col] = 0;
			}
		}
		for (int slot = 0; slot < LevelConfig.slotCount; slot++) {
			spawnTimers[slot] = 0;
			spawnStages[slot] = -1;
		}
		failed = false;
		completed = false;
	}

	public static void computeLayout() {
		// Centres the column strip, e.g. width 240 with 3 columns gives (240 - 192) / 2 = 24.
		originX = (Display.width - (LevelConfig.columns << 6)) >> 1;
		columnCount = LevelConfig.columns;
	}

	public static void setCameraY(int y) {
		cameraY = y;
	}

	public static int columnToPixel(int column) {
		return column << 6;
	}

	public static int rowToPixel(int row) {
		return row * 48;
	}

	public static int wrapColumnPixel(int column) {
		return (column % LevelConfig.columns) << 6;
	}

	public static int pixelRow(int index) {
		return (index / LevelConfig.columns) * 48;
	}

	public static int screenX(int column) {
		return originX + wrapColumnPixel(column);
	}

	public static int screenY(int row) {
		return pixelRow(row) - Camera.offsetY;
	}

	/**
	 * Inputs are in 15-bit fixed point: 2097152 is 64 << 15 and 1572864 is 48 << 15. A point at
	 * pixel (130, 100) therefore lands in column 2, row 2, index 2 * columns + 2.
	 */
	public static int tileIndex(int px, int py) {
		int col = px / 2097152;
		int row = py / 1572864;
		return row * LevelConfig.columns + col;
	}

	public static boolean inRange(int y) {
		if (y >= minY && y <= maxY)
			return true;
		return false;
	}

	/**
	 * True when the span from y to y + height touches [minY, maxY], with both ends inclusive.
	 */
	public static boolean overlapsRange(int y, int height) {
		if (y + height >= minY && y <= maxY)
			return true;
		return false;
	}

	public static void update(int elapsed) {
		elapsedTicks += elapsed;
		// In debug mode, key bit 0x80 forces failure and key bit 0x40 forces completion.
		if (SaveData.debugMode && (Display.debugKeys & 0x80) != 0)
			failed = true;
		if (SaveData.debugMode && (Display.debugKeys & 0x40) != 0)
			completed = true;
		if (scrolling) {
			Clock.update(elapsed);
			Effects.update(elapsed);
		}
		Camera.follow(0, cameraY, viewEnd);
		for (int layer = 0; layer < 2; layer++) {
			// The layer's cursor animation is selected first so getDuration returns that layer's
			// length. Once a cell's timer reaches that length, the cell drops to -2 and its cursor
			// is no longer drawn.
			cursorSprite.setAnimation(layer, -1, false);
			for (int col = LevelConfig.firstColumn; col <= LevelConfig.lastColumn; col++) {
				if (cellStates[layer][col] > -1) {
					cellTimers[layer][col] += elapsed;
					if (cellTimers[layer][col] >= cursorSprite.getDuration())
						cellStates[layer][col] = -2;
				}
			}
		}
		Actor.updateAll(elapsed);
		// Each triggered slot spawns up to four actors, 400 time units apart, with stage s placed
		// s * 48 pixels above bottomBound. A slot first triggered after reset still has timer 0,
		// so its first actor appears on the next update with positive elapsed time.
		for (int i = 0; i < LevelConfig.slotCount; i++) {
			if (spawnStages[i] > -1) {
				if (spawnStages[i] < 4) {
					spawnTimers[i] -= elapsed;
					if (spawnTimers[i] < 0) {
						int column = i + LevelConfig.firstColumn;
						Actor spawned = Actor.spawn(0x22, 5, column << 6, (bottomBound >> 15) - (spawnStages[i] * 48));
						// The spawned actor is given one tile's width and height in fixed point.
						spawned.params[10] = 2097152;
						spawned.params[11] = 1572864;
						spawned.params[7] = 9999;
						spawnTimers[i] = 400;
						spawnStages[i]++;
					}
				}
			}
		}
		if (overlayLayer != null)
			overlayLayer.advance(elapsed);
	}

	/**
	 * Event 0 consumes the start delay. Event 1 counts a turn and awards score. Events 2 and 4
	 * count a finished actor, and 4 also counts a turn. Events 3 and 5 fill the cells under the
	 * actor on layer 1 or layer 0.
	 */
	public static void handleEvent(int event, Actor actor) {
		switch (event) {
		default:
			break;
		case 0:
			if (pendingDelay > 0) {
				pendingDelay--;
				return;
			}
			break;
		case 1:
			turnCount++;
			Hud.counterSprite.setAnimation(0, 1, true);
			if (MapUtil.scoreFor(actor.type, actor.level) > 0) {
				Hud.addScore(MapUtil.scoreFor(actor.type, actor.level));
				Hud.scoreChanged = true;
			}
			return;
		case 3:
		case 5:
			// A normal actor's centre picks one column. A wide actor instead covers every column
			// from its left edge to its right edge, clamped to the playable range.
			int centre = actor.getCoord(0)
					+ (Actor.sizes[0][actor.type] >> 1);
			int first = Effects.columnAt(centre);
			int last = first;
			if (MapUtil.isWide(actor.type)) {
				first = Effects.columnAt(actor.getCoord(0));
				last = Effects.columnAt(actor.getCoord(0)
						+ Actor.sizes[0][actor.type]);
				if (first < LevelConfig.firstColumn)
					first = LevelConfig.firstColumn;
				if (last > LevelConfig.lastColumn)
					last = LevelConfig.lastColumn;
			}
			int layer;
			if (event == 3) {
				layer = 1;
			} else {
				layer = 0;
			}
			while (first <= last) {
				// An already filled cell is skipped. For neighbours, an empty one becomes frame 2
				// on the left or 3 on the right, and a neighbour that is already an edge becomes
				// 1. Filling column 3 and then column 5 sets column 4 to 3, then to 1.
				if (cellFlags[layer][first] != 4) {
					cellStates[layer][first] = 0;
					int length = cellFlags[0].length;
					// mark the cell as filled and its neighbours as edges
					if (first < length) {
						if (cellFlags[layer][first] != 4) {
							cellFlags[layer][first] = 4;
							if (first > 0) {
								if (cellFlags[layer][first - 1] == 0)
									cellFlags[layer][first - 1] = 2;
								else if (cellFlags[layer][first - 1] != 4)
									cellFlags[layer][first - 1] = 1;
							}
							if (first < length - 1) {
								if (cellFlags[layer][first + 1] == 0)
									cellFlags[layer][first + 1] = 3;
								else if (cellFlags[layer][first + 1] != 4)
									cellFlags[layer][first + 1] = 1;
							}
						}
					}
					// Filling a layer-1 cell starts that column's spawn sequence at stage 0.
					if (layer == 1) {
						if (!MapUtil.isWide(actor.type))
							actor.setState(14);
						spawnStages[first - LevelConfig.firstColumn] = 0;
					}
				}
				first++;
			}
			break;
		case 2:
		case 4:
			if (event == 4) {
				turnCount++;
				Hud.counterSprite.setAnimation(0, 1, true);
			}
			finishedCount++;
			break;
		}
	}

	public static void draw(Graphics graphics) {
		LevelConfig.draw(graphics);
		// Centred against a 320-pixel layout width: screen width 240 and a 320-wide image give x =
		// 120.
		int frontX = (Display.width - 320 + frontLayer.getWidth()) >> 1;
		frontLayer.draw(graphics, frontX,
				-Camera.offsetY);
		// Only the foreground pass runs here, so filled cells are painted before the effects and
		// the actors.
		for (int layer = 0; layer < 2; layer++)
			drawLayer(graphics, layer, true);
		Effects.draw(graphics);
		if (Actor.actors != null) {
			for (int index = 0; index < Actor.count; index++) {
				if (Actor.active[index])
					Actor.actors[index].draw(graphics);
			}
		}
	}

	/**
	 * The foreground pass paints filled cells in the playable columns; the other pass paints every
	 * unfilled terrain frame plus the cursors. Layer 1 shows cursors for idle cells too (threshold
	 * -2), while layer 0 shows them only while one is playing (threshold -1).
	 */
	public static void drawLayer(Graphics graphics, int layer, boolean foreground) {
		int threshold;
		if (layer == 0) {
			threshold = -1;
		} else {
			threshold = -2;
		}
		int origin;
		if (layer == 0) {
			origin = topBound;
		} else {
			origin = bottomBound;
		}
		// The bound is shifted from fixed point back to pixels and offset by the camera's vertical
		// scroll.
		int baseY = (origin >> 15) - Camera.offsetY;
		if (layer == 0)
			baseY -= tileOffset;
		for (int col = 0; col < columnCount; col++) {
			int x = (col << 6) + originX;
			if ((foreground && cellFlags[layer][col] == 4 && col >= LevelConfig.firstColumn
					&& col <= LevelConfig.lastColumn)
					|| (!foreground && cellFlags[layer][col] != 4)) {
				terrainSprite.setFrame(cellFlags[layer][col]);
				terrainSprite.draw(graphics, x, baseY);
			}
			if (!foreground && cellStates[layer][col] > threshold) {
				cursorSprite.setAnimation(layer, -1, false);
				cursorSprite.advance(cellTimers[layer][col]);
				cursorSprite.draw(graphics, x, baseY);
			}
		}
		if (layer == 1) {
			int overlayX = (Display.width - 320 + backLayer.getWidth()) >> 1;
			backLayer.draw(graphics, overlayX, baseY);
			overlayLayer.draw(graphics, overlayX, baseY);
		}
	}

	/**
	 * Failure overrides everything; otherwise forced completion or a consumed start delay counts
	 * as active.
	 */
	public static boolean isActive() {
		if (failed)
			return false;
		if (completed)
			return true;
		if (pendingDelay == 0)
			return true;
		return false;
	}

	/**
	 * True only if every playable layer-1 cell is at frame 0, so a single edge frame already makes
	 * the layer not clear.
	 */
	public static boolean isLayerClear() {
		for (int col = LevelConfig.firstColumn; col <= LevelConfig.lastColumn; col++) {
			if (cellFlags[1][col] != 0)
				return false;
		}
		return true;
	}

	/**
	 * finishedCount rises on events 2 and 4. Reaching turnLimit ends the level, and so does
	 * failure.
	 */
	public static boolean isDone() {
		if (failed)
			return true;
		if (finishedCount >= turnLimit)
			return true;
		return false;
	}
}
