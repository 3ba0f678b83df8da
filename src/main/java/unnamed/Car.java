/*
 * Holds one falling balloon: init loads the image picked by setType, scales it and cuts it into a
 * two-frame sprite. The caller places it with setX, moves it down by its speed each tick and
 * paints it. setType must precede init, and init any sprite call.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import jalribex.ImageUtil;
import jalribex.SpeedRaceCanvas;

public final class Car
{
	private Sprite sprite;
	private Image car;
	private SpeedRaceCanvas src;
	private int speed;
	private int type;
	public Car(SpeedRaceCanvas src,int no_of_obstacles)
	{
		this.src = src;
	}
	public final void setType(int t)
	{
		type=t;
	}
	public final void init()
	{
		loadImage(type);
		createSprite();
	}
	public final void loadImage(int i)
	{
		try
		{
			System.out.println("Value of i------------------------------------------  "+i);
			// The strip holds two frames; at SCREEN_WIDTH 240 each is 27 px, so the strip is 54.
			int picWidth=2*(int)(src.SCREEN_WIDTH*0.1125);
			int picHeight=(int)(src.SCREEN_HEIGHT*0.11875);
			car = Image.createImage("/res/items/balloon/b_"+i+".png");
			car = ImageUtil.scaleImage(car,picWidth,picHeight);
		}
		catch(Exception e)
		{
			System.out.println("Exception in loading Car "+e);
		}
	}
	public final void createSprite()
	{
		// Frame width is half the image, matching the two frames sized in loadImage.
		sprite=new Sprite(car,car.getWidth()/2,car.getHeight());
	}
	public final void setVisible(boolean t)
	{
		sprite.setVisible(t);
	}
	public final Sprite getSprite()
	{
		return sprite;
	}  
	public final void accelerate()
	{
		// Speed is in pixels per move, so each call drops the sprite 2 px more per tick.
		speed=speed+2;
	}
	public final void nextFrame()
	{
		sprite.nextFrame();
	}
	public final void setSpeed(int s)
	{
		speed=s;
	}
	public final int getSpeed()
	{
		return speed;
	}
	public final void move()
	{
		sprite.move(0,speed);
	}
	public final void setX(int x)
	{
		sprite.setPosition(x,0);
	}
	public final void paint(Graphics g)
	{
		sprite.paint(g);
	}
}
