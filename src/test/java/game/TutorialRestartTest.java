/*
 * Drives the tutorial through its dialog scenes with emulated key presses and touches, lowers the
 * hull by reflection, then checks that the scene returns to scene 0 with its state reset.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
        // The scene is read once from the driver, and later assertions read its fields by name.
        tutorial.dialogTo(4, 0);
        Emulator.press(Emulator.DOWN);
        tutorial.dialogTo(7, 0);
        Emulator.touch(85, 20);
        assertEquals("the second slot's touch area", 1, Emulator.intField(scene, "selectedSlot"));
        tutorial.dialogTo(10, 0);

        // on to the last scene: the UFO destroyed, the pickup, the field switched on, a monster launched
        Emulator.press(53);
        Thread.sleep(350);
        Emulator.press(Emulator.FIRE);
        tutorial.waitFor(11, 1);
        tutorial.dialogTo(11, 0);
        // UP is held, not tapped, until scene 12 is reached.
        GameCanvas.instance.keyPressed(Emulator.UP);
        tutorial.waitFor(12, 1);
        GameCanvas.instance.keyReleased(Emulator.UP);
        tutorial.dialogTo(12, 0);
        tutorial.waitFor(13, 1);
        tutorial.dialogTo(16, 0);
        Emulator.press(57);
        Emulator.press(53);
        // Slot 1's count must have dropped below 10 here, so the check for 10 after the restart
        // shows a reset rather than an unchanged value.
        assertTrue(slots()[1][1] < 10);

        // getDeclaredField finds only fields declared on TutorialScene itself, and setAccessible
        // lets the test write hp.
        Field hp = TutorialScene.class.getDeclaredField("hp");
        hp.setAccessible(true);
        hp.setInt(scene, 5);
        GameCanvas.instance.keyPressed(Emulator.UP);
        tutorial.waitFor(18, 1);
        GameCanvas.instance.keyReleased(Emulator.UP);

        tutorial.dialogTo(0, 1);
        // The restart values checked are hp 1000, slot count 10, posY 240, and the field, pickup
        // and launch flags cleared.
        assertEquals(1000, Emulator.intField(scene, "hp"));
        assertEquals(10, slots()[1][1]);
        assertEquals(240, Emulator.intField(scene, "posY"));
        assertFalse("the field is off", ((Boolean) Emulator.field(scene, "shieldActive")).booleanValue());
        assertEquals("the pickup dialog comes again", 0, Emulator.intField(scene, "pickupStarted"));
        assertEquals(0, Emulator.intField(scene, "launchFlag"));
    }

    /**
     * The cast assumes slots holds an int[][].
     */
    private int[][] slots() throws Exception {
        return (int[][]) Emulator.field(scene, "slots");
    }
}
