/*
 * Starts a battle through BattleDriver, destroys the first UFO so that experience is gained and a
 * monster falls, then works the pause menu that SOFT_LEFT opens. The falling monster's y, drop[2],
 * shows whether the battle is running: it must stay still while paused and grow after resume. Quit
 * must return to the mothership with exp, money and gk_curr still 0 in the record store.
 */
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
        BattleScreen battle = BattleDriver.startBattle(5);
        // a UFO destroyed: gains that quitting must not save, and a monster falling
        int[] ufo = ((int[][]) Emulator.field(battle, "enemies"))[0];
        Vector drops = (Vector) Emulator.field(battle, "drops");
        // The loop has no deadline of its own; the 120 s test timeout ends it if no drop ever
        // appears.
        while (drops.isEmpty()) {
            // Fires only when steer reports the ship in place under the UFO, ufo[1] is 1 and no
            // shot is in flight, so just one shot is out at a time.
            if (BattleDriver.steer(battle, ufo[3] + 20, 240) && ufo[1] == 1 && ((Vector) Emulator.field(battle, "shots")).isEmpty()) {
                BattleDriver.fire();
            }
            Thread.sleep(60);
        }
        BattleDriver.steer(battle, Emulator.intField(battle, "centerX"), Emulator.intField(battle, "centerY"));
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

        // Reads drop[2] directly from the drop's array, so the value changes only if the battle
        // moves the monster.
        int y = drop[2];
        Thread.sleep(300);
        assertEquals("paused", y, drop[2]);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        assertEquals(0, Emulator.intField(battle, "screenState"));
        Thread.sleep(300);
        assertTrue("resumed", drop[2] > y);

        // SOFT_LEFT reopens the pause menu, and two DOWN presses select the quit item.
        Emulator.press(Emulator.SOFT_LEFT);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        Emulator.await(MothershipScreen.class, 20000);
        // The gains counted in expGain are not kept: the store still holds 0 for each key.
        assertEquals("0", Emulator.saved("exp"));
        assertEquals("0", Emulator.saved("money"));
        assertEquals("0", Emulator.saved("gk_curr"));
    }
}
