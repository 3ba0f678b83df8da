/*
 * Scrolls the road background as three copies of one road image stacked vertically. Each scroll
 * moves them down by a fortieth of the screen height and wraps the offset after one whole image
 * height. loadImages and createSprites must run before prepare, scroll, shift or paint, and reset
 * sets the starting offset and x for prepare.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import jalribex.ImageUtil;
import jalribex.SpeedRaceCanvas;

public final class Road
{
	private Sprite tiles[];
	private Image road;
	private SpeedRaceCanvas src;
	private int offset;
	private int x;
	public Road(SpeedRaceCanvas src)
	{
		this.src=src;
	}
	public final void loadImages()
	{
		try
		{
			// The image is twenty pixels wider than the screen, so with x at -10 from reset, ten
			// pixels overhang each side.
			int picWidth=src.SCREEN_WIDTH+20;
			int picHeight=src.SCREEN_HEIGHT;
			road = Image.createImage("/res/items/road/road.png");
			road = ImageUtil.scaleImage(road, picWidth, picHeight);
		}
		catch(Exception e)
		{
			System.out.println("Exception in loading Road "+e);
		}
	}
	public final void createSprites()
	{
		tiles=new Sprite[3];
		for(int i=0;i<tiles.length;i++)
			tiles[i]=new Sprite(road);
	}
	public final void reset()
	{
		offset=0;
		x=-10;
	}
	public final void prepare()
	{
		shift(offset, x);
	}
	// one step down, wrapping after a whole tile
	public final void scroll()
	{
		// For example, with a 320-high screen and road image each step is 8 pixels, and from 312
		// the next offset is 320 mod 320 = 0.
		shift((offset+src.SCREEN_HEIGHT/40)%road.getHeight(), x);
	}
	public final int getOffset()
	{
		return offset;
	}
	public final void shift(int offset,int x)
	{
		this.offset=offset;
		this.x=x;
		for(int i=0;i<tiles.length;i++)
			tiles[i].setPosition(x, offset+(i-1)*road.getHeight());
	}
	public final void paint(Graphics g)
	{
		for(int i=0;i<tiles.length;i++)
			tiles[i].paint(g);
	}
}
