/*
 * Shows a four-entry stage menu and turns key and pointer input into a stage choice. enter loads
 * the texts and builds the Menu, preselecting the furthest stage unlocked in the current
 * difficulty mode. update runs on a throttled clock and reads a key bitmask that onKeyEvent and
 * onPointer fill. It returns 24 after storing the chosen stage in SaveData.stage, returns 6 for
 * one particular key event, or opens a locked-stage popup. A stage is unlocked when it is the
 * first one or when the previous stage's score in that mode is above 9.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class MenuScreen {

    /**
     * Bits set by onKeyEvent and onPointer: 16 is confirm, 8 steps sliderLevel up and 4 steps it
     * down. The mask is cleared after each processed frame.
     */
    private int               pressedKeys       = 0;
    /**
     * Raw key code from the latest type-3 key event, or -1 when there is none.
     */
    private int               lastKey           = -1;
    private int               frameAccumulator;
    /**
     * Text ids for the four menu entries.
     */
    private static final int[] menuItemIds      = {100, 101, 102, 103};
    /**
     * Kept between 0 and 3 by update.
     */
    private static int         sliderLevel;
    public static int          selectedItem;
    private String[]           menuLabels;
    private int[]              menuX;
    private Menu               menu;
    private String             titleText;
    private String             subtitle;
    private String[]           helpLines;

    public MenuScreen() {
        menuLabels = new String[4];
        menuX = new int[4];
    }

    public final void enter() {
        this.titleText = Device.getText(97);
        // The help text is wrapped to the screen width less 25 pixels, one string per line, for
        // render to draw.
        this.helpLines = Menu.wrapText(Device.getText(107), Display.font, Device.getWidth() - 25);
        this.subtitle  = Device.getText(106);
        this.menu      = new Menu();
        this.rebuildMenu();
        for (int i = 0; i < 4; i++) {
            this.menuLabels[i] = Device.getText(menuItemIds[i]);
            // Each label is centred: a label 100 pixels wide on a 240-pixel screen starts at x =
            // 70.
            this.menuX[i]      = (Display.width - Display.font.stringWidth(this.menuLabels[i])) / 2;
        }
    }

    public final void exit() {
        this.menu = null;
    }

    /**
     * Only the branch for the current mode (0, 1 or 2) runs. It picks the highest item whose
     * previous stage scores above 9, so a score above 9 at index 1 but not at index 2 selects item
     * 2. When nothing is unlocked, item 0 is selected but selectedItem keeps its old value.
     */
    private void rebuildMenu() {
        this.menu.setLayout(0, 4, 0);
        this.menu.setTitle(this.titleText, null, 1);

        for (int i = 0; i < 4; i++) {
            this.menuLabels[i] = Device.getText(menuItemIds[i]);
            this.menu.setItem(i, 0, this.menuLabels[i], null, 0);
        }

        // --- DIFFICULTY NORMAL ---
        if (Display.getMode() == 0) {
            if (SaveData.normalScores[2] > 9) {
                selectedItem = 3;
                this.menu.setSelected(3);
            } else if (SaveData.normalScores[1] > 9) {
                selectedItem = 2;
                this.menu.setSelected(2);
            } else if (SaveData.normalScores[0] > 9) {
                selectedItem = 1;
                this.menu.setSelected(1);
            } else {
                this.menu.setSelected(0);
            }
        }

        // --- DIFFICULTY HARD ---
        if (Display.getMode() == 1) {
            if (SaveData.hardScores[2] > 9) {
                selectedItem = 3;
                this.menu.setSelected(3);
            } else if (SaveData.hardScores[1] > 9) {
                selectedItem = 2;
                this.menu.setSelected(2);
            } else if (SaveData.hardScores[0] > 9) {
                selectedItem = 1;
                this.menu.setSelected(1);
            } else {
                this.menu.setSelected(0);
            }
        }

        // --- DIFFICULTY VERY HARD ---
        if (Display.getMode() == 2) {
            if (SaveData.veryHardScores[2] > 9) {
                selectedItem = 3;
                this.menu.setSelected(3);
            } else if (SaveData.veryHardScores[1] > 9) {
                selectedItem = 2;
                this.menu.setSelected(2);
            } else if (SaveData.veryHardScores[0] > 9) {
                selectedItem = 1;
                this.menu.setSelected(1);
            } else {
                this.menu.setSelected(0);
            }
        }

        this.menu.setBounds(0, 0, Device.getWidth(), Device.getHeight());
    }
    
    /**
     * Input is processed only once at least 16 time units have built up, and a longer gap is
     * capped at 333 before it is passed on. Calls in between return 0.
     */
    public final int update(int deltaTime) {
        setupButtons();
        this.frameAccumulator += deltaTime;
        if (this.frameAccumulator < 16) {
            return 0;
        }
        int elapsed = this.frameAccumulator;
        if (elapsed > 333) {
            elapsed = 333;
        }
        this.frameAccumulator = 0;

        // Popup active
        if (Display.popupVisible) {
            int[] hit = Display.popup.update(elapsed);
            if ((this.pressedKeys & 0x10) != 0 || hit != null) {
                Display.popupVisible = false;
                setupButtons();
            }
            clearInput();
            return 0;
        }

        // Without a confirm, and with lastKey not 0, this frame handles the key-5 exit and the
        // slider steps. Otherwise (a confirm, or a type-3 key event with code 0) it tries to start
        // the selected stage.
        if ((this.pressedKeys & 0x10) == 0 && this.lastKey != 0) {
            if (this.lastKey == 5) {
                clearInput();
                return 6;
            }
            if ((this.pressedKeys & 8) != 0) {
                // Sound 1 plays on a step up and sound 0 on a step down; nothing plays at either
                // limit.
                if (sliderLevel < 3) {
                    sliderLevel++;
                    SoundPlayer.play(1);
                }
            } else if ((this.pressedKeys & 4) != 0 && sliderLevel > 0) {
                sliderLevel--;
                SoundPlayer.play(0);
            }
        } else {
            // Example: in mode 1, item 2 starts only if hardScores[1] is above 9; otherwise the
            // locked popup opens and the soft keys switch to the popup's single key.
            clearInput();
            // NORMAL
            if (Display.getMode() == 0) {
            	if (this.menu.selectedIndex == 0 || (this.menu.selectedIndex > 0 && SaveData.normalScores[this.menu.selectedIndex - 1] > 9)) {
            		SaveData.stage = this.menu.selectedIndex;
            		return 24;
                } else {
                	Display.showPopup(Device.getText(106), Device.getText(107));
                	setupButtons();                	
                }
            }
            // HARD
            else if (Display.getMode() == 1) {           	            	
               	if (this.menu.selectedIndex == 0 || (this.menu.selectedIndex > 0 && SaveData.hardScores[this.menu.selectedIndex - 1] > 9)) {
            		SaveData.stage = this.menu.selectedIndex;
            		return 24;
                } else {
                	Display.showPopup(Device.getText(106), Device.getText(107));
                	setupButtons();                	
                }
            }
            // VERY HARD
            else if (Display.getMode() == 2) {
               	if (this.menu.selectedIndex == 0 || (this.menu.selectedIndex > 0 && SaveData.veryHardScores[this.menu.selectedIndex - 1] > 9)) {
            		SaveData.stage = this.menu.selectedIndex;
            		return 24;
                } else {
                	Display.showPopup(Device.getText(106), Device.getText(107));
                	setupButtons();                	
                }
            }
        }
        // Input is cleared on every processed frame, so each key or pointer event acts in at most
        // one frame.
        clearInput();
        if (this.menu != null) {
            this.menu.update(elapsed);
        }
        return 0;
    }

    /**
     * Help lines start one third of the way down the popup, spaced by font height plus 2, and the
     * subtitle is centred 4 pixels below the popup's top.
     */
    public final void render(Graphics g) {
        this.menu.draw(g);
        if (Display.popupVisible) {
            Display.drawPopup(g);
            for (int i = 0; i < this.helpLines.length; i++) {
                Display.font.drawString(g, this.helpLines[i],
                                   Display.popupX + 4,
                                   Display.popupY + Display.popup.getHeight() / 3 + i * (Display.font.getHeight() + 2),
                                   Graphics.TOP | Graphics.LEFT);
            }
            Display.font.drawString(g, this.subtitle, Device.getWidth() / 2, Display.popupY + 4, Graphics.TOP | Graphics.HCENTER);
        }
    }

    /**
     * Events go to the popup and the menu first. Types 0 and 1 set and clear a mask bit chosen
     * from the game-action value, matched against the numeric key constants (2→4, 4→1, 5→16, 6→2,
     * 8→8; any other value gives no bit). Type 3 stores the raw key code for update.
     */
    public final void onKeyEvent(int keyCode, int type) {
        if (Display.popupVisible) {
            Display.popup.onKey(keyCode, type);
        }
        this.menu.onKey(keyCode, type);
        if (type == 0 || type == 1) {
            int action = Device.getGameAction(keyCode);
            int bit = 0;
            switch (action) {
                case Canvas.KEY_NUM2: bit = 4;  break;
                case Canvas.KEY_NUM4: bit = 1; break;
                case Canvas.KEY_NUM5: bit = 16; break;
                case Canvas.KEY_NUM6: bit = 2; break;
                case Canvas.KEY_NUM8: bit = 8;  break;
            }
            if (type == 0) {
                this.pressedKeys |= bit;
            } else {
                this.pressedKeys &= ~bit;
            }
        } else if (type == 3) {
            this.lastKey = keyCode;
        }
    }

    /**
     * A pointer confirm in the menu becomes the confirm bit, and Menu.confirmed is reset so it is
     * consumed only once. Pointer input is ignored while the popup shows.
     */
    public final void onPointer(int type, int x, int y) {
        if (!Display.popupVisible) {
            this.menu.onPointer(type, x, y);
            if (Menu.confirmed) {
                this.pressedKeys |= 0x10;
                Menu.confirmed = false;
            }
        }
    }

    /**
     * Drops pending input and resets the shared timer.
     */
    public final void stop() {
        clearInput();
        Timer.instance.reset();
    }

    private void clearInput() {
        this.lastKey    = -1;
        this.pressedKeys = 0;
    }
    
    /**
     * Called on every update so the soft keys follow the popup: the popup gets a single soft key,
     * otherwise two are set.
     */
    private static void setupButtons() {
        Device.clearSoftKeys();

        if (Display.popupVisible) {
            Device.setSoftKey(1, 1);
        } else {
            Device.setSoftKey(0, 1);
            Device.setSoftKey(5, 3);
        }
    }
}
