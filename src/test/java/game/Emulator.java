package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import com.ophyer.SmsSender;

/**
 * Starts the real MIDlet headless in this JVM and drives it as a player would.
 */
final class Emulator {

    /**
     * These are the emulator's negative codes for the arrows, fire and soft keys; digit keys are
     * passed as their character codes instead.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    static void start() throws Exception {
        // The emulator runs on a daemon thread so this thread can drive it and the JVM can still
        // exit when the tests end.
        Thread thread = new Thread(new Runnable() {
            public void run() {
                // Record stores are kept in memory, so they last only as long as this JVM.
                org.microemu.app.Headless.main(new String[]{"--usesystemclassloader", "--rms", "memory", "game.MainMID"});
            }
        });
        thread.setDaemon(true);
        thread.start();
        // This waits up to 20 s for the canvas to get its first screen; a timeout is not an error
        // here, and the caller's await reports it.
        long end = System.currentTimeMillis() + 20000;
        while (screen() == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
    }

    /**
     * This is null until the canvas exists.
     */
    static BaseScreen screen() {
        GameCanvas canvas = GameCanvas.instance;
        return canvas == null ? null : canvas.screen;
    }

    /**
     * The canvas handlers are called directly, with press and release together; the 150 ms pause
     * lets the game react before the next check.
     */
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
        // On timeout, the message names the screen that was actually current.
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
        // Only the first value of the key is read; a non-numeric value throws
        // NumberFormatException.
        return Integer.parseInt(MainMID.settings.getValues(key)[0]);
    }

    /** A private field of a screen. */
    static Object field(Object target, String name) throws Exception {
        // getDeclaredField searches only the runtime class itself, so the field must be declared
        // on the screen's own class.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    static int intField(Object target, String name) throws Exception {
        // A field that is not an int throws ClassCastException.
        return ((Integer) field(target, name)).intValue();
    }

    /** Opens a main menu item (0 New game, 1 Continue, 2 Help, 3 Sound, 4 About, 5 Exit). */
    static void openMenuItem(int item) throws Exception {
        BaseScreen menu = await(MainMenuScreen.class, 1000);
        // At most six DOWN presses are needed, which is enough to reach any of the six items.
        for (int i = 0; i < 6 && intField(menu, "selectedItem") != item; i++) {
            press(DOWN);
        }
        assertEquals(item, intField(menu, "selectedItem"));
        press(FIRE);
    }

    /** At the price text: the billing stand-in pays both SMS, then confirm goes on. */
    static void payActivation() throws Exception {
        BaseScreen menu = await(MainMenuScreen.class, 1000);
        SmsSender.setPaid(true);
        press(SOFT_LEFT);
        long end = System.currentTimeMillis() + 5000;
        // This waits up to 5 s for smsStage 4; only then does the second SOFT_LEFT confirm.
        while (intField(menu, "smsStage") != 4 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertEquals(4, intField(menu, "smsStage"));
        press(SOFT_LEFT);
    }

    /** New game, paid through the stand-in: the tutorial configuration. */
    static TutorialScreen newGame() throws Exception {
        toMainMenu();
        openMenuItem(0);
        payActivation();
        return (TutorialScreen) await(TutorialScreen.class, 20000);
    }

    /** Continue, paid through the stand-in: the mothership screen. Progress pairs (key, value) are put first. */
    static MothershipScreen continueGame(String... progress) throws Exception {
        toMainMenu();
        // The values are put after the menu is loaded and before Continue reads them; an odd count
        // throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < progress.length; i += 2) {
            MainMID.settings.put(progress[i], progress[i + 1]);
        }
        openMenuItem(1);
        payActivation();
        return (MothershipScreen) await(MothershipScreen.class, 20000);
    }

    /** What the record store "yxfy" holds for a key. */
    static String saved(String key) {
        // A new store shows what was written to the record store, not unsaved values held in
        // MainMID.settings.
        SettingsStore store = new SettingsStore();
        store.verify("yxfy");
        return store.getValues(key)[0];
    }
}
