/*
 * Plays the whole game through the headless MIDlet host with Race's helpers. Each test starts or
 * races afresh, then presses keys, taps and reads pixels to check what a player sees. Screen
 * checks match pixels against the top-left colour of each game image. Canvas fields, read or
 * written through reflection, supply numbers shown only as text or skip ahead in the game.
 * Clearing OptionsScreen.content before a crash lets a test wait for the game-over screen without
 * closing the options picture first.
 */
package jalribex;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStore;
import org.junit.Test;
import unnamed.Coin;
import unnamed.Road;

import static jalribex.Race.*;
import static org.junit.Assert.*;

/** The game as a player plays it: its races, keys, taps and screens, played through the MIDlet. */
public class GameTest
{
    /**
     * Each colour is an image's top-left pixel with alpha masked off. A screen pixel of that
     * colour is taken to mean the image is drawn there.
     */
    static final int CAR = colour("/res/items/balloon/b_1.png");
    static final int OTHER_CAR = colour("/res/items/balloon/b_2.png");
    static final int BONUS_CARS[] = {colour("/res/items/balloon/b_4.png"), colour("/res/items/balloon/b_5.png")};
    static final int HURDLE = colour("/res/items/blast/hurdle1.png");
    static final int COIN = colour("/res/items/coin/coin.png");
    static final int BANNER = colour("/res/items/blast/banner.png");
    static final int PAUSED = colour("/res/items/score/pause.png");
    static final int BONUS = colour("/res/items/score/speedboost.png");
    static final int WHITE = 0xffffff;
    static final int BLACK = 0;

    @Test
    public void startShowsReadyThenRacesWithMusic()
    {
        // The test uses start rather than race, because the ready picture must give way to the
        // road by itself, without a tap.
        start();
        waitFor("the race after about 50 frames", 5000, () -> pixel(120, 160) == ROAD);
        waitFor("the race music", 2000, Race::musicPlaying);
    }

    @Test
    public void steeringMovesTheCarWhileHeld()
    {
        race();
        int start = playerX();
        press(54);
        waitFor("the car going right", 2000, () -> playerX() > start);
        release(54);
        // The 150 ms pause lets the frame in progress after the release finish. The car must then
        // hold still between two readings 300 ms apart.
        sleep(150);
        int right = playerX();
        sleep(300);
        assertEquals(right, playerX());
        // A pointer held on the left of the screen steers left while it stays pressed.
        display().pointerPressed(20, 150);
        waitFor("the car going left", 2000, () -> playerX() < right);
        display().pointerReleased(20, 150);
        sleep(150);
        int left = playerX();
        sleep(300);
        assertEquals(left, playerX());
    }

    @Test
    public void trafficComesDownTheLanesAndTheScoreCounts()
    {
        race();
        // carSpawnInterval starts at 35, and the final wait expects 34 once 100 frames have
        // passed.
        assertEquals(35, get("carSpawnInterval"));
        set("score", 200.0);
        // The road's scroll offset and a screenshot are taken now, to show later that the road
        // moved and the score text changed.
        int road = ((Road)get("road")).getOffset();
        int shown[] = screen();
        double score = score();
        // The left-lane car is looked for in columns 40 to 59, first near the top and then lower,
        // so it must be moving down.
        waitFor("a car in the left lane", 3000, () -> shows(CAR, 40, 0, 60, 100));
        waitFor("it coming down", 2000, () -> shows(CAR, 40, 150, 60, 250));
        waitFor("a hurdle past 200", 4000, () -> shows(HURDLE, 0, 0, 240, 280));
        waitFor("a car in the right lane", 3000, () -> shows(OTHER_CAR, 165, 0, 185, 280));
        assertTrue(score() > score);
        assertNotEquals(road, ((Road)get("road")).getOffset());
        int now[] = screen();
        boolean scoreShown = false;
        // The score text counts as changed where any pixel in rows 283–301, columns 60–179,
        // differs in being white between the two screenshots.
        for(int y = 283; y < 302; y++)
            for(int x = 60; x < 180; x++)
                scoreShown |= (now[y * 240 + x] == WHITE) != (shown[y * 240 + x] == WHITE);
        assertTrue("the score shown at the bottom changes", scoreShown);
        waitFor("denser traffic after 100 frames", 3000, () -> (Integer)get("carSpawnInterval") == 34);
    }

