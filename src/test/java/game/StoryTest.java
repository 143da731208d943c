package game;

import static org.junit.Assert.assertEquals;

import javax.microedition.media.Player;

import org.junit.Test;

/** Job 1: the start, the story and the way to the main menu. */
public class StoryTest {

    @Test
    public void storyPagesTurnByTouchOrByThemselvesThenTheMainMenu() throws Exception {
        Emulator.start();
        BaseScreen story = Emulator.await(StoryScreen.class, 5000);
        // The story music has a second to start.
        Thread.sleep(1000);
        assertEquals(0, GameConfig.musicTrack);
        assertEquals(Player.STARTED, GameCanvas.soundPlayer.player.getState());

        // touching 跳过 turns the first page; the other two turn by themselves
        Emulator.touch(120, 305);
        assertEquals(1, Emulator.intField(story, "pageIndex"));
        // This allows up to 45 s for the two pages that turn by themselves, before the loading
        // screen.
        Emulator.await(LoadingView.class, 45000);
        Emulator.await(MainMenuScreen.class, 20000);
    }
}
