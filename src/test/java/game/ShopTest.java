package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 15: the shop spends b_money first, applies the item and saves, or says 金币不够. */
public class ShopTest {

    @Test
    public void buyingSpendsBonusGoldFirstAndAppliesTheItem() throws Exception {
        // With 2300 gold and 100 bonus, monster 0's 200 upgrade takes the 100 bonus first and 100
        // of the money, leaving 2200.
        MothershipScreen ship = Emulator.continueGame("money", "2300", "b_money", "100");
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        assertEquals(2, Emulator.intField(ship, "state"));
        // the upgrades of monsters 0 and 2, +25 capacity, the mystery mothership, double defence
        int[] items = (int[]) Emulator.field(ship, "items");
        assertEquals(5, Emulator.intField(ship, "listCount"));
        assertEquals(0, items[0]);
        assertEquals(1, items[1]);
        assertEquals(9, items[2]);
        assertEquals(10, items[3]);
        assertEquals(11, items[4]);

        Emulator.press(Emulator.FIRE);
        assertEquals("1", Emulator.saved("g0_g"));
        assertEquals("0", Emulator.saved("b_money"));
        assertEquals("2200", Emulator.saved("money"));
        // The bought upgrade leaves the list, so five items become four.
        assertEquals(4, Emulator.intField(ship, "listCount"));

        // The next item, +25 capacity, costs 2000: 2200 - 2000 = 200.
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.SOFT_LEFT);
        assertEquals("25", Emulator.saved("mj_zc_m"));
        assertEquals("200", Emulator.saved("money"));

        // the list starts again at monster 2's upgrade, 250: not enough
        Emulator.press(Emulator.FIRE);
        // The 250 upgrade against 200 gold sets insufficientFunds, and nothing is spent or
        // applied.
        assertTrue(((Boolean) Emulator.field(ship, "insufficientFunds")).booleanValue());
        assertEquals(200, Emulator.setting("money"));
        assertEquals(0, Emulator.setting("g1_g"));
    }
}
