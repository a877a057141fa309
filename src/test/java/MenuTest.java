/*
 * Drives the menu through the Game test helper, which hands back a fresh MainCanvas per test. It
 * checks which stage each mode preselects, the popup for a locked stage, the slider clamp and the
 * leave command.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import org.junit.Before;
import org.junit.Test;

public class MenuTest {

    private MainCanvas canvas;

    @Before
    public void setUp() throws Exception {
        canvas = Game.menu(new int[4]);
    }

    @Test
    public void preselectsTheHighestUnlockedStageOfEachMode() throws Exception {
        SaveData.normalScores = new int[] {20, 20, 20, 0};
        SaveData.hardScores = new int[] {10, 0, 0, 0};
        SaveData.veryHardScores = new int[] {20, 9, 0, 0};
        // A score of 10 opens the next stage and 9 does not. Normal has stages 0 to 2 at 20, so
        // stage 3 is preselected. Hard has 10 on stage 0, giving 1. Very hard stops at the 9 on
        // stage 1, giving 1.
        int[] expected = {3, 1, 1};
        for (int mode = 0; mode < 3; mode++) {
            // Holding the canvas monitor keeps code that synchronizes on the canvas from running
            // between the mode change and re-entering the menu.
            synchronized (canvas) {
                Display.mode = mode;
                canvas.menu.enter();
            }
            assertEquals(expected[mode], MenuScreen.selectedItem);
        }
    }

    @Test
    public void confirmingAnUnlockedStageStartsIt() throws Exception {
        Game.menu(new int[] {20, 0, 0, 0});
        Game.play();
        assertTrue(canvas.playing);
        assertEquals(1, SaveData.stage);
    }

    @Test
    public void aLockedStageOpensThePopupAndAConfirmClosesIt() throws Exception {
        // With the all-zero array from setUp, stage 1 is locked, so confirming it shows the popup
        // and never starts play.
        Game.press(Canvas.DOWN);
        Game.press(Canvas.FIRE);
        assertTrue(Display.popupVisible);
        Game.press(Canvas.FIRE);
        assertFalse(Display.popupVisible);
        Game.press(Canvas.FIRE);
        assertTrue(Display.popupVisible);
        Game.command(1);
        assertFalse(Display.popupVisible);
        assertFalse(canvas.playing);
    }

    @Test
    public void theSliderStopsAtZeroAndThree() throws Exception {
        // Five presses exceed the range, so each loop ends on the clamp.
        for (int i = 0; i < 5; i++) {
            Game.press(Canvas.DOWN);
        }
        assertEquals(3, Game.intField(MenuScreen.class, "sliderLevel"));
        for (int i = 0; i < 5; i++) {
            Game.press(Canvas.UP);
        }
        assertEquals(0, Game.intField(MenuScreen.class, "sliderLevel"));
    }

    @Test
    public void theLeaveCommandEndsTheProgram() throws Exception {
        Game.command(5);
        assertFalse(canvas.running);
    }
}
