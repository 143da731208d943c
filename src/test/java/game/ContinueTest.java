package game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 10: Continue opens the mothership screen with the saved progress. */
public class ContinueTest {

    @Test
    public void continueOpensTheMothershipScreenAtTheSavedLevel() throws Exception {
        Emulator.toMainMenu();
        MainMID.settings.put("gk_curr", "3");
        MainMID.settings.save();

        Emulator.openMenuItem(1);
        Emulator.payActivation();
        MothershipScreen ship = (MothershipScreen) Emulator.await(MothershipScreen.class, 20000);
        assertEquals(3, Emulator.intField(ship, "stage"));
        assertEquals(2, Emulator.setting("gk_jh"));
    }
}
