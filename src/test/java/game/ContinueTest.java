package game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 10: Continue opens the mothership screen with the saved progress. */
public class ContinueTest {

    @Test
    public void continueOpensTheMothershipScreenAtTheSavedLevel() throws Exception {
        // The progress pair stores gk_curr 3 before Continue is chosen, and the new screen's stage
        // reads it back.
        MothershipScreen ship = Emulator.continueGame("gk_curr", "3");
        assertEquals(3, Emulator.intField(ship, "stage"));
        // Continue leaves gk_jh at 2, the same value New game saves.
        assertEquals(2, Emulator.setting("gk_jh"));
    }
}
