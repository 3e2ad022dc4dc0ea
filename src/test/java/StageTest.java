import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

/** Jobs 7, 11 and 16: a stage flown with auto-fire to its result, the boss and its music. */
public class StageTest {

    private static int currentTrack() throws Exception {
        Field f = GameCanvas.class.getDeclaredField("currentTrack");
        f.setAccessible(true);
        return f.getInt(null);
    }

    @Test
    public void stageToResultThenNextBriefing() throws Exception {
        Game.newFlight(0);
        assertEquals(0, currentTrack());
        boolean bossSeen = false;
        boolean downedInFade = false;
        for (int tries = 0; tries < 10 && GameCanvas.scene != 111; tries++) {
            for (int n = 0; n < 6000 && GameCanvas.scene == 103; n++) {
                Game.fly(1);
                Level level = Game.canvas.level;
                if (level != null && level.bossArrived && !bossSeen) {
                    // the last map row is the boss: its bar and its track
                    bossSeen = true;
                    assertEquals(Level.spawnIndex, level.mapData.length);
                    assertEquals(6, GameCanvas.musicTrack);
                    assertEquals(6, currentTrack());
                    assertTrue(level.bossHealth > 0);
                }
                if (GameCanvas.fadeOut && !downedInFade) {
                    // shot down during the clear fade: the defeat page, and the retried stage
                    // flies on instead of ending in the result
                    downedInFade = true;
                    Game.canvas.player.takeDamage(CharacterSprite.durability);
                    Game.waitScene(110, 100);
                    Game.retry();
                    Game.fly(200);
                    assertEquals(103, GameCanvas.scene);
                    bossSeen = false;
                }
            }
            if (GameCanvas.scene == 110) {
                // shot down: continue retries the stage
                Game.retry();
                bossSeen = false;
            }
        }
        assertTrue(bossSeen && downedInFade);
        assertEquals(111, GameCanvas.scene);
        assertEquals(Level.killCount, 53);
        assertTrue(GameCanvas.score > 0);
        // the result text types out, then a key leads to the next stage's briefing
        Game.answerPage(-5);
        assertEquals(117, GameCanvas.scene);
        assertEquals(1, GameCanvas.stageIndex);
        assertEquals(3, currentTrack());
    }
}
