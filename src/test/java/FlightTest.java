/*
 * Exercises flight through three tests, all driving the live canvas by key events and frames from
 * Game. The first follows one run from the typed briefing into flight, toggles the guns, pushes
 * the plane against each screen edge, then crashes twice to test continue and leave from the
 * defeat page. The second flies toward pickups until durability rises and weapon slot 1 fills. The
 * third builds mobs and shots by hand in the level's lists to check single hits and where a boss's
 * burst is drawn.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Jobs 6, 7 and 10: briefing, flying, firing, hits, pickups, the crash and the defeat page. */
public class FlightTest {

    /**
     * Counts sprites of type 0, the type the third test gives the plane's own shots, so a count of
     * 0 means the guns have stopped.
     */
    private static int shots() throws Exception {
        int n = 0;
        Vector sprites = Game.list("sprites");
        for (int i = 0; i < sprites.size(); i++) {
            if (((Actor) sprites.elementAt(i)).getType() == 0) {
                n++;
            }
        }
        return n;
    }

    /**
     * The key stays down for every frame in between, so the plane moves once per frame for the
     * whole count.
     */
    private static void hold(int key, int frames) {
        Game.canvas.keyPressed(key);
        Game.frames(frames);
        Game.canvas.keyReleased(key);
    }

    /** Parks the plane on the right where mobs and their shots reach it, until the defeat page. */
    private static int crash() {
        // lowest keeps the minimum seen, so a return of 0 shows durability reached exactly 0
        // before the scene left flight.
        int lowest = CharacterSprite.durability;
        for (int i = 0; i < 6000 && GameCanvas.scene == 103; i++) {
            // Each 80 frames press right for 30, up for 10 (i 30..39), right for 30, then down for
            // 10 (i 70..79), so the plane stays near the right edge.
            Game.canvas.keyPressed(i % 40 < 30 ? -4 : (i % 80 < 40 ? -1 : -2));
            Game.frame();
            lowest = Math.min(lowest, CharacterSprite.durability);
        }
        Game.canvas.keyReleased(0);
        assertEquals(110, GameCanvas.scene);
        return lowest;
    }

    @Test
    public void briefingMovesFireHitsCrashAndDefeat() throws Exception {
        Game.start();
        Game.toMenu();
        Game.toPlaneSelect();
        Game.buyAndConfirm(0);
        // the mission text types out one character a frame and waits for a key
        int length = Game.canvas.missionBriefs[0].length();
        Game.frames(3);
        // After 3 frames only part of the text is out, which shows it types over time rather than
        // appearing at once.
        assertTrue(Game.canvas.typedChars > 0 && Game.canvas.typedChars < length);
        // With one character per frame, length plus 10 frames is enough to finish the text.
        Game.frames(length + 10);
        assertEquals(length, Game.canvas.typedChars);
        assertEquals(117, GameCanvas.scene);
        Game.press(-5);
        Game.frames(3);
        assertEquals(103, GameCanvas.scene);
        // Plane 0 starts with 120 durability, while plane 2 in the next test starts with 200.
        assertEquals(120, CharacterSprite.durability);

        // key 5 stops and restarts the guns
        assertTrue(shots() > 0);
        Game.press(53);
        // The 20 frames give the shots already flying time to leave the list before the count must
        // be 0.
        Game.frames(20);
        assertEquals(0, shots());
        Game.press(53);
        Game.frames(6);
        assertTrue(shots() > 0);

        // the plane stays inside the screen
        hold(-3, 30);
        assertTrue(GameCanvas.shipX >= 0 && GameCanvas.shipX <= 4);
        hold(-1, 50);
        assertTrue(GameCanvas.shipY >= 1 && GameCanvas.shipY <= 6);
        hold(-2, 80);
        assertTrue(GameCanvas.shipY + CharacterSprite.getHeight() <= GameCanvas.screenHeight);
        // Holding down for 80 frames must leave the plane's bottom within 8 px of the screen's
        // bottom without crossing it.
        assertTrue(GameCanvas.shipY + CharacterSprite.getHeight() >= GameCanvas.screenHeight - 8);
        hold(-4, 50);
        assertTrue(GameCanvas.shipX + CharacterSprite.getWidth() < GameCanvas.screenWidth);
        assertTrue(GameCanvas.shipX >= GameCanvas.screenWidth - 35);

        // hits lower the durability, and at 0 the plane crashes into the defeat page
        assertEquals(0, crash());
        assertEquals(4, GameCanvas.musicTrack);

        // continue retries the stage through its briefing, with the durability back
        Game.answerPage(-6);
        assertEquals(117, GameCanvas.scene);
        assertEquals(120, CharacterSprite.durability);
        Game.takeOff();
        assertEquals(0, GameCanvas.stageIndex);

        // leave records the score and returns to the menu
        crash();
        // The score is read before leaving, because the table row for plane 0 must then hold this
        // value.
        int score = GameCanvas.score;
        assertTrue(score > 0);
        Game.answerPage(-7);
        assertEquals(102, GameCanvas.scene);
        assertEquals(0, Game.canvas.scoreTable[0][0]);
        assertEquals(score, Game.canvas.scoreTable[0][1]);
    }

