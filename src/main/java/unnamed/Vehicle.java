/*
 * Holds the player sprite. loadImage sets a speed from screen width and scales a frame strip,
 * createSprite cuts that strip into frames, and move shifts the sprite sideways by that speed.
 * createSprite needs the same value given to loadImage so the frame count matches the strip.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import jalribex.ImageUtil;
import jalribex.SpeedRaceCanvas;

public final class Vehicle
{
	private Sprite sprite;
	private Image picture;
	private int speed;
	private SpeedRaceCanvas src;
	public Vehicle(SpeedRaceCanvas src)
	{
		this.src=src;
	}
	public final void loadImage(int i)
	{
		try
		{
			// At SCREEN_WIDTH 240 this is 5 px per step.
			speed=src.SCREEN_WIDTH/45;
			if(i==1)
			{
				// Type 1 is an eight-frame strip; at width 240 a frame is 58 px, the strip 464.
				int picWidth=8*(int)(src.SCREEN_WIDTH*0.24166666666666667); 
				int picHeight=(int)(src.SCREEN_HEIGHT*0.046875);
				picture = Image.createImage("/res/items/player/player"+i+".png");
				picture = ImageUtil.scaleImage(picture, picWidth, picHeight);
			}
			else
			{
				// Other types use six frames; at width 240 each is 42 px.
				int picWidth=6*(int)(src.SCREEN_WIDTH*0.175);
				int picHeight=(int)(src.SCREEN_HEIGHT*0.25);
				picture = Image.createImage("/res/items/player/player"+i+".png");
				picture = ImageUtil.scaleImage(picture, picWidth, picHeight);
			}
		}
		catch(Exception e)
		{
			System.out.println("Exception in loading Player "+e);
		}
	}    
	public final void createSprite(int i)
	{
		if(i==1)
		{
			sprite=new Sprite(Image.createImage(picture), picture.getWidth()/8, picture.getHeight());
		}
		else
			sprite=new Sprite(Image.createImage(picture), picture.getWidth()/6, picture.getHeight());
	}
	public final Sprite getSprite()
	{
		return sprite;
	}
	public final void setPosition(int x,int y)
	{
		sprite.setPosition(x, y);
	}
	public final int getX()
	{
		return sprite.getX();
	}
	public final void move(int d)
	{
		// d sets direction and steps: -1 moves one speed to the left.
		sprite.move(d*speed, 0);
	}
	public final void paint(Graphics g)
	{
		sprite.paint(g);
	}
}
