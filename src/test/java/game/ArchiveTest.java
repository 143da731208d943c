/*
 * Continues a game into the archive and walks its mothership, monster and UFO tabs, opening the
 * last entry of each and one UFO detail page whose skill line is compared pixel for pixel. Checks
 * rest on the screen's private fields, read through Emulator. SOFT_RIGHT leads back from a detail
 * page to its tab, and from there to the mothership screen.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Job 17: the archive's three tabs, their detail pages, and back. */
public class ArchiveTest {

    /**
     * Holds the canvas lock, as the game thread does, so a test render cannot overlap a frame
     * drawn into the shared buffer.
     */
    private static void render(BaseScreen screen) {
        synchronized (GameCanvas.instance) {
            screen.render();
        }
    }

    /** Whether the last frame shows the text in white, in the archive's font, with its top left at (x, y). */
    private static boolean shows(String text, int x, int y) throws Exception {
        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        int w = font.stringWidth(text);
        int h = font.getHeight();
        // Draws the expected text white on black off-screen, so a match also needs a black
        // background under the text on screen.
        Image expected = Image.createImage(w, h);
        Graphics g = expected.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, w, h);
        g.setColor(0xffffff);
        g.setFont(font);
        g.drawString(text, 0, 0, Graphics.TOP | Graphics.LEFT);
        int[] want = new int[w * h];
        int[] got = new int[w * h];
        expected.getRGB(want, 0, w, 0, 0, w, h);
        ((Image) Emulator.field(GameCanvas.instance, "buffer")).getRGB(got, 0, w, x, y, w, h);
        return Arrays.equals(want, got);
    }

    @Test
    public void eachTabOpensItsLastDetailPageAndBackLeads() throws Exception {
        // DOWN then FIRE opens the menu's second entry, which the await below finds as a
        // SelectScreen.
        Emulator.continueGame();
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        SelectScreen archive = (SelectScreen) Emulator.await(SelectScreen.class, 20000);

        // motherships: the mystery one
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.RIGHT);
        Emulator.press(Emulator.RIGHT);
        Emulator.press(Emulator.FIRE);
        assertEquals(3, Emulator.intField(archive, "state"));
        assertEquals(3, Emulator.intField(archive, "selectedShip"));
        render(archive);
        Emulator.press(Emulator.SOFT_RIGHT);
        assertEquals(2, Emulator.intField(archive, "state"));

        // monsters: the last one, the mystery mothership's
        Emulator.press(Emulator.UP);
        Emulator.press(Emulator.RIGHT);
        Emulator.press(Emulator.DOWN);
        // Ten presses from the tab's first entry; the asserts expect monsterCursor 9 on detail
        // page 1.
        for (int i = 0; i < 10; i++) {
            Emulator.press(Emulator.RIGHT);
        }
        Emulator.press(Emulator.FIRE);
        assertEquals(1, Emulator.intField(archive, "page"));
        assertEquals(9, Emulator.intField(archive, "monsterCursor"));
        render(archive);
        Emulator.press(Emulator.SOFT_RIGHT);

        // UFOs: the tenth, with its skill, then the last type
        Emulator.press(Emulator.UP);
        // Four presses climb from the monster row back up to the tabs.
        Emulator.press(Emulator.UP);
        Emulator.press(Emulator.UP);
        Emulator.press(Emulator.UP);
        Emulator.press(Emulator.RIGHT);
        Emulator.press(Emulator.DOWN);
        // Nine presses give ufoCursor 9, the tenth UFO.
        for (int i = 0; i < 9; i++) {
            Emulator.press(Emulator.RIGHT);
        }
        Emulator.press(Emulator.FIRE);
        assertEquals(9, Emulator.intField(archive, "ufoCursor"));
        // Render and check under one lock, so the loop cannot redraw the buffer in between.
        synchronized (GameCanvas.instance) {
            archive.render();
            // The skill is expected as the third text line below y 140: with a font 15 high it
            // starts at 170.
            assertTrue("the fourth group's skill", shows("特殊技能:穿甲", 56, 140 + 2 * Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL).getHeight()));
        }
        Emulator.press(Emulator.SOFT_RIGHT);
        // Nine more presses move from 9 to 17, the last of the 18 UFO types, shown on page 2.
        for (int i = 0; i < 9; i++) {
            Emulator.press(Emulator.RIGHT);
        }
        Emulator.press(Emulator.FIRE);
        assertEquals(2, Emulator.intField(archive, "page"));
        assertEquals(17, Emulator.intField(archive, "ufoCursor"));
        render(archive);
        Emulator.press(Emulator.SOFT_RIGHT);
        assertEquals(2, Emulator.intField(archive, "state"));

        // A second SOFT_RIGHT leaves the archive itself.
        Emulator.press(Emulator.SOFT_RIGHT);
        Emulator.await(MothershipScreen.class, 20000);
    }
}
