package game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 17: the archive's three tabs, their detail pages, and back. */
public class ArchiveTest {

    private static void render(BaseScreen screen) {
        synchronized (GameCanvas.instance) {
            screen.render();
        }
    }

    @Test
    public void eachTabOpensItsLastDetailPageAndBackLeads() throws Exception {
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
        assertEquals(3, Emulator.intField(archive, "key"));
        render(archive);
        Emulator.press(Emulator.SOFT_RIGHT);
        assertEquals(2, Emulator.intField(archive, "state"));

        // monsters: the last one, the mystery mothership's
        Emulator.press(Emulator.UP);
        Emulator.press(Emulator.RIGHT);
        Emulator.press(Emulator.DOWN);
        for (int i = 0; i < 10; i++) {
            Emulator.press(Emulator.RIGHT);
        }
        Emulator.press(Emulator.FIRE);
        assertEquals(1, Emulator.intField(archive, "page"));
        assertEquals(9, Emulator.intField(archive, "index1"));
        render(archive);
        Emulator.press(Emulator.SOFT_RIGHT);

        // UFOs: the last type
        Emulator.press(Emulator.UP);
        Emulator.press(Emulator.UP);
        Emulator.press(Emulator.UP);
        Emulator.press(Emulator.UP);
        Emulator.press(Emulator.RIGHT);
        Emulator.press(Emulator.DOWN);
        for (int i = 0; i < 18; i++) {
            Emulator.press(Emulator.RIGHT);
        }
        Emulator.press(Emulator.FIRE);
        assertEquals(2, Emulator.intField(archive, "page"));
        assertEquals(17, Emulator.intField(archive, "index9"));
        render(archive);
        Emulator.press(Emulator.SOFT_RIGHT);
        assertEquals(2, Emulator.intField(archive, "state"));

        Emulator.press(Emulator.SOFT_RIGHT);
        Emulator.await(MothershipScreen.class, 20000);
    }
}
