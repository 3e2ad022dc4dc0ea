/*
 * Starts the game: the constructor builds the canvas and a thread whose run loop requests a
 * repaint every 100 ms until destroyApp clears gameThread, and startApp makes the canvas current.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet implements Runnable
{
    static GameMIDlet instance;
    GameCanvas canvas;
    Thread gameThread;

    public GameMIDlet() {
        this.canvas = new GameCanvas(this, Display.getDisplay(this));
        instance = this;
        this.gameThread = new Thread(this);
        // The thread starts here, so repaints can be requested before startApp shows the canvas.
        this.gameThread.start();
    }

    public void startApp() {
        Display.getDisplay(this).setCurrent(this.canvas);
    }

    public void pauseApp() {}

    public void destroyApp(final boolean unconditional) {
        // run() ends once the thread is let go
        this.gameThread = null;
    }

    /**
     * Acts through the static instance rather than this, and clears that reference only after
     * notifyDestroyed.
     */
    public void exitGame() {
        GameMIDlet.instance.destroyApp(true);
        GameMIDlet.instance.notifyDestroyed();
        GameMIDlet.instance = null;
    }

    public void run() {
        // repaint loop until destroyApp; errors are ignored and the loop resumes
        while (this.gameThread != null) {
            try {
                while (this.gameThread != null) {
                    Thread.sleep(100L);
                    this.canvas.repaint();
                    System.gc();
                }
            }
            catch (Exception ex) {}
        }
    }
}
