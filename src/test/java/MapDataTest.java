import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * Job 7's data: every packed image loads, each stage reads its own rows of map.txt as they stand
 * in the file, and the rows keep to the rules the flight code rests on.
 */
public class MapDataTest {

    @Test
    public void imagesAndStageRows() throws Exception {
        Game.start();
        Game.toMenu();
        for (int i = 0; i < 42; i++) {
            assertNotNull("image " + i, Game.canvas.loadPackedImage(i));
        }
        Level level = new Level((byte) 0);
        DataInputStream file = new DataInputStream(getClass().getResourceAsStream("/images/map.txt"));
        for (byte stage = 0; stage < 9; stage++) {
            int[] waves = level.waveEnds[stage];
            level.loadMap(stage);
            int[][] rows = level.mapData;
            assertEquals(waves[waves.length - 1], rows.length);
            int wave = 0;
            for (int i = 0; i < rows.length; i++) {
                for (int j = 0; j < 10; j++) {
                    assertEquals("stage " + stage + " row " + i, file.readInt(), rows[i][j]);
                }
                int[] row = rows[i];
                // columns never fall, and rise where a wave ends
                if (i > 0) {
                    assertTrue(row[0] >= rows[i - 1][0]);
                    if (i == waves[wave]) {
                        assertTrue(row[0] > rows[i - 1][0]);
                        wave++;
                    }
                }
                assertTrue(row[1] >= 1 && row[1] <= 8);
                assertTrue(row[2] >= 5 && row[2] <= 18);
                assertTrue(row[4] > 0 && row[6] > 0 && row[7] > 0);
            }
            // the types that draw stage sheets fly only where the stage loads their sheet
            Level.mob15Sheet = null;
            Level.mob16Sheet = null;
            Level.mob17Sheet = null;
            Level.mob18Sheet = null;
            new Level(stage);
            Image[] sheets = { Level.mob15Sheet, Level.mob16Sheet, Level.mob17Sheet, Level.mob18Sheet };
            for (int i = 0; i < rows.length; i++) {
                if (rows[i][2] >= 15) {
                    assertNotNull("stage " + stage + " type " + rows[i][2], sheets[rows[i][2] - 15]);
                }
            }
        }
        assertEquals(-1, file.read());
    }
}
