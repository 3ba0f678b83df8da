/*
 * Runs a three-lane racing game on a full-screen canvas: the constructor builds the road, the
 * cars, coins, hurdles and other game objects, loads and scales their images, then schedules a
 * FrameTask on a Timer. Each paint while playing draws a frame and also advances the game through
 * updateTraffic, checkCollisions and updateBonusLevel, so the game moves forward only as often as
 * the canvas is repainted. Key and pointer handlers only set shared flags (movingLeft,
 * movingRight, paused, menu, menuIndex), which the next paint reads. startGame must run before
 * play, since it creates the Random and sets the lanes, spawn interval and positions that the
 * update methods use. Score, high score, menu and current state are static fields shared with
 * other classes, and the high score is kept in ScoreStore under "highscore".
 */
package jalribex;

import java.util.Random;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import unnamed.Banner;
import unnamed.Car;
import unnamed.Coin;
import unnamed.Explosion;
import unnamed.Hurdle;
import unnamed.Road;
import unnamed.SoundPlayer;
import unnamed.Vehicle;

public final class SpeedRaceCanvas extends Canvas
{

    /**
     * The order matters: topMargin and fonts come from the screen height, the game objects must
     * exist before loadImages fills them, and createSprites builds sprites from those images, so
     * it must come after loadImages.
     */
    SpeedRaceCanvas(JalriBex turbospeedracemidlet)
    {
        setFullScreenMode(true);
        midlet = turbospeedracemidlet;
        // For example, a 240-pixel-high screen gets a 35-pixel top strip and a 320-pixel one gets
        // 50; the strip holds the menu image and is the tap area for the store link.
        if(SCREEN_HEIGHT <= 240)
            topMargin = 35;
        else
            topMargin = 50;
        // The large bold font is used only from 400 pixels of height up; smaller screens use the
        // medium size for the coin count and score.
        if(SCREEN_HEIGHT >= 400)
            largeFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE);
        else
            largeFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        optionsScreen = new OptionsScreen(midlet);
        road = new Road(this);
        player = new Vehicle(this);
        playerView = new Vehicle(this);
        for(int i = 0; i < carCount; i++)
            cars[i] = new Car(this, carCount);

        for(int j = 0; j < coinCount; j++)
            coins[j] = new Coin(this);

        for(int k = 0; k < hurdleCount; k++)
            hurdles[k] = new Hurdle(this);

