/*
 * Checks that the main menu's images are cached after the start. It then calls
 * GameUtil.showPlayGame directly, so the screen it makes current must be a LoadingView. Once
 * BattleScreen is current, the view must stand at 100, the battle images must be cached, and each
 * radar dot buffer must hold the 20 by 20 pixels of sj_0.png.
 */
package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.Arrays;

import org.junit.Test;

/** Job 2: a loading screen caches its whole list, then switches to its target. */
public class LoadingTest {

    @Test
    public void loadingCachesTheListAndFillsTheRadarMarkers() throws Exception {
        Emulator.toMainMenu();
        String[] menuImages = {"fm.png", "w_1.png", "ws_2.png", "gd_1.png", "an_1.png", "anjian2.png"};
        for (int i = 0; i < menuImages.length; i++) {
            assertNotNull(menuImages[i], BaseScreen.imageCache.get(menuImages[i]));
        }

        for (int i = 0; i < GameConfig.radarDotPixels.length; i++) {
            // Filling the buffers with 7 first means any buffer that loading leaves unfilled fails
            // the pixel comparison below.
            Arrays.fill(GameConfig.radarDotPixels[i], 7);
        }
        // Each row is (monster kind, count), and -1 marks an empty slot, the same form as the
        // battle's monsterSlots in TeamSetupTest.
        int[][] team = {{0, 10}, {2, 10}, {-1, 0}, {-1, 0}, {-1, 0}, {-1, 0}};
        LoadingView view;
        synchronized (GameCanvas.instance) {
            GameUtil.showPlayGame(GameCanvas.instance.graphics, GameCanvas.instance, 1, team);
            view = (LoadingView) Emulator.screen();
        }
        Emulator.await(BattleScreen.class, 20000);
        assertEquals(100, view.progress);
        assertNotNull(BaseScreen.imageCache.get("ld_150.png"));
        assertNotNull(BaseScreen.imageCache.get("sj_0.png"));

        int[] marker = new int[400];
        BaseScreen.loadImage("sj_0.png").getRGB(marker, 0, 20, 0, 0, 20, 20);
        for (int i = 0; i < GameConfig.radarDotPixels.length; i++) {
            assertArrayEquals("marker " + i, marker, GameConfig.radarDotPixels[i]);
        }
    }
}
