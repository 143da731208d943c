package game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 14's limit on kinds: at most six kinds of monster go aboard, however much room is left. */
public class TeamKindsTest {

    @Test
    public void aSeventhKindIsRefused() throws Exception {
        // Level 7 and 100 extra capacity make room for all seven kinds, so only the kind limit can
        // refuse the seventh.
        MothershipScreen ship = Emulator.continueGame("gk_curr", "7", "mj_zc_m", "100");
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.DOWN);
        for (int kind = 0; kind < 7; kind++) {
            Emulator.press(Emulator.RIGHT);
            Emulator.press(Emulator.DOWN);
        }
        int[] counts = (int[]) Emulator.field(ship, "counts");
        for (int kind = 0; kind < 6; kind++) {
            assertEquals(1, counts[kind]);
        }
        assertEquals(0, counts[6]);
        // 130 is ship 1's 30 plus mj_zc_m 100; one of each of six kinds costs 23, leaving 107.
        assertEquals(130 - (2 + 3 + 4 + 4 + 5 + 5), Emulator.intField(ship, "capacityLeft"));
    }
}
