/*
 * Runs a top-down driving game on an MIDP canvas: the player steers a car between two three-lane
 * traffic streams while fuel drains and damage builds up. The frame loop lives in paint(), where
 * each call scrolls the road and roadside edge pieces, spawns and moves pickups and traffic, tests
 * collisions, advances the car's blink, drive and crash phases, applies speed changes and redraws
 * the HUD. keyPressed() and keyReleased() only set steerKey, accelKey and paused, and paint()
 * reads them on the next frame. resetGame() must run before play, and loadImages(), called from
 * showNotify(), must have filled the image fields before any unpaused paint().
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class GameCanvas extends Canvas {
    BombayRickShaw_N40 game;
    /**
     * Only mode 0 has drawing and key handling; with any other value an unpaused paint() draws
     * just the black background.
     */
    byte mode;
    int width;
    int height;
    int pauseOffsetX;
    int pauseOffsetY;
    /**
     * Set by loadImages() and cleared by unloadImages(), so a repeated showNotify() does not
     * reload sprites that are already held.
     */
    boolean imagesLoaded;
    /**
     * Counts frames drawn in mode 0; its parity and its remainder by 3 set the rates of blinking,
     * smoke and the broken-down animation.
     */
    int frameCount;
    /**
     * Raised once per road wrap in paint(); drawScore() can show only values from 0 to 9999.
     */
    int score;
    /**
     * Cycles from 0 to 1000 on each unpaused paint and bumps game.timer.ticks whenever it is a
     * multiple of 10, so that timer advances about once every ten frames.
     */
    int tickCounter;
    /**
     * While true, paint() shows only the PAUSED bar, and every key except the pause toggle is
     * ignored.
     */
    boolean paused;
    Random random = new Random();
    Image carImage;
    Image carLeftImage;
    Image carRightImage;
    /**
     * Indexed by car type minus one, so car types 1 to 8 map to images 0 to 7.
     */
    Image[] leftLaneCarImages;
    Image[] rightLaneCarImages;
    Image roadLeftImage;
    Image roadRightImage;
    Image roadEdgeImage;
    Image roadImage;
    Image[] smokeImages;
    Image[] crashImages;
    Image[] brokenImages;
    Image[] toolImages;
    Image[] digitImages;
    Image fuelEmptyImage;
    Image fuelFullImage;
    Image healthEmptyImage;
    Image healthFullImage;
    Image speedImage;
    Image scoreImage;
    Image gameOverImage;
    Image gameOverFuelImage;
    Image gameOverCrashImage;
    /**
     * carX is the car's horizontal centre, since it is drawn with HCENTER, and carY is its top
     * edge; both collision helpers use the same convention.
     */
    int carX;
    int carY;
    /**
     * Vertical shift of the tiled road; it grows by speed/2 per frame and wraps as shown in
     * paint().
     */
    int roadOffset;
    int edgeOffset;
    /**
     * Fuel consumed, from 0 (full) to 30 (empty); it scales the fuel bar, and running out at 30
     * ends the game.
     */
    int fuelUsed;
    /**
     * Damage taken, from 0 to 30; crashes add to it, repair pickups take 10 off, and a crash that
     * leaves it at 30 or more ends the game.
     */
    int damage;
    /**
     * Ranges from 0 to 24 and indexes needleXs and needleYs; scrolling uses speed/2, so speeds 0
     * and 1 leave the road standing still.
     */
    int speed;
    // 2 = accelerate, 8 = brake
    int accelKey;
    // 4 = left, 6 = right
    int steerKey;
    /**
     * Frame index shared by the exhaust puff (0 to 1) during play and the breakdown smoke (0 to 2)
     * after a breakdown; every change that swaps these animations resets it to 0.
     */
    int animFrame;
    // 0 = playing, 4 = game over after breakdown, 5 = game over after wreck
    int gameState;
    /**
     * Chooses which roadside edge pieces are drawn: 0 none, 1 three pieces, 2 two pieces, 3 one
     * piece. It is re-rolled to 0, 1 or 2 each time edgeOffset wraps.
     */
    int edgePattern;
    // 0 = blinking after (re)start, 1 = driving, 2 = crashing
    int carStatus;
    /**
     * Counts the frames of the blink phase; once it passes 15 the car moves on to carStatus 1.
     */
    int blinkTimer;
    /**
     * Index into crashImages, from 0 to 4.
     */
    int crashFrame;
    /**
     * Number of road wraps so far; every third wrap costs fuel, and a multiple of 8 lets a pickup
     * spawn.
     */
    int roadSegmentCount;
    /**
     * 0 for no pickup, 1 for fuel (toolImages[0]), and 2 to 4 for repair (toolImages[1] to
     * toolImages[3]).
     */
    int pickupType;
    int pickupX;
    int pickupY;
    /**
     * 1 means out of fuel and 2 means a crash or leaving the road; it stays 0 during play, and
     * keyPressed() needs it above 0 before it opens the game-over menu.
     */
    int gameOverReason;
    int pickupRoll;
    int pickupLane;
    int pickupSide;
    /**
     * Fixed pivot of the speedometer needle in the HUD.
     */
    int needleX = 113;
    int needleY = 14;
    /**
     * Needle tip for each speed from 0 to 24, with 25 entries in each array. The tip sweeps from
     * (108,21) at speed 0, over the top at (114,6) at speed 12, to (120,21) at speed 24, so speed
     * must stay within 0 to 24.
     */
    int[] needleXs = {108, 107, 106, 105, 105, 105, 106, 107, 108, 110, 111, 112, 114, 116, 117, 118, 120, 121, 122,
            123, 123, 123, 122, 121, 120};
    int[] needleYs = {21, 19, 18, 17, 15, 13, 11, 10, 9, 8, 7, 6, 6, 6, 7, 8, 9, 10, 11, 13, 15, 17, 18, 19, 21};
    /**
     * Car type per left lane, where 0 means the lane is empty; lane i is drawn centred at x = 37 +
     * 12*i, that is 37, 49 and 61.
     */
    int[] leftLaneCars = {0, 0, 0};
    /**
     * Top y of each left-lane car; these cars can move up or down, so they are only kept while
     * between -height/2 and height.
     */
    int[] leftLaneY = {0, 0, 0};
    /**
     * 0 makes a new left-lane car enter from the top, and 1 makes it enter at the bottom edge.
     */
    int[] leftLaneDirection = {0, 0, 0};
    /**
     * Works like the left lanes but is drawn at x = 84 + 12*i (84, 96 and 108); these cars only
     * ever move down the screen.
     */
    int[] rightLaneCars;
    int[] rightLaneY;
    /**
     * One entry per car type, with index 0 for an empty lane. Each entry is both that car's own
     * speed and the damage a hit with it causes; for example, hitting a type 1 car adds 4 damage.
     */
    int[] carTypeSpeeds;
    /**
     * Rebuilt every frame from the roadside edge pieces that are drawn.
     */
    boolean edgeHit;
    /**
     * Result of the latest traffic collision test; a hit starts the crash phase on the same frame.
     */
    boolean carHit;
    /**
     * Result of the latest pickup test; it is only recomputed while gameState is 0.
     */
    boolean pickupHit;

    /**
     * Screen size is copied once from the game object, and all lane, road and HUD positions are
     * based on width and height.
     */
    public GameCanvas(BombayRickShaw_N40 game) {
        rightLaneCars = new int[]{0, 0, 0};
        rightLaneY = new int[]{0, 0, 0};
        carTypeSpeeds = new int[]{10, 4, 2, 2, 2, 3, 4, 5, 5};
        this.game = game;
        width = game.screenWidth;
        height = game.screenHeight;
    }

    /**
     * Loads every sprite once, after asking the main canvas to release its own images. Loading
     * stops at the first createImage that throws, and the exception is only printed; imagesLoaded
     * is still set and the game unpaused, so later image fields keep their earlier value. A call
     * while images are already loaded does nothing.
     */
    public final void loadImages() {
        if (!imagesLoaded) {
            game.mainCanvas.releaseImages();
            try {
                leftLaneCarImages = new Image[8];
                rightLaneCarImages = new Image[8];
                toolImages = new Image[4];
                smokeImages = new Image[2];
                crashImages = new Image[5];
                brokenImages = new Image[3];
                digitImages = new Image[10];
                // Digit sprites are named by their value, so digitImages[d] shows digit d for
                // drawScore().
                for (int i = 0; i < digitImages.length; i++) {
                    digitImages[i] = Image.createImage("/" + i + ".png");
                }
                // Both traffic arrays hold 8 images, matching car types 1 to 8.
                for (int i = 0; i < leftLaneCarImages.length; i++) {
                    leftLaneCarImages[i] = Image.createImage("/ncar" + i + ".png");
                    rightLaneCarImages[i] = Image.createImage("/vncar" + i + ".png");
                }
                for (int i = 0; i < smokeImages.length; i++) {
                    smokeImages[i] = Image.createImage("/sm" + i + ".png");
                }
                for (int i = 0; i < crashImages.length; i++) {
                    crashImages[i] = Image.createImage("/cr" + i + ".png");
                }
                for (int i = 0; i < brokenImages.length; i++) {
                    brokenImages[i] = Image.createImage("/bk" + i + ".png");
                }
                for (int i = 0; i < toolImages.length; i++) {
                    toolImages[i] = Image.createImage("/tool" + i + ".png");
                }
                carImage = Image.createImage("/car.png");
                carLeftImage = Image.createImage("/carl.png");
                carRightImage = Image.createImage("/carr.png");
                roadLeftImage = Image.createImage("/rl.png");
                roadRightImage = Image.createImage("/rr.png");
                roadEdgeImage = Image.createImage("/rl1.png");
                roadImage = Image.createImage("/road.png");
                fuelEmptyImage = Image.createImage("/imgfuel0.png");
                fuelFullImage = Image.createImage("/imgfuel1.png");
                healthEmptyImage = Image.createImage("/imghealth0.png");
                healthFullImage = Image.createImage("/imghealth1.png");
                speedImage = Image.createImage("/imgspeed.png");
                scoreImage = Image.createImage("/imgscore.png");
                gameOverImage = Image.createImage("/gameover.png");
                gameOverFuelImage = Image.createImage("/go1.png");
                gameOverCrashImage = Image.createImage("/go2.png");

            } catch (Exception o) {
                System.out.println("Error in image loading" + o);
            }
            paused = false;
            imagesLoaded = true;
        }
    }

    /**
     * Drops every sprite reference except the digits, then asks for garbage collection. It then
     * pauses, so paint() draws only the PAUSED bar and reads none of the nulled images;
     * loadImages() must run again before play can continue.
     */
    public final void unloadImages() {
        try {
            carImage = null;
            carLeftImage = null;
            carRightImage = null;
            leftLaneCarImages = null;
            rightLaneCarImages = null;
            toolImages = null;
            roadLeftImage = null;
            roadRightImage = null;
            roadEdgeImage = null;
            roadImage = null;
            smokeImages = null;
            crashImages = null;
            brokenImages = null;
            fuelEmptyImage = null;
            fuelFullImage = null;
            healthEmptyImage = null;
            healthFullImage = null;
            speedImage = null;
            scoreImage = null;
            gameOverImage = null;
            gameOverFuelImage = null;
            gameOverCrashImage = null;
            System.gc();
        } catch (Exception o) {
            System.out.println("Error in image loading" + o);
        }
        imagesLoaded = false;
        paused = true;
    }

    /**
     * MIDP calls this each time the canvas becomes visible, so images come back when the game
     * screen returns after unloadImages().
     */
    public final void showNotify() {
        loadImages();
    } //showNotify()

    /**
     * Axis-aligned overlap test between the car, given by its centre x and top y, and another
     * image, given by its left x and top y; edges that only touch count as overlap. Example: a
     * 20-wide car at carX 30 spans 20 to 40, so an edge piece at x 0 that is 24 wide overlaps it
     * horizontally.
     */
    private static boolean collides(Image car, Image other, int currentCarX, int currentCarY, int otherX, int otherY) {
        int posX1, carWidth, carHeight, imageWidth, imageHeight;

        carWidth = car.getWidth();
        carHeight = car.getHeight();
        imageWidth = other.getWidth();
        imageHeight = other.getHeight();
        posX1 = currentCarX - carWidth / 2;
        return (((posX1 + carWidth >= otherX) && (posX1 <= otherX + imageWidth))
                && (((otherY + imageHeight >= currentCarY) && (currentCarY + carHeight >= otherY))));
    }

    // same test as collides(), with both boxes centred and shrunk a little
    private static boolean collidesInset(Image car, Image other, int currentCarX, int currentCarY, int otherX, int otherY) {
        // Here both images are placed by centre x and top y. The car's box is shifted 2 px right
        // and made 8 px narrower, and the other box is shifted 2 px right and made 4 px narrower.
        // Example: a 20x30 car at (60,200) spans x 52 to 64 and y 202 to 228, and a 16x20 image at
        // (54,190) spans x 48 to 60 and y 192 to 208; the boxes overlap, so the result is true.
        int posX1, posY1, posX2, posY2, carWidth, carHeight, imageWidth, imageHeight;

        posX1 = currentCarX - car.getWidth() / 2 + 2;
        posX2 = otherX - other.getWidth() / 2 + 2;
        carWidth = car.getWidth() - 8;
        imageWidth = other.getWidth() - 4;
        posY1 = currentCarY + 2;
        carHeight = car.getHeight() - 4;
        posY2 = otherY + 2;
        imageHeight = other.getHeight() - 4;
        return (((posX1 + carWidth >= posX2) && (posX1 <= posX2 + imageWidth))
                && (((posY2 + imageHeight >= posY1) && (posY1 + carHeight >= posY2))));
    }

    /**
     * Renders one frame and also advances the whole simulation by one step, so the game's pace
     * depends on how often repaint() is requested.
     */
    public final void paint(Graphics g) {
        if (!paused) {
            if (tickCounter < 1000) {
                tickCounter++;
            } else {
                tickCounter = 0;
            }
            if (tickCounter % 10 == 0) {
                game.timer.ticks++;
            }

            // Clears a fixed 250x320 area before anything is drawn.
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, 250, 320);
            switch (mode) {
                case 0:

                    frameCount++;
                    //move the road
                    for (int i = 0; i < 6; i++) {
                        g.drawImage(roadImage, 0, height - roadImage.getHeight() * i + roadOffset, Graphics.BOTTOM | Graphics.LEFT);
                        g.drawImage(roadImage, 0, height + roadImage.getHeight() * i + roadOffset, Graphics.BOTTOM | Graphics.LEFT);
                        g.drawImage(roadLeftImage, 0, height - roadImage.getHeight() * i + roadOffset, Graphics.BOTTOM | Graphics.LEFT);
                        g.drawImage(roadRightImage, width, height - roadImage.getHeight() * i + roadOffset, Graphics.BOTTOM | Graphics.RIGHT);
                        g.drawImage(roadLeftImage, 0, height + roadImage.getHeight() * i + roadOffset, Graphics.BOTTOM | Graphics.LEFT);
                        g.drawImage(roadRightImage, width, height + roadImage.getHeight() * i + roadOffset, Graphics.BOTTOM | Graphics.RIGHT);
                    }

                    // each pattern also draws the edge pieces of the following ones
                    edgeHit = false;
                    switch (edgePattern) {
                        case 1:
                            // Pieces are drawn bottom-anchored, so the collision y subtracts the
                            // piece's height to give collides() the top y it expects.
                            g.drawImage(roadEdgeImage, 0, height - roadImage.getHeight() * 2 + edgeOffset, Graphics.BOTTOM | Graphics.LEFT);
                            edgeHit |= collides(carImage, roadEdgeImage, carX, carY, 0, height - roadImage.getHeight() * 2 + edgeOffset - roadEdgeImage.getHeight());

                        case 2:
                            g.drawImage(roadEdgeImage, 0, height - roadImage.getHeight() * 3 + edgeOffset, Graphics.BOTTOM | Graphics.LEFT);
                            edgeHit |= collides(carImage, roadEdgeImage, carX, carY, 0, height - roadImage.getHeight() * 3 + edgeOffset - roadEdgeImage.getHeight());

                        case 3:
                            g.drawImage(roadEdgeImage, 0, height - roadImage.getHeight() * 4 + edgeOffset, Graphics.BOTTOM | Graphics.LEFT);
                            edgeHit |= collides(carImage, roadEdgeImage, carX, carY, 0, height - roadImage.getHeight() * 4 + edgeOffset - roadEdgeImage.getHeight());

                            // The game ends only when the car is past its blink phase, touches a
                            // piece, and has its left edge within half a piece width of the
                            // screen's left side. Example: a 20-wide car at carX 20 has its left
                            // edge at 10, which is under 12 for a 24-wide piece, so the game ends.
                            if ((carStatus > 0) && (edgeHit) && (carX - carImage.getWidth() / 2 < roadEdgeImage.getWidth() / 2)) {
                                gameOverReason = 2;
                                gameState = 4;
                            }
                            break;
                    }
                    // Spawning also happens on the first frame, because roadSegmentCount starts at
                    // 0. It can repeat while the count stays on a multiple of 8, once the previous
                    // pickup is gone.
                    if ((roadSegmentCount % 8 == 0) && (pickupType == 0)) {
                        // Math.abs of nextInt() % n gives 0 to n-1, because the remainder's
                        // magnitude is below n; the same idiom picks lanes, car types and
                        // directions throughout.
                        pickupSide = Math.abs(random.nextInt() % 2);
                        switch (pickupSide) {
                            case 0:
                                pickupLane = Math.abs(random.nextInt() % 3);
                                // If the chosen lane holds a car, the pickup moves one lane width
                                // (12 px) to the left; for example, left lane 2 with a car gives x
                                // 49 instead of 61.
                                if (leftLaneCars[pickupLane] == 0) {
                                    pickupX = 37 + 12 * pickupLane;
                                } else {
                                    pickupX = 37 + 12 * pickupLane - 12;
                                }
                                break;
                            case 1:
                                pickupLane = Math.abs(random.nextInt() % 3);
                                if (rightLaneCars[pickupLane] == 0) {
                                    pickupX = 84 + 12 * pickupLane;
                                } else {
                                    pickupX = 84 + 12 * pickupLane - 12;
                                }
                                break;
                        }

                        // Starts half a screen above the top, like new traffic, so it scrolls into
                        // view.
                        pickupY = 0 - height / 2;

                        // Rolls 0 to 49 give fuel; the other half pick one of the three repair
                        // types evenly.
                        pickupRoll = Math.abs(random.nextInt() % 100);
                        if (pickupRoll < 50) {
                            pickupType = 1;
                        } else {
                            pickupType = 2 + Math.abs(random.nextInt() % 3);
                        }
                    }
                    if (pickupType > 0) {

                        // Once its top passes the bottom edge the pickup is dropped, which frees
                        // the slot for a new spawn.
                        if (pickupY <= height) {
                            //when the pickup is on screen
                            g.drawImage(toolImages[pickupType - 1], pickupX, pickupY, Graphics.TOP | Graphics.HCENTER);
                            if (gameState == 0) {
                                pickupHit = collidesInset(carImage, toolImages[pickupType - 1], carX, carY, pickupX, pickupY);
                            }
                            if (pickupHit) {
                                if (pickupType == 1) {
                                    // Each pickup restores 10 units. The guards only skip values
                                    // already at 0, and the clamps below catch results such as 4 -
                                    // 10 = -6.
                                    if (fuelUsed > 0) {
                                        fuelUsed -= 10;
                                    }
                                } else {
                                    if (damage > 0) {
                                        damage -= 10;
                                    }
                                }
                                pickupType = 0;
                            }

                            // Pickups move only with the player's scrolling speed, so at speed 0
                            // or 1 they stand still.
                            pickupY += speed / 2;

                        } else {
                            pickupType = 0;
                        }
                    }

                    if (damage < 0) {
                        damage = 0;
                    }
                    if (fuelUsed < 0) {
                        fuelUsed = 0;
                    }

                    // leftLaneCars.length serves as the lane count for both sides, since both
                    // sides have three lanes.
                    for (int lane = 0; lane < leftLaneCars.length; lane++) {
                        // Right-lane cars only move down, so only the bottom bound is tested.
                        if (rightLaneY[lane] <= height) {
                            //when cars are in screen
                            if (rightLaneCars[lane] > 0) {
                                g.drawImage(rightLaneCarImages[rightLaneCars[lane] - 1], 84 + 12 * lane, rightLaneY[lane], Graphics.TOP | Graphics.HCENTER);
                                // Traffic collisions count only during play and after the blink
                                // phase, which gives the car a short grace period after each crash
                                // or restart.
                                if ((gameState == 0) && (carStatus == 1)) {
                                    carHit = collidesInset(carImage, rightLaneCarImages[rightLaneCars[lane] - 1], carX, carY, 84 + 12 * lane, rightLaneY[lane]);
                                    if ((carHit)) {
                                        // A crash adds the car type's carTypeSpeeds entry as
                                        // damage, removes that car, and zeroes speed and any
                                        // pending speed change; carStatus 2 then runs the crash
                                        // animation.
                                        damage += carTypeSpeeds[rightLaneCars[lane]];
                                        rightLaneCars[lane] = 0;
                                        animFrame = 0;
                                        speed = 0;
                                        accelKey = 0;
                                        crashFrame = 0;
                                        blinkTimer = 0;
                                        carStatus = 2;
                                    }
                                }
                            }
                            // Moves down by the car's own speed plus the player's, halved with
                            // integer division: a type 4 car (speed 2) at player speed 8 moves 5
                            // px per frame. Empty lanes use entry 0, which is 10, so an empty slot
                            // leaves the screen quickly and is rolled again.
                            rightLaneY[lane] += (carTypeSpeeds[rightLaneCars[lane]] + speed) / 2;
                        } else {
                            // A new car type is rolled only when the neighbouring lanes are empty,
                            // which keeps new cars from appearing beside an occupied lane; a roll
                            // of 0 leaves the lane empty. The lane+1 neighbour is read before it
                            // is updated this frame.
                            if (lane == 0) {
                                if (rightLaneCars[lane + 1] == 0) {
                                    rightLaneCars[lane] = Math.abs(random.nextInt() % 9);
                                } else {
                                    rightLaneCars[lane] = 0;
                                }
                            } else if (lane == rightLaneCars.length - 1) {
                                if (rightLaneCars[lane - 1] == 0) {
                                    rightLaneCars[lane] = Math.abs(random.nextInt() % 9);
                                } else {
                                    rightLaneCars[lane] = 0;
                                }
                            } else {
                                if ((rightLaneCars[lane - 1] == 0) && (rightLaneCars[lane + 1] == 0)) {
                                    rightLaneCars[lane] = Math.abs(random.nextInt() % 9);
                                } else {
                                    rightLaneCars[lane] = 0;
                                }
                            }
                            // New or empty slots restart half a screen above the top.
                            rightLaneY[lane] = 0 - height / 2;
                        }
                        // Left-lane cars can leave at either end, so both bounds are tested.
                        if ((leftLaneY[lane] >= 0 - height / 2) && (leftLaneY[lane] <= height)) {
                            //when cars are in screen
                            if (leftLaneCars[lane] > 0) {
                                g.drawImage(leftLaneCarImages[leftLaneCars[lane] - 1], 37 + 12 * lane, leftLaneY[lane], Graphics.TOP | Graphics.HCENTER);
                                if ((gameState == 0) && (carStatus == 1)) {
                                    carHit = collidesInset(carImage, leftLaneCarImages[leftLaneCars[lane] - 1], carX, carY, 37 + 12 * lane, leftLaneY[lane]);
                                    if ((carHit)) {
                                        damage += carTypeSpeeds[leftLaneCars[lane]];
                                        leftLaneCars[lane] = 0;
                                        animFrame = 0;
                                        speed = 0;
                                        accelKey = 0;
                                        crashFrame = 0;
                                        blinkTimer = 0;
                                        carStatus = 2;
                                    }
                                }
                            }
                            // Moves by (player speed - car speed) / 2, truncated toward zero. A
                            // type 1 car (speed 4) moves up 2 px at player speed 0 and down 4 px
                            // at player speed 12, and a difference of 1 leaves it standing still.
                            leftLaneY[lane] += (-carTypeSpeeds[leftLaneCars[lane]] + speed) / 2;
                        } else {
                            if (lane == 0) {
                                if (leftLaneCars[lane + 1] == 0) {
                                    leftLaneCars[lane] = Math.abs(random.nextInt() % 9);
                                } else {
                                    leftLaneCars[lane] = 0;
                                }
                            } else if (lane == leftLaneCars.length - 1) {
                                if (leftLaneCars[lane - 1] == 0) {
                                    leftLaneCars[lane] = Math.abs(random.nextInt() % 9);
                                } else {
                                    leftLaneCars[lane] = 0;
                                }
                            } else {
                                if ((leftLaneCars[lane - 1] == 0) && (leftLaneCars[lane + 1] == 0)) {
                                    leftLaneCars[lane] = Math.abs(random.nextInt() % 9);
                                } else {
                                    leftLaneCars[lane] = 0;
                                }
                            }

                            // Above speed 8 every car type, with speeds of at most 5, drifts down
                            // the screen, so new cars must enter from the top; at lower speeds
                            // they may also enter at the bottom edge.
                            if (speed > 8) {
                                leftLaneDirection[lane] = 0;
                                leftLaneY[lane] = 0 - height / 2;
                            } else {
                                leftLaneDirection[lane] = Math.abs(random.nextInt() % 2);

                                switch (leftLaneDirection[lane]) {
                                    case 0:
                                        leftLaneY[lane] = 0 - height / 2;
                                        break;
                                    case 1:
                                        leftLaneY[lane] = height;
                                        break;
                                }
                            }
                        }
                    }

                    // State 0 runs the driving simulation, while states 4 and 5 only draw the end
                    // screens; traffic keeps moving in all three.
                    switch (gameState) {
                        case 0:
                            if (carStatus < 2) {
                                switch (steerKey) {
                                    case 0:
                                        if (carStatus == 0) {
                                            // While blinking (carStatus 0) the car is hidden on
                                            // every third frame; after 16 frames it becomes
                                            // collidable as carStatus 1.
                                            if (frameCount % 3 != 0) {
                                                g.drawImage(carImage, carX, carY, Graphics.TOP | Graphics.HCENTER);
                                            }
                                            if (blinkTimer < 15) {
                                                blinkTimer++;
                                            } else {
                                                blinkTimer = 0;
                                                carStatus = 1;
                                            }
                                        } else {
                                            g.drawImage(carImage, carX, carY, Graphics.TOP | Graphics.HCENTER);
                                        }
                                        break;
                                    // Steering moves the car 4 px per frame while the key is held;
                                    // reaching the left limit, where carX equals half the car's
                                    // width, ends the game as a crash.
                                    case 4:
                                        if (carStatus == 0) {
                                            if (frameCount % 3 != 0) {
                                                g.drawImage(carLeftImage, carX, carY, Graphics.TOP | Graphics.HCENTER);
                                            }
                                            if (blinkTimer < 15) {
                                                blinkTimer++;
                                            } else {
                                                blinkTimer = 0;
                                                carStatus = 1;
                                            }
                                        } else {
                                            g.drawImage(carLeftImage, carX, carY, Graphics.TOP | Graphics.HCENTER);
                                        }
                                        if (carX > 0 + carImage.getWidth() / 2) {
                                            carX -= 4;
                                        } else {
                                            animFrame = 0;
                                            speed = 0;
                                            accelKey = 0;
                                            gameOverReason = 2;
                                            gameState = 4;
                                        }
                                        break;
                                    // Mirrors the left case against the right screen edge.
                                    case 6:
                                        if (carStatus == 0) {
                                            if (frameCount % 3 != 0) {
                                                g.drawImage(carRightImage, carX, carY, Graphics.TOP | Graphics.HCENTER);
                                            }
                                            if (blinkTimer < 15) {
                                                blinkTimer++;
                                            } else {
                                                blinkTimer = 0;
                                                carStatus = 1;
                                            }
                                        } else {
                                            g.drawImage(carRightImage, carX, carY, Graphics.TOP | Graphics.HCENTER);
                                        }

                                        if (carX < width - carImage.getWidth() / 2) {
                                            carX += 4;
                                        } else {
                                            animFrame = 0;
                                            speed = 0;
                                            accelKey = 0;
                                            gameOverReason = 2;
                                            gameState = 4;
                                        }
                                        break;
                                }
                                // The exhaust puff under the car alternates between frames 0 and
                                // 1, switching every second frame.
                                g.drawImage(smokeImages[animFrame], carX + 6, carY + carImage.getHeight() + 1, Graphics.TOP | Graphics.HCENTER);
                                if (frameCount % 2 == 0) {
                                    if (animFrame < 1) {
                                        animFrame++;
                                    } else {
                                        animFrame = 0;
                                    }
                                }
                            } else {
                                // Shows one crash frame per paint across five frames. After that
                                // the car blinks again if damage is under 30; otherwise the game
                                // ends in state 5.
                                g.drawImage(crashImages[crashFrame], carX, carY + carImage.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
                                if (crashFrame < 4) {
                                    crashFrame++;
                                } else if (damage < 30) {
                                    crashFrame = 0;
                                    carStatus = 0;
                                } else {
                                    speed = 0;
                                    accelKey = 0;
                                    gameOverReason = 2;
                                    gameState = 5;
                                }
                            }
                            // roadOffset grows until the second tile row's bottom reaches the
                            // screen bottom, that is until roadOffset is at least 2 tile heights,
                            // then jumps back to -4 tile heights. Tiles repeat every tile height,
                            // so the jump does not show; with 40 px tiles it runs from -160 up to
                            // at least 80.
                            if (height - roadImage.getHeight() * 2 + roadOffset < height) {
                                roadOffset += speed / 2;
                            } else {
                                // Each wrap counts as one road segment and adds a point, and every
                                // third segment uses 2 fuel. Without pickups, fuelUsed reaches 30
                                // at segment 45, and the game ends at segment 48.
                                roadSegmentCount++;
                                if (roadSegmentCount % 3 == 0) {
                                    if (fuelUsed < 30) {
                                        fuelUsed += 2;
                                    } else {
                                        animFrame = 0;
                                        speed = 0;
                                        accelKey = 0;
                                        gameOverReason = 1;
                                        gameState = 4;
                                    }
                                }
                                score++;
                                roadOffset = -roadImage.getHeight() * 4;
                            }
                            // The edge pieces scroll at the same speed but wrap on their own
                            // cycle, and each wrap picks a new edgePattern.
                            if (height - roadImage.getHeight() * 5 + edgeOffset < height) {
                                edgeOffset += speed / 2;
                            } else {
                                edgeOffset = -roadImage.getHeight() * 4;
                                edgePattern = Math.abs(random.nextInt() % 3);
                            }
                            if (fuelUsed > 30) {
                                fuelUsed = 30;
                            }
                            if (damage > 30) {
                                damage = 30;
                            }
                            // speed changes in steps of 4 per key press
                            switch (accelKey) {
                                // Acceleration adds 1 per frame until speed reaches a multiple of
                                // 4, so from 5 it runs 6, 7, 8 and stops. At 24, accelKey stays
                                // set, but speed rises no further.
                                case 2:
                                    if (speed < 24) {
                                        speed++;
                                        if (speed % 4 == 0) {
                                            accelKey = 0;
                                        }
                                    }
                                    break;
                                // Braking mirrors this, going down to the next lower multiple of 4
                                // and never below 0.
                                case 8:
                                    if (speed > 0) {
                                        speed--;
                                        if (speed % 4 == 0) {
                                            accelKey = 0;
                                        }
                                    }
                                    break;
                            }
                            break;
                        // During a breakdown the smoke frames 0 to 2 advance every third frame,
                        // and the banner and reason image appear only after the last frame.
                        case 4:
                            g.drawImage(brokenImages[animFrame], carX + 5, carY + carImage.getHeight() - 2, Graphics.TOP | Graphics.HCENTER);
                            g.drawImage(carImage, carX, carY, Graphics.TOP | Graphics.HCENTER);

                            if (animFrame < 2) {
                                if (frameCount % 3 == 0) {
                                    animFrame++;
                                }
                            } else {
                                g.drawImage(gameOverImage, width / 2, 20, Graphics.HCENTER | Graphics.TOP);
                                switch (gameOverReason) {
                                    case 1:
                                        g.drawImage(gameOverFuelImage, width / 2, 80, Graphics.HCENTER | Graphics.TOP);
                                        break;
                                    case 2:
                                        g.drawImage(gameOverCrashImage, width / 2, 80, Graphics.HCENTER | Graphics.TOP);
                                        break;
                                }
                            }
                            break;
                        // A wreck shows the banner and crash image at once and draws no car.
                        case 5:
                            g.drawImage(gameOverImage, width / 2, 20, Graphics.HCENTER | Graphics.TOP);
                            g.drawImage(gameOverCrashImage, width / 2, 80, Graphics.HCENTER | Graphics.TOP);
                            break;
                    }

                    g.setColor(0, 0, 0);
                    // Clears the top 20 px strip so the HUD sits on black above the scrolling
                    // road.
                    g.fillRect(0, 0, width, 20);
                    //drawing fuel and health
                    g.drawImage(fuelEmptyImage, 1, 1, Graphics.LEFT | Graphics.TOP);
                    g.drawImage(speedImage, 99, 0, Graphics.LEFT | Graphics.TOP);
                    g.drawImage(healthEmptyImage, 76, 1, Graphics.LEFT | Graphics.TOP);

                    //drawing speedometer
                    g.setColor(255, 255, 255);
                    // Draws the needle from the fixed pivot to the tip for the current speed.
                    g.drawLine(needleX, needleY, needleXs[speed], needleYs[speed]);

                    g.drawImage(scoreImage, 23, 1, Graphics.LEFT | Graphics.TOP);

                    drawScore(g);
                    //bars blink when nearly full
                    if ((fuelUsed <= 25) || (fuelUsed >= 30) || (frameCount % 2 == 0)) {
                        // The full fuel image is clipped to fuelUsed/30 of its height from the
                        // top, so a value of 15 on an 18 px image shows 9 px. It is drawn on every
                        // frame except the odd frames while fuelUsed is 26 to 29.
                        g.setClip(1, 1, fuelEmptyImage.getWidth(), fuelUsed * fuelEmptyImage.getHeight() / 30);
                        g.drawImage(fuelFullImage, 1, 1, Graphics.LEFT | Graphics.TOP);
                    }
                    // With damage at 26 to 29, odd frames leave the mode switch here and skip the
                    // health bar, which makes it blink.
                    if ((damage > 25) && (damage < 30)) {
                        if (frameCount % 2 != 0) {
                            break;
                        }
                    }
                    g.setClip(76, 1, healthFullImage.getWidth(), damage * healthFullImage.getHeight() / 30);
                    g.drawImage(healthFullImage, 76, 1, Graphics.LEFT | Graphics.TOP);
                    break;
            }
        } else {
            // In the paused case only the PAUSED bar is drawn, moved by pauseOffsetX and
            // pauseOffsetY.
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
            g.setColor(200, 200, 200);
            g.fillRect(0 + pauseOffsetX, height / 2 - 10 + pauseOffsetY, width, 20);
            g.setColor(0, 0, 0);
            g.drawString("PAUSED", width / 2 + pauseOffsetX, height / 2 - 6 + pauseOffsetY, Graphics.HCENTER | Graphics.TOP);
        }
    } //paint()

    public final void keyPressed(int no) {
        // Each action accepts both a keypad constant and the negative code paired with it.
        switch (no) {

            case Canvas.KEY_POUND:
            case -7:
                // The repaint makes the pause state show at once.
                paused = !paused;
                repaint();
                break;

            case -6:
            // Leaves the game screen by setting the shared state to 15 and showing the main
            // canvas; it is ignored while paused.
            case Canvas.KEY_STAR:
                if (!(paused)) {
                    BombayRickShaw_N40.state = 15;
                    game.display.setCurrent(game.mainCanvas);
                }
                break;

            case Canvas.KEY_NUM5:
            case -5:
                if (!(paused)) {
                    if (mode == 0) {
                        // The game-over menu opens only after play has ended, which includes the
                        // breakdown animation before its banner appears.
                        if (((gameState == 4) || (gameState == 5)) && (gameOverReason > 0)) {
                            showGameOverMenu();
                        }
                    }
                }
                break;

            case Canvas.KEY_NUM6:
            case -4:
                if (!(paused)) {
                    switch (mode) {
                        case 0:
                            // Steering is accepted only while the car is moving; once set, it
                            // stays in effect until the key is released.
                            if (speed > 0) {
                                steerKey = 6;
                            }
                            break;

                    }
                }
                break;
            case Canvas.KEY_NUM4:
            case -3:
                if (!(paused)) {
                    switch (mode) {
                        case 0:
                            if (speed > 0) {
                                steerKey = 4;
                            }
                            break;
                    }
                }
                break;

            case Canvas.KEY_NUM8:
            case -2:
                if (!(paused)) {
                    switch (mode) {
                        case 0:
                            // Starts a speed change of up to 4 units, which paint() applies over
                            // the following frames.
                            accelKey = 8;
                            break;
                    }
                }
                break;

            case Canvas.KEY_NUM2:
            case -1:
                if (!(paused)) {
                    switch (mode) {
                        case 0:
                            accelKey = 2;
                            break;
                    }
                }
                break;

            case Canvas.KEY_NUM0:
                if (!(paused)) {
                }
                break;
            case Canvas.KEY_NUM1:
                if (!(paused)) {
                }
                break;
            case Canvas.KEY_NUM3:
                if (!(paused)) {
                }
                break;
            case Canvas.KEY_NUM7:
                if (!(paused)) {
                }
                break;
            case Canvas.KEY_NUM9:
                if (!(paused)) {
                }
                break;
        }
    } //keyPressed()

    /**
     * Releasing either steering key stops steering, even while the other is still held. accelKey
     * is not touched here, because paint() clears it after each 4-unit step.
     */
    public final void keyReleased(int no) {
        switch (no) {
            case Canvas.KEY_NUM6:
            case -4:
                if (!(paused)) {
                    switch (mode) {
                        case 0:
                            steerKey = 0;
                            break;

                    }
                }
                break;
            case Canvas.KEY_NUM4:
            case -3:
                if (!(paused)) {
                    switch (mode) {
                        case 0:
                            steerKey = 0;
                            break;
                    }
                }
                break;
            case Canvas.KEY_NUM8:
            case -2:
                if (!(paused)) {
                }
                break;

            case Canvas.KEY_NUM2:
            case -1:
                if (!(paused)) {
                }
                break;
        }

    }

    // draws the score as four digits
    private void drawScore(Graphics g) {
        // Each range draws leading zeros, then the digits taken out by division and remainder. For
        // example, 347 shows 0, 3, 4, 7, and 1234 shows 1, then 234/100 = 2, then 34/10 = 3, then
        // 4. Scores outside 0 to 9999 draw nothing.
        if ((score >= 0) && (score <= 9)) {
            g.drawImage(digitImages[0], 30, 6, Graphics.LEFT | Graphics.TOP);
            g.drawImage(digitImages[0], 41, 6, Graphics.LEFT | Graphics.TOP);
            g.drawImage(digitImages[0], 53, 6, Graphics.LEFT | Graphics.TOP);
            g.drawImage(digitImages[score], 65, 6, Graphics.LEFT | Graphics.TOP);
        } else if ((score >= 10) && (score <= 99)) {
            g.drawImage(digitImages[0], 30, 6, Graphics.LEFT | Graphics.TOP);
            g.drawImage(digitImages[0], 41, 6, Graphics.LEFT | Graphics.TOP);
            g.drawImage(digitImages[score / 10], 53, 6, Graphics.LEFT | Graphics.TOP);
            g.drawImage(digitImages[score - score / 10 * 10], 65, 6, Graphics.LEFT | Graphics.TOP);
        } else if ((score >= 100) && (score <= 999)) {
            g.drawImage(digitImages[0], 30, 6, Graphics.LEFT | Graphics.TOP);
            g.drawImage(digitImages[score / 100], 41, 6, Graphics.LEFT | Graphics.TOP);
            g.drawImage(digitImages[(score - score / 100 * 100) / 10], 53, 6, Graphics.LEFT | Graphics.TOP);
            g.drawImage(digitImages[score - score / 100 * 100 - (score - score / 100 * 100) / 10 * 10], 65, 6, Graphics.LEFT | Graphics.TOP);
        } else if ((score >= 1000) && (score <= 9999)) {
            g.drawImage(digitImages[score / 1000], 30, 6, Graphics.LEFT | Graphics.TOP);
            g.drawImage(digitImages[(score - score / 1000 * 1000) / 100], 41, 6, Graphics.LEFT | Graphics.TOP);
            g.drawImage(digitImages[(score - score / 1000 * 1000 - (score - score / 1000 * 1000) / 100 * 100) / 10], 53, 6, Graphics.LEFT | Graphics.TOP);
            g.drawImage(digitImages[(score - score / 1000 * 1000 - (score - score / 1000 * 1000) / 100 * 100) - (score - score / 1000 * 1000 - (score - score / 1000 * 1000) / 100 * 100) / 10 * 10], 65, 6, Graphics.LEFT | Graphics.TOP);
        }
    }

    /**
     * Hands control to the main canvas with the shared state set to 17.
     */
    private void showGameOverMenu() {
        BombayRickShaw_N40.state = 17;
        game.display.setCurrent(game.mainCanvas);
    }

    /**
     * Prepares a new round: the car is centred 35 px above the bottom, and every play counter and
     * phase goes back to 0, so the car starts in its blink phase. score and edgeOffset keep their
     * values.
     */
    public final void resetGame() {
        carX = width / 2;
        carY = height - 35;
        steerKey = 0;
        speed = 0;
        accelKey = 0;
        gameState = 0;
        animFrame = 0;
        edgePattern = 0;
        carStatus = 0;
        blinkTimer = 0;
        crashFrame = 0;
        roadSegmentCount = 0;
        pickupType = 0;
        roadOffset = 0;
        fuelUsed = 0;
        damage = 0;
        gameOverReason = 0;
        pickupLane = 0;
        pickupSide = 0;

        // Traffic is set up with the same neighbour rule as in paint(). Lane 0 is always rolled,
        // and the later lanes read their neighbours' current values, so lane 1 sees lane 2's value
        // from before this reset.
        for (int car = 0; car < leftLaneCars.length; car++) {

            if (car == 0) {
                leftLaneCars[car] = Math.abs(random.nextInt() % 9);

                rightLaneCars[car] = Math.abs(random.nextInt() % 9);
            } else if (car == leftLaneCars.length - 1) {
                if (leftLaneCars[car - 1] == 0) {

                    leftLaneCars[car] = Math.abs(random.nextInt() % 9);

                } else {
                    leftLaneCars[car] = 0;
                }
                if (rightLaneCars[car - 1] == 0) {

                    rightLaneCars[car] = Math.abs(random.nextInt() % 9);

                } else {
                    rightLaneCars[car] = 0;
                }

            } else {
                if ((leftLaneCars[car - 1] == 0) && (leftLaneCars[car + 1] == 0)) {

                    leftLaneCars[car] = Math.abs(random.nextInt() % 9);

                } else {
                    leftLaneCars[car] = 0;
                }
                if ((rightLaneCars[car - 1] == 0) && (rightLaneCars[car + 1] == 0)) {

                    rightLaneCars[car] = Math.abs(random.nextInt() % 9);

                } else {
                    rightLaneCars[car] = 0;
                }
            }

            leftLaneDirection[car] = Math.abs(random.nextInt() % 2);

            leftLaneDirection[car] = 1;
            // Left-lane cars start at the bottom edge (y = height), and right-lane cars start half
            // a screen above the top.
            switch (leftLaneDirection[car]) {
                case 0:
                    leftLaneY[car] = 0 - height / 2;

                    break;
                case 1:
                    leftLaneY[car] = height;

                    break;
            }

            rightLaneY[car] = 0 - height / 2;
        }
    }

    /**
     * Requests a repaint, and each painted frame advances the game by one step.
     */
    public final void refresh() {
        repaint();
    }
}
