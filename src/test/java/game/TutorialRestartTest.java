package game;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.junit.Test;

/** Job 12: with the hull at 0 the tutorial battle fails, and FIRE starts it again from scene 0. */
public class TutorialRestartTest {

    private TutorialDriver tutorial;
    private BaseScreen scene;

    @Test
    public void aHullAtZeroRestartsTheTutorial() throws Exception {
        tutorial = new TutorialDriver();
        scene = tutorial.scene;
        tutorial.dialogTo(4, 0);
        Emulator.press(Emulator.DOWN);
        tutorial.dialogTo(7, 0);
        Emulator.touch(85, 20);
        assertEquals("the second slot's touch area", 1, Emulator.intField(scene, "selectedSlot"));
        tutorial.dialogTo(10, 0);

        holdUntil(Emulator.LEFT, "posX", 70);
        Emulator.press(53);
        assertEquals("a monster is launched past the UFO", 9, slots()[1][1]);
        holdUntil(Emulator.RIGHT, "posX", 120);
        Field hp = TutorialScene.class.getDeclaredField("hp");
        hp.setAccessible(true);
        hp.setInt(scene, 5);
        GameCanvas.instance.keyPressed(Emulator.UP);
        tutorial.waitFor(18, 1);
        GameCanvas.instance.keyReleased(Emulator.UP);

        tutorial.dialogTo(0, 1);
        assertEquals(1000, Emulator.intField(scene, "hp"));
        assertEquals(10, slots()[1][1]);
        assertEquals(240, Emulator.intField(scene, "posY"));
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
}
