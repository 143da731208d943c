package game;

/** Takes the tests into a battle from the mothership screen and steers the ship. */
final class BattleDriver {

    /** Team setup: that many units of the first monster, then -6 starts the battle. */
    static BattleScreen startBattle(int units) throws Exception {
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
    static boolean steer(BattleScreen battle, int x, int y) throws Exception {
        int centerX = Emulator.intField(battle, "centerX");
        int centerY = Emulator.intField(battle, "centerY");
        hold(Emulator.LEFT, x < centerX - 4);
        hold(Emulator.RIGHT, x > centerX + 4);
        hold(Emulator.UP, y < centerY - 4);
        hold(Emulator.DOWN, y > centerY + 4);
        return Math.abs(x - centerX) <= 4 && Math.abs(y - centerY) <= 4;
    }

    /** Launches the selected monster. */
    static void fire() {
        hold(Emulator.FIRE, true);
        hold(Emulator.FIRE, false);
    }

    private static void hold(int key, boolean down) {
        if (down) {
            GameCanvas.instance.keyPressed(key);
        } else {
            GameCanvas.instance.keyReleased(key);
        }
    }
}
