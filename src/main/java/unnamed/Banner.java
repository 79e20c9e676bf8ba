/*
 * Keeps one shared banner that scrolls a message leftward across a 20-pixel strip at the top of
 * the screen, moving one pixel per paint call after show starts it at the right edge; reset hides
 * it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Banner
{
	private int scrollX = 0;
	private String message = "";
	private byte state = 0;
	private int frameCount = 0;
	private int messageWidth = 0;

	private static Banner instance = null;

	public static Banner getInstance()
	{
		if (instance == null)
			instance = new Banner();
		return instance;
	}

	public final void reset()
	{
		this.state = 0;
		this.scrollX = 0;
		this.frameCount = 0;
		this.message = "";
	}

	public final void show(String msg)
	{
		this.scrollX = Core.Screen.width;
		this.state = 1;
		this.frameCount = 0;
		this.message = msg;
		this.messageWidth = Fonts.TextFont.stringWidth(msg);
	}

	public final void paint(Graphics g)
	{
		if (state == 1)
		{
			scrollX -= 1;
			// A pass ends when the text's right end reaches x=10, and since frameCount then
			// reaches 1 the banner hides after that single pass; e.g. screen width 240 and text
			// width 100 take 330 paints.
			if (scrollX + messageWidth <= 10)
			{
				frameCount += 1;
				scrollX = Core.Screen.width;
				if (frameCount == 1)
					state = 0;
			}
		}
		if (state == 1)
		{
			g.setColor(0xa8dbef);
			g.fillRect(0, 0, Core.Screen.width, 20);
			g.setColor(0xc6eefd);
			g.drawLine(0, 19, Core.Screen.width, 19);
			g.setColor(0x2d8dbd);
			g.drawLine(0, 20, Core.Screen.width, 20);

			Fonts.TextFont.drawString(g, message, this.scrollX, 2, 0);
		}
	}
}