    @Test
    public void drivingThroughCoinsCollectsThem()
    {
        race();
        // Both fields change between the same two frames. The huge interval keeps cars away, and
        // frameCount 148 brings a coin row within the wait.
        serially(() -> {
            set("carSpawnInterval", 1000000);
            set("frameCount", 148);
        });
        waitFor("a row of coins", 3000, () -> shows(COIN, 0, 0, 240, 120));
        int pixels[] = screen();
        int lane = 0;
        // pixels is row-major, so the first coin pixel's index modulo 240 is its column. Under 80
        // steers left, over 150 steers right, otherwise no steering.
        while(pixels[lane] != COIN)
            lane++;
        int key = lane % 240 < 80 ? 52 : lane % 240 > 150 ? 54 : 0;
        if(key != 0)
        {
            press(key);
            waitFor("the coins' lane", 2000, () -> key == 52 ? playerX() == 26 : playerX() == 161);
            release(key);
        }
        double before[] = new double[3];
        serially(() -> {
            before[0] = score();
            before[1] = (Integer)get("frameCount");
            before[2] = (Integer)get("coinsCollected");
        });
        waitFor("coins collected", 3000, () -> (Integer)get("coinsCollected") > 1);
        // The score rises by one per frame and three per coin. From 300, 10 frames and 2 coins
        // give 316.
        serially(() -> assertEquals(before[0] + (Integer)get("frameCount") - before[1] + 3 * ((Integer)get("coinsCollected") - before[2]), score(), 0));
        waitFor("a collected coin flying up", 3000, () -> {
            boolean collected[] = (boolean[])get("coinCollected");
            Coin coins[] = (Coin[])get("coins");
            for(int i = 0; i < coins.length; i++)
                if(collected[i] && coins[i].getSprite().getY() < 150)
                    return true;
            return false;
        });
    }

    @Test
    public void crashExplodesShakesAndEndsTheGame()
    {
        race();
        OptionsScreen.content = null;
        crash();
        // While the screen shakes, the road is drawn shifted and white shows at column 1. By the
        // time the banner is up, the road is back and the music has stopped.
        waitFor("the road shaken aside", 3000, () -> pixel(1, 150) == WHITE);
        waitFor("the crash banner", 3000, () -> pixel(120, 160) == BANNER);
        assertFalse(musicPlaying());
        assertEquals(ROAD, pixel(1, 150));
        waitFor("the game-over screen", 5000, () -> pixel(20, 240) == GAME_OVER);
        assertTrue("the high score", shows(BLACK, 130, 117, 200, 135));
        assertTrue("the score", shows(BLACK, 130, 173, 200, 191));
    }

    @Test
    public void highScoreOutlivesTheMidlet() throws Exception
    {
        race();
        // Deleting the store first makes this race's score the only one stored.
        RecordStore.deleteRecordStore("highscore");
        OptionsScreen.content = null;
        crash();
        waitFor("the game-over screen", 8000, () -> pixel(20, 240) == GAME_OVER);
        double score = score();
        assertEquals(score, highScore(), 0);
        press(-7);
        waitFor("the MIDlet ended", 2000, Race::ended);
        race();
        assertEquals(score, highScore(), 0);
    }

    static double highScore() throws Exception
    {
        // false means a missing store is not created, so the call throws instead of returning an
        // empty store.
        RecordStore store = RecordStore.openRecordStore("highscore", false);
        try
        {
            // Record 1 holds the score as text. The finally block closes the store even when
            // parsing fails.
            return Double.parseDouble(new String(store.getRecord(1)));
        }
        finally
        {
            store.closeRecordStore();
        }
    }

    @Test
    public void pauseButtonAndLeftSoftKeyPauseAndResume()
    {
        race();
        tap(10, 300);
        waitFor("the pause picture", 3000, () -> pixel(120, 160) == PAUSED);
        double score = score();
        // While paused, the score must stay the same over 300 ms and the music must be off.
        sleep(300);
        assertEquals(score, score(), 0);
        assertFalse(musicPlaying());
        tap(10, 300);
        waitFor("the race again", 3000, () -> pixel(120, 160) == ROAD && score() > score);
        waitFor("the race music again", 3000, Race::musicPlaying);
        key(-6);
        waitFor("the pause picture", 3000, () -> pixel(120, 160) == PAUSED);
        key(-6);
        waitFor("the race again", 3000, () -> pixel(120, 160) == ROAD);
    }

    @Test
    public void soundTurnsOffAndOn()
    {
        race();
        waitFor("the race music", 3000, Race::musicPlaying);
        // Key 42 and a tap at (220,60) each toggle the sound. Hiding the canvas silences it, and
        // showing it again brings the music back.
        key(42);
        waitFor("silence", 3000, () -> !musicPlaying());
        key(42);
        waitFor("the race music", 3000, Race::musicPlaying);
        tap(220, 60);
        waitFor("silence", 3000, () -> !musicPlaying());
        tap(220, 60);
        waitFor("the race music", 3000, Race::musicPlaying);
        Display display = Display.getDisplay(org.microemu.MIDletBridge.getCurrentMIDlet());
        display.setCurrent(new Form("elsewhere"));
        waitFor("silence while hidden", 3000, () -> !musicPlaying());
        display.setCurrent(canvas);
        waitFor("the race music when shown", 3000, Race::musicPlaying);
    }

