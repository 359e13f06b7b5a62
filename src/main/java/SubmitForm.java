/*
 * submit builds a query from the name, the score, the country picked on the name entry canvas and
 * the token. It shows a sending line and starts run on a new thread. run calls fetchScores, then
 * replaces the form text with the top five rows and the player's own row, or with one error line.
 * fetchScores is shared with the global score canvas. It requests the Score-Server-URL property
 * plus the query, reads the whole reply and passes it to the menu canvas's parseScores, so a
 * successful submit also overwrites the local table. The Back command returns to menu state 2
 * whether or not the thread has finished.
 */
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * Sends the player's name, score, country and token to the score server and lists the table it
 * answers with. The server's address is the Score-Server-URL application property.
 */
final class SubmitForm extends Form implements CommandListener, Runnable {
    BombayRickShaw_N40 owner;
    Command backCommand = new Command("Back", Command.BACK, 1);
    String query;

    SubmitForm(BombayRickShaw_N40 owner) {
        super("Submit Score");
        this.owner = owner;
        addCommand(backCommand);
        setCommandListener(this);
    }

    void submit(int score, String name) {
        // Clears the previous result so a repeated submit does not show old lines.
        deleteAll();
        append("Sending score...");
        // Name, country and token are percent-encoded and the score is sent as decimal digits. For
        // example, country "Sri Lanka" becomes Sri%20Lanka.
        query = "name=" + encode(name) + "&score=" + score + "&country=" + encode(owner.nameEntryCanvas.country)
                + "&token=" + encode(owner.token);
        new Thread(this).start();
    }

    public void run() {
        String[] lines;
        try {
            if (fetchScores(owner, query)) {
                MainCanvas table = owner.mainCanvas;
                // Indexes 0 to 4 hold the table and index 5 holds the player's own row from the
                // reply.
                lines = new String[6];
                for (int i = 0; i < 5; i++) {
                    lines[i] = (i + 1) + ". " + table.playerNames[i] + " " + table.scores[i];
                }
                lines[5] = "You: " + table.playerNames[5] + " " + table.scores[5];
            } else {
                // The reply arrived, but parseScores did not reach parsedState 2.
                lines = new String[]{"Error: the server's reply could not be read."};
            }
        } catch (Exception e) {
            // Any exception from opening or reading the connection ends up here.
            lines = new String[]{"Error: the score server could not be reached."};
        }
        // The form is rebuilt only after the fetch has finished.
        deleteAll();
        for (int i = 0; i < lines.length; i++) {
            append(lines[i] + "\n");
        }
    }

    public void commandAction(Command c, Displayable d) {
        if (c == backCommand) {
            BombayRickShaw_N40.state = 2;
            owner.display.setCurrent(owner.mainCanvas);
        }
    }

    /**
     * Asks the score server for its table, sending the given query, and parses the reply into the
     * menu canvas's table. Returns whether the reply parsed.
     */
    static boolean fetchScores(BombayRickShaw_N40 owner, String query) throws Exception {
        HttpConnection connection = (HttpConnection) Connector.open(owner.getAppProperty("Score-Server-URL") + "?" + query);
        try {
            InputStream in = connection.openInputStream();
            StringBuffer reply = new StringBuffer();
            int c;
            // Each byte read becomes one char, so the reply is taken as single-byte text.
            while ((c = in.read()) != -1) {
                reply.append((char) c);
            }
            in.close();
            // parsedState is reset first so that a value left by an earlier parse cannot report
            // success. Success means parseScores ended with parsedState 2.
            owner.mainCanvas.parsedState = 0;
            owner.mainCanvas.parseScores(reply.toString());
            return owner.mainCanvas.parsedState == 2;
        } finally {
            // The connection is closed both after a return and when reading throws.
            connection.close();
        }
    }

    /**
     * Percent-encodes every character but letters and digits, for a query parameter.
     */
    static String encode(String value) {
        StringBuffer encoded = new StringBuffer();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                encoded.append(c);
            } else {
                // The mask takes the low byte of c. OR-ing with 0x100 forces three hex digits, so
                // substring(1) leaves exactly two. For example, '.' (0x2e) gives "12e", then "2e",
                // then "%2e", with lowercase hex digits.
                encoded.append('%').append(Integer.toHexString(0x100 | (c & 0xff)).substring(1));
            }
        }
        return encoded.toString();
    }
}
