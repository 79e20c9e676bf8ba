package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A small label box (chat bubble over a card seat, status over a farm animal, price bubble on the
 * farm), with an optional fill bar under the text. The box is drawn with its left edge at x and
 * its bottom at y.
 */
public class HealthBar {
	/** Width of the box in px, known after setText. */
	public int barWidth;
	private String text = "";
	private boolean visible;
	/** Fill of the bar under the text, 0..100; -1 draws no bar. */
	private short percent = -1;
	/** Ticks the label stays after setText; -1 keeps it until hidden. */
	private short duration = -1;
	private int ticksLeft;

	public HealthBar() {
	}

	/** timed: the label hides itself about 4 s (60 ticks) after each setText (table chat). */
	public HealthBar(boolean timed) {
		if (timed)
			duration = 60;
	}

	public void setText(String s) {
		text = s == null ? "" : s;
		barWidth = Fonts.SmallFont.getWidth(text) + 8;
		ticksLeft = duration;
	}

	public void setVisible(boolean v) {
		visible = v;
		if (v)
			ticksLeft = duration;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setPercent(short p) {
		percent = p;
	}

	public void setDuration(short ticks) {
		duration = ticks;
		ticksLeft = ticks;
	}

	public void update() {
		if (visible && ticksLeft > 0 && --ticksLeft == 0)
			visible = false;
	}

	public void draw(Graphics g, int x, int y) {
		if (!visible)
			return;
		int h = Fonts.SmallFont.getHeight() + 4 + (percent >= 0 ? 4 : 0);
		if (barWidth < 10)
			barWidth = 10;
		g.setColor(0xffffff);
		g.fillRect(x, y - h, barWidth, h);
		g.setColor(0x5a3c1e);
		g.drawRect(x, y - h, barWidth, h);
		Fonts.SmallFont.drawString(g, text, x + 4, y - h + 2, 0);
		if (percent >= 0) {
			g.setColor(0x008800);
			g.fillRect(x + 2, y - 4, (barWidth - 4) * Math.min(percent, 100) / 100, 2);
		}
	}

	public void paint(Graphics g, int x, int y) {
		draw(g, x, y);
	}
}
