/*
 * Steps through the tutorial configuration of a new game, reading step, messages, budget and
 * unitCounts by reflection. FIRE within 500 ms of a step must be ignored. Step 4 without a ship
 * shows the ship hint, and FIRE there goes back to 3. The ship choice sets the budget, which stops
 * monster 0 at 15 and refuses monster 2 and a locked monster. Step 9 without a proper team returns
 * to 8, where LEFT gives room back.
 */
package game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 11: the input delay, the hints, the mothership choice and the capacity limit. */
public class TutorialConfigRulesTest {

    private TutorialScreen config;

    @Test
    public void hintsAndCapacityKeepTheConfigurationInBounds() throws Exception {
        config = Emulator.newGame();
        Thread.sleep(550);
        // The first FIRE comes after the delay and counts. The second, 150 ms later, falls inside
        // the new delay, so step stays at 1.
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.FIRE);
        assertEquals("FIRE within the input delay is ignored", 1, step());
        fire(2);
        fire(3);
        fire(4);
        assertEquals("您还没有选择出战的母舰", message());
        fire(3);

        Thread.sleep(550);
        // Two RIGHT presses give ship type 2 with a budget of 24. One LEFT back to type 1 restores
        // 30, the capacity TeamSetupTest also finds for ship 1.
        Emulator.press(Emulator.RIGHT);
        Emulator.press(Emulator.RIGHT);
        assertEquals(2, Emulator.intField(config, "selectedType"));
        assertEquals(24, Emulator.intField(config, "budget"));
        Emulator.press(Emulator.LEFT);
        assertEquals(30, Emulator.intField(config, "budget"));
        fire(5);
        fire(6);
        fire(7);
        fire(8);

        Thread.sleep(550);
        // Fifteen of monster 0 at 2 each use all 30, so the sixteenth press is refused.
        for (int i = 0; i < 16; i++) {
            Emulator.press(Emulator.RIGHT);
        }
        assertEquals(15, counts()[0]);
        assertEquals(0, Emulator.intField(config, "budget"));
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.RIGHT);
        assertEquals("no room for monster 2", 0, counts()[1]);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.RIGHT);
        assertEquals("a locked monster is not added", 0, counts()[2]);
        assertEquals(0, Emulator.intField(config, "budget"));

        fire(9);
        assertEquals("您还没有配置好携带的怪物！", message());
        fire(8);
        Thread.sleep(550);
        // Back at step 8, two UP presses return to monster 0's row, and LEFT removes one monster,
        // giving its 2 back to the budget.
        Emulator.press(Emulator.UP);
        Emulator.press(Emulator.UP);
        Emulator.press(Emulator.LEFT);
        assertEquals(14, counts()[0]);
        assertEquals(2, Emulator.intField(config, "budget"));
    }

    /** FIRE once the 500 ms input delay has passed; the step it leads to. */
    private void fire(int expected) throws Exception {
        // 550 ms leaves 50 ms beyond the 500 ms delay, so the press is not dropped.
        Thread.sleep(550);
        Emulator.press(Emulator.FIRE);
        assertEquals(expected, step());
    }

    private int step() throws Exception {
        return Emulator.intField(config, "step");
    }

    private String message() throws Exception {
        // messages is indexed by step, so this is the text shown for the current step.
        return ((String[]) Emulator.field(config, "messages"))[step()];
    }

    private int[] counts() throws Exception {
        return (int[]) Emulator.field(config, "unitCounts");
    }
}
