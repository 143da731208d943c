/*
 * Reaches each of the mothership menu's five items on one continued game. Two of them open
 * in-screen states that SOFT_RIGHT closes. One switches to SelectScreen, and coming back makes a
 * new MothershipScreen current, so ship is fetched again. The battle item, with no team set up,
 * only raises the showUnconfigured hint. The last item returns to the main menu.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 13: the mothership menu's five items each reach their target. */
public class MothershipMenuTest {

    @Test
    public void eachItemReachesItsTarget() throws Exception {
        MothershipScreen ship = Emulator.continueGame();
        Emulator.press(Emulator.FIRE);
        assertEquals(1, Emulator.intField(ship, "state"));
        Emulator.press(Emulator.SOFT_RIGHT);
        assertEquals(0, Emulator.intField(ship, "state"));

        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        Emulator.await(SelectScreen.class, 20000);
        Emulator.press(Emulator.SOFT_RIGHT);
        ship = (MothershipScreen) Emulator.await(MothershipScreen.class, 20000);

        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        assertEquals(2, Emulator.intField(ship, "state"));
        Emulator.press(Emulator.SOFT_RIGHT);
        assertEquals(0, Emulator.intField(ship, "state"));

        // start battle without a team: the hint, and the screen stays
        Emulator.press(Emulator.UP);
        Emulator.press(Emulator.UP);
        Emulator.press(Emulator.FIRE);
        // menuIndex 3 is the battle item. With no team aboard, the hint flag is set and the
        // mothership stays current instead of BattleScreen opening.
        assertEquals(3, Emulator.intField(ship, "menuIndex"));
        assertTrue(((Boolean) Emulator.field(ship, "showUnconfigured")).booleanValue());
        assertEquals(ship, Emulator.screen());

        // The item below the battle item leads back to the main menu.
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        Emulator.await(MainMenuScreen.class, 20000);
    }
}
