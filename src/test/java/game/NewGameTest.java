/*
 * Seeds eight progress keys with 7, fys with 12 and money with 900, so values that New game writes
 * can be told from values it keeps. Afterwards each progress key must read 0, fys 6, money 900 and
 * gk_jh 2 from the record store.
 */
package game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 9: New game resets the progress, keeps the activation and the money, and opens the tutorial. */
public class NewGameTest {

    @Test
    public void newGameResetsTheProgressAndOpensTheTutorialConfiguration() throws Exception {
        Emulator.toMainMenu();
        String[] progress = {"g0_g", "g3_g", "g9_g", "mj_m_jh", "exp", "b_money", "gk_curr", "mj_zc_m"};
        for (int i = 0; i < progress.length; i++) {
            MainMID.settings.put(progress[i], "7");
        }
        MainMID.settings.put("fys", "12");
        MainMID.settings.put("money", "900");
        // The values are saved because Emulator.saved reads the record store, not the live
        // settings.
        MainMID.settings.save();

        Emulator.openMenuItem(0);
        Emulator.payActivation();
        Emulator.await(TutorialScreen.class, 20000);

        for (int i = 0; i < progress.length; i++) {
            assertEquals(progress[i], "0", Emulator.saved(progress[i]));
        }
        assertEquals("6", Emulator.saved("fys"));
        assertEquals("900", Emulator.saved("money"));
        assertEquals("2", Emulator.saved("gk_jh"));
    }
}
