/*
 * Fetches the score server's table on a worker thread and draws it. showNotify starts a fetch only
 * if mode was set to 1 before the canvas was shown. It moves mode to 2 first, so a second
 * showNotify during loading starts no second thread. run sends the token through
 * SubmitForm.fetchScores, which parses the reply into the menu canvas's playerNames and scores,
 * and paint draws those arrays. The global table therefore replaces the local one held by the menu
 * canvas.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Shows the score server's table. Shown with mode 1 it fetches the table, drawing a loading text
 * (mode 2) until the rows (mode 3) or an error text (mode 4) can be drawn. '#' or select goes back
 * to the main menu.
 */
final class GlobalScoreCanvas extends Canvas implements Runnable {
    BombayRickShaw_N40 owner;
    int mode;

    GlobalScoreCanvas(BombayRickShaw_N40 owner) {
        this.owner = owner;
        setFullScreenMode(true);
    }

    protected void showNotify() {
        if (mode == 1) {
            mode = 2;
            new Thread(this).start();
        }
    }

    public void run() {
        try {
            // A reply that does not parse and an exception from the connection both end in the
            // error text (mode 4).
            mode = SubmitForm.fetchScores(owner, "token=" + SubmitForm.encode(owner.token)) ? 3 : 4;
        } catch (Exception e) {
            mode = 4;
        }
        // The worker thread only asks for a repaint, and paint then reads the mode set just above.
        repaint();
    }

    protected void paint(Graphics g) {
        int width = owner.screenWidth;
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, width, owner.screenHeight);
        // TextRenderer centres each string on x, so width / 2 centres the title.
        TextRenderer.drawText(g, "Global Scorecard", width / 2, 10, Graphics.LEFT | Graphics.TOP, 0, TextRenderer.normalImage);
        if (mode == 3) {
            // The same layout as the Top Score screen.
            TextRenderer.drawText(g, "Top5", 10, 25, 0);
            TextRenderer.drawText(g, "Name", 45, 25, 0);
            TextRenderer.drawText(g, "Score", 80, 25, 0);
            int y = 35;
            for (int i = 0; i < 5; i++) {
                g.setColor(255, 255, 0);
                // Each rule is drawn 3 pixels above its row, and rows start at y 35 and are 10
                // apart, so the rules fall at 32, 42, up to 72.
                g.drawLine(10, y - 3, width - 15, y - 3);
                TextRenderer.drawText(g, "" + (i + 1), 13, y, 0);
                TextRenderer.drawText(g, owner.mainCanvas.playerNames[i], 45, y, 0);
                TextRenderer.drawText(g, "" + owner.mainCanvas.scores[i], 80, y, 0);
                y += 10;
            }
        } else if (mode == 4) {
            TextRenderer.drawText(g, "score server", width / 2, 60, 0);
            TextRenderer.drawText(g, "not reached", width / 2, 70, 0);
        } else {
            TextRenderer.drawText(g, "loading...", width / 2, 60, 0);
        }
        TextRenderer.drawText(g, "Back(#)", width - 30, owner.screenHeight - 35, 0);
    }

    public void keyPressed(int keyCode) {
        // Keys '#' and '5' plus two negative device key codes go back. State 2 is the main menu
        // screen that the menu canvas draws next.
        if (keyCode == Canvas.KEY_POUND || keyCode == -7 || keyCode == Canvas.KEY_NUM5 || keyCode == -5) {
            BombayRickShaw_N40.state = 2;
            owner.display.setCurrent(owner.mainCanvas);
        }
    }
}
