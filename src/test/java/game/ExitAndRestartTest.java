/*
 * Two tests run in name order because the second reuses the emulator and the in-memory record
 * store that the first leaves behind. The first continues a game, goes back to the main menu, puts
 * progress into the live settings and chooses Exit. It then checks that exiting is set, the image
 * cache is empty, the music is not playing, MainMID is no longer the current MIDlet and the values
 * reached the store. The second replaces the settings and restarts the MIDlet, so anything it
 * reads must come from the store.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;

/** Job 7, exit, then job 20: a restart on the same record store keeps the progress. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ExitAndRestartTest {

    @Test
    public void a_exitSavesTheSettingsAndDestroysTheMidlet() throws Exception {
        Emulator.continueGame();
        // Four DOWN presses from the first mothership item select the one whose FIRE leads back to
        // the main menu, as the await below confirms.
        for (int i = 0; i < 4; i++) {
            Emulator.press(Emulator.DOWN);
        }
        Emulator.press(Emulator.FIRE);
        Emulator.await(MainMenuScreen.class, 20000);
        MainMID.settings.put("gk_curr", "2");
        MainMID.settings.put("money", "1234");
        MainMID.settings.put("g0_g", "1");

        Emulator.openMenuItem(5);
        assertTrue(GameCanvas.exiting);
        assertTrue(BaseScreen.imageCache.isEmpty());
        assertTrue(GameCanvas.soundPlayer.player.getState() != Player.STARTED);
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof MainMID);

        // Emulator.saved opens its own SettingsStore on the record store, so these checks read
        // what Exit wrote rather than the live settings.
        assertEquals("1234", Emulator.saved("money"));
        assertEquals("2", Emulator.saved("gk_curr"));
    }

    @Test
    public void b_aRestartContinuesAtTheSavedLevel() throws Exception {
        GameCanvas old = GameCanvas.instance;
        // A fresh, empty SettingsStore drops the values put above, so the checks on money and g0_g
        // can pass only if the restarted MIDlet loads them from the record store.
        MainMID.settings = new SettingsStore();
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        assertTrue(GameCanvas.instance != old);
        assertEquals(1234, Emulator.setting("money"));
        assertEquals(1, Emulator.setting("g0_g"));

        Emulator.await(StoryScreen.class, 5000);
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.FIRE);
        Emulator.await(MainMenuScreen.class, 20000);
        // Unlike Emulator.continueGame, no payment step comes between Continue and the mothership
        // screen here.
        Emulator.openMenuItem(1);
        MothershipScreen ship = (MothershipScreen) Emulator.await(MothershipScreen.class, 20000);
        assertEquals(2, Emulator.intField(ship, "stage"));
    }
}