    @Test
    public void scoreThresholdsSwapCarsThenOpenTheBonusLevel()
    {
        race();
        set("score", 498.0);
        // Each score is set just short of a value the game reacts to, so the per-frame score gain
        // reaches it within a few frames.
        waitFor("the other car types", 3000, () -> shows(BONUS_CARS[0], 0, 0, 240, 280) || shows(BONUS_CARS[1], 0, 0, 240, 280));
        set("score", 998.0);
        waitFor("the next threshold", 3000, () -> (Integer)get("bonusThreshold") == 2000);
        set("score", 1998.0);
        waitFor("BONUS LEVEL", 3000, () -> pixel(120, 160) == BONUS);
        waitFor("coins only", 5000, () -> shows(COIN, 0, 0, 240, 280));
        for(int colour : new int[] {CAR, OTHER_CAR, BONUS_CARS[0], BONUS_CARS[1], HURDLE})
            assertFalse(shows(colour, 0, 0, 240, 280));
        set("bonusTimer", 595);
        // Moving bonusTimer ahead ends the bonus level within the wait. The READY FOR GAME picture
        // shows first, then bonusActive clears.
        waitFor("READY FOR GAME", 3000, () -> pixel(120, 160) == BONUS);
        waitFor("the race again", 3000, () -> !(Boolean)get("bonusActive") && pixel(120, 160) != BONUS);
    }

    @Test
    public void menuKeysAndTapsOpenTheLinks()
    {
        race();
        // During a race the bottom strip opens nothing, so urls, which gathers each link the host
        // reports, stays empty.
        tap(120, 300);
        sleep(300);
        assertTrue("the bottom strip is a link on the game-over screen only", urls.isEmpty());
        OptionsScreen.content = null;
        crash();
        waitFor("the game-over screen", 8000, () -> pixel(20, 240) == GAME_OVER);
        // On the game-over screen, -1 and -2 move the green selection between the top and bottom
        // links, and -5 opens the selected one. Taps open them directly.
        key(-1);
        waitFor("the top link selected", 3000, () -> pixel(120, 50) == 0x00ff00);
        key(-5);
        waitFor("the store link", 3000, () -> urls.contains(Links.storeLink));
        key(-2);
        key(-2);
        waitFor("the bottom link selected", 3000, () -> pixel(120, 268) == 0x00ff00);
        key(-5);
        waitFor("the more link", 3000, () -> urls.contains(Links.moreLink));
        urls.clear();
        tap(100, 20);
        waitFor("the store link", 3000, () -> urls.contains(Links.storeLink));
        tap(120, 300);
        waitFor("the more link", 3000, () -> urls.contains(Links.moreLink));
    }

    @Test
    public void rightSoftKeyAndExitIconEndTheMidlet()
    {
        race();
        press(-7);
        waitFor("the MIDlet ended by the right soft key", 2000, Race::ended);
        race();
        // A press alone on the exit icon ends the MIDlet, without a release.
        display().pointerPressed(230, 310);
        waitFor("the MIDlet ended by the exit icon", 2000, Race::ended);
    }

    @Test
    public void otherOrientationIsRefusedUntilTurnedBack()
    {
        race();
        // In landscape a message replaces the game, and keys 42 and -6 change neither sound nor
        // pause until portrait returns.
        resize(320, 240);
        waitFor("the orientation message", 3000, () -> pixel(120, 30) == 0x191919 && shows(WHITE, 0, 55, 240, 130));
        key(42);
        key(-6);
        sleep(300);
        assertTrue("keys are ignored", musicPlaying());
        assertFalse("keys are ignored", (Boolean)get("paused"));
        resize(240, 320);
        waitFor("the race again", 3000, () -> pixel(120, 160) == ROAD);
        double score = score();
        key(-5);
        waitFor("the race going on after fire", 3000, () -> score() > score);
    }

    @Test
    public void optionsScreenTakesOverAfterACrash()
    {
        race();
        crash();
        // Without clearing content, the options picture covers the centre after a crash. A tap
        // closes it.
        waitFor("the options screen", 8000, () -> pixel(120, 160) == OPTIONS);
        tap(120, 160);
        waitFor("the game-over screen", 2000, () -> pixel(20, 240) == GAME_OVER);
    }
}
