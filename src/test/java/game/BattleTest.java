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
        Emulator.toMainMenu();
        MainMID.settings.put("exp", "100");
        MainMID.settings.put("money", "50");
        MainMID.settings.save();
        Emulator.openMenuItem(1);
        Emulator.payActivation();
        Emulator.await(MothershipScreen.class, 20000);
        BattleScreen battle = startBattle(15);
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
                steer(battle, drop[1] + 10, drop[2] + 10);
            } else if (target >= 0 && steer(battle, ufos[target][3] + 20, 240)
                    && ((Vector) Emulator.field(battle, "shots")).isEmpty()) {
                hold(Emulator.FIRE, true);
                hold(Emulator.FIRE, false);
            }
            Thread.sleep(60);
        }
        steer(battle, Emulator.intField(battle, "centerX"), Emulator.intField(battle, "centerY"));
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
        SettingsStore saved = new SettingsStore();
        saved.verify("yxfy");
        assertEquals(String.valueOf(100 + expGain), saved.getValues("exp")[0]);
        assertEquals(String.valueOf(50 + Emulator.intField(battle, "moneyGain")), saved.getValues("money")[0]);
        assertEquals("1", saved.getValues("gk_curr")[0]);
    }

    /** Team setup: that many units of the first monster, then -6 starts the battle. */
    private static BattleScreen startBattle(int units) throws Exception {
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.DOWN);
        for (int i = 0; i < units; i++) {
            Emulator.press(Emulator.RIGHT);
        }
        Emulator.press(Emulator.SOFT_LEFT);
        BattleScreen battle = (BattleScreen) Emulator.await(BattleScreen.class, 20000);
        while (Emulator.intField(battle, "screenState") != 0) {
            Thread.sleep(20);
        }
        return battle;
    }

    /** Holds the arrow keys that bring the ship's centre towards (x, y); true once it is near. */
    private static boolean steer(BattleScreen battle, int x, int y) throws Exception {
        int centerX = Emulator.intField(battle, "centerX");
        int centerY = Emulator.intField(battle, "centerY");
        hold(Emulator.LEFT, x < centerX - 4);
        hold(Emulator.RIGHT, x > centerX + 4);
        hold(Emulator.UP, y < centerY - 4);
        hold(Emulator.DOWN, y > centerY + 4);
        return Math.abs(x - centerX) <= 4 && Math.abs(y - centerY) <= 4;
    }

    private static void hold(int key, boolean down) {
        if (down) {
            GameCanvas.instance.keyPressed(key);
        } else {
            GameCanvas.instance.keyReleased(key);
        }
    }
}
