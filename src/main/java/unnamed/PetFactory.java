package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A pet creature sprite: an avatar's companion on the maps, or a racer on the pet race track.
 * Its image /pet/&lt;type&gt;.png is a strip of 4 frames side by side; without the image a 16 x 16
 * blob is drawn instead.
 */
public final class PetFactory {
	private static final int FRAMES = 4;
	private static final int[] COLORS = { 0xE0A040, 0x80C0E0, 0xE080C0, 0xA0E080 };

	private final Pet owner;
	private final byte type;
	private Image image;
	private int width = 16;
	private int height = 16;
	private int x;
	private int y;
	private int frame;
	private int speed = 1;
	private boolean visible;
	private boolean playing;
	/** While set, the sprite keeps beside its owner. */
	private boolean following;

	private PetFactory(Pet owner, byte type) {
		this.owner = owner;
		this.type = type;
		this.following = owner != null;
	}

	/** owner may be null for a sprite that is moved by hand (the race track). */
	public static PetFactory create(Pet owner, byte type) {
		PetFactory p = new PetFactory(owner, type);
		try {
			p.setImage(Image.createImage("/pet/" + type + ".png"));
		} catch (Exception e) {
			p.image = null;
		}
		if (owner != null) {
			p.visible = true;
			p.follow(owner);
		}
		return p;
	}

	/** Starts the companion of pet animating and gives back the avatar animation kind. */
	public static byte createAction(Pet pet, byte kind) {
		PetFactory s = pet.getSprite();
		if (s != null) {
			s.play();
		}
		return kind;
	}

	public Image getImage() {
		return image;
	}

	public void setImage(Image image) {
		this.image = image;
		if (image != null) {
			width = image.getWidth() / FRAMES;
			height = image.getHeight();
		}
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void setFlag(boolean follow) {
		following = follow;
	}

	public void setSpeed(int speed) {
		this.speed = speed;
	}

	/** Back to the first frame, standing. */
	public void reset() {
		frame = 0;
		playing = false;
	}

	public void play() {
		playing = true;
	}

	public void stop() {
		playing = false;
		frame = 0;
	}

	public void updateFrame() {
		if (playing) {
			frame = (frame + 1) % FRAMES;
		}
	}

	/** One step forward (to the right) at the current speed. */
	public void advance() {
		x += speed;
	}

	/** Keeps the sprite at the owner's back, feet level with the owner's; walks while it walks. */
	void follow(Pet p) {
		if (!following || p != owner) {
			return;
		}
		x = p.direction == 2 ? p.getX() + 24 : p.getX() - width - 2;
		y = p.getY() + 34 - height;
		playing = p.pose == 1;
		updateFrame();
	}

	public void paint(Graphics g, int offsetX, int offsetY) {
		if (!visible) {
			return;
		}
		if (image != null) {
			g.drawRegion(image, frame * width, 0, width, height, 0, x + offsetX, y + offsetY, Graphics.TOP | Graphics.LEFT);
		} else {
			g.setColor(COLORS[(type & 0x7F) % COLORS.length]);
			g.fillArc(x + offsetX, y + offsetY + (frame & 1), width, height - 2, 0, 360);
		}
	}
}
