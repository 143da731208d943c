package game;

import static org.junit.Assert.assertEquals;

/** Takes the tests into the tutorial battle and through its dialogs. */
final class TutorialDriver {

    final BaseScreen scene;

    /** New game, the configuration's steps with monsters 0 and 2, then the tutorial battle. */
    TutorialDriver() throws Exception {
        Emulator.newGame();
        // The keys are the same sequence TutorialConfigTest walks through: three FIREs, RIGHT for
        // the ship, four FIREs, monsters 0 and 2, then FIRE.
        int[] keys = {Emulator.FIRE, Emulator.FIRE, Emulator.FIRE, Emulator.RIGHT, Emulator.FIRE, Emulator.FIRE,
                Emulator.FIRE, Emulator.FIRE, Emulator.RIGHT, Emulator.DOWN, Emulator.RIGHT, Emulator.FIRE};
        for (int i = 0; i < keys.length; i++) {
            // Each key waits past the 500 ms input delay of its step.
            Thread.sleep(550);
            Emulator.press(keys[i]);
        }
        scene = Emulator.await(TutorialScene.class, 20000);
    }

    /** Presses FIRE at the open dialogs until the given scene and state are reached. */
    void dialogTo(int sceneNo, int state) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!at(sceneNo, state) && System.currentTimeMillis() < end) {
            // The 600 ms pause lets a dialog open; the second check keeps FIRE from being pressed
            // once the target is reached.
            Thread.sleep(600);
            if (!at(sceneNo, state)) {
                Emulator.press(Emulator.FIRE);
            }
        }
        // After 20 s these asserts report where the scene stopped.
        assertEquals("scene", sceneNo, Emulator.intField(scene, "scene"));
        assertEquals("state", state, Emulator.intField(scene, "state"));
    }

    /**
     * This only waits, pressing nothing, for states the scene reaches by itself or through keys
     * the caller holds.
     */
    void waitFor(int sceneNo, int state) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!at(sceneNo, state) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertEquals("scene", sceneNo, Emulator.intField(scene, "scene"));
        assertEquals("state", state, Emulator.intField(scene, "state"));
    }

    private boolean at(int sceneNo, int state) throws Exception {
        return Emulator.intField(scene, "scene") == sceneNo && Emulator.intField(scene, "state") == state;
    }
}
