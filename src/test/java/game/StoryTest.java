package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import javax.microedition.media.Player;

import org.junit.Test;

/** Job 1: the start, the story and the way to the main menu. */
public class StoryTest {

    @Test
    public void storyTurnsItsPagesByItselfAndEndsInTheMainMenu() throws Exception {
        Emulator.start();
        Emulator.await(StoryScreen.class, 5000);
        Thread.sleep(1000);
        assertEquals(0, GameConfig.musicTrack);
        assertEquals(Player.STARTED, GameCanvas.soundPlayer.player.getState());
        assertNotNull(BaseScreen.loadImage("gs_1.png"));

        // no input: three pages turn by themselves, then the loading screen, then the menu
        Emulator.await(LoadingView.class, 45000);
        Emulator.await(MainMenuScreen.class, 20000);
    }
}
