import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Jobs 2, 14 and 15: the main menu, help and credits scrolling, and the exit through thanks. */
public class MenuTest {

    private static void open(int item) {
        while (GameCanvas.menuIndex != item) {
            Game.press(-2);
        }
        Game.press(-5);
    }

    /** Holds a scroll key until the screen stops; returns the first line shown there. */
    private static int hold(int key, int frames) {
        Game.canvas.keyPressed(key);
        Game.frames(frames);
        Game.canvas.keyReleased(key);
        return GameCanvas.scene == 105 ? GameCanvas.helpScroll : GameCanvas.creditsIndex;
    }

    @Test
    public void menuHelpCreditsAndExit() throws Exception {
        Game.start();
        Game.toMenu();
        assertArrayEquals(new String[] { "开始游戏", "武装列表", "机师战绩", "游戏帮助", "制作成员", "离开战场" },
                GameCanvas.menuItems);
        Game.press(-1);
        assertEquals(5, GameCanvas.menuIndex);
        Game.press(-2);
        assertEquals(0, GameCanvas.menuIndex);
        Game.press(56);
        assertEquals(1, GameCanvas.menuIndex);

        // help scrolls until its last line is on screen, and no further; back to the menu
        open(3);
        assertEquals(105, GameCanvas.scene);
        int last = hold(-2, 80);
        assertTrue(last > 0 && last < Game.canvas.helpLines.length - 1);
        assertFalse(Game.canvas.canScrollDown);
        assertEquals(last, hold(-2, 5));
        assertEquals(0, hold(-1, 80));
        Game.press(-7);
        assertEquals(102, GameCanvas.scene);

        // credits: the same limits
        open(4);
        assertEquals(107, GameCanvas.scene);
        last = hold(56, 40);
        assertTrue(last > 0);
        assertFalse(Game.canvas.canScrollDown);
        assertEquals(last, hold(56, 5));
        Game.press(-7);
        assertEquals(102, GameCanvas.scene);
        assertEquals(0, GameCanvas.creditsIndex);

        // exit: the thanks page, then the MIDlet ends after 1.5 s (on the game's own repaints)
        open(5);
        assertEquals(99, GameCanvas.scene);
        long start = System.currentTimeMillis();
        while (GameMIDlet.instance != null && System.currentTimeMillis() - start < 5000) {
            Thread.sleep(20);
        }
        assertNull(GameMIDlet.instance);
        assertTrue(System.currentTimeMillis() - start >= 1400);
    }
}
