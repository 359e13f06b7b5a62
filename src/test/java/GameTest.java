/*
 * Drives the game canvas on an emulated phone. Before each test, select moves the menu to state 20
 * and a second select shows the game canvas, so every test starts inside a running game. Tests
 * advance frames by hand with frame, frames and framesUntil, press or hold keys, and set
 * GameCanvas fields directly to stage crashes, pickups and road edges. They then check the shared
 * static state, canvas fields and screen pixels. Because BombayRickShaw_N40.state is static, each
 * setup must bring it to a known value.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class GameTest {
    Phone phone;
    MainCanvas menu;
    GameCanvas game;

    @Before
    public void startGame() throws Exception {
        phone = Phone.atMenu();
        menu = phone.midlet.mainCanvas;
        game = phone.midlet.gameCanvas;
        // First select from the menu gives state 20, the screen whose pages the first test steps
        // through with pageIndex.
        phone.press(Phone.SELECT);
        assertEquals(20, BombayRickShaw_N40.state);
        phone.frame();
        phone.press(Phone.SELECT);
        assertSame(game, phone.current());
        phone.frame();
    }

    @After
    public void close() {
        phone.close();
    }

    @Test
    public void storyPagesClampThenSelectStartsANewGame() throws Exception {
        // Star during play opens the pause menu. DOWN then select chooses the new-game item, which
        // sets 88888, and later frames carry the menu on to state 20.
        phone.press(Phone.STAR);
        phone.frames(2);
        phone.press(Phone.DOWN);
        phone.press(Phone.SELECT);
        assertEquals(88888, BombayRickShaw_N40.state);
        phone.framesUntil(() -> BombayRickShaw_N40.state == 20);
        // Two DOWN presses show page 2, and three UP presses from there stop at page 1, so the
        // page index is clamped at 1 here.
        phone.press(Phone.DOWN);
        phone.press(Phone.DOWN);
        phone.frame();
        assertEquals(2, menu.pageIndex);
        phone.press(Phone.UP);
        phone.press(Phone.UP);
        phone.press(Phone.UP);
        phone.frame();
        assertEquals(1, menu.pageIndex);
        // Score and damage are changed first so that the checks below prove the new game reset
        // them.
        game.score = 12;
        game.damage = 20;
        phone.press(Phone.SELECT);
        assertSame(game, phone.current());
        assertEquals(0, game.score);
        assertEquals(0, game.damage);
        assertEquals(0, game.mode);
    }

    @Test
    public void drivingScoresUsesFuelSteersAndDrawsTheHud() throws Exception {
        // With traffic cleared, only the player's own input moves or stops the car.
        phone.clearTraffic();
        phone.press(Phone.UP);
        phone.frames(4);
        // steered into the gap between the two directions, where no traffic drives
        int carX = game.carX;
        // Holding RIGHT for two frames moves carX by 8, which is 4 pixels a frame.
        phone.hold(Phone.RIGHT);
        phone.frames(2);
        phone.release(Phone.RIGHT);
        assertEquals(carX + 8, game.carX);
        for (int i = 0; i < 5; i++) {
            phone.press(Phone.UP);
            phone.frames(4);
        }
        // After six UP presses the speed is 24, and key 56 (the '8' key) lowers it by 4 to 20.
        assertEquals(24, game.speed);
        phone.press(56);
        phone.frames(4);
        assertEquals(20, game.speed);
        phone.framesUntil(() -> game.score >= 3);
        assertTrue(game.fuelUsed >= 2);
        // Over ten frames the timer's ticks rise by exactly one, which matches the game canvas
        // bumping them once every ten frames.
        int ticks = phone.midlet.timer.ticks;
        phone.frames(10);
        assertEquals(ticks + 1, phone.midlet.timer.ticks);
        // the player's car, the fuel bar and the score digits
        assertEquals(0xFFE600, phone.pixel(game.carX, game.carY + 10));
        assertEquals(0x00A0FF, phone.pixel(2, 1));
        assertEquals(0xFFFFFF, phone.pixel(31, 7));
    }

    @Test
    public void trafficMovesBothWays() throws Exception {
        phone.clearTraffic();
        // One car is placed in each lane at y 40. After one frame the left lane car is at 38 and
        // the right lane car at 42, so the two directions move 2 pixels a frame in opposite
        // directions.
        game.leftLaneCars[0] = 1;
        game.rightLaneCars[2] = 1;
        game.leftLaneY[0] = 40;
        game.rightLaneY[2] = 40;
        phone.frame();
        assertEquals(38, game.leftLaneY[0]);
        assertEquals(42, game.rightLaneY[2]);
    }

    @Test
    public void crashAddsTheCarTypesDamageAndThirtyWrecks() throws Exception {
        phone.clearTraffic();
        // A type 3 car placed level with the car adds carTypeSpeeds[3] to damage from 0 and sets
        // carStatus 2. Five frames later carStatus is 0 and gameState is still 0, so play goes on.
        game.carStatus = 1;
        game.carX = 84;
        game.rightLaneCars[0] = 3;
        game.rightLaneY[0] = game.carY;
        phone.frame();
        assertEquals(game.carTypeSpeeds[3], game.damage);
        assertEquals(2, game.carStatus);
        phone.frames(5);
        assertEquals(0, game.carStatus);
        assertEquals(0, game.gameState);

        phone.clearTraffic();
        game.carStatus = 1;
        // Starting from damage 28, a hit by a type 1 car leaves damage at 30 and ends the game
        // with gameState 5 and reason 2 within six frames.
        game.damage = 28;
        game.carX = 37;
        game.leftLaneCars[0] = 1;
        game.leftLaneY[0] = game.carY;
        phone.frames(6);
        assertEquals(30, game.damage);
        assertEquals(5, game.gameState);
        assertEquals(2, game.gameOverReason);
    }

    @Test
    public void pickupsTakeTenBack() throws Exception {
        phone.clearTraffic();
        // Pickups of type 1 and type 2 placed on the car vanish on the next frame (pickupType 0).
        // Together they take 10 off fuelUsed (24 to 14) and 10 off damage (14 to 4).
        game.fuelUsed = 24;
        game.damage = 14;
        for (int type = 1; type <= 2; type++) {
            game.pickupType = type;
            game.pickupX = game.carX;
            game.pickupY = game.carY;
            phone.frame();
            assertEquals(0, game.pickupType);
        }
        assertEquals(14, game.fuelUsed);
        assertEquals(4, game.damage);
    }

    @Test
    public void drivingIntoTheScreenSideWrecks() throws Exception {
        phone.clearTraffic();
        phone.press(Phone.UP);
        phone.frames(4);
        // Holding LEFT until gameState 4 shows that reaching the screen side ends the game with
        // reason 2, the same reason as a crash.
        phone.hold(Phone.LEFT);
        phone.framesUntil(() -> game.gameState == 4);
        assertEquals(2, game.gameOverReason);
    }

    @Test
    public void roadEdgePiecesWreckWhereTheyAreDrawn() throws Exception {
        // pattern 1: its first piece is drawn beside the car, its last above; pattern 2: its last
        // piece is drawn over the car, and a box one piece lower would miss it
        int[][] patternAndOffset = {{1, 50}, {2, 160}};
        for (int[] edge : patternAndOffset) {
            // resetGame runs for each pattern so the previous wreck does not carry into the next
            // check.
            game.resetGame();
            phone.clearTraffic();
            game.carStatus = 1;
            game.carX = 20;
            game.edgePattern = edge[0];
            game.edgeOffset = edge[1];
            phone.frame();
            assertEquals(4, game.gameState);
            assertEquals(2, game.gameOverReason);
        }
    }

    @Test
    public void gameOverLeadsToTheFinalScoreAndThePrompt() throws Exception {
        // Running out of fuel gives gameState 4 with reason 1, which tells it apart from a wreck
        // (reason 2).
        phone.runOutOfFuel();
        assertEquals(4, game.gameState);
        assertEquals(1, game.gameOverReason);
        // The score is set before select so the final-score screen has a value. The menu then
        // reaches state 910, its first item reads "Play Again", and select leads to state 13, the
        // score prompt.
        game.score = 1234;
        phone.press(Phone.SELECT);
        assertSame(menu, phone.current());
        phone.framesUntil(() -> BombayRickShaw_N40.state == 910);
        phone.frame();
        assertEquals(0xF0F0F0, phone.pixel(21, 49));
        assertEquals("Play Again", menu.mainMenuItems[0]);
        phone.press(Phone.SELECT);
        assertEquals(13, BombayRickShaw_N40.state);
    }

    @Test
    public void pauseKeysToggleTheBanner() throws Exception {
        // '#' pauses the game, and a grey banner pixel is expected at (2, 75). UP while paused
        // leaves accelKey at 0, and the right soft key resumes with the score unchanged, so paused
        // frames add no score.
        phone.press(Phone.POUND);
        assertTrue(game.paused);
        int score = game.score;
        phone.frames(3);
        assertEquals(0xC8C8C8, phone.pixel(2, 75));
        phone.press(Phone.UP);
        assertEquals(0, game.accelKey);
        phone.press(Phone.RIGHT_SOFT);
        assertFalse(game.paused);
        assertEquals(score, game.score);
    }

    @Test
    public void pauseMenuContinuesStartsAnewGoesToMenuAndExits() throws Exception {
        phone.press(Phone.STAR);
        phone.frame();
        assertEquals(100, BombayRickShaw_N40.state);
        // UP shows the pause cursor at 3. DOWN moves it back to the continue item, so select
        // resumes the same game with score 7.
        phone.press(Phone.UP);
        assertEquals(3, menu.pauseMenuSelection);
        phone.press(Phone.DOWN);
        game.score = 7;
        phone.press(Phone.SELECT);
        assertSame(game, phone.current());
        assertFalse(game.paused);
        assertEquals(7, game.score);

        // The left soft key also opens the pause menu. Two DOWN presses and select reach main menu
        // state 2, where the first item reads "Continue" and resumes the score-7 game.
        phone.press(Phone.LEFT_SOFT);
        phone.frame();
        phone.press(Phone.DOWN);
        phone.press(Phone.DOWN);
        phone.press(Phone.SELECT);
        assertEquals(2, BombayRickShaw_N40.state);
        phone.frame();
        assertEquals("Continue", menu.mainMenuItems[0]);
        phone.press(Phone.SELECT);
        assertSame(game, phone.current());
        assertEquals(7, game.score);

        // The second pause item goes through 88888 to state 20 and starts a new game with score 0.
        phone.press(Phone.STAR);
        phone.frame();
        phone.press(Phone.DOWN);
        phone.press(Phone.SELECT);
        assertEquals(88888, BombayRickShaw_N40.state);
        phone.framesUntil(() -> BombayRickShaw_N40.state == 20);
        phone.press(Phone.SELECT);
        assertEquals(0, game.score);

        // UP on a fresh pause menu selects the exit item, and one frame later the MIDlet has
        // stopped.
        phone.press(Phone.STAR);
        phone.frame();
        phone.press(Phone.UP);
        phone.press(Phone.SELECT);
        phone.frame();
        assertFalse(phone.running());
    }

    @Test
    public void playAgainAfterADeclinedScoreStartsANewGame() throws Exception {
        // With the top five scores at 90 down to 50, a score of 5 beats no row. '#' at the prompt
        // then goes straight to state 2, and "Play Again" starts a fresh game through state 20.
        menu.scores = new int[]{90, 80, 70, 60, 50, 0};
        game.score = 5;
        phone.runOutOfFuel();
        phone.press(Phone.SELECT);
        phone.framesUntil(() -> BombayRickShaw_N40.state == 910);
        phone.press(Phone.SELECT);
        phone.press(Phone.POUND);
        assertEquals(2, BombayRickShaw_N40.state);
        phone.frame();
        phone.press(Phone.SELECT);
        phone.framesUntil(() -> BombayRickShaw_N40.state == 20);
        phone.press(Phone.SELECT);
        assertSame(game, phone.current());
        assertEquals(0, game.score);
        assertEquals(0, game.gameState);
    }
}
