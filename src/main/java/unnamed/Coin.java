/*
 * Wraps a coin sprite whose image is a strip of four frames. loadImage must run before
 * createSprite, and createSprite must run before any of the sprite calls, which otherwise meet a
 * null field.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import jalribex.ImageUtil;
import jalribex.SpeedRaceCanvas;

public final class Coin
{
	private Sprite sprite;
	private Image coin;
	private SpeedRaceCanvas src;
	public Coin(SpeedRaceCanvas src)
	{
		this.src=src;
	}
	public final void loadImage()
	{
		try
		{
			// The frame width is truncated before it is multiplied by four, so the strip divides
			// evenly into four frames, as the Sprite constructor requires. On a 240-wide screen
			// that gives 4*19=76.
			int picWidth=4*(int)(src.SCREEN_WIDTH*0.083);
			int picHeight=(int)(src.SCREEN_HEIGHT*0.0625);
			coin = Image.createImage("/res/items/coin/coin.png");
			coin = ImageUtil.scaleImage(coin, picWidth, picHeight);
		}
		catch(Exception e)
		{
			System.out.println("Exception in loading Coin "+e);
		}
	}
	public final void createSprite()
	{
		sprite=new Sprite(coin,coin.getWidth()/4,coin.getHeight());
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
	public final void move(int dx,int dy)
	{
		sprite.move(dx, dy);
	}
	public final void animate()
	{
		// Steps through the four frames, wrapping from the last one back to the first.
		sprite.nextFrame();
	}
	public final void paint(Graphics g)
	{
		sprite.paint(g);
	}
}
