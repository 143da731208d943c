/*
 * Plays the scripted tutorial battle with TutorialDriver, which brings the scene to a given scene
 * number and state, either by pressing FIRE at dialogs or by waiting. Between dialogs, the test
 * gives the inputs the script asks for. It checks that holding UP moves the ship, a wrong key
 * opens the hint, key 51 selects slot 1, key 53 and FIRE destroy the UFO, a dropped monster
 * returns to the slots, and key 57 drains energy.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 12: the scripted tutorial battle, from the fly-in to the main menu. */
public class TutorialBattleTest {

    private TutorialDriver tutorial;
    private BaseScreen scene;

    @Test
    public void theTutorialBattleEndsInTheMainMenu() throws Exception {
        tutorial = new TutorialDriver();
        scene = tutorial.scene;
        assertEquals("the ship flies in", 2, Emulator.intField(scene, "state"));
        tutorial.dialogTo(4, 0);
        // keyPressed without keyReleased keeps UP held, so the ship moves for the whole 300 ms
        // before posY is read.
        GameCanvas.instance.keyPressed(Emulator.UP);
        Thread.sleep(300);
        assertTrue("the ship moves", Emulator.intField(scene, "posY") < 240);
        GameCanvas.instance.keyReleased(Emulator.UP);
        tutorial.dialogTo(7, 0);
        Emulator.press(Emulator.DOWN);
        assertEquals("a wrong key opens the hint", 1, Emulator.intField(scene, "state"));
        // The hint opened by the wrong key is cleared back to scene 7, state 0 before the right
        // key is pressed.
        tutorial.dialogTo(7, 0);
        Emulator.press(51);
        assertEquals(1, Emulator.intField(scene, "selectedSlot"));
        tutorial.dialogTo(10, 0);

        Emulator.press(53);
        Thread.sleep(350);
        Emulator.press(Emulator.FIRE);
        tutorial.waitFor(11, 1);
        assertEquals("the UFO is destroyed", 2, ((int[][]) Emulator.field(scene, "enemies"))[0][1]);
        tutorial.dialogTo(11, 0);
        // UP stays held until the script reaches scene 12, state 1, and is released only then.
        GameCanvas.instance.keyPressed(Emulator.UP);
        tutorial.waitFor(12, 1);
        GameCanvas.instance.keyReleased(Emulator.UP);
        assertTrue("a dropped monster is back", ((int[][]) Emulator.field(scene, "slots"))[1][1] >= 9);

        tutorial.dialogTo(12, 0);
        tutorial.waitFor(13, 1);
        tutorial.dialogTo(16, 0);
        Emulator.press(57);
        Thread.sleep(300);
        // Energy is sampled 300 ms after key 57 and again 700 ms later, so a lower second value
        // shows the field using energy over time.
        int energy = Emulator.intField(scene, "energy");
        Thread.sleep(700);
        assertTrue("the field uses energy", Emulator.intField(scene, "energy") < energy);
        for (int i = 0; i < 4; i++) {
            Emulator.press(53);
            Thread.sleep(350);
        }
        tutorial.waitFor(17, 1);
        // FIRE every 600 ms clears the closing dialogs until the scene is replaced, for at most 20
        // s.
        for (long end = System.currentTimeMillis() + 20000; Emulator.screen() == scene && System.currentTimeMillis() < end; ) {
            Thread.sleep(600);
            Emulator.press(Emulator.FIRE);
        }
        Emulator.await(MainMenuScreen.class, 20000);
    }
}
