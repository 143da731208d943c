/*
 * Every test works on one menu that @BeforeClass starts once. JUnit fixes no order here, so each
 * test must leave the menu on layer 0. The private fields layer and selectedItem are read by
 * reflection. Items 2, 3 and 4 open layers 1, 2 and 3 (help, sound and about), and SOFT_RIGHT
 * closes each one.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 3 to 6: the main menu, help, sound and about. Each test starts and ends on the menu. */
public class MainMenuTest {

    private static MainMenuScreen menu;

    @BeforeClass
    public static void start() throws Exception {
        menu = Emulator.toMainMenu();
    }

    private static int layer() throws Exception {
        return Emulator.intField(menu, "layer");
    }

    private static int item() throws Exception {
        return Emulator.intField(menu, "selectedItem");
    }

    @Test
    public void upAndDownMoveOverSixItemsWithWrapAround() throws Exception {
        // Reaches the last item, 5, from whatever item an earlier test left selected. The bound of
        // six presses keeps the loop finite.
        for (int i = 0; i < 6 && item() != 5; i++) {
            Emulator.press(Emulator.DOWN);
        }
        Emulator.press(Emulator.DOWN);
        assertEquals(0, item());
        Emulator.press(Emulator.UP);
        assertEquals(5, item());
        Emulator.press(Emulator.DOWN);
        // the touch pad: up and down areas
        Emulator.touch(40, 230);
        // The first touch moved up from item 0 and wrapped round to 5. The lower touch moves down
        // and wraps back to 0.
        assertEquals(5, item());
        Emulator.touch(40, 300);
        assertEquals(0, item());
        assertEquals(0, layer());
    }

    @Test
    public void helpScrollsWithinItsTextAndGoesBack() throws Exception {
        Emulator.openMenuItem(2);
        assertEquals(1, layer());
        // UP at the top of the help text must leave the scroll at 0.
        Emulator.press(Emulator.UP);
        assertEquals(0, Emulator.intField(menu, "helpScroll"));
        int max = Emulator.intField(menu, "maxScroll");
        assertTrue(max > 0);
        // max + 1 presses try to scroll one line past the end, so helpScroll must stop at
        // maxScroll.
        for (int i = 0; i <= max; i++) {
            Emulator.press(Emulator.DOWN);
        }
        assertEquals(max, Emulator.intField(menu, "helpScroll"));
        Emulator.press(Emulator.SOFT_RIGHT);
        assertEquals(0, layer());
    }

    @Test
    public void soundTogglesTheMenuMusic() throws Exception {
        Emulator.openMenuItem(3);
        assertEquals(2, layer());
        assertTrue(GameConfig.soundOn);
        Emulator.press(Emulator.FIRE);
        assertFalse(GameConfig.soundOn);
        // Sound off leaves the player PREFETCHED. Sound on starts it again with menu track 0.
        assertEquals(Player.PREFETCHED, GameCanvas.soundPlayer.player.getState());
        Emulator.press(Emulator.FIRE);
        assertTrue(GameConfig.soundOn);
        assertEquals(0, GameConfig.musicTrack);
        assertEquals(Player.STARTED, GameCanvas.soundPlayer.player.getState());
        Emulator.press(Emulator.SOFT_RIGHT);
        assertEquals(0, layer());
    }

    @Test
    public void aboutShowsItsTextAndGoesBack() throws Exception {
        Emulator.openMenuItem(4);
        assertEquals(3, layer());
        Emulator.press(Emulator.SOFT_RIGHT);
        assertEquals(0, layer());
        // Leaving about must show the same menu object again, not a new screen.
        assertTrue(Emulator.screen() == menu);
    }
}
