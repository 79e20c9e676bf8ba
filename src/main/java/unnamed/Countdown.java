package unnamed;

import javax.microedition.lcdui.Image;

public class Countdown
{
	/**
	 * Seconds left
	 */
	public int secondsLeft;

	/**
	 * Is this timer running
	 */
	public boolean running;

	/**
	 * Track startime timestamp time
	 */
	private long startTime;

	/**
	 * Total time allocated
	 */
	private long duration;

	public int posX;
	public int posY;

	public Countdown(int posX, int posY)
	{
		this.posX = posX;
		this.posY = posY;
	}

	/**
	 * Stops the timer instance
	 */
	public final void stop()
	{
		this.running = false;
	}

	/**
	 * Starts the timer instance
	 * 
	 * @param duration Time allocated
	 */
	public final void start(long duration)
	{
		this.running = true;
		this.duration = duration;
		this.startTime = System.currentTimeMillis();
	}

	/**
	 * Refreshes the timer instance
	 */
	public final void tick()
	{
		if (running)
		{
			long time = System.currentTimeMillis();

			// Time left is worked out from the clock, so duration is in seconds.
			int timeDiff = (int) ((time - startTime) / 1000);
			secondsLeft = (int) (duration - timeDiff);

			// Zero or below ends the timer. It then waits busily for one second before
			// stopping and calling Game.onTimeout.
			if (secondsLeft <= 0)
			{
				long waitStart = System.currentTimeMillis();
				while (((time = System.currentTimeMillis()) - waitStart) <= 1000)
				{
				}
				running = false;
				Game.onTimeout();
			}
		}
	}

	public Countdown()
	{
	}

	/**
	 * Nearest-neighbour scaling. For example, scaling width 40 to 20 makes output column 3 read
	 * source column 6.
	 */
	public static Image scaleImage(Image original, int nw, int nh)
	{
		int w = original.getWidth();
		int h = original.getHeight();
		int[] pixels = new int[w * h];
		original.getRGB(pixels, 0, w, 0, 0, w, h);
		int[] scaled = new int[nw * nh];
		for (int y = 0; y < nh; y++)
		{
			int ysrc = (y * h) / nh;
			for (int x = 0; x < nw; x++)
			{
				int xsrc = ((x * w) / nw);
				scaled[(nw * y) + x] = pixels[(w * ysrc) + xsrc];
			}
		}
		return Image.createRGBImage(scaled, nw, nh, true);
	}
}
