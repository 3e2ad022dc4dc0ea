import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;

import org.microemu.app.Headless;

/**
 * Runs GameMIDlet in MicroEmulator (no window) inside the test JVM, with file record stores in a
 * fresh home folder, and drives it the way the host does: key events on the live canvas, frames
 * through repaint, form commands through commandAction on the host's event thread.
 */
final class Game {

    static GameCanvas canvas;


    private Game() {
    }

    /** Starts the MIDlet in a fresh home folder; returns once the canvas is on the display. */
    static GameCanvas start() throws Exception {
        File home = File.createTempFile("game-home", "");
        home.delete();
        home.mkdirs();
        System.setProperty("user.home", home.getPath());
        return restart();
    }

    /** Starts the MIDlet again in the same home folder, so it reads the records saved before. */
    static GameCanvas restart() throws Exception {
        GameMIDlet.instance = null;
        Headless.main(new String[] { "--appclassloader", "system", "--rms", "file", "GameMIDlet" });
        canvas = GameMIDlet.instance.canvas;
        for (int i = 0; i < 500 && !canvas.isShown(); i++) {
            Thread.sleep(10);
        }
        return canvas;
    }

    /** Waits for the display to show d (setCurrent takes effect on the host's event thread). */
    static void waitCurrent(Object d) throws InterruptedException {
        Display display = Display.getDisplay(GameMIDlet.instance);
        for (int i = 0; i < 500 && display.getCurrent() != d; i++) {
            Thread.sleep(10);
        }
        assertSame(d, display.getCurrent());
    }

    /** One frame: the game draws and acts on the pending key in paint. */
    static void frame() {
        canvas.repaint();
        canvas.serviceRepaints();
    }

