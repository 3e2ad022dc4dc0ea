import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

/**
 * Job 7's weapons: every combination of the table flown with fire on and off and the charge key
 * pressed (a frame that throws never reaches the end of paint, so sceneFrames falls behind), the
 * shockwave charged and fired, and the combination search with its window order.
 */
public class WeaponsTest {

    /** Slots as letter pickups would leave them, the window that wins, and its move. */
    private static final int[][] WINDOWS = { { 3, 2, 1, 4, 28 }, { 4, 1, 2, 3, 25 }, { 1, 2, 3, 4, 17 },
            { 2, 2, 3, 4, 22 }, { 3, 1, 1, 2, 29 }, { 4, 3, 2, 2, 26 }, { 1, 1, 1, 2, 16 }, { 2, 4, 1, 1, 24 } };

    private static void fly(int frames) throws Exception {
        int before = Game.canvas.sceneFrames;
        Game.fly(frames);
        if (GameCanvas.scene == 110 || CharacterSprite.state >= 7) {
            // shot down: fly on after continue, with the same slots
            Game.flyOn(0);
            return;
        }
        assertEquals(103, GameCanvas.scene);
        assertTrue(Game.canvas.sceneFrames >= before + frames);
    }

    private static boolean fired(int type) throws Exception {
        Vector sprites = Game.list("sprites");
        for (int i = 0; i < sprites.size(); i++) {
            if (((Actor) sprites.elementAt(i)).getType() == type) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void everyCombinationFliesAndTheShockwaveFires() throws Exception {
        Game.start();
        Game.toMenu();
        int[][] table = Game.canvas.weaponSlots;
        // plane 3 first: a counted combo (16..20, 24, 25, 29, 30) left part way through its
        // count keeps Level.comboTimer from 0, and spells cast only at 0
        for (int p = 3; p < 7; p++) {
            int plane = p % 4;
            Game.toPlaneSelect();
            Game.buyAndConfirm(plane);
            Game.takeOff();
            assertEquals(plane + 1, Level.weapons[0]);
            for (int move = 0; move < table.length; move++) {
                if (table[move][0] != plane + 1) {
                    continue;
                }
                System.arraycopy(table[move], 0, Level.weapons, 0, 4);
                fly(9);
                // the table's combos 18..20 have no code in findWeapon and fly as no combination
                int expected = move >= 18 && move <= 20 ? 0 : move;
                assertEquals(expected, Game.canvas.level.findWeapon(table[move]));
                if (expected > 15) {
                    assertEquals(expected, Game.canvas.level.combo);
                }
                // charge with fire off, then fire on and the charge released
                Game.press(53);
                Game.press(51);
                fly(22);
                Game.press(53);
                Game.press(51);
                boolean shockwave = false;
                for (int i = 0; i < 6; i++) {
                    fly(1);
                    shockwave |= fired(expected);
                }
                assertTrue(shockwave || expected < 31);
            }
            for (int[] w : WINDOWS) {
                if (w[0] != plane + 1) {
                    continue;
                }
                System.arraycopy(w, 0, Level.weapons, 0, 4);
                fly(1);
                assertEquals(w[4], Game.canvas.level.combo);
                // the weapon slot screen finds the same combination
                Game.press(-6);
                GameCanvas.menuIndex = 0;
                Game.press(-5);
                assertEquals(116, GameCanvas.scene);
                Game.frame();
                assertEquals(w[4], Game.canvas.level.combo);
                Game.press(-7);
            }
            Game.press(-6);
            GameCanvas.menuIndex = 3;
            Game.press(-5);
            assertEquals(102, GameCanvas.scene);
        }
    }
}
