/*
 * A map creature that wanders at random: update picks a new direction (left, right, up, down or
 * idle) after a random delay or when its path is blocked, moves one pixel unless the map blocks
 * it, clamps the position for some kinds and flips between two walk frames. Status is a bit mask
 * of effects; setStatus and clearStatus recompute the label in the health bar and the width of the
 * yellow bar drawn above the creature. draw shifts map coordinates by the background offset and
 * cuts the current frame from a sprite strip whose frames start 24 pixels in.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Monster extends MapObject
{

	/**
	 * These flags are selectors for clearStatus, not status bits: clearStatus maps SLOW, POISON,
	 * BURN and WEAK to bits 1, 4, 8 and 2.
	 */
	public static byte SLOW_FLAG = 1;

	public static byte POISON_FLAG = 2;

	public static byte BURN_FLAG = 3;

	public static byte WEAK_FLAG = 4;

	/**
	 * Delays in milliseconds between random direction changes. delayIndex picks one of them at
	 * random.
	 */
	private static short MOTION_DELAY[] = { 1000, 2000, 3000, 4000, 5000, 5500 };

	private int typeId;

	private int imageIndex;

	private byte kind;

	private byte direction;

	private byte lastDirection;

	private byte moveInterval;

	/**
	 * Bit mask: bit 1 scales speed to 75 percent, and bits 4, 8 and 2 each take off 25 more
	 * points; refreshStatus labels bits 4, 8, 2 in that priority, otherwise a default text.
	 */
	private byte status;

	/**
	 * Zero while idle (direction 4), which pins the walk frame at 0.
	 */
	private byte turn;

	private int buffTime;

	private int slowTime;

	private int poisonTime;

	private HealthBar healthBar;

	private Image sprite;

	private byte transform;

	/**
	 * Walk frame, 0 or 1, selecting the column in the sprite strip.
	 */
	private byte bottomFrame;

	private byte delayIndex;

	private long lastChangeTime;

	private boolean needChangeDirection;

	private String buffTimeText;
	private String slowTimeText;
	private String poisonTimeText;

	private static Random rand = new Random();

	private int xScreen;
	private int yScreen;
	/**
	 * Yellow bar width in pixels, width * speedFor(status) / 100.
	 */
	private int rate;
	private int waitFramesEndSprite = 0;

	public Monster(Image sprite, int typeId, int x, int y, int xHead, int yHead, byte kind, int itemId, int imageIndex)
	{
		super(x, y, 20, 30);
		this.sprite = null;
		this.typeId = typeId;
		this.imageIndex = imageIndex;
		this.kind = kind;
		this.moveInterval = 1;

		// A new creature shows a buff countdown of 100, drawn as "1:40", until setBuffTime changes
		// it.
		this.buffTime = 100;

		this.buffTimeText = formatTime(this.buffTime);

		this.healthBar = new HealthBar();
		this.healthBar.setDuration((short) -1);
	}

	public final void dispose()
	{

		this.slowTimeText = null;
		this.poisonTimeText = null;
		this.buffTimeText = null;
		this.healthBar = null;

		this.sprite = null;
	}

	public final void update(MapView map)
	{
		// A change happens when requested or once the current random delay has passed; a fresh
		// delay is chosen for the next change.
		if (needChangeDirection || System.currentTimeMillis() - lastChangeTime > MOTION_DELAY[delayIndex])
		{
			lastChangeTime = System.currentTimeMillis();

			delayIndex = (byte) (Math.abs(rand.nextInt()) % MOTION_DELAY.length);
			needChangeDirection = true;
		}
		if (needChangeDirection)
		{

			lastDirection = direction;

			// Directions are 0 left, 1 right, 2 up, 3 down and 4 idle; a repeat of the last
			// direction is bumped to the next one, so 4 becomes 0 and each change differs.
			direction = (byte) (Math.abs(rand.nextInt()) % 5);

			if (direction == lastDirection)
			{
				direction = (byte) ((lastDirection + 1) % 5);
			}

			if (direction == 4)
			{
				turn = 0;
			}
			else
			{
				turn = 1;
			}

			needChangeDirection = false;
		}

		// Only one axis moves per update; a blocked move in any direction but idle requests a new
		// direction on the next update.
		if (direction == 0 && !map.isBlockedLeft(x, y, height))
		{
			x -= moveInterval;
			transform = Sprite.TRANS_MIRROR;

			// Kind 3 stops at x=537 going left; going right, kinds other than 3 and 4 stop at 264;
			// going down, kind 3 stops at y=192 and any kind but 4 at 216.
			if (x < 537 && 3 == kind)
			{
				x = 537;
			}

		}

		else if (direction == 1 && !map.isBlockedRight(x, y, width, height))
		{
			x += moveInterval;
			transform = Sprite.TRANS_NONE;

			if (x > 264)
			{
				if (4 != kind && 3 != kind)
				{
					x = 264;
				}
			}

		}

		else if (direction == 2 && !map.isBlockedTop(x, y, width, height))
		{
			y -= moveInterval;
			this.facing = 1;
		}

		else if (direction == 3 && !map.isBlockedBottom(x, y, width, height))
		{
			y += moveInterval;
			this.facing = 2;

			if (y > 192 && 3 == kind)
			{
				y = 192;
			}
			else if (y > 216 && 4 != kind)
			{
				y = 216;
			}
		}

		else if (direction != 4)
		{
			needChangeDirection = true;
		}

		if (turn != 0)
		{

			boolean isTime = false;

			// advance the walking frame only every few updates
			if (++waitFramesEndSprite > 6)
			{
				waitFramesEndSprite = 0;
				isTime = true;
			}

			if (isTime)
			{
				bottomFrame = (byte) ((bottomFrame + 1) % 2);
				return;

			}
		}
		if (turn == 0)
			bottomFrame = 0;
	}

	private void refreshStatus()
	{
		if (this.status != 0)
		{
			this.healthBar.setVisible(true);
			String txt = "";
			if ((this.status & 4) == 4)
				txt = Strings.get(82);
			else if ((this.status & 8) == 8)
				txt = Strings.get(83);
			else if ((this.status & 2) == 2)
				txt = Strings.get(84);
			else
				txt = Strings.get(81);

			this.healthBar.setText(txt);
		}
		else
		{
			this.healthBar.setVisible(false);
		}
		// E.g. width 20 with status 1 gives 20 * 75 / 100 = 15 pixels.
		this.rate = (this.width * speedFor(status)) / 100;
	}

	public final void draw(Graphics g, int bgX, int bgY)
	{

		this.xScreen = this.x + bgX;
		this.yScreen = this.y + bgY;

		this.healthBar.draw(g, this.xScreen + (this.width >> 1), this.yScreen - 20);

		g.setColor(0xdb7c7c);
		g.fillRect(this.xScreen, this.yScreen - 13, this.width, 3);

		g.setColor(0xcdff07);

		g.fillRect(this.xScreen, this.yScreen - 13, this.rate, 3);
		g.setColor(0);

		g.drawRect(this.xScreen, this.yScreen - 14, this.width, 3);

		g.setColor(0xcdff07);
		// Only one timer text is drawn: buff first, then slow, then poison, each in its own font.
		if (buffTime > 0)
		{
			Fonts.BigFont.drawString(g, buffTimeText, this.xScreen + (this.width >> 1), this.yScreen - 9, 1);
		}
		else if (slowTime > 0)
		{
			Fonts.SmallFont.drawString(g, slowTimeText, this.xScreen + (this.width >> 1), this.yScreen - 15, 1);
		}
		else if (this.poisonTime > 0)
		{
			Fonts.TextFont.drawString(g, poisonTimeText, this.xScreen + (this.width >> 1), this.yScreen - 15, 1);
		}

		if (this.sprite != null)
		{
			// Kind 1 is drawn 5 pixels lower; anchor 20 is TOP|LEFT.
			if (this.kind == 1)
			{
				int fixY = 5;
				int fixX = 0;
				g.drawRegion(this.sprite, 24 + this.bottomFrame * width, fixX, width, height, this.transform, x + bgX,
						y + bgY + fixY, 20);
			}
			else
			{
				g.drawRegion(this.sprite, 24 + this.bottomFrame * width, 0, width, height, this.transform, x + bgX,
						y + bgY, 20);
			}
		}
	}

	public final void setSprite(Image image)
	{
		this.sprite = image;
		// The strip holds 24 leading pixels and two frames, so a 64-pixel-wide image gives frames
		// 20 wide.
		this.width = (this.sprite.getWidth() - 24) >> 1;
		this.height = this.sprite.getHeight();
		this.rate = (this.width * speedFor(status)) / 100;
	}

	public final byte getKind()
	{
		return this.kind;
	}

	public final int getTypeId()
	{
		return this.typeId;
	}

	public final int getBuffTime()
	{
		return this.buffTime;
	}

	public final void setBuffTime(int buffTime)
	{
		this.buffTime = buffTime;
		this.buffTimeText = formatTime(this.buffTime);
	}

	public final void setSlowTime(int time)
	{
		this.slowTime = time;
		this.slowTimeText = formatTime(this.slowTime);
	}

	public final void setPoisonTime(int time)
	{
		this.poisonTime = time;
		this.poisonTimeText = formatTime(this.poisonTime);
	}

	public final int getStatus()
	{
		return status;
	}

	public final void setStatus(byte status)
	{
		this.status = status;
		refreshStatus();
	}

	private void clearBits(byte bits)
	{
		// Clears the given bits, then refreshes label and bar width.
		status = (byte) (status & ~bits);
		refreshStatus();
	}

	public final void clearStatus(byte flag)
	{
		if (flag == SLOW_FLAG)
			clearBits((byte) 1);
		else if (flag == POISON_FLAG)
			clearBits((byte) 4);
		else if (flag == BURN_FLAG)
			clearBits((byte) 8);
		else if (flag == WEAK_FLAG)
			clearBits((byte) 2);
	}

	/**
	 * Returns a percentage: bit 1 multiplies by 75 (0x4b) first, then bits 4, 8 and 2 each
	 * subtract 25; all four set gives 75 - 75 = 0.
	 */
	private static int speedFor(byte status)
	{
		int n = 100;

		if (status != 0)
		{
			if ((status & 1) == 1)
				n = (n * 0x4b) / 100;
			if ((status & 4) == 4)
				n = n - 25;
			if ((status & 8) == 8)
				n = n - 25;
			if ((status & 2) == 2)
				n = n - 25;
		}

		return n;
	}

	/**
	 * Seconds to m:ss, e.g. 65 gives "1:05"; negatives give an empty string. hour is minutes / 24,
	 * so from 1440 seconds on it returns that count plus string 372, e.g. 1500 gives 1.
	 */
	private static String formatTime(int time)
	{
		if (time < 0)
			return "";
		int second = time % 60;
		int minutes = time / 60;
		int hour = minutes / 24;
		if (hour > 0)
			return hour + Strings.get(372);
		if (second < 10)

			return minutes + ":0" + second; //$NON-NLS-1$
		return minutes + ":" + second; //$NON-NLS-1$
	}

	public final int getImageIndex()
	{
		return this.imageIndex;
	}

}