    /**
     * A soft-key command on the SMS form, run on the host's event thread as the host runs it (the
     * form's commands change while it handles them, which the host's own thread must not see
     * half done).
     */
    static void command(final Command c) throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        Display.getDisplay(GameMIDlet.instance).callSerially(new Runnable() {
            public void run() {
                try {
                    canvas.commandAction(c, canvas.smsForm);
                } finally {
                    done.countDown();
                }
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    static void frames(int n) {
        for (int i = 0; i < n; i++) {
            frame();
        }
    }

    static void press(int key) {
        canvas.keyPressed(key);
        frame();
        canvas.keyReleased(key);
    }

    static void waitScene(int scene, int maxFrames) {
        for (int i = 0; i < maxFrames && GameCanvas.scene != scene; i++) {
            frame();
        }
        assertEquals(scene, GameCanvas.scene);
    }

    /** From the logo trace to the main menu. */
    static void toMenu() {
        waitScene(100, 2000);
        press(-5);
        assertEquals(102, GameCanvas.scene);
    }

    /** Main menu to plane select on a first play: new game, story skipped by a key. */
    static void toPlaneSelect() {
        GameCanvas.menuIndex = 0;
        press(-5);
        assertEquals(114, GameCanvas.scene);
        press(-5);
        assertEquals(101, GameCanvas.scene);
    }

    /** Plane select to the briefing: the plane is bought by SMS (a test's own paid call). */
    static void buyAndConfirm(int plane) throws Exception {
        while (GameCanvas.planeIndex != plane) {
            press(-2);
        }
        press(-5);
        if (GameCanvas.scene == 101) {
            org.microemu.cldc.sms.Connection.setPaid(true);
            command(canvas.sendCommand);
            command(canvas.okCommand);
            org.microemu.cldc.sms.Connection.setPaid(false);
            waitCurrent(canvas);
        }
        assertEquals(117, GameCanvas.scene);
    }

    /** Briefing to flight: the text types out, then a key starts the stage. */
    static void takeOff() {
        for (int i = 0; i < 400 && GameCanvas.scene == 117; i++) {
            if (i % 10 == 9) {
                canvas.keyPressed(-5);
            }
            frame();
        }
        assertEquals(103, GameCanvas.scene);
    }

    /** On a typed-out page (briefing, result, defeat): lets the text finish, then presses key. */
    static void answerPage(int key) {
        frames(80);
        press(key);
        frames(3);
    }

    /** On the defeat page: once its text is out, continue (left soft key) retries the stage. */
    static void retry() {
        answerPage(-6);
        assertEquals(117, GameCanvas.scene);
        takeOff();
    }

    /** Flies on for the given frames; a crash on the way is continued from the defeat page. */
    static void flyOn(int frames) throws Exception {
        fly(frames);
        for (int i = 0; i < 5 && (GameCanvas.scene == 110 || CharacterSprite.state >= 7); i++) {
            fly(300);
            retry();
            fly(frames);
        }
        assertEquals(103, GameCanvas.scene);
    }

    /** A new game with the given plane, up to its first flight frame. */
    static void newFlight(int plane) throws Exception {
        start();
        toMenu();
        toPlaneSelect();
        buyAndConfirm(plane);
        takeOff();
    }

    static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    static Vector list(String name) throws Exception {
        return (Vector) field(canvas.level, name);
    }

    /**
     * Flies with fire on until the scene leaves flight (or maxFrames pass): the pilot keeps to the
     * left edge, lines up with the first live mob and steps away from enemy shots and bodies.
     */
    static void fly(int maxFrames) throws Exception {
        for (int n = 0; n < maxFrames && GameCanvas.scene == 103; n++) {
            int key = steer(-1);
            if (key == 0) {
                canvas.keyReleased(0);
            } else {
                canvas.keyPressed(key);
            }
            frame();
        }
        canvas.keyReleased(0);
    }

    /** The key the pilot presses this frame: toward row target (or the first mob's, if -1). */
    static int steer(int target) throws Exception {
        Vector mobs = list("mobs");
        Vector sprites = list("sprites");
        int w = CharacterSprite.getWidth();
        int h = CharacterSprite.getHeight();
        for (int i = 0; i < mobs.size() && target < 0; i++) {
            AnimatedSprite m = (AnimatedSprite) mobs.elementAt(i);
            if (m.getAction() != 2 && m.getX() < GameCanvas.screenWidth) {
                target = m.getY() + m.getHeight() / 2 - h / 2;
                break;
            }
        }
        int step = 2 + canvas.planeSpeed[GameCanvas.planeIndex];
        int best = 0;
        int bestCost = Integer.MAX_VALUE;
        for (int d = -1; d <= 1; d++) {
            int y = GameCanvas.shipY + d * step;
            if (y < 2 || y > GameCanvas.screenHeight - 10 - h) {
                continue;
            }
            int cost = target < 0 ? 0 : Math.abs(y - target);
            for (int i = 0; i < sprites.size(); i++) {
                Actor s = (Actor) sprites.elementAt(i);
                if (s.getType() < 35 || s.getType() > 97) {
                    continue;
                }
                for (int t = 1; t <= 6; t++) {
                    int sx = s.getDrawX() + s.velocityX * t;
                    int sy = s.getDrawY() + s.velocityY * t;
                    if (sx <= GameCanvas.shipX + w + 2 && sx + s.getWidth() >= GameCanvas.shipX - 2
                            && sy <= y + h + 2 && sy + s.getHeight() >= y - 2) {
                        cost += 1000 / t;
                        break;
                    }
                }
            }
            for (int i = 0; i < mobs.size(); i++) {
                AnimatedSprite m = (AnimatedSprite) mobs.elementAt(i);
                if (m.getAction() != 2 && m.getX() <= GameCanvas.shipX + w + 6 && m.getY() <= y + h + 6
                        && m.getY() + m.getHeight() + 6 >= y) {
                    cost += 500;
                }
            }
            if (cost < bestCost) {
                bestCost = cost;
                best = d;
            }
        }
        if (best != 0) {
            return best < 0 ? -1 : -2;
        }
        return GameCanvas.shipX > 2 ? -3 : 0;
    }
}
