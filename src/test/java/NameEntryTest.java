/*
 * Each test starts at the score prompt (state 13) with a given score and table, declines it with
 * '#', and follows name entry and the country picker to the finished table. Up and down change the
 * letter under the cursor modulo 26. Right appends a letter up to six, and left removes the last
 * one. A qualifying score is inserted into the top five with the entered name, and slot 5 keeps
 * the latest result.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

public class NameEntryTest {
    Phone phone;

    @After
    public void close() {
        phone.close();
    }

    @Test
    public void declinedQualifyingScoreTakesItsPlaceInTheTable() throws Exception {
        phone = Phone.atScorePrompt(30, new int[]{50, 40, 30, 20, 10, 0});
        MainCanvas menu = phone.midlet.mainCanvas;
        menu.playerNames = new String[]{"AMY", "BO", "CY", "DEE", "EVE", ""};
        phone.press(Phone.POUND);
        assertSame(phone.midlet.nameEntryCanvas, phone.current());
        phone.frame();
        phone.press(Phone.UP);
        // UP turns A into B and RIGHT appends an A. DOWN adds 25 modulo 26, so two presses turn
        // that A into Z and then Y, giving "BY".
        phone.press(Phone.RIGHT);
        phone.press(Phone.DOWN);
        phone.press(Phone.DOWN);
        phone.press(Phone.SELECT);
        assertEquals(99999, BombayRickShaw_N40.state);
        assertSame(menu, phone.current());
        phone.frame();
        phone.press(Phone.RIGHT);
        phone.press(Phone.SELECT);
        assertEquals("Bahrain", phone.midlet.nameEntryCanvas.country);
        assertEquals(2, BombayRickShaw_N40.state);
        // Score 30 ties the third row and goes in after it. DEE and the old 20 move down, EVE's 10
        // drops out, and slot 5 records BY with 30.
        assertEquals("[AMY, BO, BY, CY, DEE, BY]", Arrays.toString(menu.playerNames));
        assertEquals("[50, 40, 30, 30, 20, 30]", Arrays.toString(menu.scores));
        menu.mainMenuSelection = 2;
        phone.press(Phone.SELECT);
        phone.frame();
        assertEquals(0xFFFFFF, phone.pixel(45, 36 + 10 * 2));
    }

    @Test
    public void declinedScoreThatBeatsNoRowGoesBackToTheMenu() throws Exception {
        // Score 9 is below all five rows, so no name is asked for. The state goes straight to 2,
        // and only slot 5 takes the 9.
        phone = Phone.atScorePrompt(9, new int[]{50, 40, 30, 20, 10, 0});
        phone.press(Phone.POUND);
        assertEquals(2, BombayRickShaw_N40.state);
        assertSame(phone.midlet.mainCanvas, phone.current());
        assertEquals("[50, 40, 30, 20, 10, 9]", Arrays.toString(phone.midlet.mainCanvas.scores));
    }

    @Test
    public void selectWithNoLetterStaysOnNameEntry() throws Exception {
        phone = Phone.atScorePrompt(0, new int[6]);
        phone.press(Phone.POUND);
        // LEFT removes the only letter, so select finds no letters and the state stays at 13.
        phone.press(Phone.LEFT);
        phone.press(Phone.SELECT);
        assertSame(phone.midlet.nameEntryCanvas, phone.current());
        assertEquals(13, BombayRickShaw_N40.state);
        // Eight RIGHT presses stop at six letters, the MAX_LETTERS limit.
        for (int i = 0; i < 8; i++) {
            phone.press(Phone.RIGHT);
        }
        assertEquals("AAAAAA", phone.midlet.nameEntryCanvas.letters.toString());
    }

    @Test
    public void countryPickerWrapsAndScrollsLongLists() throws Exception {
        phone = Phone.atScorePrompt(0, new int[6]);
        MainCanvas menu = phone.midlet.mainCanvas;
        phone.press(Phone.POUND);
        phone.press(Phone.SELECT);
        // LEFT from group 0 wraps to 25, the last of 26 groups, and UP from entry 0 wraps to the
        // group's last entry, "other".
        phone.press(Phone.LEFT);
        assertEquals(25, menu.countryIndex);
        phone.press(Phone.RIGHT);
        assertEquals(0, menu.countryIndex);
        phone.press(Phone.UP);
        assertEquals("other", menu.countries[0][menu.countryItemIndex]);
        phone.press(Phone.DOWN);
        assertEquals(0, menu.countryItemIndex);
        // Eighteen RIGHT presses reach group 18 and seven DOWN presses reach Sri Lanka. The
        // five-row list scrolls, so the chosen entry is drawn in its last row.
        for (int i = 0; i < 18; i++) {
            phone.press(Phone.RIGHT);
        }
        for (int i = 0; i < 7; i++) {
            phone.press(Phone.DOWN);
        }
        phone.frame();
        // the chosen entry, Sri Lanka, is highlighted in the last of the five rows
        assertEquals(0xFFC800, phone.pixel(64, 37 + 4 * 10 + 2));
        assertEquals(0xFFFFFF, phone.pixel(64, 37 + 3 * 10 + 2));
        phone.press(Phone.SELECT);
        assertEquals("Sri Lanka", phone.midlet.nameEntryCanvas.country);
        // With an all-zero table, the unchanged default name "A" is stored in the first row.
        assertEquals("A", phone.midlet.mainCanvas.playerNames[0]);
    }
}