    /**
     * Returns the first pickup to chase: a type 103 actor in shots that is in state 0 and drawn
     * right of x 8, otherwise a type 98..101 sprite in state 0, but only while slot 1 is still
     * empty.
     */
    private static Actor pickup() throws Exception {
        Vector shots = Game.list("shots");
        for (int i = 0; i < shots.size(); i++) {
            Actor a = (Actor) shots.elementAt(i);
            if (a.getType() == 103 && a.getState() == 0 && a.getDrawX() > 8) {
                return a;
            }
        }
        Vector sprites = Game.list("sprites");
        for (int i = 0; i < sprites.size(); i++) {
            Actor a = (Actor) sprites.elementAt(i);
            if (a.getType() >= 98 && a.getType() <= 101 && a.getState() == 0 && Level.weapons[1] == 0) {
                return a;
            }
        }
        return null;
    }

    @Test
    public void durabilityAndWeaponLetterPickups() throws Exception {
        Game.newFlight(2);
        assertEquals(200, CharacterSprite.durability);
        assertEquals(3, Level.weapons[0]);
        int durability = CharacterSprite.durability;
        boolean healed = false;
        // The loop ends only once both goals are met, with a cap of 20000 frames.
        for (int i = 0; i < 20000 && !(healed && Level.weapons[1] > 0); i++) {
            if (GameCanvas.scene == 110) {
                Game.retry();
                // Retry restores durability, so the baseline is reset to keep the restore from
                // counting as a heal.
                durability = CharacterSprite.durability;
            }
            assertEquals(103, GameCanvas.scene);
            Actor p = pickup();
            int key = Game.steer(-1);
            if (p != null) {
                key = Game.steer(p.getDrawY() + p.getHeight() / 2 - CharacterSprite.getHeight() / 2);
                // steer returns -3 or 0 when no vertical move is best; the pilot then moves left
                // or right toward the pickup instead.
                if (key != -1 && key != -2) {
                    key = p.getDrawX() < GameCanvas.shipX ? -3 : -4;
                }
            }
            Game.canvas.keyPressed(key);
            Game.frame();
            // only the durability pickup raises it in flight
            healed |= CharacterSprite.durability > durability && GameCanvas.healsCollected > 0;
            durability = CharacterSprite.durability;
        }
        assertTrue(healed);
        // a weapon letter fills slot 1: A..D are 1..4
        assertTrue(Level.weapons[1] >= 1 && Level.weapons[1] <= 4);
    }

    @Test
    public void aShotHitsItsMobOnceAndABurstKeepsToItsPuffs() throws Exception {
        Game.newFlight(0);
        Game.press(53);
        Vector mobs = Game.list("mobs");
        Vector sprites = Game.list("sprites");
        Vector shots = Game.list("shots");
        // a combo-29 shot on a mob that never fires, beside none or three of the plane's own shots
        for (int others = 0; others <= 3; others += 3) {
            mobs.removeAllElements();
            sprites.removeAllElements();
            shots.removeAllElements();
            AnimatedSprite mob = new AnimatedSprite(5, (byte) 0, Level.mobSheet, 0, 1, 1, 0, 0);
            mob.setPosition(80, 60, 0, (byte) 0, 100);
            mobs.addElement(mob);
            for (int i = 0; i < others; i++) {
                Actor own = new Actor(0, (byte) 0, 1, Level.heroSheet, Level.dustSheet);
                // Subtracting the offsets puts each own shot's drawn corner at x 0 and y 0, 20 or
                // 40.
                own.setPosition(-own.offsetX, 20 * i - own.offsetY);
                sprites.addElement(own);
            }
            Actor shot = new Actor(29, (byte) 0, 1, Level.comboSheet, Level.hitSprite);
            // Centres the shot over the mob and lines up its top with the mob's top.
            shot.setPosition(mob.getX() + mob.getWidth() / 2 - shot.offsetX, mob.getY() - shot.offsetY);
            shots.addElement(shot);
            Game.frame();
            // The mob starts at 100 health, so a loss of exactly one power shows the shot hit once
            // in the frame.
            assertEquals(100 - shot.getPower(), mob.getHealth());
        }
        Game.press(53);

        // a boss's dust burst: its fifth step draws one 19 px puff at +40, up to +58 only
        AnimatedSprite boss = new AnimatedSprite(15, (byte) 0, Level.mobSheet, 0, 1, 1, 0, 0);
        boss.setPosition(0, 60, 0, (byte) 2, 100);
        Image screen = Image.createImage(GameCanvas.screenWidth, GameCanvas.screenHeight);
        // Four paints on throwaway images advance the burst, so the fifth paint, on screen, draws
        // its fifth step.
        for (int step = 0; step < 4; step++) {
            boss.paint(Image.createImage(GameCanvas.screenWidth, GameCanvas.screenHeight).getGraphics());
        }
        boss.paint(screen.getGraphics());
        int y = 60 + (boss.getHeight() - 16) / 2 - 10;
        int[] puff = new int[1];
        int[] clear = new int[1];
        // With the boss at x 0 the puff spans x 40..58, so x 50 must be covered and x 70 must stay
        // the new image's white.
        screen.getRGB(puff, 0, 1, 50, y, 1, 1);
        screen.getRGB(clear, 0, 1, 70, y, 1, 1);
        assertTrue(puff[0] != 0xffffffff);
        assertEquals(0xffffffff, clear[0]);
    }
}
