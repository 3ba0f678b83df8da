/*
 * Loads images from resources and scales them by nearest-neighbour sampling. A failed load prints
 * the exception and returns null, so callers must cope with null.
 */
package jalribex;

import javax.microedition.lcdui.Image;

public final class ImageUtil
{

    public static final Image scaleImage(Image image, int width, int height)
    {
        int srcWidth = image.getWidth();
        int srcHeight = image.getHeight();
        int src[] = new int[srcWidth * srcHeight];
        image.getRGB(src, 0, srcWidth, 0, 0, srcWidth, srcHeight);
        int dst[] = new int[width * height];
        for(int y = 0; y < height; y++)
        {
            // Each target pixel copies the source pixel at (x*srcWidth/width, y*srcHeight/height)
            // with integer division. Shrinking 100 wide to 50, x=3 reads source column 6.
            for(int x = 0; x < width; x++)
                dst[y * width + x] = src[((y * srcHeight) / height) * srcWidth + (x * srcWidth) / width];

        }

        return Image.createRGBImage(dst, width, height, true);
    }

    static final Image load(String path)
    {
        try
        {
            return Image.createImage(path);
        }
        catch(Exception exception)
        {
            System.out.println("Exception loading " + path + " " + exception);
        }
        return null;
    }

    public static Image exitImage = load("/res/exit.png");
}
