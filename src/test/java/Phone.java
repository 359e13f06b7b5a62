import java.io.File;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game's MIDlet from the shipped JAD in MicroEmulator's headless mode on a 128x160
 * screen, and works it as a player does: keys go through the emulator's display, and each frame
 * paints the shown screen on the emulator's event thread.
 */
final class Phone {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    static final int STAR = 42, POUND = 35;
    final BombayRickShaw_N40 midlet;
    final Image screen;

    /**
     * extraJadLines replace the shipped JAD's lines with the same key.
     */
    Phone(String rms, String... extraJadLines) throws Exception {
        // A fresh launch on a phone starts a fresh VM: put back what is static.
        BombayRickShaw_N40.state = 0;
        MainCanvas.isEndInstanceRunning = false;
        StringBuilder jad = new StringBuilder();
        for (String line : Files.readAllLines(Paths.get("BombayRickShaw_N40.jad"), StandardCharsets.UTF_8)) {
            boolean replaced = false;
            for (String extra : extraJadLines) {
                replaced |= line.startsWith(extra.substring(0, extra.indexOf(':') + 1));
            }
            if (!replaced) {
                jad.append(line).append('\n');
            }
        }
        for (String extra : extraJadLines) {
            jad.append(extra).append('\n');
        }
        File file = File.createTempFile("game", ".jad");
        file.deleteOnExit();
        try (FileWriter out = new FileWriter(file)) {
            out.write(jad.toString());
        }
        Headless.main(new String[]{"--rms", rms, "--appclassloader", "system", "--resizableDevice", "128", "160",
                "--propertiesjad", file.getPath(), "BombayRickShaw_N40"});
        midlet = (BombayRickShaw_N40) MIDletBridge.getCurrentMIDlet();
        screen = Image.createImage(128, 160);
        waitFor(() -> current() != null);
    }

    static Phone started() throws Exception {
        Phone phone = new Phone("memory");
        phone.stopTimer();
        return phone;
    }

    /**
     * A started phone, through the launch screens and the intro, showing the main menu.
     */
    static Phone atMenu() throws Exception {
        Phone phone = started();
        phone.toMenu();
        return phone;
    }

    void toMenu() throws Exception {
        framesUntil(() -> BombayRickShaw_N40.state == 1);
        press(SELECT);
        framesUntil(() -> BombayRickShaw_N40.state == 2);
        frame();
    }

    /**
     * From the main menu through the story screen into a new game.
     */
    void newGame() throws Exception {
        press(SELECT);
        frame();
        press(SELECT);
        frame();
    }

    /**
     * Empties every lane and keeps the traffic slots on screen, so no car is spawned for a while.
     */
    void clearTraffic() {
        GameCanvas game = midlet.gameCanvas;
        for (int lane = 0; lane < 3; lane++) {
            game.leftLaneCars[lane] = 0;
            game.rightLaneCars[lane] = 0;
            game.leftLaneY[lane] = 0;
            game.rightLaneY[lane] = 0;
        }
        game.edgePattern = 0;
        game.roadSegmentCount = 1;
    }

    /**
     * Drives on an empty tank to game over, and on through the breakdown animation.
     */
    void runOutOfFuel() throws Exception {
        GameCanvas game = midlet.gameCanvas;
        clearTraffic();
        game.fuelUsed = 30;
        game.roadSegmentCount = 2;
        game.roadOffset = game.roadImage.getHeight() * 2;
        frame();
        frames(10);
    }

    /**
     * A game with the given score ended, its final score shown and select pressed: the score
     * prompt (state 13).
     */
    static Phone atScorePrompt(int score, int[] table, String... extraJadLines) throws Exception {
        Phone phone = new Phone("memory", extraJadLines);
        phone.stopTimer();
        phone.toMenu();
        phone.midlet.mainCanvas.scores = table;
        phone.newGame();
        phone.runOutOfFuel();
        phone.midlet.gameCanvas.score = score;
        phone.press(SELECT);
        phone.framesUntil(() -> BombayRickShaw_N40.state == 910);
        phone.press(SELECT);
        return phone;
    }

    void stopTimer() throws InterruptedException {
        midlet.timer.running = false;
        midlet.timer.join();
    }

    DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    Displayable current() {
        return midlet.display.getCurrent();
    }

    boolean running() {
        return MIDletBridge.getCurrentMIDlet() == midlet;
    }

    void press(int key) throws Exception {
        display().keyPressed(key);
        display().keyReleased(key);
        sync();
    }

    void hold(int key) throws Exception {
        display().keyPressed(key);
        sync();
    }

    void release(int key) throws Exception {
        display().keyReleased(key);
        sync();
    }

    /**
     * Paints the shown canvas once on the event thread; what it throws is thrown here.
     */
    void frame() throws Exception {
        Throwable[] thrown = new Throwable[1];
        onEventThread(() -> {
            try {
                Displayable shown = current();
                if (shown == midlet.mainCanvas) {
                    midlet.mainCanvas.paint(screen.getGraphics());
                } else if (shown == midlet.gameCanvas) {
                    midlet.gameCanvas.paint(screen.getGraphics());
                } else if (shown == midlet.nameEntryCanvas) {
                    midlet.nameEntryCanvas.paint(screen.getGraphics());
                } else if (shown == midlet.globalScoreCanvas) {
                    midlet.globalScoreCanvas.paint(screen.getGraphics());
                }
            } catch (Throwable t) {
                thrown[0] = t;
            }
        });
        if (thrown[0] != null) {
            throw new AssertionError("paint failed", thrown[0]);
        }
    }

    void frames(int count) throws Exception {
        for (int i = 0; i < count; i++) {
            frame();
        }
    }

    void framesUntil(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            frame();
        }
        if (!done.getAsBoolean()) {
            throw new AssertionError("not reached after 2000 frames; state " + BombayRickShaw_N40.state);
        }
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; state " + BombayRickShaw_N40.state);
            }
            Thread.sleep(10);
        }
    }

    /**
     * Waits for the events queued so far, and for those they queue in turn (such as a screen
     * change), to be handled.
     */
    void sync() throws InterruptedException {
        onEventThread(() -> { });
        onEventThread(() -> { });
    }

    void onEventThread(Runnable task) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        midlet.display.callSerially(() -> {
            try {
                task.run();
            } finally {
                done.countDown();
            }
        });
        if (!done.await(10, TimeUnit.SECONDS)) {
            throw new AssertionError("event thread did not answer");
        }
    }

    int pixel(int x, int y) {
        int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }

    void close() {
        if (running()) {
            midlet.destroyApp(true);
            midlet.notifyDestroyed();
        }
    }
}
