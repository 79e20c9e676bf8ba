package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * One player's place at a card or caro table: avatar, name, money and the marks drawn beside it
 * (host, ready, passed, cards left). The local player always sits at index 0.
 */
public class Seat {
	public String name;
	public int x, y;
	public Pet pet;
	public int index;
	/** Cards still held (Tien Len), shown as a number beside the card back; -1 hides it. */
	public int cards = -1;
	/** Short status text under the seat (Ba Cay "lat bai" etc.). */
	public String status;
	public boolean host, ready;
	private long money;
	/** Passed in the current trick (Tien Len) or already finished (results). */
	private boolean active;
	private boolean playing;
	private int tick;

	public Seat(int index, String name, long money, Pet pet) {
		this.name = name;
		this.money = money;
		this.pet = pet;
		setIndex(index);
	}

	public long getMoney() {
		return money;
	}

	public void setMoney(long m) {
		money = m;
	}

	public void setActive(boolean a) {
		active = a;
	}

	public boolean isActive() {
		return active;
	}

	public void setPlaying(boolean p) {
		playing = p;
	}

	public Pet getPet() {
		return pet;
	}

	/** Moves the seat to its place for index i: left and right columns, bottom row first. */
	public void setIndex(int i) {
		index = i;
		boolean six = GameScreen.gameMode == 333;
		int w = Core.Screen.width, h = Core.Screen.height;
		int row = i >> 1;
		boolean left = (i & 3) == 0 || (i & 3) == 3;
		x = left ? 4 : w - 34;
		if (row == 0)
			y = h - 62;
		else if (six && row == 1)
			y = h / 2 + 10;
		else
			y = 62;
	}

	public void update() {
		tick++;
	}

	public void paint(Graphics g) {
		if (pet != null) {
			pet.setPosition(x, y - 34);
			pet.paint(g, 0, 0);
		} else {
			g.setColor(0x8a6d4a);
			g.fillRect(x + 4, y - 30, 22, 30);
		}
		Fonts.SmallFont.drawString(g, name == null ? "" : name, x, y + 1, 0);
		Fonts.SmallFont.drawString(g, BooleanUtil.formatMoney("" + money) + "$", x, y + 13, 0);
		if (host && GameScreen.ownerImage != null)
			g.drawImage(GameScreen.ownerImage, x + 22, y - 34, 0);
		if (ready && !playing && GameScreen.readyImage != null)
			g.drawImage(GameScreen.readyImage, x, y - 34, 0);
		if (active && GameScreen.denyImage != null)
			g.drawImage(GameScreen.denyImage, x + 8, y - 20, 0);
		if (cards >= 0 && index != 0) {
			if (GameScreen.cardBackImage != null)
				g.drawImage(GameScreen.cardBackImage, x + 28 > Core.Screen.width / 2 ? x - 14 : x + 30, y - 28, 0);
			Fonts.SmallFont.drawString(g, String.valueOf(cards), x + 28 > Core.Screen.width / 2 ? x - 12 : x + 32, y - 26, 0);
		}
		if (status != null && (tick & 16) == 0)
			Fonts.SmallFont.drawString(g, status, x, y - 46, 0);
	}
}
