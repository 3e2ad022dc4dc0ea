import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/**
 * Jobs 11, 3 and 17: after the last stage the ending scrolls and the next chapter starts (the
 * cleared chapter is saved), chapter 3's ending returns to the menu, and after a restart a new
 * game opens the difficulty list. The stage is won by raising the flag Level raises when its last
 * wave is down; StageTest flies a whole stage.
 */
public class EndingTest {

    private static void winStage() throws Exception {
        Game.takeOff();
        for (int i = 0; i < 5 && GameCanvas.scene != 111; i++) {
            if (GameCanvas.scene == 110) {
                Game.retry();
            }
            Game.fly(20);
            GameCanvas.fadeOut = true;
            Game.fly(200);
        }
        assertEquals(111, GameCanvas.scene);
        Game.answerPage(-5);
        assertEquals(112, GameCanvas.scene);
        assertEquals(5, GameCanvas.musicTrack);
    }

    @Test
    public void endingsNextChapterMenuAndDifficulty() throws Exception {
        Game.start();
        Game.toMenu();
        Game.toPlaneSelect();
        GameCanvas.stageIndex = 7;
        Game.buyAndConfirm(0);
        winStage();
        // the ending scrolls by itself, holds its last page, then chapter 2 starts at stage 0
        Game.waitScene(117, 600);
        assertEquals(2, GameCanvas.chapter);
        assertEquals(0, GameCanvas.stageIndex);
        RecordStore store = RecordStore.openRecordStore("data3", false);
        assertArrayEquals(new byte[] { 1 }, store.getRecord(1));
        store.closeRecordStore();

        // chapter 3 ends after stage 8, back at the main menu in chapter 1
        GameCanvas.chapter = 3;
        GameCanvas.stageIndex = 8;
        winStage();
        Game.waitScene(102, 600);
        assertEquals(1, GameCanvas.chapter);
        assertEquals(0, GameCanvas.stageIndex);

        // after a restart the cleared chapter opens the difficulty list, which picks the chapter
        GameMIDlet.instance.exitGame();
        Game.restart();
        Game.toMenu();
        GameCanvas.menuIndex = 0;
        Game.press(-5);
        assertEquals(120, GameCanvas.scene);
        assertArrayEquals(new String[] { "初级", "中级" }, Game.canvas.difficultyNames);
        Game.press(-1);
        assertEquals(1, GameCanvas.subMenuIndex);
        Game.press(-2);
        assertEquals(0, GameCanvas.subMenuIndex);
        Game.press(-2);
        Game.press(-5);
        assertEquals(2, GameCanvas.chapter);
        assertEquals(101, GameCanvas.scene);
    }
}
