package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 18: the three ways a battle is lost; each keeps the level and returns to the mothership screen. */
public class BattleLossTest {

    @Test(timeout = 240000)
    public void battleIsLostWithoutMonstersWithoutHullAndAtTheEscapeLimit() throws Exception {
        Emulator.continueGame("gk_curr", "9", "exp", "1000");

        // the only monster launched past every UFO
        BattleScreen battle = BattleDriver.startBattle(1);
        bombAnArmouredUfoWithoutArmour(battle);
        while (!BattleDriver.steer(battle, 18, 240)) {
            Thread.sleep(60);
        }
        BattleDriver.fire();
        while (Emulator.intField(battle, "screenState") == 0) {
            Thread.sleep(60);
        }
        assertEquals(1, Emulator.intField(battle, "lostCount"));
        leaveLost(battle);

        // riding along with the lowest UFO until the hull is gone
        battle = BattleDriver.startBattle(1);
        while (Emulator.intField(battle, "screenState") == 0) {
            int[] ufo = lowestUfo(battle);
            if (ufo != null) {
                BattleDriver.steer(battle, ufo[3] + 20, ufo[4] + 63);
            }
            Thread.sleep(60);
        }
        assertTrue(Emulator.intField(battle, "hp") <= 0);
        leaveLost(battle);

        // keeping clear at the bottom until fys (6) UFOs have got past
        battle = BattleDriver.startBattle(1);
        while (Emulator.intField(battle, "screenState") == 0) {
            int[] ufo = lowestUfo(battle);
            BattleDriver.steer(battle, ufo != null && ufo[4] > 120 && ufo[3] + 20 < 120 ? 222 : 18, 320);
            Thread.sleep(60);
        }
        int[] escapes = (int[]) Emulator.field(battle, "waveEscapes");
        assertTrue(escapes[0] + escapes[1] + escapes[2] + escapes[3] >= 6);
        assertTrue(Emulator.intField(battle, "hp") > 0);
        leaveLost(battle);
    }

    /** A bomb (item 12) put on an armoured UFO whose armour is gone takes its damage off the hull when it goes off. */
    private static void bombAnArmouredUfoWithoutArmour(BattleScreen battle) throws Exception {
        int[][] ufos = (int[][]) Emulator.field(battle, "enemies");
        int[][] buffs = (int[][]) Emulator.field(battle, "enemyBuffs");
        int ufo = -1;
        for (long end = System.currentTimeMillis() + 30000; ufo < 0 && System.currentTimeMillis() < end; Thread.sleep(60)) {
            for (int i = 0; i < ufos.length; i++) {
                if (ufos[i][1] == 1 && (ufos[i][0] - 30) / 3 == 2) {
                    ufo = i;
                }
            }
        }
        int hull;
        synchronized (GameCanvas.instance) {
            ufos[ufo][7] = 0;
            buffs[ufo][0] = 12;
            buffs[ufo][1] = GameConfig.itemDurability[12];
            buffs[ufo][2] = 0;
            hull = ufos[ufo][2];
        }
        for (long end = System.currentTimeMillis() + 10000; buffs[ufo][0] >= 0 && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        assertEquals(hull - GameConfig.itemDamage[12], ufos[ufo][2]);
    }

    /** Lost: the result saves with gk_curr unchanged, and releasing FIRE returns to the mothership screen. */
    private static void leaveLost(BattleScreen battle) throws Exception {
        assertEquals("lost", 1, Emulator.intField(battle, "screenState"));
        while (Emulator.intField(battle, "resultSaved") == 0) {
            Thread.sleep(20);
        }
        assertEquals("9", Emulator.saved("gk_curr"));
        Emulator.press(Emulator.FIRE);
        Emulator.await(MothershipScreen.class, 20000);
    }

    /** The UFO in play nearest the bottom, or null. */
    private static int[] lowestUfo(BattleScreen battle) throws Exception {
        int[][] ufos = (int[][]) Emulator.field(battle, "enemies");
        int[] lowest = null;
        for (int i = 0; i < ufos.length; i++) {
            int state = ufos[i][1];
            if ((state == 1 || state == 5 || state == 6) && (lowest == null || ufos[i][4] > lowest[4])) {
                lowest = ufos[i];
            }
        }
        return lowest;
    }
}
