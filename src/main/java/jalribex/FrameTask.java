/*
 * A timer task that, on each tick, asks the canvas to repaint, so the canvas's paint work sets the
 * pace of every frame.
 */
package jalribex;

import java.util.TimerTask;

public final class FrameTask extends TimerTask
{

    FrameTask(SpeedRaceCanvas speedracecanvas)
    {
        canvas = speedracecanvas;
    }

    public final void run()
    {
        // the game advances in paint
        canvas.repaint();
    }

    private SpeedRaceCanvas canvas;
}
