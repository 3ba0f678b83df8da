package jalribex;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

// the device's full-screen canvas size, measured once on a canvas of its own
public final class Screen extends Canvas
{

    private Screen()
    {
        setFullScreenMode(true);
    }

    protected final void paint(Graphics g)
    {
    }

    private static final Screen screen = new Screen();
    public static final int WIDTH = screen.getWidth();
    public static final int HEIGHT = screen.getHeight();
}
