package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An avatar on a map: the local player, another player, or a figure on the start screens. The
 * box is 22 x 34 px with its top-left corner at x, y; the feet are at y + 34. The eight
 * "stat" arguments of the long constructor are the item ids worn in each equipment slot.
 */
public class Pet extends MapObject {
	/** moveMode values: MODE_X walks with collision probes, MODE_Y walks freely. */
	public static int MODE_X = 1;
	public static int MODE_Y = 2;

	/** Equipment slots, in drawing order; the comment gives the item category. */
	private static final int SLOT_STRENGTH = 0; // 2
	private static final int SLOT_AGILITY = 1; // 3
	private static final int SLOT_HAIR = 2; // 4
	private static final int SLOT_VITALITY = 3; // 7, 20
	private static final int SLOT_LUCK = 4; // 21
	private static final int SLOT_INTELLIGENCE = 5; // 22
	private static final int SLOT_HAT = 6; // 12
	private static final int SLOT_WEAPON = 7; // 13
	private static final int SLOT_COUNT = 8;

	/** Ticks an animation started by setAnimation plays before the avatar is idle again. */
	private static final int ANIM_TICKS = 24;
	/** Ticks without a step after which a walking avatar stops. */
	private static final int STOP_TICKS = 3;
	private static final int[] CLASS_COLORS = { 0x3A6FD8, 0xD84A6A, 0x3AA85A, 0xD8A23A };
	private static final Font SMALL = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	public String name;
	public int id;
	public int accountId;
	public boolean active = true;
	/** Bit 1 left, 2 right, 4 up, 8 down: the directions a step may be tried this tick. */
	public int collisionFlags = 15;
	/** 0 faces right, 2 faces left. */
	public int direction;
	public int frameIndex;
	public boolean inTrade;
	public int tradePartner = -1;
	public boolean movable = true;
	public int moveMode;
	public Hashtable moveQueue = new Hashtable();
	public int nameTagMode = 1;
	public boolean pkEnabled;
	/** 0 standing, 1 walking, 2 blocked, 6 down, 7 seated. */
	public byte pose;

	private byte playerClass;
	private byte race;
	private int level;
	private int experience;
	private int[] items = new int[SLOT_COUNT];
	private Image[] itemImages = new Image[SLOT_COUNT];
	private int z;
	private int speed = 1;
	private int health;
	private int maxHealth = 100;
	private int hpTarget;
	private int stamina;
	private int money;
	private int starCount;
	private int petStatus;
	private int anim;
	private int animTicks;
	private int mood = -1;
	private int moodTicks;
	private String speech;
	private int speechTicks;
	private String message;
	private int idleTicks;
	private NameTag nameTag;
	private PetFactory sprite;
	private WalkListener listener;

	public Pet(String name, int id, byte playerClass) {
		super(0, 0, 22, 34);
		this.name = name;
		this.id = id;
		this.accountId = id;
		this.playerClass = playerClass;
		this.nameTag = new NameTag(name);
	}

	public Pet(String name, int id, byte playerClass, int agility, int strength, int level, int hairId, int experience, byte race, int intelligence, int vitality, int luck) {
		this(name, id, playerClass);
		this.level = level;
		this.experience = experience;
		this.race = race;
		items[SLOT_AGILITY] = agility;
		items[SLOT_STRENGTH] = strength;
		items[SLOT_HAIR] = hairId;
		items[SLOT_INTELLIGENCE] = intelligence;
		items[SLOT_VITALITY] = vitality;
		items[SLOT_LUCK] = luck;
	}

	/** A still copy for the chat panel: same looks and id, no companion and no listener. */
	public Pet(Pet p) {
		this(p.name, p.id, p.playerClass);
		this.level = p.level;
		this.experience = p.experience;
		this.race = p.race;
		for (int i = 0; i < SLOT_COUNT; i++) {
			items[i] = p.items[i];
			itemImages[i] = p.itemImages[i];
		}
		this.direction = p.direction;
		this.x = p.x;
		this.y = p.y;
	}

	/** A new item in a slot drops the old item's image; paint takes the new one from the item store. */
	private void setItem(int slot, int itemId) {
		if (items[slot] != itemId) {
			items[slot] = itemId;
			itemImages[slot] = null;
		}
	}

	// ---- movement

	private int step() {
		return speed * 4;
	}

	private void stepped() {
		pose = 1;
		idleTicks = 0;
		if (listener != null) {
			listener.onStep(this);
		}
	}

	public void moveLeft() {
		if (!movable) {
			return;
		}
		x -= step();
		direction = 2;
		facing = 1;
		stepped();
	}

	public void moveRight() {
		if (!movable) {
			return;
		}
		x += step();
		direction = 0;
		facing = 0;
		stepped();
	}

	public void moveUp() {
		if (!movable) {
			return;
		}
		y -= step();
		stepped();
	}

	public void moveDown() {
		if (!movable) {
			return;
		}
		y += step();
		stepped();
	}

