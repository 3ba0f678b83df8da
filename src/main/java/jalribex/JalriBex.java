/*
 * MIDlet entry point: on the first start it builds the race canvas and starts its game, then on
 * every start makes that canvas the current display. exitApp runs destroyApp before
 * notifyDestroyed.
 */
package jalribex;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class JalriBex extends MIDlet
{

    public final void startApp()
    {
        // A later startApp, such as one after a pause, shows the existing game rather than
        // building and starting a new one.
        if(canvas == null)
        {
            canvas = new SpeedRaceCanvas(this);
            canvas.startGame();
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    public final void pauseApp()
    {
    }

    public final void destroyApp(boolean flag)
    {
    }

    public final void exitApp()
    {
        destroyApp(true);
        notifyDestroyed();
    }

    private SpeedRaceCanvas canvas;
}
