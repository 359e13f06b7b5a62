/*
 * Launches the MIDlet on a fresh emulated phone, given a record store kind ("memory" or "file")
 * and optional manifest lines. The tests watch the static screen number as the launch screens run
 * up to the intro, state 1. The first test checks the 128 by 160 screen, the logo path (state
 * 8888) and one counted launch. The second checks that Store-Mode 0 takes the state 111 path and
 * counts nothing. The third saves a table and token through the exit item and reads them back on a
 * second launch from the file store.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Test;

public class LaunchTest {
    Phone phone;

    @After
    public void close() {
        phone.close();
    }

    /**
     * Records each state value seen while polling, so a test can check which launch screens
     * appeared before the intro.
     */
    private Set<Integer> statesUntilIntro() throws InterruptedException {
        Set<Integer> seen = new HashSet<>();
        Phone.waitFor(() -> {
            seen.add(BombayRickShaw_N40.state);
            return BombayRickShaw_N40.state == 1;
        });
        return seen;
    }

    @Test
    public void launchShowsLoadingLogoIntroThenMenu() throws Exception {
        phone = new Phone("memory");
        assertSame(phone.midlet.mainCanvas, phone.current());
        // The emulated screen is 128 by 160, the size every test's pixel coordinates assume.
        assertEquals(128, phone.midlet.screenWidth);
        assertEquals(160, phone.midlet.screenHeight);
        Set<Integer> seen = statesUntilIntro();
        assertTrue(seen.contains(8888));
        assertEquals(1, phone.midlet.store.launchCount);
        // The timer is stopped so the test advances frames itself from here on.
        phone.stopTimer();
        phone.press(Phone.SELECT);
        phone.framesUntil(() -> BombayRickShaw_N40.state == 2);
        phone.frame();
        assertTrue(phone.midlet.mainCanvas.menuBackground != null);
        assertEquals(0x141E46, phone.pixel(2, 150));
    }

    @Test
    public void storeModeZeroShowsSecondLoadingScreenAndCountsNoLaunch() throws Exception {
        phone = new Phone("memory", "Store-Mode: 0");
        Set<Integer> seen = statesUntilIntro();
        assertTrue(seen.contains(111));
        // With Store-Mode 0, state 111 appears instead of 8888 and launchCount stays 0.
        assertTrue(!seen.contains(8888));
        assertEquals(0, phone.midlet.store.launchCount);
    }

    @Test
    public void storeKeepsLaunchCountTableAndTokenAfterExitAndRestart() throws Exception {
        Path home = Paths.get(System.getProperty("user.home"), ".microemulator");
        // Deletes the emulator's files under the user's .microemulator folder so the file-backed
        // store starts empty.
        if (Files.exists(home)) {
            Files.walk(home).sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        }
        phone = new Phone("file");
        phone.stopTimer();
        phone.framesUntil(() -> BombayRickShaw_N40.state == 1);
        phone.press(Phone.SELECT);
        phone.framesUntil(() -> BombayRickShaw_N40.state == 2);
        MainCanvas menu = phone.midlet.mainCanvas;
        menu.playerNames = new String[]{"AMY", "BO", "CY", "DEE", "EVE", "FAY"};
        menu.scores = new int[]{50, 40, 30, 20, 10, 5};
        phone.midlet.token = "T42";
        // UP wraps to the last menu item, exit, which saves the changed names, scores and token.
        phone.press(Phone.UP);
        phone.press(Phone.SELECT);
        phone.frame();
        assertTrue(!phone.running());

        phone = new Phone("file");
        phone.stopTimer();
        // The count is 1 when the store is loaded and 2 once the launch screens reach the intro,
        // so each launch adds one during those screens.
        assertEquals(1, phone.midlet.store.launchCount);
        assertEquals("[AMY, BO, CY, DEE, EVE, FAY]", java.util.Arrays.toString(phone.midlet.mainCanvas.playerNames));
        assertEquals("[50, 40, 30, 20, 10, 5]", java.util.Arrays.toString(phone.midlet.mainCanvas.scores));
        assertEquals("T42", phone.midlet.token);
        phone.framesUntil(() -> BombayRickShaw_N40.state == 1);
        assertEquals(2, phone.midlet.store.launchCount);
    }
}
