/*
 * Runs the game loop on its own thread: each frame renders the current screen into one 240x320
 * off-screen image, then repaints and sleeps so that a frame takes about 60 ms. Key and pointer
 * events go to the current screen under the canvas's own lock, the same lock the loop holds while
 * rendering, so input and screen switches never interleave with drawing. The constructor must
 * finish before the loop starts, since it builds the buffer and makes the story screen current.
 */
package game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The full-screen canvas. Its thread renders the current screen into one off-screen
 * image every frame and shows it; keys and touches go to the current screen under the
 * same lock, since screens switch from both threads.
 */
public final class GameCanvas extends Canvas implements Runnable {

    /**
     * The most recently constructed canvas, reached statically by other classes and by the tests.
     */
    static GameCanvas instance = null;
    static boolean exiting = false;
    static SoundPlayer soundPlayer = null;

    private static final int FRAME_MS = 60;

    MainMID midlet;
    Graphics graphics;
    BaseScreen screen = null;
    private Image buffer;
    private boolean paused = false;

    public GameCanvas(MainMID midlet) {
        this.midlet = midlet;
        instance = this;
        exiting = false;
        setFullScreenMode(true);
        // The buffer is sized from the config, not from the device, and paint draws it at the top
        // left.
        buffer = Image.createImage(GameConfig.screenWidth, GameConfig.screenHeight);
        graphics = buffer.getGraphics();
        soundPlayer = new SoundPlayer();
        ScreenSwitcher.switchTo(this, new StoryScreen(), 0, 0, false);
    }

    public void run() {
        while (!exiting) {
            long start = System.currentTimeMillis();
            if (!paused) {
                // Locks the same monitor as the synchronized input methods below.
                synchronized (this) {
                    try {
                        screen.render();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
                repaint();
                serviceRepaints();
            }
            // A 45 ms render leaves a 15 ms sleep; a 55 ms render would leave 5, but the sleep is
            // never under 10 ms, so slow frames run past 60.
            long wait = FRAME_MS - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(wait > 10 ? wait : 10);
            } catch (InterruptedException e) {
            }
        }
    }

    protected void paint(Graphics g) {
        g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    /** Pauses the loop; the thread goes on. */
    void shutdown() {
        // Only render and repaint are skipped; the thread keeps sleeping in the loop until exiting
        // is set.
        paused = true;
    }

    void resume() {
        paused = false;
    }

    protected synchronized void keyPressed(int keyCode) {
        screen.keyPressed(keyCode);
    }

    protected synchronized void keyReleased(int keyCode) {
        screen.keyReleased(keyCode);
    }

    protected synchronized void pointerPressed(int x, int y) {
        screen.pointerPressed(x, y);
    }

    protected synchronized void pointerReleased(int x, int y) {
        screen.pointerReleased(x, y);
    }
}
