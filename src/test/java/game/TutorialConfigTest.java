package game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 11: after New game, the tutorial configuration leads to the tutorial battle. */
public class TutorialConfigTest {

    @Test
    public void choosingAShipAndMonstersZeroAndTwoStartsTheTutorialBattle() throws Exception {
        TutorialScreen config = Emulator.newGame();
        // Three FIREs give steps 1 to 3, and RIGHT then picks the ship, giving step 4.
        for (int step = 1; step <= 3; step++) {
            key(Emulator.FIRE);
            assertEquals(step, Emulator.intField(config, "step"));
        }
        key(Emulator.RIGHT);
        for (int step = 5; step <= 8; step++) {
            key(Emulator.FIRE);
            assertEquals(step, Emulator.intField(config, "step"));
        }
        // One monster 0, DOWN, one monster 2, then FIRE starts the tutorial battle.
        key(Emulator.RIGHT);
        key(Emulator.DOWN);
        key(Emulator.RIGHT);
        key(Emulator.FIRE);
        Emulator.await(TutorialScene.class, 20000);
    }

    /** Presses a key once the 500 ms input delay after the last step has passed. */
    private static void key(int code) throws Exception {
        // 550 ms clears the 500 ms delay with a margin.
        Thread.sleep(550);
        Emulator.press(code);
    }
}
