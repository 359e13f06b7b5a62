/*
 * Runs the game through Phone against a local ScoreServer to check online score submission and the
 * global scorecard. Each test gets a free port in pickPort, may start the server on it and seed a
 * rival entry with a direct HTTP fetch, then launches the phone. The launch adds a
 * Score-Server-URL JAD line, which replaces the shipped line with that key. The phone must be set
 * before close runs after each test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.net.URL;
import java.util.Scanner;

import javax.microedition.lcdui.StringItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class OnlineTest {
    int port;
    ScoreServer server;
    Phone phone;

    @Before
    public void pickPort() throws Exception {
        // Port 0 makes the OS choose a free port; the socket is closed at once so ScoreServer, or
        // nothing in the unreachable test, can use it.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
    }

    @After
    public void close() {
        phone.close();
    }

    private void start(int score) throws Exception {
        phone = Phone.atScorePrompt(score, new int[6], "Score-Server-URL: http://localhost:" + port + "/scores");
    }

    /**
     * Joins the text of every item on the submit form, casting each item to StringItem.
     */
    private String formText() {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < phone.midlet.submitForm.size(); i++) {
            text.append(((StringItem) phone.midlet.submitForm.get(i)).getText());
        }
        return text.toString();
    }

    @Test
    public void acceptedScoreIsSubmittedWithNameCountryAndToken() throws Exception {
        server = new ScoreServer(port);
        // Seeds ZED with 90 and an empty token, so the server hands out a fresh token and the
        // player's later entry ranks second.
        new Scanner(new URL("http://localhost:" + port + "/scores?name=ZED&score=90&country=Peru&token=").openStream()).close();
        start(45);
        phone.press(Phone.STAR);
        assertSame(phone.midlet.nameEntryCanvas, phone.current());
        phone.press(Phone.UP);
        phone.press(Phone.SELECT);
        phone.press(Phone.DOWN);
        phone.press(Phone.SELECT);
        assertEquals(11, BombayRickShaw_N40.state);
        assertSame(phone.midlet.submitForm, phone.current());
        Phone.waitFor(() -> formText().contains("2. B 45"));
        assertTrue(formText().contains("1. ZED 90"));
        String token = phone.midlet.token;
        assertTrue(token.length() > 0);
        // Entries are kept highest score first, so index 1 is the player's entry behind ZED, and
        // element 2 is its country.
        String[] first = (String[]) server.entries.elementAt(1);
        assertEquals("Argentina", first[2]);

        // After this submission the entries are ZED 90, B 60, B 45; index 1 is the new entry, and
        // its token must equal the one the phone kept from the first reply.
        phone.midlet.submitForm.submit(60, "B");
        Phone.waitFor(() -> formText().contains("2. B 60"));
        assertEquals(token, ((String[]) server.entries.elementAt(1))[3]);
        assertEquals(token, phone.midlet.token);
    }

    @Test
    public void globalScorecardShowsTheServersRows() throws Exception {
        server = new ScoreServer(port);
        new Scanner(new URL("http://localhost:" + port + "/scores?name=ZED&score=90&country=Peru&token=").openStream()).close();
        phone = new Phone("memory", "Score-Server-URL: http://localhost:" + port + "/scores");
        phone.stopTimer();
        phone.toMenu();
        phone.press(Phone.UP);
        phone.press(Phone.UP);
        phone.press(Phone.UP);
        phone.press(Phone.SELECT);
        assertEquals(23, BombayRickShaw_N40.state);
        phone.press(Phone.STAR);
        assertSame(phone.midlet.globalScoreCanvas, phone.current());
        // The fetch runs off the test thread, so this polls instead of calling sync.
        Phone.waitFor(() -> phone.midlet.globalScoreCanvas.mode == 3);
        assertEquals("ZED", phone.midlet.mainCanvas.playerNames[0]);
        assertEquals(90, phone.midlet.mainCanvas.scores[0]);
        phone.frame();
        assertEquals(0xFFFFFF, phone.pixel(45, 36));
        phone.press(Phone.POUND);
        assertEquals(2, BombayRickShaw_N40.state);
        assertSame(phone.midlet.mainCanvas, phone.current());
    }

    @Test
    public void unreachableServerShowsErrorsAndBackReturnsToTheMenu() throws Exception {
        // No server is started, so requests to the picked port fail and the form shows an error.
        start(10);
        phone.press(Phone.LEFT_SOFT);
        phone.press(Phone.SELECT);
        phone.press(Phone.SELECT);
        Phone.waitFor(() -> formText().startsWith("Error"));
        phone.display().commandAction(phone.midlet.submitForm.backCommand, phone.midlet.submitForm);
        phone.sync();
        assertEquals(2, BombayRickShaw_N40.state);
        assertSame(phone.midlet.mainCanvas, phone.current());

        phone.midlet.mainCanvas.mainMenuSelection = 3;
        phone.press(Phone.SELECT);
        phone.press(Phone.STAR);
        // With no server, the scorecard is expected to reach mode 4 rather than mode 3.
        Phone.waitFor(() -> phone.midlet.globalScoreCanvas.mode == 4);
        phone.press(Phone.SELECT);
        assertSame(phone.midlet.mainCanvas, phone.current());
    }
}
