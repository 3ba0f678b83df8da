/*
 * Loads a hurdle picture, scales it and wraps it in a Sprite whose frames are half the image
 * width, placed at the top of the screen and stepped downward on each move call. loadImage must
 * run before createSprite, and createSprite before any other call that uses the sprite.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import jalribex.ImageUtil;
import jalribex.SpeedRaceCanvas;

public final class Hurdle
{
	private Sprite sprite;
	private Image hurdle;
	private SpeedRaceCanvas src;
	private int speed;
	public Hurdle(SpeedRaceCanvas src)
	{
		this.src=src;
		// Downward step per move, scaled to the screen; a 320-pixel-high screen gives 4 pixels.
		speed=src.SCREEN_HEIGHT/80;
	}
	
	public final void loadImage(int noOfBlast)
	{
		try
		{
			// Doubled so that each of the two side-by-side frames is 0.1125 of the screen width.
			int picWidth=2*(int)(src.SCREEN_WIDTH*0.1125);
			int picHeight=(int)(src.SCREEN_HEIGHT*0.11875);
			hurdle = Image.createImage("/res/items/blast/hurdle1.png");
			hurdle = ImageUtil.scaleImage(hurdle, picWidth, picHeight);
		}
		catch(Exception e)
		{
			System.out.println("Exception loading Bomb "+e);
		}
	}
	public final void createSprite()
	{
		sprite=new Sprite(hurdle,hurdle.getWidth()/2,hurdle.getHeight());
	}
	public final void setX(int x)
	{
		// The vertical position is always reset to the top edge.
		sprite.setPosition(x, 0);
	}
	public final void hide(boolean t)
	{
		sprite.setVisible(false);
	}
	public final void setSpeed(int s)
	{
		speed=s;
	}
	public final void move()
	{
		sprite.move(0, speed);
	}
	public final Sprite getSprite()
	{
		return sprite;
	}
	public final void paint(Graphics g)
	{
		sprite.paint(g);
	}
}
