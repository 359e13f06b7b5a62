import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Lets the player spell a name of up to six letters: up and down change the letter under the
 * cursor, right moves on to a new letter, left removes the last one. Select confirms a name of at
 * least one letter and opens the country picker on the menu canvas (state 99999).
 */
final class NameEntryCanvas extends Canvas {
    static final int MAX_LETTERS = 6;
    BombayRickShaw_N40 owner;
    /**
     * The confirmed name; reset keeps it, because handleSelect reads it after resetting.
     */
    String playerName = "";
    /**
     * Set by the menu canvas when a country is picked.
     */
    String country = "";
    /**
     * The letters spelled so far; the last one is under the cursor.
     */
    StringBuffer letters = new StringBuffer("A");

    NameEntryCanvas(BombayRickShaw_N40 owner) {
        this.owner = owner;
        setFullScreenMode(true);
    }

    void reset() {
        letters = new StringBuffer("A");
    }

    protected void paint(Graphics g) {
        int width = owner.screenWidth;
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, width, owner.screenHeight);
        TextRenderer.drawText(g, "your name", width / 2, 20, Graphics.LEFT | Graphics.TOP, 0, TextRenderer.selectedImage);
        // One slot per letter, 10 pixels apart like the country picker's letter strip.
        for (int i = 0; i < letters.length(); i++) {
            TextRenderer.drawText(g, "" + letters.charAt(i), width / 2 - 25 + i * 10, 60, Graphics.LEFT | Graphics.TOP, 0,
                    i == letters.length() - 1 ? TextRenderer.selectedImage : TextRenderer.normalImage);
        }
        TextRenderer.drawText(g, "2/8 letter", width / 2, 100, Graphics.LEFT | Graphics.TOP);
        TextRenderer.drawText(g, "6 next 4 back", width / 2, 110, Graphics.LEFT | Graphics.TOP);
        TextRenderer.drawText(g, "5 done", width / 2, 120, Graphics.LEFT | Graphics.TOP);
    }

    public void keyPressed(int keyCode) {
        int last = letters.length() - 1;
        switch (keyCode) {
            case Canvas.KEY_NUM2:
            case -1:
            case Canvas.KEY_NUM8:
            case -2:
                if (last >= 0) {
                    int step = (keyCode == Canvas.KEY_NUM2 || keyCode == -1) ? 1 : 25;
                    letters.setCharAt(last, (char) ('A' + (letters.charAt(last) - 'A' + step) % 26));
                }
                break;
            case Canvas.KEY_NUM6:
            case -4:
                if (letters.length() < MAX_LETTERS) {
                    letters.append('A');
                }
                break;
            case Canvas.KEY_NUM4:
            case -3:
                if (last >= 0) {
                    letters.setLength(last);
                }
                break;
            case Canvas.KEY_NUM5:
            case -5:
                if (last >= 0) {
                    playerName = letters.toString();
                    BombayRickShaw_N40.state = 99999;
                    owner.display.setCurrent(owner.mainCanvas);
                }
                break;
        }
        repaint();
    }
}
