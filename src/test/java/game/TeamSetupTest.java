/*
 * Sets up a team on a continued game's mothership screen, where SOFT_LEFT with nothing aboard
 * first raises the showUnconfigured hint. It checks that a locked mothership takes no monsters. On
 * ship 1, the capacity of 30 stops monster 0 at 15, and after two are removed one monster 2 fits.
 * SOFT_LEFT with a team then opens a BattleScreen with the same ship type and the chosen (kind,
 * count) rows.
 */
package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 14: team setup within the capacity, then the battle with that team. */
public class TeamSetupTest {

    @Test
    public void theTeamFitsTheCapacityAndGoesIntoTheBattle() throws Exception {
        MothershipScreen ship = Emulator.continueGame();
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.SOFT_LEFT);
        assertTrue(((Boolean) Emulator.field(ship, "showUnconfigured")).booleanValue());

        // mothership 3 is locked until bought: nothing can be added
        Emulator.press(Emulator.RIGHT);
        Emulator.press(Emulator.RIGHT);
        Emulator.press(Emulator.RIGHT);
        assertEquals(3, Emulator.intField(ship, "shipType"));
        // DOWN moves from the ship row to monster 0's row. With ship 3 locked, the RIGHT that
        // follows must leave its count at 0.
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.RIGHT);
        assertEquals(0, ((int[]) Emulator.field(ship, "counts"))[0]);
        Emulator.press(Emulator.UP);
        Emulator.press(Emulator.LEFT);
        Emulator.press(Emulator.LEFT);
        assertEquals(1, Emulator.intField(ship, "shipType"));

        // capacity 30: monster 0 takes 2, monster 2 takes 3
        Emulator.press(Emulator.DOWN);
        // Sixteen presses try one more than fits: 15 × 2 = 30 uses the whole capacity, so the
        // sixteenth is refused and capacityLeft is 0.
        for (int i = 0; i < 16; i++) {
            Emulator.press(Emulator.RIGHT);
        }
        assertEquals(15, ((int[]) Emulator.field(ship, "counts"))[0]);
        assertEquals(0, Emulator.intField(ship, "capacityLeft"));
        // Two LEFT presses bring monster 0 down to 13 and free 4. On monster 2's row, the first
        // RIGHT uses 3 of them, leaving 1, and the second is refused.
        Emulator.press(Emulator.LEFT);
        Emulator.press(Emulator.LEFT);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.RIGHT);
        Emulator.press(Emulator.RIGHT);
        assertEquals(1, ((int[]) Emulator.field(ship, "counts"))[1]);
        assertEquals(1, Emulator.intField(ship, "capacityLeft"));

        Emulator.press(Emulator.SOFT_LEFT);
        BattleScreen battle = (BattleScreen) Emulator.await(BattleScreen.class, 20000);
        assertEquals(1, Emulator.intField(battle, "shipType"));
        int[][] team = (int[][]) Emulator.field(battle, "monsterSlots");
        // counts is indexed by list row, so monster 2's count is counts[1]. The battle's slot rows
        // name the kind itself, and unused rows are {-1, 0}.
        assertArrayEquals(new int[]{0, 13}, team[0]);
        assertArrayEquals(new int[]{2, 1}, team[1]);
        assertArrayEquals(new int[]{-1, 0}, team[2]);
    }
}
