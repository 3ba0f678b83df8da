/*
 * Shows a picture centred over the game and hands control back to the canvas. Key -7 exits the
 * MIDlet. Any other key, or a pointer release, clears the picture and puts the canvas back into
 * its playing state.
 */
package jalribex;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// the screen the canvas hands over to after a crash while it has content
public final class OptionsScreen
{

    OptionsScreen(JalriBex jalribex)
    {
        midlet = jalribex;
        content = ImageUtil.load("/res/options.png");
    }

    public final void setScreenSize(int i, int j)
    {
        width = i;
        height = j;
    }

    public final void paint(Graphics g)
    {
        // After close the static picture is null, so nothing is drawn until a new instance loads
        // it again.
        if(content != null)
            g.drawImage(content, width / 2, height / 2, Graphics.HCENTER | Graphics.VCENTER);
    }

    public final void keyPressed(int i)
    {
        if(i == -7)
            midlet.exitApp();
        else
            close();
    }

    public final void pointerReleased(int i, int j)
    {
        close();
    }

    private void close()
    {
        content = null;
        SpeedRaceCanvas.currentState = SpeedRaceCanvas.statePlaying;
    }

    public static Image content;
    private JalriBex midlet;
    private int width;
    private int height;
}