	public void stopMoving() {
		if (pose == 1) {
			pose = 0;
		}
		idleTicks = 0;
	}

	public void standUp() {
		pose = 0;
		anim = 0;
	}

	/** Back to a standing idle avatar: used when a fishing seat is left. */
	public void reset() {
		pose = 0;
		anim = 0;
		animTicks = 0;
		frameIndex = 0;
		inTrade = false;
		movable = true;
		moveQueue.clear();
	}

	public void resetPose() {
		if (pose == 7 || pose == 6 || pose == 2) {
			pose = 0;
		}
	}

	/** Seated when standing on a chair of the current map, else standing. */
	public void updateState() {
		if (GameScreen2.waypoint != null && GameScreen2.waypoint.findChair(x, y, width, height) >= 0) {
			pose = 7;
		} else {
			pose = 0;
		}
	}

	public void setPose(byte pose) {
		this.pose = pose;
	}

	/** A state reported for the avatar: the pose it takes, its animation restarting. */
	public void setState(int state) {
		this.pose = (byte) state;
		restartAnimation();
	}

	public void setSpeed(int speed) {
		this.speed = speed < 1 ? 1 : speed;
	}

	public void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public void setX(int x) {
		this.x = x;
	}

	public void setY(int y) {
		this.y = y;
	}

	public void setZ(int z) {
		this.z = z;
	}

	public int getZ() {
		return z;
	}

	/** 0 faces right; 2 faces left. */
	public void setFace(int face) {
		direction = face;
		facing = face == 2 ? 1 : 0;
	}

	/** A seat's mirror flag: non-zero faces left. */
	public void setMirror(int mirror) {
		setFace(mirror != 0 ? 2 : 0);
	}

	public void setFrame(int frame) {
		frameIndex = frame;
	}

	// ---- animation and talk

	/** Plays animation a for about a second, then the avatar is idle again. */
	public void setAnimation(int a) {
		anim = a;
		animTicks = ANIM_TICKS;
	}

	/** Plays animation a until another one is set. */
	public void setAction(byte a) {
		anim = a;
		animTicks = -1;
	}

	public void restartAnimation() {
		frameIndex = 0;
		if (animTicks >= 0) {
			animTicks = ANIM_TICKS;
		}
	}

	/** Shows emote m over the head for two seconds and plays it. */
	public void setMood(int m) {
		mood = m;
		moodTicks = 40;
		setAnimation(m);
	}

	/** Text in a bubble over the head for three seconds. */
	public void say(String text) {
		speech = text;
		speechTicks = 60;
	}

	/** A line this avatar said; kept and shown over the head. */
	public void setMessage(String text) {
		message = text;
		say(text);
	}

	public String getMessage() {
		return message;
	}

	public void update() {
		collisionFlags = movable ? 15 : 0;
		if (pose == 1) {
			frameIndex = (frameIndex + 1) & 3;
			if (++idleTicks > STOP_TICKS) {
				if (listener != null) {
					listener.onStop(this);
				}
				stopMoving();
			}
		}
		if (animTicks > 0 && --animTicks == 0) {
			anim = 0;
		}
		if (moodTicks > 0 && --moodTicks == 0) {
			mood = -1;
		}
		if (speechTicks > 0 && --speechTicks == 0) {
			speech = null;
		}
		if (sprite != null) {
			sprite.follow(this);
		}
	}

	public void paint(Graphics g, int offsetX, int offsetY) {
		int sx = x + offsetX;
		int sy = y + offsetY;
		if (anim != 0 && (frameIndex & 2) != 0) {
			sy -= 2;
		}
		if (sprite != null) {
			sprite.paint(g, offsetX, offsetY);
		}
		g.setColor(0x202020);
		g.fillArc(sx + 1, sy + 30, 20, 6, 0, 360);
		int legs = pose == 7 ? 2 : 5;
		g.setColor(0x303060);
		if (pose == 1) {
			g.fillRect(sx + 5, sy + 28, 4, legs - (frameIndex & 1));
			g.fillRect(sx + 13, sy + 28, 4, legs - 1 + (frameIndex & 1));
		} else {
			g.fillRect(sx + 5, sy + 28, 4, legs);
			g.fillRect(sx + 13, sy + 28, 4, legs);
		}
		g.setColor(CLASS_COLORS[playerClass & 3]);
		g.fillRect(sx + 4, sy + 14, 14, 14);
		g.setColor(0xF0C8A0);
		g.fillArc(sx + 4, sy, 14, 14, 0, 360);
		g.setColor(0);
		g.fillRect(direction == 2 ? sx + 7 : sx + 13, sy + 5, 2, 2);
		for (int i = 0; i < SLOT_COUNT; i++) {
			if (itemImages[i] == null && items[i] > 0) {
				itemImages[i] = ItemDatabase.get("Item").getImage(items[i]);
			}
			if (itemImages[i] != null) {
				g.drawImage(itemImages[i], sx, sy, Graphics.TOP | Graphics.LEFT);
			}
		}
		if (starCount > 0) {
			g.setFont(SMALL);
			g.setColor(0xFFE000);
			g.drawString("*" + starCount, sx + 22, sy, Graphics.TOP | Graphics.LEFT);
		}
		if (mood >= 0) {
			g.setColor(0xFFFFFF);
			g.fillArc(sx + 14, sy - 14, 14, 12, 0, 360);
			g.setColor(0);
			g.setFont(SMALL);
			g.drawString("" + mood, sx + 21, sy - 14, Graphics.TOP | Graphics.HCENTER);
		}
		if (nameTag.isVisible() && (GameScreen2.player == null || GameScreen2.player.nameTagMode > 0)) {
			nameTag.setPosition(x, y + 20);
			nameTag.paint(g, offsetX, offsetY);
		}
		if (speech != null) {
			g.setFont(SMALL);
			int w = SMALL.stringWidth(speech) + 6;
			int h = SMALL.getHeight() + 2;
			g.setColor(0xFFFFFF);
			g.fillRoundRect(sx + 11 - (w >> 1), sy - h - 4, w, h, 6, 6);
			g.setColor(0);
			g.drawRoundRect(sx + 11 - (w >> 1), sy - h - 4, w, h, 6, 6);
			g.drawString(speech, sx + 11, sy - h - 3, Graphics.TOP | Graphics.HCENTER);
		}
	}

