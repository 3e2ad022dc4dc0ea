import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/**
 * Jobs 12, 13 and 17: the armory list and the score table from their record stores, the rules
 * that fill them, and the records read back after a restart.
 */
public class RecordsTest {

    private static byte[] record(String name) throws Exception {
        RecordStore store = RecordStore.openRecordStore(name, false);
        byte[] data = store.getRecord(1);
        store.closeRecordStore();
        return data;
    }

    private static void open(int item) {
        GameCanvas.menuIndex = item;
        Game.press(-5);
    }

    @Test
    public void armoryScoresAndRestart() throws Exception {
        Game.newFlight(2);
        Game.flyOn(300);
        // a flown combination joins the armory after the base weapon: C + B is combo 26
        Level.weapons[1] = 2;
        Game.flyOn(30);
        Game.press(-6);
        int score = GameCanvas.score;
        assertTrue(score > 0);
        GameCanvas.menuIndex = 3;
        Game.press(-5);
        assertEquals(102, GameCanvas.scene);
        assertEquals(2, GameCanvas.armoryCount);
        assertEquals(8, GameCanvas.armory[0]);
        assertEquals(26, GameCanvas.armory[1]);
        assertEquals(-1, GameCanvas.armory[2]);

        // addArmory keeps the list packed and takes each weapon once
        GameCanvas.addArmory(26);
        GameCanvas.addArmory(28);
        assertEquals(3, GameCanvas.armoryCount);
        assertEquals(28, GameCanvas.armory[2]);
        for (int w = 0; w < 34; w++) {
            GameCanvas.addArmory(w);
        }
        assertEquals(34, GameCanvas.armoryCount);
        assertEquals(28, GameCanvas.armory[2]);
        assertEquals(0, GameCanvas.armory[3]);

        // the armory list scrolls until its last entry is on screen, and no further
        open(1);
        assertEquals(119, GameCanvas.scene);
        Game.canvas.keyPressed(-2);
        Game.frames(60);
        Game.canvas.keyReleased(-2);
        assertEquals(33, Game.canvas.selectedSlot);
        assertFalse(Game.canvas.canScrollDown);
        int last = GameCanvas.armoryScroll;
        assertTrue(last > 0 && last < 33);
        Game.press(-7);
        assertEquals(102, GameCanvas.scene);

        // the score table: the flown plane's best first
        open(2);
        assertEquals(108, GameCanvas.scene);
        assertArrayEquals(new int[] { 2, score }, Game.canvas.scoreTable[0]);
        Game.press(-7);
        // sortScores moves a raised row up past lower ones
        Game.canvas.scoreTable = new int[][] { { 0, 500 }, { 2, 300 }, { 1, 400 }, { 3, 0 } };
        Game.canvas.sortScores(2);
        assertArrayEquals(new int[][] { { 0, 500 }, { 1, 400 }, { 2, 300 }, { 3, 0 } }, Game.canvas.scoreTable);
        // recording replaces only the current plane's row, and only with a higher score
        GameCanvas.planeIndex = 2;
        GameCanvas.score = 450;
        Game.canvas.setScene(110);
        GameCanvas.planeIndex = 1;
        GameCanvas.score = 100;
        Game.canvas.setScene(110);
        int[][] table = { { 0, 500 }, { 2, 450 }, { 1, 400 }, { 3, 0 } };
        assertArrayEquals(table, Game.canvas.scoreTable);
        Game.canvas.setScene(102);

        // after a restart: the score table, the armory and the bought plane are read back
        GameMIDlet.instance.exitGame();
        GameCanvas.armory = new int[34];
        Game.restart();
        Game.toMenu();
        assertArrayEquals(table, Game.canvas.scoreTable);
        assertEquals(20, record("data2").length);
        assertEquals(34, GameCanvas.armoryCount);
        assertEquals(28, GameCanvas.armory[2]);
        assertEquals(136, record("data4").length);
        Game.toPlaneSelect();
        GameCanvas.planeIndex = 2;
        Game.press(-5);
        assertEquals(117, GameCanvas.scene);
    }
}
