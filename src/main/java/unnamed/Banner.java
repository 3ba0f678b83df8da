/*
 * Loads the banner picture and scales it to three quarters of the screen width and 15% of its
 * height. getImage returns null if loadImage failed or was never called.
 */
package unnamed;

import javax.microedition.lcdui.Image;
import jalribex.ImageUtil;
import jalribex.SpeedRaceCanvas;

public final class Banner
{
	private Image banner;
	private SpeedRaceCanvas src;
	public Banner(SpeedRaceCanvas src)
	{
		this.src=src;
	}
	public final void loadImage()
	{
		try
		{
			// For example, a 240x320 screen gives a 180 by 48 pixel banner.
			int picWidth=(int)(src.SCREEN_WIDTH*0.75);
			int picHeight=(int)(src.SCREEN_HEIGHT*0.15);
			banner = Image.createImage("/res/items/blast/banner.png");
			banner = ImageUtil.scaleImage(banner, picWidth, picHeight);
		}
		catch(Exception e)
		{
			System.out.println("Exception in loading Banner "+e);
		}
	}
	public final Image getImage()
	{
		return banner;
	}
}
