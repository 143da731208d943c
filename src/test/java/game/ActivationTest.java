/*
 * Opens both activation layers from the main menu and leaves each by back, by a touch and by an
 * unpaid send, checking that the menu returns to layer 0 and that gk_jh stays 0 in storage and in
 * settings.
 */
package game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 8: the activation check. The stand-in answers unpaid, as it does for a player. */
public class ActivationTest {

    @Test
    public void backOrAnUnpaidSendLeavesTheGameLocked() throws Exception {
        MainMenuScreen menu = Emulator.toMainMenu();

        Emulator.openMenuItem(1);
        assertEquals(11, Emulator.intField(menu, "layer"));
        Emulator.press(Emulator.SOFT_RIGHT);
        assertEquals(0, Emulator.intField(menu, "layer"));

        Emulator.openMenuItem(0);
        assertEquals(10, Emulator.intField(menu, "layer"));
        // This touch point closes layer 10 just as back does.
        Emulator.touch(200, 305);
        assertEquals(0, Emulator.intField(menu, "layer"));

        Emulator.openMenuItem(0);
        Emulator.press(Emulator.SOFT_LEFT);
        // Gives the send time to reach smsStage 9 off the test thread.
        Thread.sleep(500);
        assertEquals(9, Emulator.intField(menu, "smsStage"));
        Emulator.press(Emulator.FIRE);
        assertEquals(0, Emulator.intField(menu, "layer"));
        assertEquals(menu, Emulator.screen());

        assertEquals("0", Emulator.saved("gk_jh"));
        assertEquals(0, Emulator.setting("gk_jh"));
    }
}
