package game;

import static org.junit.Assert.assertTrue;

/**
 * Starts the real MIDlet headless in this JVM and drives it as a player would.
 */
final class Emulator {

    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    static void start() throws Exception {
        Thread thread = new Thread(new Runnable() {
            public void run() {
                org.microemu.app.Headless.main(new String[]{"--usesystemclassloader", "--rms", "memory", "game.MainMID"});
            }
        });
        thread.setDaemon(true);
        thread.start();
        long end = System.currentTimeMillis() + 20000;
        while (screen() == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
    }

    static BaseScreen screen() {
        GameCanvas canvas = GameCanvas.instance;
        return canvas == null ? null : canvas.screen;
    }

    static void press(int keyCode) throws Exception {
        GameCanvas.instance.keyPressed(keyCode);
        GameCanvas.instance.keyReleased(keyCode);
        Thread.sleep(150);
    }

    static void touch(int x, int y) throws Exception {
        GameCanvas.instance.pointerPressed(x, y);
        GameCanvas.instance.pointerReleased(x, y);
        Thread.sleep(150);
    }

    /** Waits until the current screen is of the given class. */
    static BaseScreen await(Class type, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!type.isInstance(screen()) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertTrue("expected " + type.getName() + " but was " + screen(), type.isInstance(screen()));
        return screen();
    }

    /** From the start, FIRE skips the story; the menu is current once it is loaded. */
    static MainMenuScreen toMainMenu() throws Exception {
        start();
        await(StoryScreen.class, 5000);
        press(FIRE);
        press(FIRE);
        press(FIRE);
        return (MainMenuScreen) await(MainMenuScreen.class, 20000);
    }

    static int setting(String key) {
        return Integer.parseInt(MainMID.settings.getValues(key)[0]);
    }
}
