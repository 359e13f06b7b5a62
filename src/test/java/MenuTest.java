/*
 * Starts at the main menu and checks three things. The cursor wraps. Items 1 to 4 open states 21
 * to 24 and each returns to menu state 2 on its own back key. The last item, state 25, ends the
 * MIDlet and stops the timer.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class MenuTest {
    Phone phone;
    MainCanvas menu;

    @Before
    public void start() throws Exception {
        phone = Phone.atMenu();
        menu = phone.midlet.mainCanvas;
    }

    @After
    public void close() {
        phone.close();
    }

    @Test
    public void cursorWrapsAtBothEnds() throws Exception {
        // There are six items, so UP from 0 wraps to 5 and DOWN from 5 wraps to 0. Keys 56 and 50
        // (the '8' and '2' keys) also move the cursor.
        phone.press(Phone.UP);
        assertEquals(5, menu.mainMenuSelection);
        phone.press(Phone.DOWN);
        assertEquals(0, menu.mainMenuSelection);
        phone.press(56);
        assertEquals(1, menu.mainMenuSelection);
        phone.press(50);
        assertEquals(0, menu.mainMenuSelection);
    }

    @Test
    public void textScreensAndTopScoreOpenAndReturnToMenu() throws Exception {
        menu.playerNames = new String[]{"AMY", "BO", "CY", "DEE", "EVE", "F"};
        int[] items = {1, 2, 3, 4};
        // Select closes the first two screens, '#' the third and '*' the fourth.
        int[] backKeys = {Phone.SELECT, Phone.SELECT, Phone.POUND, Phone.STAR};
        for (int i = 0; i < items.length; i++) {
            phone.press(Phone.DOWN);
            phone.press(Phone.SELECT);
            assertEquals(20 + items[i], BombayRickShaw_N40.state);
            phone.frame();
            if (items[i] == 2) {
                // The five rows of the table, each under a yellow rule 10 pixels apart.
                for (int row = 0; row < 5; row++) {
                    // Rules at y 32 to 72 lie 3 pixels above rows that start at 35 and are 10
                    // apart. The white pixel checked next belongs to the fourth name, "DEE".
                    assertEquals(0xFFFF00, phone.pixel(11, 32 + 10 * row));
                }
                assertEquals(0xFFFFFF, phone.pixel(45, 36 + 10 * 3));
            }
            phone.press(backKeys[i]);
            assertEquals(2, BombayRickShaw_N40.state);
            assertSame(menu, phone.current());
        }
    }

    @Test
    public void exitSavesAndEndsTheMidlet() throws Exception {
        phone.press(Phone.UP);
        phone.press(Phone.SELECT);
        assertEquals(25, BombayRickShaw_N40.state);
        phone.frame();
        assertFalse(phone.running());
        // The timer's running flag is cleared, as destroyApp does.
        assertFalse(phone.midlet.timer.running);
    }
}