	// ---- identity and looks

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
		nameTag.text = name;
	}

	public int getId() {
		return id;
	}

	public int getLevel() {
		return level;
	}

	public int getTeam() {
		return race;
	}

	/** The chair of the current map the avatar stands on, or -1. */
	public int getChairIndex() {
		if (GameScreen2.waypoint == null) {
			return -1;
		}
		return GameScreen2.waypoint.findChair(x, y, width, height);
	}

	public boolean hasNameTag() {
		return nameTag != null && nameTagMode > 0;
	}

	public NameTag getNameTag() {
		return nameTag;
	}

	public NameTag getNameLabel() {
		return nameTag;
	}

	public void setListener(WalkListener listener) {
		this.listener = listener;
	}

	/** The companion pet (or mount) drawn beside the avatar. */
	public void setSprite(PetFactory sprite) {
		this.sprite = sprite;
		if (sprite != null) {
			sprite.setVisible(petStatus > 0);
		}
	}

	public PetFactory getSprite() {
		return sprite;
	}

	/** Shows (status > 0) or hides the companion. */
	public void setPetStatus(int status) {
		petStatus = status;
		if (sprite != null) {
			sprite.setVisible(status > 0);
		}
	}

	public void setStrength(int itemId) {
		setItem(SLOT_STRENGTH, itemId);
	}

	public void setAgility(int itemId) {
		setItem(SLOT_AGILITY, itemId);
	}

	public void setHairId(int itemId) {
		setItem(SLOT_HAIR, itemId);
	}

	public void setVitality(int itemId) {
		setItem(SLOT_VITALITY, itemId);
	}

	public void setLuck(int itemId) {
		setItem(SLOT_LUCK, itemId);
	}

	public void setIntelligence(int itemId) {
		setItem(SLOT_INTELLIGENCE, itemId);
	}

	public void setHatId(int itemId) {
		setItem(SLOT_HAT, itemId);
	}

	public void setWeaponId(int itemId) {
		setItem(SLOT_WEAPON, itemId);
	}

	/** The worn item ids, for asking the server for the images the item database lacks. */
	public int[] getItemIds() {
		int n = 0;
		for (int i = 0; i < SLOT_COUNT; i++) {
			if (items[i] > 0) {
				n++;
			}
		}
		int[] ids = new int[n];
		n = 0;
		for (int i = 0; i < SLOT_COUNT; i++) {
			if (items[i] > 0) {
				ids[n++] = items[i];
			}
		}
		return ids;
	}

	/** The slot wearing itemId, or -1. */
	public int getItemSlot(int itemId) {
		for (int i = 0; i < SLOT_COUNT; i++) {
			if (items[i] == itemId && itemId > 0) {
				return i;
			}
		}
		return -1;
	}

	public void setItemImage(int slot, Image image) {
		if (slot >= 0 && slot < SLOT_COUNT) {
			itemImages[slot] = image;
		}
	}

	// ---- numbers kept for the panels

	public void setHealth(int health) {
		this.health = health;
	}

	public void setMaxHealth(int maxHealth) {
		this.maxHealth = maxHealth;
	}

	public void setHpTarget(int hpTarget) {
		this.hpTarget = hpTarget;
	}

	public void setStamina(int stamina) {
		this.stamina = stamina;
	}

	public int getMoney() {
		return money;
	}

	public void setMoney(int money) {
		this.money = money;
	}

	public int getStarCount() {
		return starCount;
	}

	public void setStarCount(int starCount) {
		this.starCount = starCount;
	}
}
