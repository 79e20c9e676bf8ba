package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One land cell of the farm at map position x, y (cellWidth x cellHeight). State 0 is rough land
 * (clear it), 1 is dug and ready for a seed, 2 is planted. A planted cell grows: growLeft counts
 * down once a second from growTotal and the crop is ripe at 0, unless it is dry then (withered).
 */
public final class FarmCell {
	private int itemId;
	private final int width;
	private final int height;
	private final int id;
	private int imageIndex;
	private Image image;
	private int x;
	private int y;
	private int camX;
	private int camY;
	private int state;
	private int growTotal;
	private int growLeft;
	private boolean infested;
	private boolean ripe;
	private boolean dry;
	private boolean needsCare;
	private boolean waiting;
	private boolean selected;
	private boolean harvested;
	private boolean stopped;
	/** -1 once taken from (a visitor's harvest): nothing is left to pick. */
	private int level;
	/** Growth picture 0..3; -1 marks a dead crop. */
	private int frame;
	private long lastTick;

	public FarmCell(int itemId, int width, int height, int id, int imageIndex) {
		this.itemId = itemId;
		this.width = width;
		this.height = height;
		this.id = id;
		this.imageIndex = imageIndex;
		this.lastTick = System.currentTimeMillis();
	}

	public final int getId() {
		return id;
	}

	public final int getImageIndex() {
		return imageIndex;
	}

	public final void setImage(Image image) {
		this.image = image;
	}

	public final void setItemId(int itemId) {
		this.itemId = itemId;
	}

	public final void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public final int getMapX() {
		return x;
	}

	public final int getMapY() {
		return y;
	}

	public final void setState(int state) {
		this.state = state;
		if (state != 2) {
			growTotal = 0;
			growLeft = 0;
			ripe = false;
			harvested = false;
			level = 0;
			frame = 0;
		}
	}

	public final int getState() {
		return state;
	}

	public final int getGrowLeft() {
		return growLeft;
	}

	public final void setGrowth(int total, int left) {
		growTotal = total;
		growLeft = left < 0 ? 0 : left;
		stopped = false;
		frame = growthFrame();
	}

	public final void setInfested(boolean b) {
		infested = b;
	}

	public final void setRipe(boolean b) {
		ripe = b;
	}

	public final void setDry(boolean b) {
		dry = b;
	}

	public final void setNeedsCare(boolean b) {
		needsCare = b;
	}

	public final void setHarvested(boolean b) {
		harvested = b;
	}

	public final void setWaiting(boolean b) {
		waiting = b;
	}

	public final void setSelected(boolean b) {
		selected = b;
	}

	public final void setFrame(int frame) {
		this.frame = frame;
	}

	public final void setLevel(int level) {
		this.level = level;
	}

	public final boolean isWaiting() {
		return waiting;
	}

	public final boolean isPlanted() {
		return state == 2 && itemId != 0;
	}

	public final boolean isRipe() {
		if (!isPlanted() || harvested || level < 0 || frame == -1) {
			return false;
		}
		return ripe || (growTotal > 0 && growLeft <= 0 && !dry);
	}

	public final boolean isDead() {
		return isPlanted() && frame == -1;
	}

	/** The growth ran out while the cell was dry: the crop withered instead of ripening. */
	public final boolean isWithered() {
		return isPlanted() && !ripe && growTotal > 0 && growLeft <= 0 && dry;
	}

	public final boolean isHarvested() {
		return harvested;
	}

	public final boolean hasWeeds() {
		return infested;
	}

	public final boolean needsSpray() {
		return needsCare;
	}

	public final boolean needsWater() {
		return dry;
	}

	/** Rough land or a dead crop becomes dug land. */
	public final void clear() {
		itemId = 0;
		infested = false;
		dry = false;
		needsCare = false;
		waiting = false;
		setState(1);
	}

	/** The crop is dug out and the cell is ready for a new seed. */
	public final void dig() {
		clear();
	}

	public final void weed() {
		infested = false;
	}

	public final void water() {
		dry = false;
	}

	public final void spray() {
		needsCare = false;
	}

	/**
	 * The own farm's harvest (FarmManager calls it only there): handed in at once as a hit on the
	 * own farm, while a visitor's hits are queued and sent on leaving (sendPending).
	 */
	public final void harvest() {
		harvested = true;
		Network.beginRequest();
		Network.sendHits(GameConfig.playerId, new int[] { id }, 1);
	}

	/** The growth stops (the server froze the cell). */
	public final void stop() {
		stopped = true;
		waiting = false;
	}

	public final void finishGrowth() {
		growLeft = 0;
		ripe = true;
		waiting = false;
		frame = 3;
	}

	private int growthFrame() {
		if (growTotal <= 0) {
			return 0;
		}
		int f = (growTotal - growLeft) * 3 / growTotal;
		return f > 3 ? 3 : f;
	}

	/** Keeps the camera offsets for draw and counts the growth down once a second. */
	public final void update(int camX, int camY) {
		this.camX = camX;
		this.camY = camY;
		long now = System.currentTimeMillis();
		if (now - lastTick >= 1000) {
			int secs = (int) ((now - lastTick) / 1000);
			lastTick += secs * 1000L;
			if (isPlanted() && !stopped && frame != -1 && growLeft > 0) {
				growLeft = growLeft > secs ? growLeft - secs : 0;
				frame = growthFrame();
			}
		}
	}

	public final void draw(Graphics g) {
		int sx = x + camX;
		int sy = y + camY;
		g.setColor(state == 0 ? 0x8A7A4A : 0x6B4423);
		g.fillRect(sx + 1, sy + 1, width - 2, height - 2);
		if (isPlanted()) {
			if (image != null) {
				int fw = image.getWidth() >= width * 4 ? width : image.getWidth();
				int f = frame < 0 ? 0 : frame;
				g.drawRegion(image, fw == width ? f * width : 0, 0, fw, Math.min(height, image.getHeight()), 0, sx, sy, 20);
			} else {
				g.setColor(frame == -1 ? 0x555555 : (isRipe() ? 0xFFC000 : 0x30B030));
				int s = 4 + (frame < 0 ? 0 : frame) * (width - 8) / 6;
				g.fillRect(sx + (width >> 1) - s, sy + (height >> 1) - s, s << 1, s << 1);
			}
			if (harvested) {
				g.setColor(0xFFFFFF);
				g.drawLine(sx + 3, sy + 3, sx + width - 4, sy + height - 4);
			}
		}
		if (dry || infested || needsCare) {
			g.setColor(dry ? 0x3399FF : (infested ? 0x996600 : 0xFF3333));
			g.fillRect(sx + width - 6, sy + 2, 4, 4);
		}
	}

	/** Remaining growth (m:ss) or the ripe mark over a selected cell. */
	public final void drawInfo(Graphics g, int cx, int cy) {
		if (!isPlanted()) {
			return;
		}
		String s;
		if (isRipe() || harvested) {
			s = harvested ? "-" : "OK";
		} else {
			int sec = growLeft % 60;
			s = (growLeft / 60) + (sec < 10 ? ":0" : ":") + sec;
		}
		Fonts.SmallFont.drawString(g, s, x + cx + (width >> 1), y + cy + height, 1);
	}

	public final void drawSelection(Graphics g, int cx, int cy) {
		if (!selected) {
			return;
		}
		g.setColor(0xFFFF00);
		g.drawRect(x + cx, y + cy, width - 1, height - 1);
	}

	public final void dispose() {
		image = null;
	}
}
