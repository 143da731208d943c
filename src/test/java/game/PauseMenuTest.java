package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.media.Player;

import org.junit.Test;

/** Job 19: the battle's pause menu (-6): sound on/off, resume, quit without saving. */
public class PauseMenuTest {

    @Test(timeout = 120000)
    public void pauseMenuTogglesTheSoundResumesAndQuitsWithoutSaving() throws Exception {
        Emulator.continueGame();
        BattleScreen battle = startBattle(5);
        // a UFO destroyed: gains that quitting must not save, and a monster falling
        int[] ufo = ((int[][]) Emulator.field(battle, "enemies"))[0];
        Vector drops = (Vector) Emulator.field(battle, "drops");
        while (drops.isEmpty()) {
            if (steer(battle, ufo[3] + 20, 240) && ufo[1] == 1 && ((Vector) Emulator.field(battle, "shots")).isEmpty()) {
                hold(Emulator.FIRE, true);
                hold(Emulator.FIRE, false);
            }
            Thread.sleep(60);
        }
        steer(battle, Emulator.intField(battle, "centerX"), Emulator.intField(battle, "centerY"));
        assertTrue(Emulator.intField(battle, "expGain") > 0);
        int[] drop = (int[]) drops.elementAt(0);

        Emulator.press(Emulator.SOFT_LEFT);
        assertEquals(4, Emulator.intField(battle, "screenState"));
        Emulator.press(Emulator.FIRE);
        assertFalse(GameConfig.soundOn);
        assertNotEquals(Player.STARTED, GameCanvas.soundPlayer.player.getState());
        Emulator.press(Emulator.FIRE);
        assertTrue(GameConfig.soundOn);
        assertEquals(1, GameConfig.musicTrack);
        assertEquals(Player.STARTED, GameCanvas.soundPlayer.player.getState());

        int y = drop[2];
        Thread.sleep(300);
        assertEquals("paused", y, drop[2]);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        assertEquals(0, Emulator.intField(battle, "screenState"));
        Thread.sleep(300);
        assertTrue("resumed", drop[2] > y);

        Emulator.press(Emulator.SOFT_LEFT);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        Emulator.await(MothershipScreen.class, 20000);
        SettingsStore saved = new SettingsStore();
        saved.verify("yxfy");
        assertEquals("0", saved.getValues("exp")[0]);
        assertEquals("0", saved.getValues("money")[0]);
        assertEquals("0", saved.getValues("gk_curr")[0]);
    }

    /** Team setup: that many units of the first monster, then -6 starts the battle. */
    private static BattleScreen startBattle(int units) throws Exception {
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.DOWN);
        for (int i = 0; i < units; i++) {
            Emulator.press(Emulator.RIGHT);
        }
        Emulator.press(Emulator.SOFT_LEFT);
        BattleScreen battle = (BattleScreen) Emulator.await(BattleScreen.class, 20000);
        while (Emulator.intField(battle, "screenState") != 0) {
            Thread.sleep(20);
        }
        return battle;
    }

    /** Holds the arrow keys that bring the ship's centre towards (x, y); true once it is near. */
    private static boolean steer(BattleScreen battle, int x, int y) throws Exception {
        int centerX = Emulator.intField(battle, "centerX");
        int centerY = Emulator.intField(battle, "centerY");
        hold(Emulator.LEFT, x < centerX - 4);
        hold(Emulator.RIGHT, x > centerX + 4);
        hold(Emulator.UP, y < centerY - 4);
        hold(Emulator.DOWN, y > centerY + 4);
        return Math.abs(x - centerX) <= 4 && Math.abs(y - centerY) <= 4;
    }

    private static void hold(int key, boolean down) {
        if (down) {
            GameCanvas.instance.keyPressed(key);
        } else {
            GameCanvas.instance.keyReleased(key);
        }
    }
}
