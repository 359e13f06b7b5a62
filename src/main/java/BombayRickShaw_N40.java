import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.midlet.MIDlet;

/**
 * The owner MIDlet. It builds the screens once, starts the timer that repaints them and shows the
 * menu canvas. The static state is the screen number that every canvas reads and writes.
 */
public class BombayRickShaw_N40 extends MIDlet {
    static int state;
    int screenWidth;
    int screenHeight;
    Font font;
    Display display;
    MainCanvas mainCanvas;
    GameCanvas gameCanvas;
    NameEntryCanvas nameEntryCanvas;
    SubmitForm submitForm;
    GlobalScoreCanvas globalScoreCanvas;
    GameStore store;
    GameTimer timer;
    /**
     * Handed out by the score server; kept in the store between launches.
     */
    String token = "";

    protected void startApp() {
        if (display != null) {
            return;
        }
        display = Display.getDisplay(this);
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        mainCanvas = new MainCanvas(this);
        mainCanvas.setFullScreenMode(true);
        screenWidth = mainCanvas.getWidth();
        screenHeight = mainCanvas.getHeight();
        store = new GameStore(this);
        gameCanvas = new GameCanvas(this);
        gameCanvas.setFullScreenMode(true);
        nameEntryCanvas = new NameEntryCanvas(this);
        submitForm = new SubmitForm(this);
        globalScoreCanvas = new GlobalScoreCanvas(this);
        timer = new GameTimer(this);
        timer.start();
        display.setCurrent(mainCanvas);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        timer.running = false;
    }
}
