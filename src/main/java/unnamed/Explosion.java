/*
 * Wraps a single-frame explosion sprite that is a quarter of the screen wide and 18.75% of it
 * high. loadImage and then createSprite must run before the position, visibility and paint calls.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import jalribex.ImageUtil;
import jalribex.SpeedRaceCanvas;

public final class Explosion
{
	private Sprite sprite;
	private Image blast;
	private SpeedRaceCanvas src;
	public Explosion(SpeedRaceCanvas src)
	{
		this.src=src;
	}
	public final void loadImage()
	{
		try
		{
			// On a 240x320 screen this gives 60 by 60 pixels.
			int picWidth=(int)(src.SCREEN_WIDTH*0.25);
			int picHeight=(int)(src.SCREEN_HEIGHT*0.1875);
			blast = Image.createImage("/res/items/blast/explosion.png");
			blast = ImageUtil.scaleImage(blast, picWidth, picHeight);
		}
		catch(Exception e)
		{
			System.out.println("Exception in loading Explosion "+e);
		}
	}
	public final void createSprite()
	{
		// The whole image is one frame, so this sprite has nothing to animate.
		sprite=new Sprite(blast);
	}
	public final Sprite getSprite()
	{
		return sprite;
	}
	public final void setVisible(boolean t)
	{
		sprite.setVisible(t);
	}
	public final void setPosition(int x,int y)
	{
		sprite.setPosition(x, y);
	}
	public final void paint(Graphics g)
	{
		sprite.paint(g);
	}
}
