/*
 * Runs the application lifecycle: the constructor checks the settings store, seeds its saved
 * values and starts the game canvas on its own thread. startApp shows and resumes the canvas and
 * plays music when sound is on, pauseApp stops both, and destroyApp and quit save settings and set
 * GameCanvas.exiting.
 */
package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/* Application Entry */
public class MainMID extends MIDlet {
    private GameCanvas viewCanvas = null;
    private static Display display = null;
    static SettingsStore settings = new SettingsStore();

    public MainMID() {
        // If verify fails the canvas stays null, so startApp and pauseApp do nothing, and
        // destroyApp skips the save because its shutdown call throws.
        if (settings.verify("yxfy")) {
            String[][] keys = {{"g0_g","INT"},{"g1_g","INT"},{"g2_g","INT"},{"g3_g","INT"},{"g4_g","INT"},{"g5_g","INT"},{"g6_g","INT"},{"g7_g","INT"},{"g8_g","INT"},{"g9_g","INT"},{"mj_zc_m","INT"},{"gk_jh","INT"},{"mj_m_jh","INT"},{"exp","INT"},{"b_money","INT"},{"money","INT"},{"gk_curr","INT"},{"fys","INT"}};
            // Matched to keys by index: 18 values, all 0 except the last key, fys, which starts at
            // 6.
            String[] defaults = {"0","0","0","0","0","0","0","0","0","0","0","0","0","0","0","0","0","6"};
            settings.init(keys, defaults);
            
            viewCanvas = new GameCanvas(this);
            display = Display.getDisplay(this);
            Thread thread = new Thread(viewCanvas);
            thread.start();
        }
    }

    protected void pauseApp() {
        if (viewCanvas != null) {
            viewCanvas.shutdown();
            GameCanvas.soundPlayer.stop();
        }
    }

    protected void destroyApp(boolean unconditional) {
        try {
            viewCanvas.shutdown();
            GameCanvas.exiting = true;
            settings.save();
            viewCanvas = null;
        } catch (Exception e) {
        }
        notifyDestroyed();
    }

    protected void startApp() {
        if (viewCanvas != null) {
            MainMID.display.setCurrent(viewCanvas);
            viewCanvas.resume();
            
            if (GameConfig.soundOn) {
                GameCanvas.soundPlayer.load(GameConfig.musicTrack);
                GameCanvas.soundPlayer.play();
            }
        }
    }

    public final void quit() {
        try {
            settings.save();
            viewCanvas.shutdown();
            GameCanvas.exiting = true;
            // destroyApp repeats the shutdown and save, then notifyDestroyed runs again.
            destroyApp(true);
            notifyDestroyed();
        } catch (Exception e) {
        }
    }
}