        explosion = new Explosion(this);
        banner = new Banner(this);
        sound = new SoundPlayer();
        // With both rows visible, menuIndex can range from 0 (store link row) through 1 (the game)
        // to menuLast + 1 = 2 (more link row); keyPressed wraps within these bounds.
        if(menuVisible[0])
            minMenuIndex = 0;
        else
            minMenuIndex = 1;
        if(menuVisible[1])
            maxMenuIndex = menuLast + 1;
        else
            maxMenuIndex = menuLast;
        loadImages();
        createSprites();
        // The FrameTask gets this canvas and first runs after 100 ms, then every 50 ms.
        if(timer == null)
        {
            timer = new Timer();
            timer.schedule(new FrameTask(this), 100L, 50L);
        }
    }

    /**
     * Resets every per-run value and puts up the ready screen; paint later clears showingReady and
     * sets menu, and only then do cars, coins and hurdles start moving.
     */
    public final void startGame()
    {
        showingReady = true;
        menu = false;
        paused = false;
        crashed = false;
        gameOver = false;
        menuIndex = 1;
        soundButton.setFrame(1);
        random = new Random();
        road.reset();
        // startX centres the player sprite. For example, on a 240-wide screen leftLane is 30 + 7 =
        // 37 and rightLane is 240 - 80 = 160, while middleLane depends on the sprite width.
        startX = SCREEN_WIDTH / 2 - player.getSprite().getWidth() / 2;
        soundButton.setPosition(SCREEN_WIDTH - soundButton.getWidth() - 5, topMargin);
        middleLane = SCREEN_WIDTH / 2 - player.getSprite().getWidth() / 4;
        leftLane = SCREEN_WIDTH / 8 + SCREEN_WIDTH / 32;
        rightLane = SCREEN_WIDTH - SCREEN_WIDTH / 3;
        collectCounter = SCREEN_HEIGHT / 4;
        pauseButton.setFrame(1);
        pauseButton.setPosition(0, Screen.HEIGHT - pauseButton.getHeight());
        // Rebuilds the first three cars. Index 0 and 2 get type 1, the branch for index 1 gives
        // cars[1] type 2, and each car is initialised only after its type is set.
        for(int i = 0; i < 3; i++)
        {
            cars[i] = null;
            cars[i] = new Car(this, 3);
            if(i == 0 || i == 2)
                cars[i].setType(1);
            else
                cars[1].setType(2);
            cars[i].init();
        }

        // Every car starts hidden, and spawnCar reveals them one at a time. The speed is height /
        // 35, for example 9 on a 320-high screen.
        for(int j = 0; j < carCount; j++)
        {
            cars[j].setVisible(false);
            cars[j].setSpeed(SCREEN_HEIGHT / 35);
        }

        // Clearing coinCollected stops moveCollectedCoins from flying any coin left over from the
        // last run toward the counter.
        for(int k = 0; k < coinCount; k++)
        {
            coins[k].getSprite().setVisible(false);
            coinCollected[k] = false;
        }

        for(int l = 0; l < hurdleCount; l++)
        {
            hurdles[l].hide(false);
            hurdles[l].setSpeed(SCREEN_HEIGHT / 35);
        }

        road.prepare();
        // frameCount doubles as the ready-screen countdown and the spawn clock, so it must start
        // at 0 here.
        coinSpawnTick = 1;
        frameCount = 0;
        // carSpawnInterval is used as a modulo divisor in spawnCar and so must stay positive. For
        // example, a 320-high screen gives 35, and screens under 240 get 20.
        if(SCREEN_HEIGHT >= 240)
            carSpawnInterval = SCREEN_HEIGHT / 9;
        else
            carSpawnInterval = 20;
        // player is the sprite used for collisions and is never painted, while playerView is the
        // drawn car. The collision sprite sits half its own height higher, and both sit above half
        // the speed bar.
        playerY = SCREEN_HEIGHT - playerView.getSprite().getHeight() - player.getSprite().getHeight() / 2 - speedBarImage.getHeight() / 2;
        playerViewY = SCREEN_HEIGHT - playerView.getSprite().getHeight() - speedBarImage.getHeight() / 2;
        player.setPosition(startX, playerY);
        playerView.setPosition(startX, playerViewY);
        explosion.setVisible(false);
        // updatePlayerFrame shows frame 2 and advances the state to 3, so the straight-driving
        // pose starts out alternating between frames 2 and 3.
        animationCurrentState = 2;
        movingLeft = false;
        movingRight = false;
        updatePlayerFrame();
        coinsCollected = 0;
        // The score starts at 1.0 rather than 0. paint shows 0 while it is exactly 1.0, and
        // spawnCar adds one per frame from then on.
        score = 1.0D;
        // The first bonus trigger is a score of 501 to 504. bonusLimit is fixed at 1000 for the
        // whole run, and updateBonusLevel compares the score against it.
        bonusThreshold = 500;
        bonusLimit = bonusThreshold + bonusThreshold;
        coinIcon.setPosition(0, topMargin);
        nextHurdle = 0;
        nextCar = 0;
        soundButton.setFrame(0);
    }

    /**
     * The game only runs at the size recorded in Screen. Any other canvas size sets orientationOk
     * to false, so paint shows a warning and the key and pointer handlers return early.
     */
    protected final void sizeChanged(int i, int j)
    {
        if(getWidth() == Screen.WIDTH && getHeight() == Screen.HEIGHT)
            orientationOk = true;
        else
            orientationOk = false;
    }

    /**
     * Draws one frame and also advances the game state. The layers go road, HUD icon, coins,
     * traffic, player, explosion, speed bar and overlays, then the logic update, then the crash,
     * bonus and game-over handling, then links and the exit button.
     */
    protected final void paint(Graphics g1)
    {
        if(!orientationOk)
        {
            menu = false;
            int width = getWidth();
            int height = getHeight();
            g1.setColor(25,25,25);
            g1.fillRect(0, 0, width, height);
            g1.setColor(255,255,255);
            g1.drawString("screen orientation change", width / 2, 55, Graphics.HCENTER | Graphics.TOP);
            g1.drawString("is not supported", width / 2, 75, Graphics.HCENTER | Graphics.TOP);
            g1.drawString("Please switch back to", width / 2, 95, Graphics.HCENTER | Graphics.TOP);
            g1.drawString("previous screen orientation", width / 2, 115, Graphics.HCENTER | Graphics.TOP);
            return;
        }
        g1.setColor(25,25,25);
        g1.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        g1.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        g1.setColor(255,255,255);
        g1.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        if(currentState == statePlaying)
        {
            road.paint(g1);
            coinIcon.paint(g1);
            // Collecting a coin calls nextFrame on the two-frame icon, which moves it to frame 0.
            // Setting it back to 1 right after painting makes the icon blink for one frame per
            // coin.
            if(coinIcon.getFrame() == 0)
                coinIcon.setFrame(1);
            for(int i = 0; i < coinCount; i++)
                coins[i].paint(g1);

            // Cars and hurdles are neither drawn nor updated while the bonus level runs. The bonus
            // level shows them again near its end.
            if(!bonusActive)
            {
                for(int j = 0; j < carCount; j++)
                    cars[j].paint(g1);

                for(int k = 0; k < hurdleCount; k++)
                    hurdles[k].paint(g1);

            }
            playerView.paint(g1);
            explosion.paint(g1);
            speedBar.paint(g1);
            // The ready overlay counts paint calls. On the 52nd call (frameCount above 50) play
            // begins, and the music starts if the sound button is on frame 0, which means sound
            // on.
            if(showingReady)
            {
                g1.drawImage(readyImage, SCREEN_WIDTH / 2, SCREEN_HEIGHT / 2, Graphics.HCENTER | Graphics.VCENTER);
                if(frameCount > 50)
                {
                    showingReady = false;
                    menu = true;
                    if(soundButton.getFrame() == 0)
                        sound.play(1);
                    frameCount = 0;
                }
                frameCount++;
            }
            // Each paused frame stops the music and puts the pause button on frame 0. A running
            // frame puts it back on frame 1, so togglePause can read the pause state from the
            // button frame.
            if(paused)
            {
                sound.stop(1);
                g1.drawImage(pauseImage, SCREEN_WIDTH / 2 - pauseImage.getWidth() / 2, SCREEN_HEIGHT / 2 - pauseImage.getHeight() / 2, 0);
                pauseButton.setFrame(0);
            } else
            {
                pauseButton.setFrame(1);
            }
            g1.setFont(largeFont);
            g1.setColor(255,255,255);
            g1.drawString(coinsCollected + "", coinIconImage.getWidth() / 2, topMargin, Graphics.TOP | Graphics.LEFT);
            // The score is truncated to an int for display, and it reads 0 at the starting value
            // of 1.0.
            if(score == 1.0D)
                g1.drawString((int)(score - 1.0D) + "", SCREEN_WIDTH / 2, (SCREEN_HEIGHT - speedBar.getHeight() / 2) - smallFont.getHeight(), Graphics.HCENTER | Graphics.TOP);
            else
                g1.drawString((int)score + "", SCREEN_WIDTH / 2, (SCREEN_HEIGHT - speedBar.getHeight() / 2) - smallFont.getHeight(), Graphics.HCENTER | Graphics.TOP);
            soundButton.paint(g1);
            // Traffic and collisions advance only while menu is true and no ready, pause, crash,
            // game-over or bonus state is active. updateTraffic runs first, so objects move before
            // the hits are tested.
            if(menu && !crashed && !paused && !showingReady && !gameOver && !bonusActive)
            {
                updateTraffic();
                checkCollisions();
            }
            // The crash banner stays until frameCount reaches a multiple of 60; for example, a
            // crash at frame 130 shows it for 50 paints. At that point the game either switches to
            // the help screen, when OptionsScreen.content is set, or moves to game over.
            if(crashed)
            {
                if(frameCount % 60 == 0)
                {
                    if(OptionsScreen.content != null)
                    {
                        menu = false;
                        currentState = helpScreen;
                    } else
                    {
                        frameCount = 0;
                        crashed = false;
                        menu = false;
                        gameOver = true;
                    }
                } else
                {
                    g1.drawImage(banner.getImage(), getWidth() / 2 - banner.getImage().getWidth() / 2, SCREEN_HEIGHT / 2 - banner.getImage().getHeight() / 2, 0);
                    frameCount++;
                }
            }
            // A trigger adds 10 and doubles bonusThreshold. For example, a score of 501 becomes
            // 511, the threshold becomes 1000, and the next trigger needs 1001 to 1004 or a
            // multiple of 40000.
            if(!paused)
            {
                // enter the bonus level once the score passes the threshold
                if((score > bonusThreshold && score < bonusThreshold + 5 || score % (bonusThreshold * 40) == 0.0D) && !bonusActive)
                {
                    score += 10D;
                    bonusActive = true;
                    bonusTimer = 1;
                    animationCurrentState = 2;
                    bonusThreshold += bonusThreshold;
                }
                // Runs on every unpaused frame, but it only acts while bonusActive is set.
                updateBonusLevel(g1);
            }
            // The two numbers are placed by ratios of a 240x320 layout. On a 240x320 screen the
            // high score is drawn at (162,117) and the current score at (162,173).
            if(gameOver)
            {
                g1.setColor(0,0,0);
                g1.fillRect(0, 0, getWidth(), getHeight());
                g1.drawImage(gameOverImage, SCREEN_WIDTH / 2 - gameOverImage.getWidth() / 2, SCREEN_HEIGHT / 2 - gameOverImage.getHeight() / 2, 0);
                g1.setFont(smallFont);
                g1.drawString("" + highScore, (162 * SCREEN_WIDTH) / 240, (117 * SCREEN_HEIGHT) / 320, Graphics.HCENTER | Graphics.TOP);
                g1.drawString("" + score, (162 * SCREEN_WIDTH) / 240, (173 * SCREEN_HEIGHT) / 320, Graphics.HCENTER | Graphics.TOP);
                drawLinks(g1);
            } else
            {
                drawLinks(g1);
                pauseButton.paint(g1);
            }
            // The exit image sits in the bottom-right corner, and pointerPressed tests the same
            // rectangle.
            g1.drawImage(ImageUtil.exitImage, (SCREEN_WIDTH- ImageUtil.exitImage.getWidth()), (SCREEN_HEIGHT- ImageUtil.exitImage.getHeight()), Graphics.TOP | Graphics.LEFT);
        } else
        if(currentState == helpScreen)
            optionsScreen.paint(g1);
    }

    /**
     * Called each active frame from paint and during the bonus run from updateBonusLevel. It steps
     * the crash shake, starts an explosion on the first car or hurdle hit, counts coins, applies
     * steering and stores the high score.
     */
    private void checkCollisions()
    {
        // shake the road after a crash, then restore it
        if(explosion.getSprite().isVisible())
        {
            // shakeStep is raised before it is tested, so after a reset the sequence runs from
            // step 1 to 12: steps 1 to 3 jolt the road back and forth, steps 4 to 11 nudge it by
            // 2, and step 12 restores the saved offset and animation state and sets crashed.
            shakeStep++;
            if(shakeStep == 0 || shakeStep == 2)
                road.shift(-SCREEN_HEIGHT / 40, -4);
            else
            if(shakeStep == 1 || shakeStep == 3)
                road.shift(SCREEN_HEIGHT / 40, 4);
            else
            if(shakeStep == 4 || shakeStep == 5)
                road.shift(-2, 0);
            else
            if(shakeStep == 6 || shakeStep == 7)
                road.shift(-2, 0);
            else
            if(shakeStep == 8 || shakeStep == 9)
                road.shift(2, 0);
            else
            if(shakeStep == 10 || shakeStep == 11)
                road.shift(2, 0);
            else
            if(shakeStep == 12)
            {
                // crashed = true and menu = false stop paint from calling this method again, which
                // is why the explosion stays visible until this step. The explosion must remain
                // visible through the earlier steps for the shake to continue.
                explosion.getSprite().setVisible(false);
                shakeStep = 0;
                road.shift(savedRoadOffset, -10);
                animationCurrentState = savedAnimationState;
                crashed = true;
                menu = false;
            }
        }
        // Uses pixel-level collision against the hidden player sprite. The explosion check means
        // only the first hit starts a shake, and later overlaps during the shake are ignored.
        for(int j = 0; j < carCount; j++)
            if(cars[j].getSprite().isVisible() && cars[j].getSprite().collidesWith(player.getSprite(), true) && !explosion.getSprite().isVisible())
            {
                explosion.setVisible(true);
                explosion.setPosition(player.getSprite().getX(), player.getSprite().getY());
                savedRoadOffset = road.getOffset();
                savedAnimationState = animationCurrentState;
                stopSound();
            }

        for(int k = 0; k < hurdleCount; k++)
            if(hurdles[k].getSprite().isVisible() && hurdles[k].getSprite().collidesWith(player.getSprite(), true) && !explosion.getSprite().isVisible())
            {
                explosion.setVisible(true);
                explosion.setPosition(hurdles[k].getSprite().getX(), hurdles[k].getSprite().getY());
                // The road offset and animation state are saved here so that step 12 of the shake
                // can put them back.
                savedRoadOffset = road.getOffset();
                savedAnimationState = animationCurrentState;
                stopSound();
            }

        // coinCollected keeps one coin from being counted on every frame while it overlaps the
        // player. Outside the bonus level a coin adds 3 to the score; during the bonus level the
        // score already rises by one per frame.
        try
        {
            for(int l = 0; l < coinCount; l++)
                if(coins[l] != null && player != null && coins[l].getSprite().isVisible() && !coinCollected[l] && coins[l].getSprite().collidesWith(player.getSprite(), true))
                {
                    coinCollected[l] = true;
                    coinsCollected++;
                    if(!bonusActive)
                        score += 3D;
                    if(collectCounter <= SCREEN_HEIGHT / 4)
                        collectCounter++;
                    if(coinIcon != null)
                        coinIcon.nextFrame();
                }

        }
        catch(Exception exception)
        {
            System.out.println("Exception in Coin-Collision " + exception);
        }
        // Collected coins fly toward the counter in the top-left corner on every call, even on
        // frames where no coin was picked up.
        moveCollectedCoins();
        // Left wins if both flags are set. steer(1) moves the car left and shows pose 4, and
        // steer(0) moves it right and shows pose 0; the pose is set again on every call while the
        // key is held.
        if(movingLeft)
        {
            steer(1);
            animationCurrentState = 4;
        } else
        if(movingRight)
        {
            steer(0);
            animationCurrentState = 0;
        }
        // The stored value is read again on every call. An empty string means no record. An
        // unparsable value leaves the earlier highScore in place.
        String savedScore;
        if((savedScore = ScoreStore.get("highscore")).length() == 0)
            highScore = 0.0D;
        else
            try
            {
                highScore = Double.parseDouble(savedScore);
            }
            catch(NumberFormatException _ex) { }
        // Once the run's score reaches the record, highScore follows the score and is written back
        // to ScoreStore on every later call.
        if(highScore <= score || highScore == 0.0D)
        {
            highScore = score;
            ScoreStore.set("highscore", "" + highScore);
        }
    }

    /**
     * Runs the bonus level in timed phases once paint sets bonusActive. With bonusLimit at 1000,
     * the trigger near 511 swaps cars 0 and 1 and ends at once, the trigger near 1011 ends at
     * once, and only a trigger above 2000 plays the full sequence.
     */
    private void updateBonusLevel(Graphics g1)
    {
        try
        {
            if(bonusActive)
            {
                g1.setColor(255,255,255);
                if(score <= bonusLimit)
                {
                    // Cars 0 and 1 are rebuilt as types 4 and 5, hidden, and given car 2's current
                    // speed, so they keep any acceleration gained so far.
                    if(cars[0] != null && cars[1] != null)
                    {
                        for(int i = 0; i < 2; i++)
                        {
                            cars[i] = null;
                            cars[i] = new Car(this, 3);
                            cars[i].setType(i + 4);
                            cars[i].init();
                            cars[i].setVisible(false);
                            cars[i].setSpeed(cars[2].getSpeed());
                        }

                    }
                    bonusActive = false;
                    bonusTimer = 1;
                    bonusTimer++;
                } else
                if(score <= bonusLimit + bonusLimit)
                {
                    bonusActive = false;
                    bonusTimer = 1;
                    bonusTimer++;
                }
                else if(score > bonusLimit + bonusLimit)
                {
                    // bonusTimer starts at 1 and rises once per call. Frames 1 to 29 show the
                    // banner, 30 to 599 run the coin-only stage, 600 to 629 show the ready message
                    // and reveal traffic, and 630 ends the bonus.
                    if(bonusTimer < 30)
                    {
                        g1.drawImage(speedBoostImage, SCREEN_WIDTH / 2 - speedBoostImage.getWidth() / 2, SCREEN_HEIGHT / 2 - speedBoostImage.getHeight() / 2, 0);
                        g1.drawString("BONUS LEVEL ", SCREEN_WIDTH / 2, SCREEN_HEIGHT / 2, Graphics.HCENTER | Graphics.TOP);
                    } else
                    if(bonusTimer >= 30 && bonusTimer < 600)
                    {
                        // During this stage frameCount is advanced here rather than in
                        // updateTraffic. Coins come every 65 frames instead of 150, and each frame
                        // adds 1 to the score.
                        score += 1.0D;
                        frameCount++;
                        spawnCoins(65);
                        animate();
                        checkCollisions();
                    } else
                    if(bonusTimer >= 600 && bonusTimer < 630)
                    {
                        g1.drawImage(speedBoostImage, SCREEN_WIDTH / 2 - speedBoostImage.getWidth() / 2, SCREEN_HEIGHT / 2 - speedBoostImage.getHeight() / 2, 0);
                        g1.drawString("READY FOR GAME ", SCREEN_WIDTH / 2, SCREEN_HEIGHT / 2, Graphics.HCENTER | Graphics.TOP);
                        for(int j = 0; j < carCount; j++)
                            cars[j].setVisible(true);

                        for(int k = 0; k < hurdleCount; k++)
                            hurdles[k].getSprite().setVisible(true);

                    } else
                    if(bonusTimer >= 630)
                    {
                        bonusActive = false;
                        bonusTimer = 1;
                    }
                    bonusTimer++;
                }
            }
        }
        catch(Exception exception)
        {
            System.out.println("Next Level Activity Exception  :: " + exception);
        }
    }

    /**
     * Raises the difficulty: at frames 0, 100, 200 and every 600th, the spawn interval drops by
     * one until it reaches 8, and every 1200th frame also speeds up all cars. For example, with a
     * start of 35 the interval is 34 after frame 0 and 33 after frame 100.
     */
    private void updateTraffic()
    {
        if(frameCount % 600 == 0 || frameCount == 100 || frameCount == 200)
        {
            if(frameCount % 1200 == 0)
            {
                for(int i = 0; i < carCount; i++)
                    cars[i].accelerate();

            }
            if(carSpawnInterval > 8)
                carSpawnInterval--;
        }
        frameCount++;
        // While the explosion is visible nothing spawns or moves, but animate still runs, so the
        // road keeps scrolling under the shake.
        if(!explosion.getSprite().isVisible())
        {
            spawnCar();
            updateHurdles();
            spawnCoins(150);
        }
        animate();
    }

    /**
     * Every carSpawnInterval frames, the car at nextCar is placed in its fixed lane (0 left, 1
     * right, 2 middle) and shown. If that car is still on screen, the turn is skipped and nextCar
     * stays the same.
     */
    private void spawnCar()
    {
        try
        {
            if(frameCount % carSpawnInterval == 0 && !cars[nextCar].getSprite().isVisible())
            {
                switch(nextCar)
                {
                case 0:
                    cars[nextCar].setX(leftLane);
                    break;

                case 1:
                    cars[nextCar].setX(rightLane);
                    break;

                case 2:
                    cars[nextCar].setX(middleLane);
                    break;
                }
                cars[nextCar].getSprite().setVisible(true);
                nextCar++;
                if(nextCar >= carCount)
                    nextCar = 0;
            }
            // The score rises by one on every traffic frame, so the score mostly measures the time
            // driven.
            score += 1.0D;
            for(int i = 0; i < carCount; i++)
            {
                if(!cars[i].getSprite().isVisible())
                    continue;
                cars[i].move();
                // A car is hidden once its bottom edge reaches the screen height, which frees it
                // for a later spawn.
                if(cars[i].getSprite().getY() + cars[i].getSprite().getHeight() >= SCREEN_HEIGHT)
                    cars[i].getSprite().setVisible(false);
            }

        }
        catch(Exception exception)
        {
            System.out.println("Exception AI--Of--Car :: " + exception);
        }
    }

    private void updateHurdles()
    {
        try
        {
            // Hurdles appear only after the score passes 200, on a slower period of
            // carSpawnInterval + 30 frames, and only while at least one of the two hurdles is
            // hidden.
            if(score > 200D && frameCount % (carSpawnInterval + 30) == 0 && (!hurdles[0].getSprite().isVisible() || !hurdles[1].getSprite().isVisible()))
            {
                switch(nextHurdle)
                {
                // For example, on a 240-wide screen hurdle 0 goes 45 pixels left of middleLane and
                // hurdle 1 goes to x = 160 - 60 = 100.
                case 0:
                    hurdles[nextHurdle].setX(middleLane - SCREEN_WIDTH / 8 - SCREEN_WIDTH / 16);
                    break;

                case 1:
                    hurdles[nextHurdle].setX(rightLane - SCREEN_WIDTH / 4);
                    break;
                }
                hurdles[nextHurdle].getSprite().setVisible(true);
                nextHurdle++;
                if(nextHurdle >= 2)
                    nextHurdle = 0;
            }
            for(int i = 0; i < hurdleCount; i++)
            {
                if(!hurdles[i].getSprite().isVisible())
                    continue;
                hurdles[i].move();
                if(hurdles[i].getSprite().getY() + hurdles[i].getSprite().getHeight() >= SCREEN_HEIGHT)
                    hurdles[i].getSprite().setVisible(false);
            }

        }
        catch(Exception exception)
        {
            System.out.println("Exception AI--Of--Hurdle :: " + exception);
        }
    }

    /**
     * The argument is the period between coin runs: 150 in normal play, 65 in the bonus stage. On
     * a run frame, one random lane is written to every coinLaneX slot, and the third lane is
     * offset by width / 23, for example 170 on a 240-wide screen.
     */
    private void spawnCoins(int i)
    {
        try
        {
            if(frameCount % i == 0)
            {
                spawningCoins = true;
                switch(random.nextInt(carCount))
                {
                case 0:
                    for(int j = 0; j < coinCount; j++)
                        coinLaneX[j] = leftLane;

                    break;

                case 1:
                    for(int k = 0; k < coinCount; k++)
                        coinLaneX[k] = middleLane;

                    break;

                case 2:
                    for(int l = 0; l < coinCount; l++)
                        coinLaneX[l] = rightLane + SCREEN_WIDTH / 23;

                    break;
                }
            }
            // A coin is released at the top of the screen on every fourth tick. Since coins fall
            // height / 40 per call, this spaces them height / 10 apart, for example 32 pixels on a
            // 320-high screen.
            if(spawningCoins)
            {
                if((coinSpawnTick % 4) == 0)
                {
                    // When all six coins have been released, the tick counters reset here and
                    // spawningCoins is cleared, which ends the run.
                    if(nextCoin >= coinCount)
                    {
                        nextCoin = 0;
                        coinSpawnTick = 0;
                        spawningCoins = false;
                    }
                    if(!coins[nextCoin].getSprite().isVisible())
                    {
                        coins[nextCoin].setVisible(true);
                        coins[nextCoin].setPosition(coinLaneX[nextCoin], 0);
                        nextCoin++;
                    }
                }
                coinSpawnTick++;
            }
            // Coins are hidden once their top passes the canvas height; hidden slots are the only
            // ones the spawner reuses.
            for(int i1 = 0; i1 < coinCount; i1++)
            {
                if(!coins[i1].getSprite().isVisible())
                    continue;
                if(coins[i1].getSprite().getY() < getHeight())
                    coins[i1].move(0, SCREEN_HEIGHT / 40);
                else
                    coins[i1].setVisible(false);
            }

        }
        catch(Exception exception)
        {
            System.out.println("Exception in AI--of--Coin :: " + exception);
        }
    }

    /**
     * The player pose, coin spin and car frames change on every second frame, and the road scrolls
     * on every sixth, all keyed to frameCount.
     */
    private void animate()
    {
        if(frameCount % 2 == 0)
        {
            updatePlayerFrame();
            for(int i = 0; i < coinCount; i++)
            {
                if(!coins[i].getSprite().isVisible())
                    continue;
                coins[i].animate();
            }

            for(int j = 0; j < carCount; j++)
            {
                if(!cars[j].getSprite().isVisible())
                    continue;
                cars[j].nextFrame();
            }

        }
        if(frameCount % 6 == 0)
            road.scroll();
    }

    /**
     * 0 steers right until x reaches rightLane, and 1 steers left until x reaches leftLane -
     * width/32, which is width/8 (30 on a 240-wide screen). Both vehicles move together, so the
     * hidden collision sprite stays lined up with the drawn one.
     */
    private void steer(int i)
    {
        switch(i)
        {
        case 0:
            if(player.getX() < rightLane)
            {
                player.move(1);
                playerView.move(1);
            }
            break;

        case 1:
            if(player.getX() > leftLane - SCREEN_WIDTH / 32)
            {
                player.move(-1);
                playerView.move(-1);
            }
            break;
        }
    }

    /**
     * The lane is found by comparing with the same expressions spawnCoins used, so those formulas
     * must stay identical. On a 240x320 screen the steps are (-2,-32), (-13,-32) and (-24,-32), so
     * coins farther right move farther left toward the counter.
     */
    private void moveCollectedCoins()
    {
        for(int i = 0; i < coinCount; i++)
            if(coinCollected[i])
                if(coinLaneX[i] == leftLane)
                    moveCoin(-SCREEN_WIDTH / 120, -SCREEN_HEIGHT / 10, i);
                else
                if(coinLaneX[i] == middleLane)
                    moveCoin(-SCREEN_WIDTH / 18, -SCREEN_HEIGHT / 10, i);
                else
                if(coinLaneX[i] == rightLane + SCREEN_WIDTH / 23)
                    moveCoin(-SCREEN_WIDTH / 10, -SCREEN_HEIGHT / 10, i);

    }

    /**
     * When the coin reaches the top strip it is hidden and its flag cleared, which lets spawnCoins
     * reuse the slot.
     */
    private void moveCoin(int i, int j, int k)
    {
        coins[k].move(i, j);
        if(coins[k].getSprite().getY() <= topMargin)
        {
            coins[k].getSprite().setVisible(false);
            coinCollected[k] = false;
        }
    }

    /**
     * Shows the current pose and then advances it. Traced: 0 goes to 1, 1 to 2, then 2 and 3
     * alternate; 4 and 5 alternate; 6 or more stay unchanged. Releasing a steering key sets 1,
     * which leads back to the straight 2/3 cycle.
     */
    private void updatePlayerFrame()
    {
        player.getSprite().setFrame(animationCurrentState);
        playerView.getSprite().setFrame(animationCurrentState);
        if((animationCurrentState != 2) && (animationCurrentState >= 4))
            if((animationCurrentState != 4) && (animationCurrentState >= 6))
            {
                if((animationCurrentState == 0) || (animationCurrentState < 2))
                    if(animationCurrentState <= 0)
                        animationCurrentState++;
                    else
                        animationCurrentState = 0;
            } else
            if(animationCurrentState < 5)
                animationCurrentState++;
            else
                animationCurrentState = 4;
        else
        if(animationCurrentState < 3)
            animationCurrentState++;
        else
            animationCurrentState = 2;
    }

    /**
     * The icon, sound and pause images are scaled to twice width/8 by 0.09375 of the height, so
     * each of their two frames is square-ish. For example, on 240x320 each is 60x30 with 30x30
     * frames.
     */
    private void loadImages()
    {
        try
        {
            coinIconImage = ImageUtil.scaleImage(Image.createImage("/res/items/score/coinblink.png"), (int)(0.125D * SCREEN_WIDTH)*2, (int)(0.09375D * SCREEN_HEIGHT));
            Image.createImage("/res/items/score/score.png");
            speedBoostImage = Image.createImage("/res/items/score/speedboost.png");
            pauseImage = ImageUtil.scaleImage(Image.createImage("/res/items/score/pause.png"), (int)(0.6666666666666666D * SCREEN_WIDTH), (int)(0.2D * SCREEN_HEIGHT));
            readyImage = ImageUtil.scaleImage(Image.createImage("/res/items/score/ready.png"), SCREEN_WIDTH, SCREEN_HEIGHT);
            soundImage = ImageUtil.scaleImage(Image.createImage("/res/items/score/sound.png"), (int)(0.125D * SCREEN_WIDTH)*2, (int)(0.09375D * SCREEN_HEIGHT));
            pauseButtonImage = ImageUtil.scaleImage(Image.createImage("/res/pause.png"), (int)(0.125D * SCREEN_WIDTH)*2, (int)(0.09375D * SCREEN_HEIGHT));
            gameOverImage = ImageUtil.scaleImage(Image.createImage("/res/item/decorator/score.png"), SCREEN_WIDTH, SCREEN_HEIGHT);
            speedBarImage = ImageUtil.scaleImage(Image.createImage("/res/items/score/speed.png"), SCREEN_WIDTH, (int)(0.11875D * SCREEN_HEIGHT));
        }
        catch(Exception exception)
        {
            System.out.println("Exception loadImage--MyGameCanvas " + exception);
        }
        // These calls run even if an image above failed, since the catch only logs the error.
        optionsScreen.setScreenSize(SCREEN_WIDTH, SCREEN_HEIGHT);
        road.loadImages();
        player.loadImage(1);
        playerView.loadImage(2);
        for(int i = 0; i < coinCount; i++)
            coins[i].loadImage();

        for(int j = 0; j < hurdleCount; j++)
            hurdles[j].loadImage(1);

        explosion.loadImage();
        banner.loadImage();
    }

    /**
     * The sound, pause and coin icon sprites each get two frames, half the image width each. Sound
     * frame 0 means on, and pause frame 1 means running. The speed bar is centred along the bottom
     * edge.
     */
    private void createSprites()
    {
        road.createSprites();
        player.createSprite(1);
        playerView.createSprite(2);
        for(int i = 0; i < coinCount; i++)
            coins[i].createSprite();

        for(int j = 0; j < hurdleCount; j++)
            hurdles[j].createSprite();

        soundButton = new Sprite(soundImage, soundImage.getWidth() / 2, soundImage.getHeight());
        pauseButton = new Sprite(pauseButtonImage, pauseButtonImage.getWidth() / 2, pauseButtonImage.getHeight());
        explosion.createSprite();
        coinIcon = new Sprite(coinIconImage, coinIconImage.getWidth() / 2, coinIconImage.getHeight());
        coinIcon.setFrame(1);
        speedBar = new Sprite(speedBarImage);
        speedBar.setPosition((SCREEN_WIDTH - speedBarImage.getWidth()) / 2, SCREEN_HEIGHT - speedBarImage.getHeight());
    }

    /**
     * During play the numeric codes select, move through the menu, pause or exit, while keys 4 and
     * 6 start steering. For example, pressing -2 from index 1 pauses and selects row 2, pressing
     * it again wraps to row 0, and once more returns to row 1, where menu is set again.
     */
    protected final void keyPressed(int i)
    {
        if(!orientationOk)
            return;
        if(currentState == statePlaying)
        {
            switch(i)
            {
            case -5: 
                selectMenuItem();
                break;

            case -2: 
                if(!paused)
                    paused = true;
                menuIndex++;
                if(menuIndex != menuLast)
                    menu = false;
                if(menuIndex == menuLast)
                    menu = true;
                if(menuIndex > maxMenuIndex)
                    menuIndex = minMenuIndex;
                if(menuIndex == 1 && !paused && !showingReady)
                    paused = true;
                break;

            case -1: 
                if(!paused)
                    paused = true;
                menuIndex--;
                if(menuIndex != menuLast)
                    menu = false;
                if(menuIndex == menuLast)
                    menu = true;
                if(menuIndex < minMenuIndex)
                    menuIndex = maxMenuIndex;
                if(menuIndex == 1 && !paused)
                    paused = true;
                break;

            case -6: 
                togglePause();
                break;

            case -7: 
                midlet.exitApp();
                stopSound();
                break;

            case KEY_NUM4:
                if(!crashed && !paused && !showingReady)
                    movingLeft = true;
                break;

            case KEY_NUM6:
                if(!crashed && !paused && !showingReady)
                    movingRight = true;
                break;

            case KEY_STAR:
                toggleSound();
                break;
            }
        } else
        {
            // In any other state the key goes to the options screen, and the canvas is repainted
            // either way.
            optionsScreen.keyPressed(i);
        }
        repaint();
    }

    /**
     * Key releases are handled only while menu is true. Releasing 4 or 6 clears the steering flag
     * and sets pose 1, which leads back to the straight cycle.
     */
    protected final void keyReleased(int i)
    {
        if(!orientationOk)
            return;
        if(menu)
            switch(i)
            {
            case -7: 
                menu = false;
                midlet.exitApp();
                break;

            case KEY_NUM4:
                if(!paused && !showingReady && !crashed)
                {
                    movingLeft = false;
                    animationCurrentState = 1;
                }
                break;

            case KEY_NUM6:
                if(!paused && !showingReady && !crashed)
                {
                    movingRight = false;
                    animationCurrentState = 1;
                }
                break;
            }
    }

    /**
     * Rows 0 and menuLast + 1 pause the game and open a link through platformRequest, and any
     * exception from it is dropped. Any other row resumes play and starts the music unless the
     * sound button shows frame 1.
     */
    private void selectMenuItem()
    {
        if(menuIndex == 0)
            try
            {
                paused = true;
                menu = false;
                midlet.platformRequest(Links.storeLink);
            }
            catch(Exception _ex) { }
        else
        if(menuIndex == menuLast + 1)
            try
            {
                paused = true;
                menu = false;
                midlet.platformRequest(Links.moreLink);
            }
            catch(Exception _ex) { }
        else
        {
            if(paused)
                paused = false;
            menuIndex = 1;
            menu = true;
            if(soundButton.getFrame() == 1)
                sound.stop(1);
            else
                sound.play(1);
        }
    }

    /**
     * A 2-pixel green bar marks the selected store row under the top strip, or the more row above
     * the bottom strip during game over. The menu image is anchored by its bottom at topMargin, so
     * it fills the strip that pointerReleased treats as the store link.
     */
    private void drawLinks(Graphics g1)
    {
        try
        {
            if(menuIndex == 0)
            {
                g1.setColor(0,255,0);
                g1.fillRect(0, topMargin, SCREEN_WIDTH, 2);
            }
            if(gameOver)
            {
                if(menuIndex == menuLast + 1)
                {
                    g1.setColor(0,255,0);
                    g1.fillRect(0, (SCREEN_HEIGHT - 2) - topMargin, SCREEN_WIDTH, 2);
                }
                g1.drawImage(Links.hintImage, SCREEN_WIDTH / 2, SCREEN_HEIGHT - topMargin, Graphics.HCENTER | Graphics.TOP);
            }
            g1.drawImage(Links.menuImage, SCREEN_WIDTH / 2, topMargin, Graphics.HCENTER | Graphics.BOTTOM);
        }
        catch(Exception exception)
        {
            System.out.println("Exception drawAdd with GameCanvas : " + exception);
        }
    }

    private void stopSound()
    {
        sound.stop(1);
    }

    /**
     * Touching inside the exit image quits. Otherwise the left or right third of the screen starts
     * steering, but only inside a middle band; for example, with a 30-pixel sound button on a
     * 320-high screen that band is y from 81 to 269.
     */
    protected final void pointerPressed(int i, int j)
    {
        if(i > (SCREEN_WIDTH - ImageUtil.exitImage.getWidth()) && j > (SCREEN_HEIGHT - ImageUtil.exitImage.getHeight()))
        {
            midlet.exitApp();
            sound.stop(1);
            return;
        }
        if(i < SCREEN_WIDTH / 3 && j > 50 + soundButton.getHeight() && j < SCREEN_HEIGHT - 50)
        {
            movingLeft = true;
            return;
        }
        if(i > (SCREEN_WIDTH * 2) / 3 && j > 50 + soundButton.getHeight() && j < SCREEN_HEIGHT - 50)
            movingRight = true;
    }

    protected final void pointerDragged(int i, int j)
    {
    }

    /**
     * Releasing a touch stops steering. The tests run in order and the first match wins: dismiss
     * the ready screen after 12 frames, the sound button, the pause button, the game-over bottom
     * strip, and then the top store strip.
     */
    protected final void pointerReleased(int i, int j)
    {
        if(!orientationOk)
            return;
        if(currentState == statePlaying || currentState == stateOptions)
        {
            movingLeft = false;
            movingRight = false;
            animationCurrentState = 1;
            if(showingReady && frameCount > 12 && i > 0 && i < SCREEN_WIDTH)
            {
                showingReady = false;
                menu = true;
                if(soundButton.getFrame() == 0)
                    sound.play(1);
                return;
            }
            // The sound button's zone starts at y = 50 - topMargin, which is 0 when the top margin
            // is 50, and reaches down to the button's bottom edge.
            if(i >= soundButton.getX() && j >= 50 - topMargin && j <= soundButton.getY() + soundButton.getHeight())
            {
                toggleSound();
                return;
            }
            if(i < pauseButton.getWidth() + 5 && j > SCREEN_HEIGHT - pauseButton.getHeight())
            {
                togglePause();
                return;
            }
            if(gameOver &&  j >= SCREEN_HEIGHT - topMargin )
            {
                menuIndex = menuLast + 1;
                selectMenuItem();
                return;
            }
            if(j < topMargin)
            {
                menuIndex = 0;
                selectMenuItem();
                return;
            }
        } else
        if(currentState == helpScreen)
            optionsScreen.pointerReleased(i, j);
    }

    /**
     * The two-frame button alternates on each toggle. Frame 1 means muted and stops the music;
     * frame 0 plays it.
     */
    private void toggleSound()
    {
        soundButton.nextFrame();
        if(soundButton.getFrame() == 1)
            sound.stop(1);
        else
            sound.play(1);
    }

    /**
     * The pause button's frame serves as the pause state here. Resuming also puts the menu back on
     * the game row and restarts the music only if sound is on.
     */
    private void togglePause()
    {
        if(pauseButton.getFrame() == 1)
        {
            pauseButton.setFrame(0);
            stopSound();
            paused = true;
            menu = false;
        } else
        if(pauseButton.getFrame() == 0)
        {
            pauseButton.setFrame(1);
            if(soundButton.getFrame() == 0)
                sound.play(1);
            paused = false;
            menu = true;
            menuIndex = 1;
        }
    }

    /**
     * The music stops whenever the canvas is hidden.
     */
    protected final void hideNotify()
    {
        stopSound();
    }

    /**
     * The music comes back when the canvas is shown again, but only if sound is on and the game is
     * not paused.
     */
    protected final void showNotify()
    {
        if(soundButton.getFrame() == 0 && !paused)
            sound.play(1);
    }

    private Timer timer;
    /**
     * These state values are compared against currentState, which is static and so shared by every
     * instance. The crash branch in paint switches it to helpScreen.
     */
    public static int statePlaying = 1;
    private static int stateOptions = 2;
    public static int helpScreen = 3;
    public static int currentState = SpeedRaceCanvas.statePlaying;
    /**
     * True while the run is live. paint advances traffic only when it is set, and keyReleased
     * ignores keys when it is clear.
     */
    public static boolean menu;
    private static int topMargin = 0;
    /**
     * Each entry widens the menu index range: the first allows row 0 and the second allows row
     * menuLast + 1.
     */
    private static boolean menuVisible[] = {
        true, true
    };
    /**
     * Static, so the score and record are kept per class rather than per canvas instance.
     */
    private static double score;
    private static double highScore = 0.0D;
    private static boolean gameOver;
    private static int animationCurrentState;
    /**
     * Captured once from Screen at construction; sizeChanged compares the live canvas size against
     * the same values.
     */
    public int SCREEN_HEIGHT = Screen.HEIGHT;
    public int SCREEN_WIDTH = Screen.WIDTH;
    /**
     * Index of the game row itself; the link rows sit on either side of it.
     */
    private int menuLast = 1;
    private int menuIndex = 1;
    private boolean orientationOk = true;
    private Font smallFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
    private Font largeFont;
    /**
     * The arrays below are sized from these counts, which works because these fields are declared
     * before them. spawnCar and spawnCoins handle lane cases 0 to 2 only.
     */
    private int carCount = 3;
    private int coinCount = 6;
    private int hurdleCount = 2;
    private JalriBex midlet;
    private Road road;
    private Vehicle player;
    private Vehicle playerView;
    private Car cars[] = new Car[carCount];
    private Coin coins[] = new Coin[coinCount];
    private Explosion explosion;
    private Hurdle hurdles[] = new Hurdle[hurdleCount];
    private Banner banner;
    private OptionsScreen optionsScreen;
    private SoundPlayer sound;
    /**
     * Runs parallel to coins: true from pickup until the coin reaches the top strip.
     */
    private boolean coinCollected[] = new boolean[coinCount];
    /**
     * Per-coin lane x. spawnCoins writes it and moveCollectedCoins matches it by equality to
     * choose the fly-away direction.
     */
    private int coinLaneX[] = new int[coinCount];
    /**
     * Shared clock for the ready countdown, the crash banner delay, the spawn periods and
     * animation, which is why it is reset whenever a phase starts.
     */
    private int frameCount;
    private int bonusTimer;
    private int coinSpawnTick;
    private int nextCar;
    private int nextHurdle;
    private int nextCoin;
    private int collectCounter;
    private int coinsCollected;
    private int savedRoadOffset;
    private int savedAnimationState;
    private int shakeStep;
    /**
     * Frames between car spawns. updateTraffic lowers it but never below 8.
     */
    private int carSpawnInterval;
    private int startX;
    private int middleLane;
    private int leftLane;
    private int rightLane;
    private int playerY;
    private int playerViewY;
    /**
     * bonusThreshold doubles after each bonus trigger, while bonusLimit keeps its startGame value
     * for the whole run.
     */
    private int bonusThreshold;
    private int bonusLimit;
    private Random random;
    private boolean crashed;
    private boolean paused;
    private boolean showingReady;
    private boolean bonusActive;
    private boolean spawningCoins;
    private Sprite coinIcon;
    private Sprite soundButton;
    private Image coinIconImage;
    private Image speedBoostImage;
    private Image readyImage;
    private Image pauseImage;
    private Image speedBarImage;
    private Image pauseButtonImage;
    private Sprite pauseButton;
    private Sprite speedBar;
    private int minMenuIndex;
    private int maxMenuIndex;
    private Image gameOverImage;
    private boolean movingLeft;
    private boolean movingRight;
    private Image soundImage;
}
