package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class SoundPlayer
{
	private Player player;
	public SoundPlayer()
	{
	}
	// sound 1 is the race music, looping while it plays
	public final void play(int i)
	{
		try
		{
			// while a player exists, further calls do nothing and i is ignored until stop
			if(player==null)
			{
				player = Manager.createPlayer(getClass().getResourceAsStream("/res/sound/sound"+i+".wav"), "audio/x-wav");
				// -1 loops without end
				player.setLoopCount(-1);
				player.start();
			}
		}
		catch(Exception e)
		{
			System.out.println("Exception in playing Sound "+e);
		}
	}
	// close stops the music too; a stop before it would have the host close the player a second time, at once, from its own thread
	public final void stop(int i)
	{
		try
		{
			if(player!=null)
			{
				player.close();
			}
		}
		catch(Exception e)
		{
			System.out.println("Exception in stopping Sound "+e);
		}
		// cleared even when close fails, so the next play builds a new player
		player=null;
	}
}
