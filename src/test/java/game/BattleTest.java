package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

/** Job 18: a battle won by play saves the exp, the money and the next level. */
public class BattleTest {

    @Test(timeout = 180000)
    public void wonBattleSavesTheGainsAndTheNextLevel() throws Exception {
        Emulator.continueGame("exp", "100", "money", "50");
        BattleScreen battle = BattleDriver.startBattle(15);
        Emulator.press(57); // 9: the mothership's skill, on until the energy is spent

        // catch the falling monsters; otherwise launch one at the lowest free UFO
        while (Emulator.intField(battle, "screenState") == 0) {
            Vector drops = (Vector) Emulator.field(battle, "drops");
            int[][] ufos = (int[][]) Emulator.field(battle, "enemies");
            int target = -1;
            for (int i = 0; i < ufos.length; i++) {
                if (ufos[i][1] == 1 && (target < 0 || ufos[i][4] > ufos[target][4])) {
                    target = i;
                }
            }
            if (!drops.isEmpty()) {
                int[] drop = (int[]) drops.elementAt(0);
                BattleDriver.steer(battle, drop[1] + 10, drop[2] + 10);
            } else if (target >= 0 && BattleDriver.steer(battle, ufos[target][3] + 20, 240)
                    && ((Vector) Emulator.field(battle, "shots")).isEmpty()) {
                BattleDriver.fire();
            }
            Thread.sleep(60);
        }
        BattleDriver.steer(battle, Emulator.intField(battle, "centerX"), Emulator.intField(battle, "centerY"));
        assertEquals("won", 2, Emulator.intField(battle, "screenState"));
        assertFalse("skill ended", ((Boolean) Emulator.field(battle, "specialOn")).booleanValue());
        int expGain = Emulator.intField(battle, "expGain");
        assertTrue(expGain > 0);

        // the result panel shows (and saves) on the next frame; releasing FIRE leaves it
        while (Emulator.intField(battle, "resultSaved") == 0) {
            Thread.sleep(20);
        }
        Emulator.press(Emulator.FIRE);
        MothershipScreen ship = (MothershipScreen) Emulator.await(MothershipScreen.class, 20000);
        assertEquals(1, Emulator.intField(ship, "stage"));
        assertEquals(String.valueOf(100 + expGain), Emulator.saved("exp"));
        assertEquals(String.valueOf(50 + Emulator.intField(battle, "moneyGain")), Emulator.saved("money"));
        assertEquals("1", Emulator.saved("gk_curr"));
    }
}
