import javax.microedition.lcdui.Displayable;

/**
 * Repaints the shown canvas at a steady rate. Each repaint of the menu canvas may move the screen
 * number on by one step, and the game canvas advances one frame per repaint.
 */
final class GameTimer extends Thread {
    BombayRickShaw_N40 owner;
    /**
     * Bumped by the game canvas once every ten frames.
     */
    int ticks;
    boolean running = true;

    GameTimer(BombayRickShaw_N40 owner) {
        this.owner = owner;
    }

    public void run() {
        while (running) {
            Displayable shown = owner.display.getCurrent();
            if (shown == owner.mainCanvas) {
                owner.mainCanvas.refresh();
            } else if (shown == owner.gameCanvas) {
                owner.gameCanvas.refresh();
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
