/*
 * Stand-in for MIDP's Sprite, built ahead of MicroEmulator 2.0.4's own. That one takes a frame of a
 * strip at the wrong place when it tests collisions pixel by pixel (it counts frames by rows, not
 * columns) and throws, so no car, hurdle or coin ever met the player there. This one holds only
 * what the game calls: frames laid out in rows of columns, painting the current frame, and
 * collisions of the frames' opaque pixels. The rest of the layer is the host's Layer.
 */
package javax.microedition.lcdui.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite extends Layer
{
    private final Image image;
    private final int columns;
    private final int frames;
    private int frame;

    public Sprite(Image image)
    {
        this(image, image.getWidth(), image.getHeight());
    }

    public Sprite(Image image, int frameWidth, int frameHeight)
    {
        super(0, 0, frameWidth, frameHeight, true);
        if (image.getWidth() % frameWidth != 0 || image.getHeight() % frameHeight != 0)
            throw new IllegalArgumentException();
        this.image = image;
        columns = image.getWidth() / frameWidth;
        frames = columns * (image.getHeight() / frameHeight);
    }

    public final int getFrame()
    {
        return frame;
    }

    public void setFrame(int index)
    {
        if (index < 0 || index >= frames)
            throw new IndexOutOfBoundsException();
        frame = index;
    }

    public void nextFrame()
    {
        frame = (frame + 1) % frames;
    }

    public final void paint(Graphics g)
    {
        if (isVisible())
            g.drawRegion(image, frameX(), frameY(), getWidth(), getHeight(), 0, getX(), getY(), Graphics.TOP | Graphics.LEFT);
    }

    public final boolean collidesWith(Sprite other, boolean pixelLevel)
    {
        if (!isVisible() || !other.isVisible())
            return false;
        int left = Math.max(getX(), other.getX());
        int top = Math.max(getY(), other.getY());
        int width = Math.min(getX() + getWidth(), other.getX() + other.getWidth()) - left;
        int height = Math.min(getY() + getHeight(), other.getY() + other.getHeight()) - top;
        if (width <= 0 || height <= 0)
            return false;
        if (!pixelLevel)
            return true;
        int[] mine = pixels(left, top, width, height);
        int[] theirs = other.pixels(left, top, width, height);
        for (int i = 0; i < mine.length; i++)
            if ((mine[i] >>> 24) != 0 && (theirs[i] >>> 24) != 0)
                return true;
        return false;
    }

    private int[] pixels(int left, int top, int width, int height)
    {
        int[] rgb = new int[width * height];
        image.getRGB(rgb, 0, width, frameX() + left - getX(), frameY() + top - getY(), width, height);
        return rgb;
    }

    private int frameX()
    {
        return (frame % columns) * getWidth();
    }

    private int frameY()
    {
        return (frame / columns) * getHeight();
    }
}
