import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

/** Job 1: the MIDlet starts with the logo trace, then the title; any key opens the main menu. */
public class StartTest {

    @Test
    public void logoTraceThenTitleThenMenuOnAKey() throws Exception {
        Game.start();
        assertNotNull(GameMIDlet.instance);
        assertEquals(121, GameCanvas.scene);
        Game.waitScene(100, 2000);
        Game.frames(5);
        assertEquals(100, GameCanvas.scene);
        assertEquals(1, GameCanvas.musicTrack);
        Game.press(52);
        assertEquals(102, GameCanvas.scene);
        assertEquals("开始游戏", GameCanvas.menuItems[0]);
    }
}
