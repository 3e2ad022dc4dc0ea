import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Jobs 4, 5 and 17: plane select, the SMS purchase form, and an unlock that survives a restart. */
public class PurchaseTest {

    private static void pick(int plane) {
        while (GameCanvas.planeIndex != plane) {
            Game.press(-2);
        }
        Game.press(-5);
    }

    private static String text() {
        return ((javax.microedition.lcdui.StringItem) Game.canvas.smsForm.get(0)).getText();
    }

    @Test
    public void planeSelectAndSmsForm() throws Exception {
        GameCanvas c = Game.start();
        Game.toMenu();
        Game.toPlaneSelect();
        // up and down cycle the four planes with wrap-around
        assertEquals(0, GameCanvas.planeIndex);
        Game.press(-1);
        assertEquals(3, GameCanvas.planeIndex);
        Game.press(-2);
        Game.press(56);
        assertEquals(1, GameCanvas.planeIndex);

        // a locked plane opens the offer
        Game.press(-5);
        assertEquals(101, GameCanvas.scene);
        Game.waitCurrent(c.smsForm);
        assertEquals(0, c.smsState);

        // unpaid: the send fails and the offer comes back, nothing is unlocked
        Game.command(c.sendCommand);
        assertEquals(0, c.smsState);
        assertEquals(0, c.slotUnlocked[1]);
        Game.waitCurrent(c.smsForm);

        // back asks to leave; no returns to the offer
        Game.command(c.backCommand);
        assertEquals(-1, c.smsState);
        assertTrue(text().startsWith("确定返回主菜单吗"));
        Game.command(c.noCommand);
        assertEquals(0, c.smsState);

        // yes drops the run and goes back to the main menu
        Game.command(c.backCommand);
        Game.command(c.yesCommand);
        assertEquals(102, GameCanvas.scene);
        assertEquals(-1, c.smsTarget);
        Game.waitCurrent(c);

        // paid (this test's own call): success page, plane 1 unlocked in SMS5, OK opens the briefing
        Game.toPlaneSelect();
        pick(1);
        org.microemu.cldc.sms.Connection.setPaid(true);
        Game.command(c.sendCommand);
        org.microemu.cldc.sms.Connection.setPaid(false);
        assertEquals(2, c.smsState);
        assertTrue(text().startsWith("发送成功"));
        RecordStore store = RecordStore.openRecordStore("SMS5", false);
        byte[] record = store.getRecord(1);
        store.closeRecordStore();
        assertEquals(10, record.length);
        assertArrayEquals(new byte[] { 0, 8, 0, 0 }, new byte[] { record[0], record[1], record[2], record[3] });
        Game.command(c.okCommand);
        assertEquals(117, GameCanvas.scene);

        // after a restart the bought plane goes straight to its briefing, the others still ask
        GameMIDlet.instance.exitGame();
        c = Game.restart();
        Game.toMenu();
        Game.toPlaneSelect();
        pick(1);
        assertEquals(117, GameCanvas.scene);
        Game.waitCurrent(c);
        c.setScene(102);
        Game.toPlaneSelect();
        pick(2);
        Game.waitCurrent(c.smsForm);
        assertFalse(c.slotUnlocked[2] == 8);
    }
}
