package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 18: the three ways a battle is lost; each keeps the level and returns to the mothership screen. */
public class BattleLossTest {

    @Test(timeout = 240000)
    public void battleIsLostWithoutMonstersWithoutHullAndAtTheEscapeLimit() throws Exception {
        Emulator.toMainMenu();
        MainMID.settings.put("gk_curr", "9");
        MainMID.settings.put("exp", "1000");
        MainMID.settings.save();
        Emulator.openMenuItem(1);
        Emulator.payActivation();
        Emulator.await(MothershipScreen.class, 20000);

        // the only monster launched past every UFO
        BattleScreen battle = startBattle(1);
        while (!steer(battle, 18, 240)) {
            Thread.sleep(60);
        }
        hold(Emulator.FIRE, true);
        hold(Emulator.FIRE, false);
        while (Emulator.intField(battle, "screenState") == 0) {
            Thread.sleep(60);
        }
        assertEquals(1, Emulator.intField(battle, "escapeCount"));
        leaveLost(battle);

        // riding along with the lowest UFO until the hull is gone
        battle = startBattle(1);
        while (Emulator.intField(battle, "screenState") == 0) {
            int[] ufo = lowestUfo(battle);
            if (ufo != null) {
                steer(battle, ufo[3] + 20, ufo[4] + 63);
            }
            Thread.sleep(60);
        }
        assertTrue(Emulator.intField(battle, "hp") <= 0);
        leaveLost(battle);

        // keeping clear at the bottom until fys (6) UFOs have got past
        battle = startBattle(1);
        while (Emulator.intField(battle, "screenState") == 0) {
            int[] ufo = lowestUfo(battle);
            steer(battle, ufo != null && ufo[4] > 120 && ufo[3] + 20 < 120 ? 222 : 18, 320);
            Thread.sleep(60);
        }
        int[] escapes = (int[]) Emulator.field(battle, "waveKills");
        assertTrue(escapes[0] + escapes[1] + escapes[2] + escapes[3] >= 6);
        assertTrue(Emulator.intField(battle, "hp") > 0);
        leaveLost(battle);
    }

    /** Lost: the result saves with gk_curr unchanged, and releasing FIRE returns to the mothership screen. */
    private static void leaveLost(BattleScreen battle) throws Exception {
        assertEquals("lost", 1, Emulator.intField(battle, "screenState"));
        while (Emulator.intField(battle, "resultSaved") == 0) {
            Thread.sleep(20);
        }
        SettingsStore saved = new SettingsStore();
        saved.verify("yxfy");
        assertEquals("9", saved.getValues("gk_curr")[0]);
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
