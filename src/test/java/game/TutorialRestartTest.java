package game;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.junit.Test;

/** Job 12: with the hull at 0 the tutorial battle fails, and FIRE starts it again from scene 0. */
public class TutorialRestartTest {

    private BaseScreen scene;

    @Test
    public void aHullAtZeroRestartsTheTutorial() throws Exception {
        scene = toTutorialBattle();
        dialogTo(4, 0);
        Emulator.press(Emulator.DOWN);
        dialogTo(7, 0);
        Emulator.touch(85, 20);
        assertEquals("the second slot's touch area", 1, Emulator.intField(scene, "selectedSlot"));
        dialogTo(10, 0);

        holdUntil(Emulator.LEFT, "posX", 70);
        Emulator.press(53);
        assertEquals("a monster is launched past the UFO", 9, slots()[1][1]);
        holdUntil(Emulator.RIGHT, "posX", 120);
        Field hp = TutorialScene.class.getDeclaredField("hp");
        hp.setAccessible(true);
        hp.setInt(scene, 5);
        GameCanvas.instance.keyPressed(Emulator.UP);
        waitFor(18, 1);
        GameCanvas.instance.keyReleased(Emulator.UP);

        dialogTo(0, 1);
        assertEquals(1000, Emulator.intField(scene, "hp"));
        assertEquals(10, slots()[1][1]);
        assertEquals(240, Emulator.intField(scene, "posY"));
    }

    private static BaseScreen toTutorialBattle() throws Exception {
        Emulator.newGame();
        int[] keys = {Emulator.FIRE, Emulator.FIRE, Emulator.FIRE, Emulator.RIGHT, Emulator.FIRE, Emulator.FIRE,
                Emulator.FIRE, Emulator.FIRE, Emulator.RIGHT, Emulator.DOWN, Emulator.RIGHT, Emulator.FIRE};
        for (int i = 0; i < keys.length; i++) {
            Thread.sleep(550);
            Emulator.press(keys[i]);
        }
        return Emulator.await(TutorialScene.class, 20000);
    }

    /** Holds an arrow key until the ship's coordinate has passed the given value. */
    private void holdUntil(int key, String coordinate, int value) throws Exception {
        int sign = Integer.signum(value - Emulator.intField(scene, coordinate));
        GameCanvas.instance.keyPressed(key);
        long end = System.currentTimeMillis() + 5000;
        while ((value - Emulator.intField(scene, coordinate)) * sign > 0 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        GameCanvas.instance.keyReleased(key);
        Thread.sleep(350);
    }

    private int[][] slots() throws Exception {
        return (int[][]) Emulator.field(scene, "slots");
    }

    /** Presses FIRE at the open dialogs until the given scene and state are reached. */
    private void dialogTo(int sceneNo, int state) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!at(sceneNo, state) && System.currentTimeMillis() < end) {
            Thread.sleep(600);
            if (!at(sceneNo, state)) {
                Emulator.press(Emulator.FIRE);
            }
        }
        assertEquals("scene", sceneNo, Emulator.intField(scene, "scene"));
        assertEquals("state", state, Emulator.intField(scene, "state"));
    }

    private void waitFor(int sceneNo, int state) throws Exception {
        long end = System.currentTimeMillis() + 10000;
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
