package jalribex;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;
import javax.imageio.ImageIO;
import javax.microedition.lcdui.Display;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.DeviceDisplayImpl;
import org.microemu.device.impl.Rectangle;

import static org.junit.Assert.assertTrue;

/** The game as a player has it: the MIDlet in MicroEmulator's headless host, its screen, keys, taps and sound. */
final class Race
{
    static final int READY = colour("/res/items/score/ready.png");
    static final int ROAD = colour("/res/items/road/road.png");
    static final int PLAYER = colour("/res/items/player/player2.png");
    static final int GAME_OVER = colour("/res/item/decorator/score.png");
    static final int OPTIONS = colour("/res/options.png");
    static final int EXPLOSION = colour("/res/items/blast/explosion.png");
    static final List<String> urls = new Vector<String>();
    static SpeedRaceCanvas canvas;

    /** A fresh start of the MIDlet, as a player starts it, on its ready picture. */
    static void start()
    {
        // The first call boots the headless host. Later calls restart the MIDlet in it, so the
        // screen size and the static state the last test changed are reset first.
        if(MIDletBridge.getMicroEmulator() == null)
        {
            // Every host message adds its last word; link openings are read from this list.
            Message.addListener((level, title, text, throwable) -> urls.add(text.substring(text.lastIndexOf(' ') + 1)));
            Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "240", "320", "jalribex.JalriBex"});
        } else
        {
            screenSize(240, 320);
            SpeedRaceCanvas.currentState = SpeedRaceCanvas.statePlaying;
            ((Common)MIDletBridge.getMicroEmulator()).initMIDlet(true);
        }
        waitFor("the ready picture", 5000, () -> {
            Object current = Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
            // The assignment keeps canvas current for get and set.
            return current instanceof SpeedRaceCanvas && (canvas = (SpeedRaceCanvas)current).isShown() && pixel(120, 160) == READY;
        });
        // Messages from start-up are dropped.
        urls.clear();
    }

    /** Started and tapped past the ready picture: the race is on. */
    static void race()
    {
        start();
        sleep(800);
        tap(120, 160);
        waitFor("the road", 3000, () -> pixel(120, 160) == ROAD);
    }

    /** Steers into the left lane, where the first car comes down, until the car explodes. */
    static void crash()
    {
        press(52);
        waitFor("the explosion", 5000, () -> shows(EXPLOSION, 0, 150, 240, 280));
    }

    static DisplayAccess display()
    {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static void press(int key)
    {
        display().keyPressed(key);
    }

    static void release(int key)
    {
        display().keyReleased(key);
    }

    static void key(int key)
    {
        press(key);
        release(key);
    }

    static void tap(int x, int y)
    {
        display().pointerPressed(x, y);
        display().pointerReleased(x, y);
    }

    /** Changes the device's screen, as turning the phone or resizing the window does. */
    static void resize(int width, int height)
    {
        screenSize(width, height);
        // The canvas learns of the new size only through sizeChanged.
        display().sizeChanged();
    }

    static void screenSize(int width, int height)
    {
        ((DeviceDisplayImpl)DeviceFactory.getDevice().getDeviceDisplay()).setDisplayRectangle(new Rectangle(0, 0, width, height));
    }

    /** Runs between two frames, on the thread that paints them and takes keys and taps. */
    static void serially(Runnable runnable)
    {
        // callSerially runs the code on the painting thread between frames; the latch holds the
        // caller until it has run.
        CountDownLatch done = new CountDownLatch(1);
        Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(() -> {
            runnable.run();
            done.countDown();
        });
        try
        {
            done.await();
        }
        catch(InterruptedException e)
        {
            throw new AssertionError(e);
        }
    }

    /** What the screen shows, read between two frames. */
    static int[] screen()
    {
        // The screen is read as a 240 by 320 portrait, pixel at y * 240 + x.
        int pixels[] = new int[240 * 320];
        serially(() -> DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage().getRGB(pixels, 0, 240, 0, 0, 240, 320));
        for(int i = 0; i < pixels.length; i++)
            pixels[i] &= 0xffffff;
        return pixels;
    }

    static int pixel(int x, int y)
    {
        return screen()[y * 240 + x];
    }

    /** Whether the colour stands anywhere in the rectangle. */
    static boolean shows(int colour, int left, int top, int right, int bottom)
    {
        int pixels[] = screen();
        for(int y = top; y < bottom; y++)
            for(int x = left; x < right; x++)
                if(pixels[y * 240 + x] == colour)
                    return true;
        return false;
    }

    /** The left edge of the player's car, -1 where it is not seen. */
    static int playerX()
    {
        int pixels[] = screen();
        for(int x = 0; x < 240; x++)
            if(pixels[260 * 240 + x] == PLAYER)
                return x;
        return -1;
    }

    static boolean musicPlaying()
    {
        // Any running Java Sound data line on any mixer counts as the music.
        for(Mixer.Info info : AudioSystem.getMixerInfo())
            for(Line line : AudioSystem.getMixer(info).getSourceLines())
                if(line instanceof DataLine && ((DataLine)line).isRunning())
                    return true;
        return false;
    }

    static boolean ended()
    {
        // Ended once the host holds no JalriBex any more.
        return !(MIDletBridge.getCurrentMIDlet() instanceof JalriBex);
    }

    static int colour(String resource)
    {
        try
        {
            // The top-left pixel stands for the whole picture.
            return ImageIO.read(Race.class.getResource(resource)).getRGB(0, 0) & 0xffffff;
        }
        catch(Exception e)
        {
            throw new AssertionError(e);
        }
    }

    /** A field of the canvas, where a test needs a number the screen shows as text, or must skip ahead. */
    static Object get(String name)
    {
        try
        {
            return field(name).get(canvas);
        }
        catch(IllegalAccessException e)
        {
            throw new AssertionError(e);
        }
    }

    static void set(String name, Object value)
    {
        try
        {
            // The boxed value must convert to the field's type, such as a Double for score.
            field(name).set(canvas, value);
        }
        catch(IllegalAccessException e)
        {
            throw new AssertionError(e);
        }
    }

    private static Field field(String name)
    {
        try
        {
            // Only fields declared in SpeedRaceCanvas itself; access is forced for private ones.
            Field field = SpeedRaceCanvas.class.getDeclaredField(name);
            field.setAccessible(true);
            return field;
        }
        catch(NoSuchFieldException e)
        {
            throw new AssertionError(e);
        }
    }

    static double score()
    {
        return (Double)get("score");
    }

    static void waitFor(String what, long millis, BooleanSupplier condition)
    {
        long end = System.currentTimeMillis() + millis;
        while(!condition.getAsBoolean())
        {
            // The condition is checked at least once, every 20 ms, and the test fails once the
            // time is up.
            assertTrue("waited for " + what, System.currentTimeMillis() < end);
            sleep(20);
        }
    }

    static void sleep(long millis)
    {
        try
        {
            Thread.sleep(millis);
        }
        catch(InterruptedException e)
        {
            throw new AssertionError(e);
        }
    }
}
