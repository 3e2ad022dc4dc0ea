import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Jobs 8 and 9: the in-flight menu, weapon slots, help from flight, pause and quitting. */
public class InFlightMenuTest {

    /** Slot removal from the weapon screen: pick a slot, confirm twice. */
    private static int[] remove(int[] slots, int cursor) {
        System.arraycopy(slots, 0, Level.weapons, 0, 4);
        while (GameCanvas.slotCursor != cursor) {
            Game.press(GameCanvas.slotCursor < cursor ? -4 : -3);
        }
        Game.press(-5);
        assertEquals(1, GameCanvas.slotMode);
        Game.press(-5);
        assertEquals(0, GameCanvas.slotMode);
        return Level.weapons.clone();
    }

    @Test
    public void menuSlotsHelpPauseAndQuit() throws Exception {
        Game.newFlight(2);
        Game.press(-6);
        assertEquals(104, GameCanvas.scene);
        Game.press(-1);
        assertEquals(3, GameCanvas.menuIndex);
        Game.press(-2);
        assertEquals(0, GameCanvas.menuIndex);

        // weapon slots: removing a slot shifts the later ones left; slot 0 is never picked
        Game.press(-5);
        assertEquals(116, GameCanvas.scene);
        assertArrayEquals(new int[] { 3, 2, 4, 0 }, remove(new int[] { 3, 1, 2, 4 }, 1));
        assertArrayEquals(new int[] { 3, 1, 4, 0 }, remove(new int[] { 3, 1, 2, 4 }, 2));
        assertArrayEquals(new int[] { 3, 1, 2, 0 }, remove(new int[] { 3, 1, 2, 4 }, 3));
        assertArrayEquals(new int[] { 3, 2, 0, 0 }, remove(new int[] { 3, 1, 2, 0 }, 1));
        // an empty slot 1 never enters removal mode, and the cursor wraps over 1..3
        Level.weapons = new int[] { 3, 0, 0, 0 };
        Game.press(-5);
        assertEquals(0, GameCanvas.slotMode);
        GameCanvas.slotCursor = 1;
        Game.press(-3);
        assertEquals(3, GameCanvas.slotCursor);
        Game.press(-7);
        assertEquals(103, GameCanvas.scene);

        // help from flight returns to the in-flight menu; resume returns to flight
        Game.press(-6);
        Game.press(-2);
        Game.press(-5);
        assertEquals(105, GameCanvas.scene);
        Game.press(-7);
        assertEquals(104, GameCanvas.scene);
        Game.press(-2);
        Game.press(-5);
        assertEquals(103, GameCanvas.scene);

        // pause: right soft key, or the canvas being hidden; right soft key resumes
        Game.press(-7);
        assertEquals(109, GameCanvas.scene);
        int x = GameCanvas.shipX;
        Game.canvas.keyPressed(-4);
        Game.frames(5);
        assertEquals(x, GameCanvas.shipX);
        Game.press(-7);
        assertEquals(103, GameCanvas.scene);
        Game.canvas.hideNotify();
        assertEquals(109, GameCanvas.scene);
        Game.press(-7);
        assertEquals(103, GameCanvas.scene);

        // leave the battle: the score is recorded, back at the main menu
        Game.flyOn(300);
        Game.press(-6);
        int score = GameCanvas.score;
        assertTrue(score > 0);
        Game.press(-1);
        Game.press(-5);
        assertEquals(102, GameCanvas.scene);
        assertEquals(2, Game.canvas.scoreTable[0][0]);
        assertEquals(score, Game.canvas.scoreTable[0][1]);
    }
}
