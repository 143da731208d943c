/*
 * Buys gold by SMS from the shop twice on one mothership screen. With SmsSender unpaid, the dialog
 * ends in state 9, money stays 0, and SOFT_LEFT closes it to -1. With SmsSender paid, the same
 * purchase reaches state 4 and saves 5000.
 */
package game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.ophyer.SmsSender;

/** Job 16: gold by SMS from the shop, unpaid as for a player, then paid by the test. */
public class GoldSmsTest {

    @Test
    public void goldBySmsFailsUnpaidAndAddsFiveThousandWhenPaid() throws Exception {
        MothershipScreen ship = Emulator.continueGame();
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.FIRE);
        // The char '0' is passed as its int code, the key that opens the gold dialog in state 0.
        Emulator.press('0');
        assertEquals(0, Emulator.intField(ship, "dialogState"));

        SmsSender.setPaid(false);
        Emulator.press(Emulator.SOFT_LEFT);
        // The pause gives the SMS result time to reach dialogState before it is read.
        Thread.sleep(300);
        assertEquals(9, Emulator.intField(ship, "dialogState"));
        assertEquals(0, Emulator.setting("money"));
        Emulator.press(Emulator.SOFT_LEFT);
        assertEquals(-1, Emulator.intField(ship, "dialogState"));

        SmsSender.setPaid(true);
        Emulator.press(Emulator.FIRE);
        Emulator.press('0');
        Emulator.press(Emulator.SOFT_LEFT);
        Thread.sleep(300);
        assertEquals(4, Emulator.intField(ship, "dialogState"));
        assertEquals("5000", Emulator.saved("money"));
    }
}
