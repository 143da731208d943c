package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 12: the scripted tutorial battle, from the fly-in to the main menu. */
public class TutorialBattleTest {

    private BaseScreen scene;

    @Test
    public void theTutorialBattleEndsInTheMainMenu() throws Exception {
        scene = toTutorialBattle();
        assertEquals("the ship flies in", 2, Emulator.intField(scene, "state"));
        dialogTo(4, 0);
        GameCanvas.instance.keyPressed(Emulator.UP);
        Thread.sleep(300);
        assertTrue("the ship moves", Emulator.intField(scene, "posY") < 240);
        GameCanvas.instance.keyReleased(Emulator.UP);
        dialogTo(7, 0);
        Emulator.press(Emulator.DOWN);
        assertEquals("a wrong key opens the hint", 1, Emulator.intField(scene, "state"));
        dialogTo(7, 0);
        Emulator.press(51);
        assertEquals(1, Emulator.intField(scene, "selectedSlot"));
        dialogTo(10, 0);

        Emulator.press(53);
        Thread.sleep(350);
        Emulator.press(Emulator.FIRE);
        waitFor(11, 1);
        assertEquals("the UFO is destroyed", 2, ((int[][]) Emulator.field(scene, "towers"))[0][1]);
        dialogTo(11, 0);
        GameCanvas.instance.keyPressed(Emulator.UP);
        waitFor(12, 1);
        GameCanvas.instance.keyReleased(Emulator.UP);
        assertTrue("a dropped monster is back", ((int[][]) Emulator.field(scene, "slots"))[1][1] >= 9);

        dialogTo(12, 0);
        waitFor(13, 1);
        dialogTo(16, 0);
        Emulator.press(57);
        Thread.sleep(300);
        int energy = Emulator.intField(scene, "energy");
        Thread.sleep(700);
        assertTrue("the field uses energy", Emulator.intField(scene, "energy") < energy);
        for (int i = 0; i < 4; i++) {
            Emulator.press(53);
            Thread.sleep(350);
        }
        waitFor(17, 1);
        for (long end = System.currentTimeMillis() + 20000; Emulator.screen() == scene && System.currentTimeMillis() < end; ) {
            Thread.sleep(600);
            Emulator.press(Emulator.FIRE);
        }
        Emulator.await(MainMenuScreen.class, 20000);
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
