/*
 * Checks rules of steering, the stored high score, sound switching, crashes and the options
 * screen. Each test starts the MIDlet afresh through Race and waits on pixels, canvas fields or
 * running sound lines.
 */
package jalribex;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStore;
import org.microemu.MIDletBridge;
import org.junit.Test;

import static jalribex.GameTest.BANNER;
import static jalribex.GameTest.highScore;
import static jalribex.Race.*;
import static org.junit.Assert.*;

/** The rules the game rests on, where a slip would not show in a plain race. */
public class GameRulesTest
{
    @Test
    public void steeringStopsAtTheOuterLanes()
    {
        race();
        press(52);
        // 26 and 161 are the car's left edges in the outer lanes. Holding the key 200 ms longer
        // must not move it past them.
        waitFor("the left lane", 2000, () -> playerX() == 26);
        sleep(200);
        assertEquals(26, playerX());
        release(52);
        press(54);
        waitFor("the right lane", 2000, () -> playerX() == 161);
        sleep(200);
        assertEquals(161, playerX());
        release(54);
    }

    @Test
    public void onlyAHigherScoreReplacesTheHighScore() throws Exception
    {
        race();
        // The deletion runs between two frames. Until the game writes again, opening the missing
        // store throws, and the wait below counts that as not yet.
        serially(() -> {
            try
            {
                RecordStore.deleteRecordStore("highscore");
            }
            catch(Exception e)
            {
                throw new AssertionError(e);
            }
        });
        waitFor("the first high score", 3000, () -> {
            try
            {
                return highScore() > 0;
            }
            catch(Exception e)
            {
                return false;
            }
        });
        // A stored score far above the race's must outlast 300 ms of racing. A stored 5.0 must be
        // replaced by a score higher than the one read before.
        serially(() -> ScoreStore.set("highscore", "100000.0"));
        sleep(300);
        assertEquals(100000.0, highScore(), 0);
        serially(() -> ScoreStore.set("highscore", "5.0"));
        double score = score();
        sleep(300);
        assertTrue(highScore() > score);
    }

    @Test
    public void soundTurnedOffStaysOffThroughPauseAndHiding()
    {
        start();
        // Key 42 switches sound off on the ready picture, so no music may start with the race,
        // after pause and resume, or after the canvas is hidden and shown.
        key(42);
        waitFor("the race", 5000, () -> pixel(120, 160) == ROAD);
        sleep(300);
        assertFalse("silent when the race begins", musicPlaying());
        tap(10, 300);
        tap(10, 300);
        waitFor("the race again", 3000, () -> !(Boolean)get("paused"));
        sleep(300);
        assertFalse(musicPlaying());
        Display display = Display.getDisplay(MIDletBridge.getCurrentMIDlet());
        display.setCurrent(new Form("elsewhere"));
        waitFor("the canvas hidden", 3000, () -> !canvas.isShown());
        display.setCurrent(canvas);
        waitFor("the canvas shown", 3000, canvas::isShown);
        sleep(300);
        assertFalse("silent when shown again", musicPlaying());
    }

    @Test
    public void soundStillComesBackAfterTurningOffAndOnOften()
    {
        race();
        // With the huge interval no car spawns to end the race. The 100 presses are an even count,
        // so sound ends up on.
        serially(() -> set("carSpawnInterval", 1000000));
        for(int i = 0; i < 100; i++)
        {
            key(42);
            sleep(15);
        }
        waitFor("the race music", 8000, Race::musicPlaying);
    }

    @Test
    public void aHurdleHitEndsTheRaceToo()
    {
        race();
        set("score", 200.0);
        press(52);
        waitFor("the car beside the middle lane", 3000, () -> playerX() <= 86);
        release(52);
        waitFor("the hurdle's explosion", 6000, () -> shows(EXPLOSION, 0, 150, 240, 280));
        waitFor("the crash banner", 3000, () -> pixel(120, 160) == BANNER);
    }

    @Test
    public void optionsScreenClosesOnAKeyAndExitsOnTheRightSoftKey()
    {
        race();
        crash();
        waitFor("the options screen", 8000, () -> pixel(120, 160) == OPTIONS);
        // Fire (-5) closes the options screen and the game-over screen follows. In the second run
        // the right soft key (-7) ends the MIDlet instead.
        key(-5);
        waitFor("the game-over screen", 2000, () -> pixel(20, 240) == GAME_OVER);
        race();
        crash();
        waitFor("the options screen", 8000, () -> pixel(120, 160) == OPTIONS);
        press(-7);
        waitFor("the MIDlet ended", 2000, Race::ended);
    }
}
