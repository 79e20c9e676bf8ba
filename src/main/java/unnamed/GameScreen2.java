/*
 * Runs the in-map play screen. init builds the map view, the local player Pet, the panels and a
 * per-map controller, then sends the map's enter packets. Each tick, update advances the scene and
 * paint draws the world layers, the active panel, the softkeys and the overlays, while handleKey
 * routes each key by the current state. Two integers drive the screen: state picks which panel
 * owns input and is drawn, and action picks the softkey labels through updateSoftKeys and marks
 * the bus arrival (0) and departure (4), during which keys are ignored. Most player data sits in
 * static fields that outside code fills before init runs.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen2 extends Core.Screen {
	/**
	 * Softkey and mode selector. -1 gives the idle labels, 0 runs the arriving bus and 4 the
	 * leaving bus in update, and both 0 and 4 block keys and movement.
	 */
	public int action = -1;
	/**
	 * Written by setAction and openSideMenu when the action changes; text inputs and popups
	 * restore it on close.
	 */
	private int previousAction = -1;
	/**
	 * Chooses which panel handleKey feeds and paint draws; 1 is free walking. setScreen and
	 * openGameMenu copy the old value into previousState before changing it.
	 */
	private int state = 1;
	private int previousState = 1;
	/**
	 * Set by release and cleared by init. update and paint test it again after steps that can
	 * leave the screen, such as touching an exit.
	 */
	private boolean destroyed = false;
	/**
	 * Set by the constructor; the static helpers at the end of the class reach the live screen
	 * through it.
	 */
	public static GameScreen2 instance;

	/**
	 * Shared message box: wait messages use state 7, questions use states 44 and 45, and timed
	 * messages leave the state unchanged.
	 */
	public MessageBox dialog = null;

	/**
	 * Rebuilt by each init from the static stats below and read by static helpers such as
	 * resetPlayerPosition and setTradeMode.
	 */
	public static Pet player;
	public static boolean pkEnabled;

	public int nearestPlayerIndex = 0;

	public static String playerName;
	/** Zone (channel) of the joined map: its id % 100 + 1. */
	public static int zone;
	/** Account level the server gave at login (-5). */
	public static int accessLevel;
	public static byte playerClass;
	public static byte playerRace;
	public static int hairId;
	public static int hpPercent = 0;
	public static int mpPercent = 0;
	/**
	 * Like the other static stats here, read by init when it builds the player Pet, so it must be
	 * filled before init runs.
	 */
	public static int level;
	public static int experience;
	public static int strength;
	public static int agility;
	public static int intelligence;
	public static int vitality;
	public static int luck;
	public static int hatId = 0;
	public static int weaponId = 0;
	public static int energy;
	public static int health;
	public static int maxHealth = 100;
	/**
	 * A nonzero value makes init attach a PetFactory sprite and apply petStatus.
	 */
	public static byte petType;
	/**
	 * Written by the player panel's tab 2 action; zero or below sends credit 1 and a positive
	 * value sends credit 0.
	 */
	public static int petStatus;
	/**
	 * Sent with exit packets; the teleport menu builds its target as dungeonId / 100 * 100 +
	 * index, and clearScene sets it to -1.
	 */
	public static int dungeonId;
	/**
	 * Appended to the first config SMS body; a value of 0 or less makes that menu entry show a
	 * message instead of sending.
	 */
	public static int credit;

	public static byte skinColor;
	public static byte hairColor;
	public static byte faceType;

	/**
	 * Loaded once per process and never cleared by release, unlike effectSprite and symbolIcon.
	 */
	private static Image giftOpenIcon = null;
	private static Image giftIcon = null;
	/**
	 * Picks the open or closed gift icon drawn at the top-left while countdownMs is not negative.
	 */
	public static boolean giftOpened = false;
	/**
	 * True while the character menu (state 8) shows its two-entry gift submenu instead of the main
	 * list, so the same index means different commands.
	 */
	private boolean giftMenuOpen = false;

	/**
	 * Countdown length in ms, measured from startTimeMs; a negative value hides both the gift icon
	 * and the timer.
	 */
	public static long countdownMs = 0L;
	/**
	 * Start of the countdown; paint subtracts it from the current time on every frame.
	 */
	public static long startTimeMs = System.currentTimeMillis();
	/**
	 * Makes the time-up packet go out once per countdown; init clears it.
	 */
	public static boolean timeUpSent = false;
	/**
	 * Scrollable map view; every draw call adds its offsets to convert map coordinates to screen
	 * coordinates.
	 */
	public MapView camera;

	/**
	 * Taken from GameState.npcManager in init, updated with the player each tick and drawn in back
	 * and front layers.
	 */
	private NpcManager worldView;
	// main map id
	public int mapId = 0;
	/**
	 * Half the screen width, set in init; movePlayer scrolls the camera when the player's screen
	 * position is within 4 px of it.
	 */
	private int centerX;  // center screen x
	private int centerY; // center screen y
	/**
	 * Toggled by the typed command 000db.
	 */
	private static boolean debugOn = false; // debug flag

	/**
	 * Emote and command menu drawn next to the player while action is 1 and keyed in state 2.
	 */
	private ActionMenu emoteMenu = null;

	/**
	 * While true, paint draws textInput. In free play a text key opens a new box only when this is
	 * false.
	 */
	private boolean textInputOpen = false;  // text input active
	private T9TextBox textInput = null;

	/**
	 * Two 56 x 39 frames side by side, drawn under trading pets; release clears it so the next
	 * init reloads it.
	 */
	private static Image effectSprite = null;

	/**
	 * Holds chair and exit zones and the showWay setting; rebuilt by init for the current map and
	 * released with the screen.
	 */
	public static WaypointState waypoint = null;
	private TeleportMenu teleportMenu = null;
	public ItemListPanel shopPanel = null;
	public SalonPanel salonPanel = null;

	// panels
	private PlayerInfoPanel playerInfo = null;
	/**
	 * Item id taken from the player panel by the drop and use actions.
	 */
	private int selectedItem = -1;
	private MessageList messageList = null;
	private MessageList missionPanel = null;
	private ContactList itemBag = null;
	private OptionMenu optionMenu = null;
	private ItemListPanel itemPanel = null;
	private OptionListPanel sidePanel = null;
	private OptionListPanel smsMenu = null;
	private OptionListPanel choiceMenu = null;
	private OptionMenu popupText = null;
	/**
	 * Holds the first entry typed in state 36; state 37 sends it with the second entry, though
	 * menu choices 0 and 1 replace it with "0000".
	 */
	private String phoneNumber = null;
	private ItemListPanel tempPanel = null;

	private SettingsMenu settingsMenu = null;
	private PickMenu pickMenu = null;
	/**
	 * Private-chat tabs, shared across screens; the player is added in init, and state 48 and
	 * action 52 draw it.
	 */
	public static ChatPanel tabList = new ChatPanel();
	public static FriendList friendList = new FriendList();
	/**
	 * Static flags shared with other classes; this class does not read them.
	 */
	public static boolean hasNewFriend = false;
	public static boolean waitingGift = false;
	/**
	 * userId is passed as the second Pet constructor argument in init and with the item-data
	 * request.
	 */
	public static int userId, hpTarget, stamina;

	// auto-move target
	private static int targetX;
	/**
	 * With targetX, the auto-walk goal set by emote result 53; update steps toward it until both
	 * axes are within 2 px.
	 */
	private static int targetY;
	/**
	 * Any key press cancels it, and update clears it once neither axis needs a step.
	 */
	public static boolean moveToTarget = false;
	/**
	 * Set with moveToTarget by result 53. While both stay set, update greets the nearest pet as
	 * soon as it is close enough.
	 */
	private static boolean targetPending = false;
	/**
	 * Stops a table chair from seating the player again until they step off it;
	 * resetPlayerPosition sets it after leaving a table.
	 */
	public static boolean sittingOnChair = false;

	/**
	 * Amount shown as "+" + value + Strings 252 by the floating text started with showFloatText.
	 */
	public static String floatingText = "";
	private boolean showFloat = false;
	/**
	 * Pixels the floating text has risen; at more than 27 it hides and resets.
	 */
	private int floatTimer = 0;
	private int floatX;
	private int floatY;
	/**
	 * Set through setNeedRefresh; closing the next state-7 message then sends one leave-room
	 * packet and clears it.
	 */
	private boolean needRefresh = false;
	/**
	 * Number shown in the speech bubble at GameState.counterAnchor; refreshCounter redraws it.
	 */
	public static int pendingCount = 0;
	/**
	 * These flags choose which optional entries openSmsMenu adds, and they are read only when that
	 * menu is first built.
	 */
	public static boolean canSell = false;
	public static boolean canRepair = false;
	public static boolean canCraft = false;
	public static boolean canUpgrade = false;
	public static boolean canDisassemble = false;
	public static boolean canTrade = false;
	/**
	 * Bubble placed at the counter anchor by init and updated each tick.
	 */
	private SpeechBubble speechBubble = null;

	// hit effect
	private boolean hitEffectActive;
	/**
	 * Screen-space rise of the damage text: update lowers hitY by 1 until it passes hitLimitY.
	 */
	private int hitY;
	private int hitX;
	private int hitLimitY;
	private String hitText;
	// menu result
	private int menuResult = -1;
	/**
	 * Index returned by the teleport menu; -1 means nothing usable was chosen.
	 */
	private int teleportIndex = -1;
	/**
	 * Player position saved before each collision-checked move; the player's trade effect is drawn
	 * here.
	 */
	private int lastX = 0;
	private int lastY = 0;
	/**
	 * Sprite sheet holding the bus frame described by MapTable.busFrame, loaded on first use.
	 */
	private Image busImage = null;
	/**
	 * Screen x of the bus: starts at the right edge, moves 10 px per tick, slows to 1 px per tick
	 * near mid-screen, and the animation ends when the bus leaves the left edge.
	 */
	private int slideX = 0;    // anim x
	private byte slideTimer = 0; // anim timer
	private byte slideState = 0; // 0=idle, 1=move
	private boolean slideDone = false; // anim complete
	/**
	 * Exit zone touched this tick, or -1; zone 0 is the bus stop.
	 */
	private int exitIndex = -1;
	/**
	 * Chair zone under the player this tick, or -1.
	 */
	private int chairIndex = -1;

	/**
	 * Per-map handler chosen in init from mapId; it receives exits other than the bus stop. Maps
	 * without a case leave it null.
	 */
	private MapController mapController;

	/**
	 * One blink frame and one timer are shared by all trade effects, so several trades in one
	 * frame advance them faster.
	 */
	private int blinkFrame = 0;
	private int blinkTimer = 0;

	private static Image symbolIcon = null;
	/**
	 * Result of findNearbyPlayer, together with the position and id of the nearest pet; paint
	 * marks it with an icon.
	 */
	public boolean nearbyFound = false;
	public int nearbyX = -1;
	public int nearbyY = -1;
	public int nearbyId = -1;

	/**
	 * Left, centre and right softkey labels, rewritten by updateSoftKeys.
	 */
	private String[] softKeys = new String[]{ ".", ".", "." };
	/**
	 * Height of the softkey bar: font height plus 10 px, used to place the labels at the screen
	 * bottom.
	 */
	private int softKeyHeight = Core.App.canvas.fontHeight + 10;  // softkey bar height
	private boolean showSoftKeys = true;
	private Image msgIcon = null;
	/**
	 * Shared by every frameElapsed call, so calls with different n in one frame advance the same
	 * count.
	 */
	private int frameCounter = 0;
	/**
	 * Built by setStatusText as level + "+" + experience + "%" and drawn at the top-right.
	 */
	private String statusText = "";
	private String npcName;
	private String npcSubtitle;
	private boolean hasReward;
	/**
	 * Runs when the NPC menu's second entry is chosen in state 46.
	 */
	private Action npcHandler;
	private OptionListPanel npcMenu = new OptionListPanel();
	private String npcIntro = "";
	/**
	 * True while state 46 shows the NPC intro box instead of the NPC menu.
	 */
	private boolean introShown = false;
	/**
	 * Wrapped lines of npcIntro; openNpcInfo replaces the array.
	 */
	private String[] introLines = new String[5];
	/**
	 * A 171 px tall box centred vertically with 20 px side margins; for a 240 x 320 screen it sits
	 * at (20, 74) and is 200 px wide.
	 */
	private InfoBox introBox = new InfoBox(20, (height - 171) >> 1, width - 40, 171);
	/**
	 * Current drawn height of the intro box; it grows by 10 px per paint up to the box height and
	 * restarts at 15 on each openNpcInfo.
	 */
	private int introHeight = 15;
	/**
	 * mailFrame toggles every 5 paints via mailTick to blink the mail icon while mailVisible is
	 * set.
	 */
	private int mailFrame = 0;
	private int mailTick = 0;
	private static Image mailIcon = null;
	public static boolean mailVisible = false;

	/**
	 * Registers this object as instance and builds the status text from the static level and
	 * experience already set.
	 */
	public GameScreen2(int width) {
		instance = this;
		setStatusText(level, experience);
	}

	/**
	 * Builds the screen for GameState.mapId. The camera must exist before the viewport and player
	 * placement, and the player before its info panel and lists. Enter packets go last, once the
	 * player position is known. With GameState.hasSavedPosition set it rebuilds from the saved map
	 * and point; otherwise it uses the MapTable row and plays the bus arrival.
	 */
	public final void init() {
		timeUpSent = false;
		destroyed = false;

		optionMenu = new OptionMenu();
		settingsMenu = new SettingsMenu();
		dialog = new MessageBox(width, height);
		messageList = new MessageList();
		missionPanel = new MessageList();

		// Fixed quest list for the mission panel; the arguments pass straight to
		// MessageList.addQuest.
		missionPanel.addQuest(6, "Nhiệm vụ tuần hoàn", 7, "Mua kẹo", 1, 3);
		missionPanel.addQuest(6, "Nhiệm vụ tuần hoàn", 7, "Mua đao", 2, 2);
		missionPanel.addQuest(6, "Nhiệm vụ tuần hoàn", 7, "Mua kiếm", 3, 1);
		missionPanel.addQuest(6, "Nhiệm vụ tuần hoàn", 7, "Mua mã tấu", 4, 4);
		missionPanel.addQuest(6, "Nhiệm vụ tuần hoàn", 7, "Mua súng lục", 5, 1);
		missionPanel.addQuest(6, "Nhiệm vụ tuần hoàn", 7, "Mua bánh mì", 6, 1);
		missionPanel.addQuest(7, "Nhiệm vụ một lần", 5, "Mua kẹo", 1, 3);
		missionPanel.addQuest(7, "Nhiệm vụ một lần", 5, "Mua trái cây", 2, 2);
		missionPanel.addQuest(7, "Nhiệm vụ một lần", 5, "Mua cơm", 3, 4);
		missionPanel.addQuest(7, "Nhiệm vụ một lần", 5, "Mua cần câu", 4, 4);
		missionPanel.addQuest(7, "Nhiệm vụ một lần", 5, "Mua cá", 5, 1);
		missionPanel.addQuest(7, "Nhiệm vụ một lần", 5, "đánh nhau", 6, 2);

		mapId = GameState.mapId;
		GameScreen2.waypoint = new WaypointState(mapId);
		// A negative stored value is replaced by 1 before use.
		GameScreen2.waypoint.showWay = Storage.getInt("showway");

		if (GameScreen2.waypoint.showWay < 0) {
			GameScreen2.waypoint.showWay = 1;
		}

		// A saved position means enterMap already resolved the map strings; otherwise the MapTable
		// row found by findMapIndex supplies them.
		if (GameState.hasSavedPosition) {
			camera = new MapView(GameState.mapName, GameState.mapTiles, GameState.mapObjects);
		} else {
			int i = findMapIndex(mapId);
			String mapFile = GameState.resolveMapName(MapTable.maps[i][3]);
			camera = new MapView(MapTable.maps[i][1], MapTable.maps[i][2], mapFile);
		}

		// Maps 800, 700, 900 and 301, or GameState.fixedCamera, keep the camera still.
		if (mapId != 800 && mapId != 700 && mapId != 900 && mapId != 301 && !GameState.fixedCamera) {
			camera.setScrolling(true);
		} else {
			camera.setScrolling(false);
		}
		UiManager.getInstance().reset();
		// Action 0 starts the bus arrival in update; with a saved position the player spawns
		// directly in free play.
		if (GameState.hasSavedPosition) {
			action = -1;
		} else {
			action = 0;
		}

		worldView = GameState.npcManager;
		GameState.prepare();
		// Viewport first, so the camera gets viewWidth and viewHeight computed for this screen.
		setViewport(width, height, 0);
		camera.setViewport(0, 0, viewWidth, viewHeight, width, height);
		camera.setScrollSpeedX(4);
		camera.setScrollSpeedY(4);

		// Saved entries centre on the stored point, fresh entries reset the camera.
		if (GameState.hasSavedPosition) {
			camera.centerOn(GameState.savedX, GameState.savedY);
		} else {
			camera.reset();
		}
		byte classId = GameScreen2.playerClass;
		String name = playerName;
		int zone = userId;
		int spawn = hairId;
		// Negative hair id and class are clamped to 0 and an empty name falls back to the default
		// name, so the Pet always gets usable values.
		if (spawn < 0) {
			spawn = 0;
		}
		if (classId < 0) {
			classId = 0;
		}
		if (name.length() <= 0) {
			name = GameState.defaultPlayerName;
		}
		GameScreen2.player = new Pet(name, zone, classId, agility, strength, level, spawn, experience, playerRace, intelligence, vitality, luck);
		// Only positive hat and weapon ids are applied.
		if (hatId > 0) {
			GameScreen2.player.setHatId(hatId);
		}
		if (weaponId > 0) {
			GameScreen2.player.setWeaponId(weaponId);
		}
		GameScreen2.player.pkEnabled = GameScreen2.pkEnabled;
		GameScreen2.player.setHealth(GameScreen2.health);
		GameScreen2.player.setMaxHealth(GameScreen2.maxHealth);
		Log.write("Health: " + GameScreen2.health);
		Log.write("Max health: " + GameScreen2.maxHealth);
		GameScreen2.player.setSpeed(1);
		final int[] missingIds;
		// findMissing returns the ids with no local data, or null; any missing ids are requested
		// from the server.
		if ((missingIds = ItemDatabase.get("Item").findMissing(GameScreen2.player.getItemIds())) != null) {
			Network.newPacket();
			Network.requestItemData(GameScreen2.userId, missingIds);
		}
		player.setListener(new WalkListener(this));
		if (petType != 0) {
			player.setSprite(PetFactory.create(player, petType));
			player.setPetStatus(petStatus);
		}
		// A negative stored name-tag mode defaults to 1.
		player.nameTagMode = Storage.getInt("showName");
		if (player.nameTagMode < 0) {
			player.nameTagMode = 1;
		}
		if (player != null) {
			this.playerInfo = new PlayerInfoPanel(player);
		}
		// Saved entries place the player on the stored point with the name tag 20 px below.
		// Otherwise the player stands bottom-centre, lifted by the bus height, in map coordinates:
		// width 240 and offsetX -100 give x = 120 + 100 = 220.
		if (GameState.hasSavedPosition) {
			player.setPosition(GameState.savedX, GameState.savedY);
			if (player.hasNameTag()) {
				player.getNameTag().setVisible(true);
				player.getNameTag().setPosition(player.getX(), player.getY() + 20);
			}
		} else {
			player.setPosition((width >> 1) - camera.getOffsetX(), height - MapTable.busFrame.height - camera.getOffsetY());
		}
		if (player != null) {
			UiManager.getInstance().addPlayer(player);
		}
		if (player != null) {
			tabList.addPlayer(player);
		}

		// Clears key state so a key held during loading does not move the player.
		KeyState.clear();
		// Without a saved position the bus arrives: it starts at the right edge and the player
		// stays frozen until update releases them.
		if (!GameState.hasSavedPosition) {
			try {
				if (this.busImage == null) {
					this.busImage = Image.createImage("/mapobj/objGame.png");
					this.slideX = width;
					this.slideTimer = 0;
					this.slideState = 0;
					GameScreen2.player.movable = false;
				}
			} catch (Exception e) {
				Log.write(e.toString());
			}
		}

		emoteMenu = new ActionMenu();
		ActionMenu.init();
		try {
			// Each icon is loaded only when null; a missing file is logged and leaves the icon
			// null.
			if (mailIcon == null) {
				Image image = Image.createImage("/mail.png");
				mailIcon = image;
			}
			if (giftIcon == null) {
				giftIcon = Image.createImage("/obj/hopqua.png");
			}
			if (giftOpenIcon == null) {
				Image image1 = Image.createImage("/obj/hopquamo.png");
				giftOpenIcon = image1;
			}
			if (effectSprite == null) {
				effectSprite = Image.createImage("/obj/effect.png");
			}
		} catch (IOException e) {
			Log.write("IMAGE DANHLON can't found ..." + e.toString());
		}
		try {
			Image image = Image.createImage("/msg.png");
			// The message image is scaled to full width and 100 + height / 2 tall; a 240 x 320
			// screen gives 240 x 260.
			int k = 100 + (height >> 1);
			Image image2 = ImageUtil.resize(image, width, k);
			msgIcon = Image.createImage(image2);
		} catch (Exception e) {
			Log.write(e.toString());
		}

		centerX = width >> 1;
		centerY = height >> 1;
		updateSoftKeys(action);
		try {
			if (symbolIcon == null) {
				Image image1 = Image.createImage("/symbol.png");
				symbolIcon = image1;
			}
		} catch (Exception e) {
			Log.write(e.toString());
		}

		// The controller handles exits and map-specific actions; maps without a case leave it
		// null.
		switch (mapId) {
		   case 0:
			this.mapController = new FieldMap(this);
			break;
		   case 1:
			this.mapController = new ForestMap(this);
			break;
		   case 2:
			this.mapController = new CaveMap(this);
			break;
		   case 3:
			this.mapController = new TownMap(this);
			break;
		   case 4:
			this.mapController = new CommandHandler(this);
			break;
		   case 100:
			this.mapController = new BeachMap(this);
			break;
		   case 200:
			this.mapController = new ResortMap(this);
			break;
		   case 201:
			this.mapController = new ShipMap(this);
			break;
		   case 202:
			this.mapController = new IslandMap(this);
			break;
		   case 203:
			this.mapController = new CasinoMap(this);
			break;
		   case 204:
			this.mapController = new BarMap(this);
			break;
		   case 300:
			this.mapController = new ArenaMap(this);
			break;
		   case 301:
			this.mapController = new CardHallMap(this);
			break;
		   case 500:
			this.mapController = new HouseMap(this);
			break;
		   case 501:
			this.mapController = new FarmMap(this);
			break;
		   case 700:
			this.mapController = new BattleMap(this);
			break;
		   case 800:
			this.mapController = new BoatMap(this);
			break;
		   case 900:
			this.mapController = new SchoolMap(this);
			break;
		   default:
			break;
		}
		// Map 500 sends an enter-house packet, and maps below 500 send enter-map with id * 100
		// plus the position (map 3 sends 300). Maps 202 to 204 also join a table, and map 501
		// starts a farm round.
		if (mapId == 500) {
			Network.newPacket();
			Network.sendEnterHouse();
		}
		if (mapId < 500) {
			Network.newPacket();
			Network.sendEnterMap((mapId * 100), player.getX(), player.getY());
		}
		if (mapId == 203 || mapId == 202 || mapId == 204) {
			FishingRoom.getInstance().setStage(6);
			Network.newPacket();
			Network.sendJoinTable();
		}
		if (mapId == 501) {
			FarmManager.getInstance().startRound();
		}

		if (GameState.counterAnchor != null) {
			// The bubble sits 14 px right and 16 px below the anchor; refreshCounter finds it at
			// the same point.
			speechBubble = new SpeechBubble(pendingCount + "", GameState.counterAnchor.x + 14, GameState.counterAnchor.y + 16, 1, 30);
			UiManager.getInstance().addBubble(speechBubble);
		}
	}

	// game loop tick
	public final void update() {
		// Runs one tick. It advances effects and actors, runs the bus animations (which end the
		// tick early), checks chairs and exits, applies one direction key or auto-walk, then lets
		// the farm (501) or event (500) managers switch panels. Any exception ends the tick
		// silently.
		if (destroyed) {
			return;
		}
		try {
			// The damage text climbs 1 px per tick; starting at hitY 200 with limit 180, it turns
			// off when hitY reaches 179.
			if (this.hitEffectActive) {
				this.hitY--;
				if (this.hitY < this.hitLimitY) {
					this.hitEffectActive = false;
				}
			}
			// The dialog is not advanced while the pick-room question (state 44) is up.
			if (this.state != 44) {
				dialog.update();
			}
			PetManager.getInstance().updatePets();
			camera.update();
			player.update();
			// Result 53 sets both flags. The greeting fires when the nearest pet is within 22 px
			// horizontally and 3 px vertically: player at (100, 50) and pet at (115, 52) qualify.
			if (targetPending && moveToTarget) {
				Pet pet = PetManager.getInstance().getPet(this.nearestPlayerIndex);
				if (pet != null && pet.getX() > GameScreen2.player.getX() - 22 && pet.getX() < GameScreen2.player.getX() + 22 && pet.getY() > GameScreen2.player.getY() - 3 && pet.getY() < GameScreen2.player.getY() + 3) {
					GameScreen2.player.setMood(14);
					pet.setMood(14);
					// The pet turns toward the player based on which side the player stands.
					if (GameScreen2.player.getX() < pet.getX()) {
						pet.setFace(2);
					}
					else {
						pet.setFace(0);
					}
					Network.newPacket();
					Network.sendGreet(nearbyId);
					GameScreen2.moveToTarget = false;
					GameScreen2.targetPending = false;
				}
			}
			else if (!moveToTarget) {
				// If a key or arrival cancelled the auto-walk, the pending greeting is dropped
				// too.
				targetPending = false;
			}
			if (speechBubble != null) {
				speechBubble.update();
			}
			// On table maps the room's flags set the action each tick unless action is 3 or 46.
			// Flags are tested in order 5, 1, 4, so the last one set wins: flags 1 and 4 together
			// leave action 29.
			if (mapId == 203 || mapId == 202 || mapId == 204) {
				FishingRoom.getInstance().update();
				if (action != 3 && action != 46) {
					if (FishingRoom.getInstance().hasFlag((byte) 5)) {
						action = 33;
						updateSoftKeys(action);
					}
					if (FishingRoom.getInstance().hasFlag((byte) 1)) {
						action = 28;
						updateSoftKeys(action);
					}
					if (FishingRoom.getInstance().hasFlag((byte) 4)) {
						action = 29;
						updateSoftKeys(action);
					}
				}
				// An open room panel forces state 24 and action 30 regardless of the flags above.
				if (FishingRoom.getInstance().panelOpen) {
					action = 30;
					state = 24;
					updateSoftKeys(action);
				}
			}
			UiManager.getInstance().update();
			worldView.update(player);
			if (action == 0) {
				// bus arriving
				KeyState.clear();
				// Fast phase: 10 px per tick until the bus reaches mid-screen; with width 240 that
				// takes 12 ticks from 240 to 120. slideDone keeps the slow phase from starting
				// twice.
				if (slideX <= width >> 1 && !slideDone) {
					slideState = 1;
					slideDone = true;
				}
				// Slow phase of 41 one-pixel ticks. At its end the player is freed, placed 44 px
				// above portal 0 and reported to the server, and the bus speeds up again.
				if (slideState == 1) {
					slideX--;
					slideTimer++;
					if (slideTimer > 40) {
						slideState = 0;
						player.movable = true;
						Log.write("------- [JOIN MAP]---------");
						player.setPosition(GameState.portal(0).x, GameState.portal(0).y - 34 - 10);
						Network.newPacket();
						Network.sendPosition(player.getX(), player.getY());
						if (player.hasNameTag()) {
							player.getNameTag().setPosition(player.getX(), player.getY() + 20);
							player.getNameTag().setVisible(true);
						}
					}
				} else {
					slideX -= 10;
				}
				// The arrival ends once the whole bus image is past the left edge; then free play
				// resumes with action -1.
				if (slideX + busImage.getWidth() < 0) {
					slideDone = false;
					action = -1;
					updateSoftKeys(action);
				}
				// Nothing else runs during the arrival.
				return;
			}
			// Departure, set by touching exit 0. At mid-screen the player is frozen and hidden,
			// the bus slows for 31 ticks, then it leaves and the screen changes to 21.
			if (action == 4) {
				// bus leaving
				Log.write("BUS END-UPDATE");
				KeyState.clear();
				if (slideX <= width >> 1 && !slideDone) {
					slideDone = true;
					slideState = 1;
					GameScreen2.player.movable = false;
					if (GameScreen2.player.hasNameTag()) {
						GameScreen2.player.getNameTag().setVisible(false);
					}
				}
				if (slideState == 1) {
					slideX--;
					slideTimer++;
					if (slideTimer > 30) {
						slideState = 0;
					}
				} else {
					slideX -= 10;
				}
				if (slideX < 0) {
					slideDone = false;
					// Cleared so the next init plays the bus arrival instead of using a saved
					// point.
					GameState.hasSavedPosition = false;
					changeScreen((short) 21);
				}
				return;
			}
			final int px = player.getX();
			final int py = player.getY();

			// Chairs and exits are only checked while the pose is 0 or 1, using a 22 x 34 box at
			// the player's position.
			if (GameScreen2.player.pose == 0 || GameScreen2.player.pose == 1) {
				this.chairIndex = GameScreen2.waypoint.findChair(px, py, 22, 34);
				if (this.chairIndex >= 0) {
					// Map 204 chair 0 and map 202 chairs 0 and 1 only seat the player. Other
					// chairs on maps 202 to 204 seat once per visit and claim the seat on the
					// server. Chairs on other maps lift the player 5 px into pose 7, which ends
					// the pose check so it does not repeat.
					if (mapId == 204 && chairIndex <= 0) {
						settlePlayer();
					} else if (mapId == 202 && chairIndex < 2) {
						settlePlayer();
					} else if (mapId == 203 || mapId == 202 || mapId == 204) {
						if (!GameScreen2.sittingOnChair) {
							GameScreen2.sittingOnChair = true;
							settlePlayer();
							Network.newPacket();
							Network.sendPosition(player.getX(), player.getY());
							FishingRoom.getInstance().setChair(this.chairIndex);
							Network.newPacket();
							Network.sendSit(this.chairIndex);
						}
					} else {
						GameScreen2.player.setY(GameScreen2.player.getY() - 5);
						GameScreen2.player.setPose((byte) 7);
						GameScreen2.player.setZ(GameScreen2.player.getZ() + 5);
						Log.write("___________________Character Sitting Chair ..........");
					}
				} else {
					// Off every chair the flag clears, so the next table chair seats again.
					GameScreen2.sittingOnChair = false;
				}
				// Exit 0 in free play starts the bus departure; exit 0 in another state and every
				// other exit go to the map controller.
				this.exitIndex = GameScreen2.waypoint.findExit(px, py, 22, 34);
				if (this.exitIndex >= 0) {
					if (this.exitIndex == 0) {
						if (this.state == 1) {
							Log.write("TOUCH EXIT EVENTS");
							loadObjectImage();
							// The exit packet is sent only for dungeonId from 0 to 49999.
							if (dungeonId >= 0 && dungeonId < 50000) {
								Network.newPacket();
								Network.sendExit(dungeonId);
							}
							this.action = 4;  // bus anim
							GameState.hasSavedPosition = false;
						} else {
							this.mapController.onExit(this.exitIndex);
						}
					}
					else {
						mapController.onExit(exitIndex);
					}
				}
			}
			// An exit may have left the screen, so the rest of the tick is skipped.
			if (destroyed) {
				return;
			}
			// Only one direction key is applied per tick, in priority order 15 right, 14 left, 13
			// down, 12 up. Auto-walk runs only when none is held and may step both axes in one
			// tick.
			if (KeyState.isPressed((short) 15)) {
				checkCollision((short) 15);
			} else if (KeyState.isPressed((short) 14)) {
				checkCollision((short) 14);
			} else if (KeyState.isPressed((short) 13)) {
				checkCollision((short) 13);
			} else if (KeyState.isPressed((short) 12)) {
				checkCollision((short) 12);
			}
			else if (moveToTarget) {
				// Each axis steps until within 2 px: player x 50 with target 60 steps right until
				// x reaches 58. With no step left on either axis the walk ends.
				boolean flag = false;
				if (player.getX() < targetX - 2) {
					checkCollision((short) 15);
					flag = true;
				}
				if (player.getX() > targetX + 2) {
					checkCollision((short) 14);
					flag = true;
				}
				if (player.getY() < targetY - 2) {
					checkCollision((short) 13);
					flag = true;
				}
				if (player.getY() > targetY + 2) {
					checkCollision((short) 12);
					flag = true;
				}
				if (!flag) {
					moveToTarget = false;
				}
			}
			// The open text box is advanced each tick.
			if (textInputOpen && textInput != null) {
				textInput.update();
			}
			// The chat tabs animate only while state 48 shows them.
			if (state == 48 && tabList != null) {
				tabList.update();
			}
			if (destroyed) {
				return;
			}
			// Farm map: a pending farm message replaces any dialog and ends the tick. A "#5#"
			// prefix is stripped and Strings 125 is put in front, shown for 5 s ("#5#abc" becomes
			// Strings 125 + "abc"); other messages show for 1.5 s.
			if (mapId == 501) {
				FarmManager.getInstance().update();
				if (FarmManager.getInstance().getMessage() != null) {
					if (dialog.isShowing()) {
						closeDialog();
					}
					if (FarmManager.getInstance().getMessage().startsWith("#5#")) {
						showTimedMessage(Strings.get(125) + FarmManager.getInstance().getMessage().substring(3, FarmManager.getInstance().getMessage().length()), 5000, false);
					}
					else {
						showTimedMessage(FarmManager.getInstance().getMessage(), 1500, false);
					}
					// Cleared after showing so it appears only once.
					FarmManager.getInstance().setMessage(null);
					return;
				}
				// A requested farm panel moves to state 30 once; the state test stops it repeating
				// each tick.
				if (FarmManager.getInstance().panelRequested && state != 30) {
					state = 30;
					action = 25;
					updateSoftKeys(action);
					return;
				}
				// An open harvest panel uses action 23 when harvest is possible, else 37.
				if (FarmManager.getInstance().isHarvestOpen()) {
					state = 29;
					if (FarmManager.getInstance().canHarvest()) {
						action = 23;
					}
					else {
						action = 37;
					}
					updateSoftKeys(action);
					return;
				}
			}
			else if (mapId == 500) {
				// House map: each tick the event manager's panels decide the state. The main panel
				// maps to 25 or 27 and the sub panel to 26 or 27, except while a message waits in
				// state 7.
				EventManager.getInstance().update();
				if (EventManager.getInstance().isMainOpen()) {
					if (EventManager.getInstance().getMessage() != null) {
						showTimedMessage(EventManager.getInstance().getMessage(), 1500, false);
						EventManager.getInstance().setStatus("");
						EventManager.getInstance().setMessage(null);
						return;
					}
					// The choice overlay takes priority over both panels.
					if (state != 7 && EventManager.getInstance().isChoiceOpen()) {
						state = 27;
						action = 26;
						updateSoftKeys(action);
						return;
					}
					if (state != 7) {
						if (!textInputOpen) {
							state = 25;
							action = 20;
						}
						// Action order: 20 by default, 24 before the event starts, 25 while
						// betting.
						if (!EventManager.started) {
							action = 24;
						}
						else if (EventManager.getInstance().isBetting()) {
							action = 25;
						}
						updateSoftKeys(action);
						return;
					}
				}
				else {
					// A message with no main panel open closes the current dialog and shows for
					// 1.5 s.
					if (EventManager.getInstance().getMessage() != null) {
						if (dialog.isShowing()) {
							closeDialog();
						}
						showTimedMessage(EventManager.getInstance().getMessage(), 1500, false);
						EventManager.getInstance().setStatus("");
						EventManager.getInstance().setMessage(null);
						return;
					}
					// The sub panel is left alone while the choice menu (state 6) is open over it.
					if (EventManager.getInstance().isSubOpen() && state != 6) {
						if (EventManager.getInstance().getMessage() != null) {
							showTimedMessage(EventManager.getInstance().getMessage(), 1500, false);
							EventManager.getInstance().setMessage(null);
							EventManager.getInstance().setStatus("");
							return;
						}
						if (state != 7 && EventManager.getInstance().isChoiceOpen()) {
							state = 27;
							action = 26;
							updateSoftKeys(action);
							return;
						}
						if (state != 7) {
							state = 26;
							action = 22;
							// The sub panel shows action 23 while betting, else 22.
							if (EventManager.getInstance().isBetting()) {
								action = 23;
							}
							else {
								action = 22;
							}
							updateSoftKeys(action);
						}
					}
				}
			}
		} catch (Exception e) {
		}
	}

	// show hit damage effect
	public final void showDamage(int value) {
		// The text starts at the player's map position and update raises it 20 px.
		hitEffectActive = true;
		hitText = Strings.get(253) + value + "!!!";
		hitX = player.getX();
		hitY = player.getY();
		hitLimitY = hitY - 20;
	}

	// render entire screen
	public final void paint(Graphics graphics) {
		// Draws back to front: map, back layers, farm field, middle layer, trade effects, nearby
		// marker, front layers, bus and emote menu. Then the state's panel, softkeys, farm or
		// event panels, mail and status, the dialog and option menu, text input, damage and
		// floating text, gift and timer, and the NPC intro box on top.
		if (destroyed) {
			return;
		}
		graphics.setColor(0x000000);
		graphics.fillRect(0, 0, width, height);
		camera.paint(graphics);
		UiManager.getInstance().paintBack(graphics, camera.getOffsetX(), camera.getOffsetY());
		waypoint.paintBack(graphics, camera.getOffsetX(), camera.getOffsetY());
		this.worldView.paintBack(graphics, this.camera.getOffsetX(), this.camera.getOffsetY());
		if (destroyed) {
			return;
		}
		if (FarmManager.getInstance() != null && mapId == 501) {
			FarmManager.getInstance().paintField(graphics);
		}
		else if (mapId == 500) {
			EventManager.getInstance();
		}
		UiManager.getInstance().paintMiddle(graphics, camera.getOffsetX(), camera.getOffsetY());

		// Each trading pet gets the blinking effect. The shared blinkTimer ends the trade after
		// more than 20 draws and setPairTradeMode frees the pet and its partner.
		for (int i = 0; i < PetManager.getInstance().getPetCount(); i++) {
			final Pet pet = PetManager.getInstance().getPet(i);
			if (pet != null && pet.inTrade) {
				final int x = pet.getX();
				final int y = pet.getY();
				if (this.frameElapsed(5)) {
					this.blinkFrame = (this.blinkFrame + 1) % 2;
				}
				graphics.drawRegion(GameScreen2.effectSprite, this.blinkFrame * 56, 0, 56, 39, 0, x + this.camera.getOffsetX(), y + this.camera.getOffsetY(), 0);
				++this.blinkTimer;
				if (this.blinkTimer > 20) {
					pet.inTrade = false;
					this.blinkTimer = 0;
					setPairTradeMode(pet.inTrade, i, pet.tradePartner);
				}
			}
		}
		PetManager.getInstance();
		// The player's effect is drawn at lastX and lastY, the position before the latest move,
		// rather than the current position.
		if (player.inTrade) {
			if (this.frameElapsed(5)) {
				this.blinkFrame = (this.blinkFrame + 1) % 2;
			}
			graphics.drawRegion(GameScreen2.effectSprite, this.blinkFrame * 56, 0, 56, 39, 0, this.lastX + this.camera.getOffsetX(), this.lastY + this.camera.getOffsetY(), 0);
			++this.blinkTimer;
			if (this.blinkTimer > 20) {
				player.inTrade = false;
				this.blinkTimer = 0;
				setTradeMode(player.inTrade, player.tradePartner);
			}
		}

		// A 16 x 16 icon from x 80 of the symbol sheet, drawn 30 px above the nearest pet.
		if (this.nearbyFound) {
			graphics.drawRegion(GameScreen2.symbolIcon, 80, 0, 16, 16, 0, this.nearbyX + this.camera.getOffsetX() + 2, this.nearbyY + this.camera.getOffsetY() - 30, 0);
		}
		UiManager.getInstance().paintFront(graphics, camera.getOffsetX(), camera.getOffsetY());
		worldView.paintFront(graphics, camera.getOffsetX(), camera.getOffsetY());
		waypoint.paintFront(graphics, camera.getOffsetX(), camera.getOffsetY());

		// The farm label shows the player's name once the event has started, otherwise the host's
		// name.
		if (mapId == 501) {
			if (EventManager.started) {
				Fonts.fontBase.drawString(graphics, player.getName(), GameState.farmLabel.x + this.camera.getOffsetX(), GameState.farmLabel.y + this.camera.getOffsetY(), 0);
			}
			else {
				Fonts.fontBase.drawString(graphics, EventManager.hostName, GameState.farmLabel.x + this.camera.getOffsetX(), GameState.farmLabel.y + this.camera.getOffsetY(), 0);
			}
		}
		if (action == 0 || action == 4) {
			// Anchor 36 is Graphics.BOTTOM | Graphics.LEFT, so the bus stands on camera.groundY
			// with its left edge at slideX.
			graphics.drawRegion(busImage, MapTable.busFrame.x, MapTable.busFrame.y, MapTable.busFrame.width, MapTable.busFrame.height, 0, slideX, camera.getOffsetY() + camera.groundY, 36);
		}
		if (action == 1) {
			emoteMenu.paint(graphics, player.getX() + 11 + camera.getOffsetX(), player.getY() + 15 + camera.getOffsetY());
		}
		if (FishingRoom.getInstance().panelOpen && mapId == 200) {
			FishingRoom.getInstance().paintPanel(graphics);
		}
		if (mapId == 203 || mapId == 202 || mapId == 204) {
			FishingRoom.getInstance().paint(graphics, camera.getOffsetX(), camera.getOffsetY());
		}

		// The chain draws one panel for the current state. State 6 also draws the shop or salon it
		// was opened from beneath the choice menu.
		if (state == 3) {
			if (teleportMenu != null) {
				teleportMenu.paint(graphics);
			}
		}
		else if (state == 4) {
			shopPanel.paint(graphics);
		}
		else if (state == 31) {
			salonPanel.paint(graphics);
			// Panels that set their own clip restore the full-screen clip afterward so later
			// layers draw normally.
			graphics.setClip(0, 0, width, height);
		}
		else if (state == 6) {
			if (previousState == 4 && shopPanel != null) {
				shopPanel.paint(graphics);
			}
			else if (previousState == 31 && salonPanel != null) {
				salonPanel.paint(graphics);
				graphics.setClip(0, 0, width, height);
			}
			choiceMenu.paint(graphics);
		}
		else if (state == 11 || state == 34) {
			playerInfo.paint(graphics);
		}
		else if (state == 10 || state == 17 || state == 33) {
			messageList.paint(graphics);
		}
		else if (state == 48 || action == 52) {
			tabList.paint(graphics);
		}
		else if (state == 13 || action == 14 || action == 17 || action == 19 || action == 16 || action == 43) {
			itemBag.paint(graphics);
		}
		else if (state == 9) {
			settingsMenu.paint(graphics);
		}
		else if (state == 12) {
			pickMenu.paint(graphics);
		}
		else if (state == 20) {
			sidePanel.paint(graphics);
		}
		else if (state == 35 || state == 36 || state == 37 || state == 38) {
			smsMenu.paint(graphics);
			graphics.setClip(0, 0, width, height);
		}
		else if (state == 21) {
			itemPanel.paint(graphics);
		}
		else if (state == 22) {
			tempPanel.paint(graphics);
		}
		else if (state >= 40 && state <= 43) {
			if (popupText != null) {
				popupText.paint(graphics);
			}
		}
		else if (state == 46 && !introShown) {
			npcMenu.paint(graphics);
		}
		// Drawn outside the chain, so it can appear on top of another panel.
		if (state == 47) {
			missionPanel.paint(graphics);
		}

		// Labels are drawn at the left edge, centre and right edge of the bar.
		if (showSoftKeys) {
			Fonts.fontSoftkey.drawString(graphics, softKeys[0], 5, height - softKeyHeight + 5, 0);
			Fonts.fontSoftkey.drawString(graphics, softKeys[1], width >> 1, height - softKeyHeight + 5, 1);
			Fonts.fontSoftkey.drawString(graphics, softKeys[2], width - 5, height - softKeyHeight + 5, 2);
		}
		if (destroyed) {
			return;
		}
		// Farm and event panels are drawn over the softkeys.
		if (mapId == 501) {
			if (FarmManager.getInstance().isMainOpen()) {
				FarmManager.getInstance().paintMain(graphics);
			}
			else if (FarmManager.getInstance().isHarvestOpen() || FarmManager.getInstance().isSubOpen()) {
				FarmManager.getInstance().paintSub(graphics);
			}
			FarmManager.getInstance().paintOverlay(graphics);
		}
		else if (mapId == 500) {
			if (EventManager.getInstance().isMainOpen()) {
				EventManager.getInstance().paintMain(graphics);
				if (EventManager.getInstance().isChoiceOpen()) {
					EventManager.getInstance().paintChoice(graphics);
				}
			}
			else if (EventManager.getInstance().isSubOpen()) {
				EventManager.getInstance().paintSub(graphics);
				if (EventManager.getInstance().isChoiceOpen()) {
					EventManager.getInstance().paintChoice(graphics);
				}
				else if (state == 6) {
					choiceMenu.paint(graphics);
				}
			}
		}

		if (mailVisible) {
			// blinking mail icon
			if (mailFrame == 0) {
				// Frame 0 is the 16 px region at x 0; frame 1 is the 20 px region starting at x
				// 16.
				graphics.drawRegion(mailIcon, 0, 0, 16, 14, 0, width - 25, 18, 0);
			} else {
				graphics.drawRegion(mailIcon, 16, 0, 20, 14, 0, width - 25, 18, 0);
			}
			mailTick++;
			if (mailTick == 5) {
				mailFrame = (mailFrame + 1) % 2;
				mailTick = 0;
			}
		}

		// Right-aligned at the top-right in a fixed colour.
		drawText(graphics, statusText, width - 5, 0, 2, 14256860);  // right-aligned
		Banner.getInstance().paint(graphics);
		// render overlays
		dialog.paint(graphics);
		// The option menu draws itself only when visible, so it is painted every frame.
		optionMenu.paint(graphics);
		if (textInputOpen) {
			textInput.paint(graphics);
		}
		if (hitEffectActive) {
			final int offsetX = camera.getOffsetX();
			final int offsetY = camera.getOffsetY();
			Fonts.fontSmallBold.drawString(graphics, this.hitText, this.hitX + offsetX + 10, this.hitY + offsetY, 1);
		}
		// The floating text rises 1 px each time the shared frame counter allows it and hides
		// after 28 steps.
		if (showFloat && frameElapsed(1)) {
			if (floatTimer++ > 27) {
				showFloat = false;
				floatTimer = 0;
			}
			Fonts.fontBase.drawString(graphics, "+" + floatingText + Strings.get(252), floatX, floatY - floatTimer, 1);
		}
		// gift box and countdown
		if (countdownMs >= 0L) {
			// The gift icon shows while a countdown is active (not negative).
			if (giftOpened) {
				graphics.drawImage(giftOpenIcon, 5, 5, 20);
			} else {
				graphics.drawImage(giftIcon, 5, 5, 20);
			}
		}
		long remaining = 0L;
		// A negative countdown gives a negative remainder and draws nothing. Otherwise remaining =
		// countdownMs - elapsed, floored at 0, and the time-up packet goes out once.
		if (countdownMs < 0L) {
			remaining = countdownMs;
		} else {
			long now = System.currentTimeMillis();
			long elapsed = now - startTimeMs;
			if (elapsed >= countdownMs) {
				if (!timeUpSent) {
					timeUpSent = true;
					Network.newPacket();
					Network.sendTimeUp();
				}
				remaining = 0L;
			} else {
				remaining = countdownMs - elapsed;
			}
		}
		// 125 s draws "2:05" and 7 s draws "07"; at 0 s nothing is drawn.
		long totalSeconds = remaining / 1000L;
		if (totalSeconds > 0L) {
			if (totalSeconds >= 60L) {
				long secondsPart = totalSeconds % 60L;
				String secStr = (secondsPart > 9L) ? (secondsPart + "") : ("0" + secondsPart);
				long minutes = totalSeconds / 60L;
				Fonts.fontYellow.drawString(graphics, minutes + ":" + secStr, 43, 20, 0);
			} else {
				String timeStr = (totalSeconds > 9L) ? (totalSeconds + "") : ("0" + totalSeconds);
				Fonts.fontYellow.drawString(graphics, timeStr, 43, 20, 0);
			}
		}
		// Drawn last so the NPC intro covers everything else.
		if (state == 46 && introShown) {
			this.drawIntroBox(graphics);
		}
	}

	public final void release() {
		// Set first so update and paint return at once while the teardown runs.
		destroyed = true;
		speechBubble = null;
		if (dialog != null) {
			dialog.destroy();
		}
		if (optionMenu != null) {
			optionMenu.destroy();
		}
		if (playerInfo != null) {
			playerInfo.destroy();
		}
		if (messageList != null) {
			messageList.destroy();
		}
		if (itemBag != null) {
			itemBag.destroy();
		}
		if (pickMenu != null) {
			pickMenu.destroy();
		}
		if (settingsMenu != null) {
			settingsMenu.destroy();
		}
		if (msgIcon != null) {
			msgIcon = null;
		}
		// Shared managers are destroyed along with the screen's own panels.
		PetManager.getInstance().destroy();
		Log.writeTagged("MAIN GAME", "SEVER");
		camera.release();
		camera = null;
		GameState.release();
		Log.writeTagged("MAIN GAME", "MAP");
		ActionMenu.release();
		emoteMenu = null;
		// The effect and symbol sheets are cleared here, while mail and gift icons are kept.
		GameScreen2.effectSprite = null;
		Log.writeTagged("MAIN GAME", "ACTION");
		waypoint.release();
		GameScreen2.waypoint = null;
		Log.writeTagged("MAIN GAME", "EVENPOS");
		if (teleportMenu != null) {
			teleportMenu.destroy();
			teleportMenu = null;
		}
		Log.writeTagged("MAIN GAME", "TELEPOS");
		if (this.shopPanel != null) {
			this.shopPanel.destroy();
			this.shopPanel = null;
		}
		if (this.salonPanel != null) {
			this.salonPanel.destroy();
			this.salonPanel = null;
		}
		if (this.itemPanel != null) {
			this.itemPanel.destroy();
			this.itemPanel = null;
		}
		if (this.sidePanel != null) {
			this.sidePanel.destroy();
			this.sidePanel = null;
		}
		if (this.smsMenu != null) {
			this.smsMenu.destroy();
			this.smsMenu = null;
		}
		FishingRoom.getInstance().destroy();
		if (GameScreen2.symbolIcon != null) {
			GameScreen2.symbolIcon = null;
		}
		UiManager.getInstance().destroy();
		EventManager.getInstance().destroy();
		if (worldView != null) {
			worldView.destroy();
		}
		// The farm manager is destroyed only when leaving map 501.
		if (mapId == 501) {
			Log.writeTagged("MAIN GAME", "nong trai top ok");
			FarmManager.getInstance().destroy();
		}

		Log.writeTagged("INFO BOX NPC", "DESTROY");
		if (npcHandler != null) {
			npcHandler = null;
		}
		if (npcMenu != null) {
			npcMenu = null;
		}
		// The intro state is nulled, so this screen cannot show an NPC intro again without a new
		// instance.
		for (int i = 0; i < introLines.length; i++) {
			introLines[i] = null;
		}
		introLines = null;
		npcIntro = null;
		introBox = null;
		Log.writeTagged("MAIN GAME", "DESTROY");
	}

	// stop walking and report the position
	public final void checkInteraction() {
		// Acts only in free play without a bus. It stops a walking, seated or MODE_X standing
		// player, clears queued moves and reports the position.
		if (this.action == 4 || this.action == 0) {
			return;
		}
		if (this.state != 1) {
			return;
		}
		if (GameScreen2.player != null) {
			final byte pose = GameScreen2.player.pose;
			if (!(GameScreen2.player.moveMode == 0 && pose == 1 || pose == 7 || GameScreen2.player.moveMode == Pet.MODE_X && pose == 0)) {
				return;
			}
			GameScreen2.player.moveQueue.clear();
			// Seated players keep pose 7; only others are stopped.
			if (pose != 7) {
				GameScreen2.player.stopMoving();
			}
			Network.newPacket();
			Network.sendPosition(player.getX(), player.getY());
		}
	}

	// handle key presses
	public final void handleKey(int keyCode) {
		// Any key cancels auto-walk and its pending greeting.
		if (GameScreen2.player != null && GameScreen2.moveToTarget) {
			GameScreen2.moveToTarget = false;
			GameScreen2.targetPending = false;
		}
		// Keys are ignored while the bus is arriving or leaving.
		if (action == 0 || action == 4) {
			return;
		}

		// Only key 20 closes a waiting message. If setNeedRefresh was called, closing also leaves
		// the pick room once.
		if (state == 7) { // waiting for message
			if (keyCode == 20) {
				dialog.hide();
				if (needRefresh) {
					Network.newPacket();
					Network.sendLeaveRoom(RoomState.roomId);
					needRefresh = false;
				}
				state = 1;
				action = -1;
				updateSoftKeys(action);
			}
			return;
		}
		if (state == 44) { // waiting for question
			// Key 19 asks for the room's rows and shows the wait message, which also moves to
			// state 7; key 20 declines.
			if (keyCode == 19) {
				showMessage(Strings.get(1), true);
				Network.newPacket();
				Network.sendRoomCodes();
			}
			if (keyCode == 20) {
				dialog.hide();
				state = 1;
				action = -1;
				updateSoftKeys(action);
			}
			return;
		}
		if (state == 32) { // question option
			if (keyCode == 20 || keyCode == 19) {
				dialog.hide();
				state = 1;
				action = -1;
				updateSoftKeys(action);
			}
			return;
		}
		// The panel handles the key first. Key 18 then acts only on the player's own profile, by
		// tab: tab 4 stores the selected item, tab 5 uses it, tab 2 toggles the pet status.
		if (state == 11) { // player info panel
			getPlayerInfo().handleKey(keyCode);
			switch (keyCode) {
				case 18: {
					if (getPlayerInfo().getOwnerName().equals(playerName)) {
						final int tab = getPlayerInfo().getSelectedTab();
						if (tab == 4) {
							selectedItem = getPlayerInfo().getSelectedItemId();
							if (selectedItem != -1) {
								final int slot = getPlayerInfo().getSelectedSlot();
								// Slots 12 and 13 need every side clear (canDropItem), else a
								// "cannot store here" message shows. Slots 2 and 3 show Strings
								// 297, slot 4 says hair cannot be stored, and other slots send the
								// drop.
								if (slot != 13 && slot != 12 || canDropItem(slot)) {
									if (slot != 2 && slot != 3 && slot != 4) {
										Network.newPacket();
										Network.sendDrop(selectedItem);
										break;
									}
									if (slot != 4) {
										showTimedMessage(Strings.get(297), 3000, false);
										break;
									}
									showTimedMessage("Bạn không thể cất tóc", 3000, false);
									break;
								}
								showTimedMessage("Không thể cất đồ tại đây|Xin chọn vị trí khác!", 2000, false);
							}
							break;
						}
						if (tab == 5) {
							selectedItem = getPlayerInfo().getSelectedItemId();
							if (selectedItem != -1) {
								Network.newPacket();
								Network.sendUse(selectedItem);
							}
							break;
						}
						if (tab == 2) {
							// The pet status is stored into petStatus. A value of 0 or below sends
							// credit 1, otherwise credit 0.
							if ((GameScreen2.petStatus = getPlayerInfo().getPetStatus()) <= 0) {
								Network.newPacket();
								Network.sendCredit(1);
							}
							else if (petStatus > 0) {
								Network.newPacket();
								Network.sendCredit(0);
							}
							state = 1;
							action = -1;
						}
					}
					break;
				}
				case 19: {
					// A usable own item on tab 5 opens the confirm (state 34), which sends the
					// selected item id.
					if (getPlayerInfo().getSelectedTab() == 5 && getPlayerInfo().getOwnerName().equals(playerName) && getPlayerInfo().getSelectedItemId() > 0) {
						showMessage(Strings.get(298), false);
						state = 34;
						action = 38;
					}
					break;
				}
				case 20: {
					state = 1;
					action = -1;
					break;
				}
				default:
					break;
			}
			// Every path through the panel ends by refreshing the softkeys for the new action.
			updateSoftKeys(action);
			return;
		}

		// Message list. Key 18 on a type 0 entry opens a reply box (state 17); other types buy at
		// once with "1". Key 19 opens the two options, and key 20 sells the selected entry or, on
		// an empty list, returns to play.
		if (state == 10) { // message list
			messageList.handleKey(keyCode);
			switch (keyCode) {
				case 18: {
					if (messageList.getSelectedType() == 0) {
						textInputOpen = true;
						Core.App.canvas.clearKeys();
						if (textInput == null) {
							textInput = new T9TextBox();
						}
						action = 18;
						state = 17;
						break;
					}
					Network.newPacket();
					Network.sendBuy(messageList.getSelectedId(), messageList.getSelectedType(), "1", messageList.getSelectedValue());
					messageList.removeSelected();
					break;
				}
				case 19: {
					optionMenu.setItems(new String[] { Strings.get(14), Strings.get(165) });
					optionMenu.setVisible(true);
					state = 33;
					action = 36;
					break;
				}
				case 20: {
					if (messageList.getCount() > 0) {
						// Type 2 entries, added by showInfo, are not sold.
						if (messageList.getSelectedType() != 2) {
							final int itemId = messageList.getSelectedId();
							if (itemId >= 0) {
								messageList.remove(itemId);
								messageList.refresh();
								Network.newPacket();
								Network.sendSell(new int[] { itemId });
							}
						}
						break;
					}
					action = -1;
					state = 1;
					break;
				}
				default:
					break;
			}
			updateSoftKeys(action);
			return;
		}

		if (state == 33) { // message options
			optionMenu.handleKey(keyCode);
			switch (keyCode) {
				case 18: {
					// The first option sells the accepted entries and stays in the list while
					// entries remain; the other sells every entry and clears the list.
					if (optionMenu.getSelectedText().equals(Strings.get(14))) {
						if (messageList.getSelectedType() != 2) {
							Network.newPacket();
							Network.sendSell(messageList.getAcceptIds());
							messageList.removeSelected();
							if (messageList.getCount() > 0) {
								state = 10;
								action = 8;
							}
							else {
								state = 1;
								action = -1;
							}
						}
						else {
							state = 1;
							action = -1;
						}
					}
					else {
						Network.newPacket();
						Network.sendSell(messageList.getAllIds());
						messageList.clear();
						state = 1;
						action = -1;
					}
					optionMenu.setVisible(false);
					break;
				}
				case 20: {
					optionMenu.setVisible(false);
					state = 10;
					action = 8;
					break;
				}
				default:
					break;
			}
			updateSoftKeys(action);
			return;
		}

		// Tab options: closing the last tab or hiding returns to the state and action saved when
		// the tabs opened.
		if (state == 49) { // option: tab
			optionMenu.handleKey(keyCode);
			if (keyCode == 19 || keyCode == 18) {
				optionMenu.setVisible(false);
				if (optionMenu.getSelectedText().equals("Đóng Tab")) {
					tabList.closeTab();
					if (tabList.tabs.size() <= 0) {
						setAction(previousAction);
						setScreen(previousState);
					}
					else {
						state = 48;
						action = 51;
					}
				}
				if (optionMenu.getSelectedText().equals("Ẩn")) {
					setAction(previousAction);
					setScreen(previousState);
				}
			}
			if (keyCode == 20) {
				optionMenu.setVisible(false);
				state = 48;
				action = 51;
			}
			updateSoftKeys(action);
			return;
		}

		if (state == 48) { // tab chat
			// Opening the chat clears the mail icon.
			mailVisible = false;
			tabList.handleKey(keyCode, KeyState.lastKey);
			switch (keyCode) {
				case 18: {
					final String text;
					// A message is sent only when the centre label reads Strings 203 (shown while
					// tabs exist) and the input is not empty.
					if (softKeys[1].equals(Strings.get(203)) && (text = tabList.getInputText()).length() > 0) {
						Network.newPacket();
						Network.sendPrivateChat(tabList.getTargetId(), tabList.getTargetName(), text);
					}
					break;
				}
				case 19: {
					optionMenu.setItems(new String[] { "Đóng Tab", "Ẩn" });
					optionMenu.setVisible(true);
					action = 52;
					state = 49;
					break;
				}
				default:
					break;
			}
			updateSoftKeys(action);
			return;
		}

		// Contact list: key 18 starts a chat tab with the selected entry when the centre label
		// allows it, key 19 opens options, key 20 closes and destroys the list.
		if (state == 13) { // item bag
			itemBag.handleKey(keyCode);
			switch (keyCode) {
				case 18: {
					if (softKeys[1].equals(Strings.get(195))) {
						tabList.openTab(itemBag.getSelectedId(), itemBag.getSelectedName(), "", 0);
						setScreen(48);
						setAction(51);
					}
					break;
				}
				case 19: {
					// With nothing selected, only Strings 309 is offered.
					if (itemBag.getSelectedId() == -1) {
						optionMenu.setItems(new String[] { Strings.get(309) });
					}
					else {
						optionMenu.setItems(new String[] { Strings.get(308), Strings.get(309), Strings.get(310) });
					}
					optionMenu.setVisible(true);
					action = 16;
					state = 15;
					break;
				}
				case 20: {
					state = 1;
					action = -1;
					itemBag.destroy();
					break;
				}
				default:
					break;
			}
			updateSoftKeys(action);
			return;
		}

		if (state == 15) { // item bag options
			optionMenu.handleKey(keyCode);
			if (keyCode == 19 || keyCode == 18) {
				optionMenu.setVisible(false);
				// Options map to a friend request (wait in state 7), a chat box (state 18) and a
				// remove confirm (state 16).
				if (optionMenu.getSelectedText().equals(Strings.get(308))) {
					state = 7;
					action = 5;
					textInputOpen = false;
					dialog.show(Strings.get(1), true);
					Network.newPacket();
					Network.sendFriendRequest(itemBag.getSelectedId());
				}
				if (optionMenu.getSelectedText().equals(Strings.get(309))) {
					textInputOpen = true;
					Core.App.canvas.clearKeys();
					if (textInput == null) {
						textInput = new T9TextBox();
					}
					action = 19;
					state = 18;
				}
				if (optionMenu.getSelectedText().equals(Strings.get(310))) {
					dialog.show(Strings.get(304), false);
					action = 17;
					state = 16;
				}
				if (optionMenu.getSelectedText().equals(Strings.get(335))) {
					textInputOpen = true;
					Core.App.canvas.clearKeys();
					if (textInput == null) {
						textInput = new T9TextBox("", 1);
					}
					action = 43;
					state = 39;
				}
			}
			if (keyCode == 20) {
				optionMenu.setVisible(false);
				state = 13;
				action = 13;
			}
			updateSoftKeys(action);
			return;
		}

		if (state == 39) { // numeric input for selected bag entry
			textInput.handleKey(keyCode, KeyState.lastKey);
			if (keyCode == 18) {
				final String text = textInput.getText();
				// Typed commands are intercepted first. Otherwise the text is parsed as an int and
				// sent with the selected entry.
				if (text.length() > 0 && !handleCommand(text)) {
					Network.newPacket();
					Network.sendTransfer(Integer.parseInt(text), itemBag.getSelectedId());
				}
				textInputOpen = false;
				action = 13;
				state = 13;
				// The box is destroyed on both confirm and cancel, and the next opening builds a
				// new one.
				textInput.destroy();
				textInput = null;
				noOp();
			}
			if (keyCode == 19) {
				textInputOpen = false;
				action = 13;
				state = 13;
				textInput.destroy();
				textInput = null;
			}
			updateSoftKeys(action);
			return;
		}

		if (state == 18) { // chat input
			textInput.handleKey(keyCode, KeyState.lastKey);
			if (keyCode == 18) {
				final String text = textInput.getText();
				if (text.length() > 0 && !handleCommand(text)) {
					Network.newPacket();
					Network.sendChat(text);
				}
				textInputOpen = false;
				action = 13;
				state = 13;
				textInput.destroy();
				textInput = null;
				noOp();
			}
			if (keyCode == 19) {
				textInputOpen = false;
				action = 13;
				state = 13;
				textInput.destroy();
				textInput = null;
			}
			updateSoftKeys(action);
			return;
		}

		// Key 19 confirms: the selected entry is sent and the screen waits in state 7. Key 20
		// returns to the list.
		if (state == 16) { // remove confirm
			if (keyCode == 19) {
				dialog.hide();
				Network.newPacket();
				Network.sendSellSingle(new int[] { itemBag.getSelectedId() });
				dialog.show(Strings.get(1), false);
				action = 5;
				state = 7;
				textInputOpen = false;
				noOp();
			}
			if (keyCode == 20) {
				dialog.hide();
				action = 13;
				state = 13;
			}
			updateSoftKeys(action);
			return;
		}

		if (state == 34) { // discard confirm
			switch (keyCode) {
				case 19: {
					dialog.hide();
					Network.newPacket();
					// The selected item of the player panel is sent, then the screen waits for the
					// reply.
					Network.sendRollDice(playerInfo.getSelectedItemId());
					dialog.show(Strings.get(1), false);
					action = -1;
					state = 1;
					break;
				}
				case 20: {
					dialog.hide();
					action = 9;
					state = 11;
					break;
				}
				default:
					break;
			}
			updateSoftKeys(action);
			return;
		}

		if (state == 12) { // pick menu
			pickMenu.handleKey(keyCode);
			// Key 18 is ignored while the pick menu is locked. The selection and bet are stored in
			// RoomState before sending.
			if (keyCode == 18 && !pickMenu.isLocked()) {
				dialog.show(Strings.get(1), true);
				state = 7;
				action = 5;
				textInputOpen = false;
				RoomState.selection = pickMenu.getSelection();
				RoomState.bet = pickMenu.getBet();
				Network.newPacket();
				Network.sendPick(PickMenu.encode(pickMenu.getSelection(), RoomState.roomId), RoomState.roomId);
			}
			// Key 20 leaves the room and returns to play.
			if (keyCode == 20) {
				Network.newPacket();
				Network.sendLeaveRoom(RoomState.roomId);
				pickMenu.destroy();
				state = 1;
				action = -1;
			}
			updateSoftKeys(action);
			return;
		}
		if (state == 5) { // simple chat input
			textInput.handleKey(keyCode, KeyState.lastKey);
			if (keyCode == 18) {
				final String text = textInput.getText();
				if (text.length() > 0 && !handleCommand(text)) {
					Network.newPacket();
					Network.sendText(text);
				}
				textInputOpen = false;
				// setAction refreshes the softkeys itself, so this branch needs no extra call.
				setAction(previousAction);
				setScreen(previousState);
				textInput.destroy();
				textInput = null;
				noOp();
			}
			if (keyCode == 19) {
				textInputOpen = false;
				setAction(previousAction);
				setScreen(previousState);
				textInput.destroy();
				textInput = null;
			}
			return;
		}
		if (state == 17) { // reply input
			textInput.handleKey(keyCode, KeyState.lastKey);
			if (keyCode == 18) {
				final String text = textInput.getText();
				if (text.length() > 0 && !handleCommand(text)) {
					Network.newPacket();
					// The typed text replaces the "1" that key 18 sends directly from the message
					// list.
					Network.sendBuy(messageList.getSelectedId(), messageList.getSelectedType(), text, messageList.getSelectedValue());
				}
				textInputOpen = false;
				action = 8;
				state = 10;
				textInput.destroy();
				textInput = null;
				noOp();
			}
			if (keyCode == 19) {
				textInputOpen = false;
				action = 8;
				state = 10;
				textInput.destroy();
				textInput = null;
			}
			updateSoftKeys(action);
			return;
		}

		// The gift target depends on where the box was opened: 13 the selected entry, 1 the nearby
		// player, 24 the room table, 25 the event table, and 8 a code sent with 40.
		if (state == 14) { // gift input
			textInput.handleKey(keyCode, KeyState.lastKey);
			if (keyCode == 18) {
				final String text = textInput.getText();
				if (text.length() > 0 && !handleCommand(text)) {
					if (previousState == 13) {
						Network.newPacket();
						Network.sendGift(text, itemBag.getSelectedId());
					}
					else if (previousState == 1) {
						Network.newPacket();
						Network.sendGift(text, nearbyId);
					}
					else if (previousState == 24) {
						Network.newPacket();
						Network.sendGift(text, FishingRoom.getInstance().getTableId());
					}
					else if (previousState == 25) {
						Network.newPacket();
						Network.sendGift(text, EventManager.getInstance().getTableId());
					}
					else if (previousState == 8) {
						Network.newPacket();
						Network.sendCode(text, 40);
					}
				}
				textInputOpen = false;
				// Boxes opened from the character menu (8) return to free play; others return to
				// their saved state and action.
				if (previousState == 8) {
					action = -1;
					state = 1;
				}
				else {
					action = previousAction;
					state = previousState;
				}
				textInput.destroy();
				textInput = null;
			}
			if (keyCode == 19) {
				textInputOpen = false;
				if (previousState == 8) {
					action = -1;
					state = 1;
				}
				else {
					action = previousAction;
					state = previousState;
				}
				textInput.destroy();
				textInput = null;
			}
			updateSoftKeys(action);
			return;
		}

		if (state == 2) { // action menu
			// Results 1 to 4 and 50 to 55 are menu commands, and 50 to 55 need a nearby
			// player. Any other result except -1 and 13 is played as a mood and sent.
			menuResult = emoteMenu.handleKey(keyCode);
			if (keyCode == 18) {
				if (menuResult == 1 || menuResult == 2) { // 1 contacts, 2 own profile
					dialog.show(Strings.get(1), true);
					state = 7;
					action = 5;
					textInputOpen = false;
					updateSoftKeys(action);
					Network.newPacket();
					if (menuResult == 1) {
						Network.requestContacts();
					} else {
						Network.sendWorldEnter();
					}
					return;
				}
				// Result 3 opens the cached message list if it has entries, otherwise it requests
				// it and waits.
				if (menuResult == 3) {
					if (messageList != null && !messageList.items.isEmpty()) {
						state = 10;
						action = 8;
						textInputOpen = false;
						updateSoftKeys(action);
						return;
					}
					state = 7;
					action = 5;
					textInputOpen = false;
					updateSoftKeys(action);
					dialog.show(Strings.get(1), true);
					Network.newPacket();
					Network.sendShop();
					return;
				}
				if (menuResult == 4) {
					dialog.show(Strings.get(1), true);
					state = 7;
					action = 5;
					textInputOpen = false;
					updateSoftKeys(action);
					Network.newPacket();
					Network.sendRank();
					return;
				}
				// Results 50 to 55 act only if findNearbyPlayer last found someone; without that
				// they fall through to the emote send below.
				if (menuResult == 55 && nearbyFound) {
					final Pet pet = PetManager.getInstance().getPet(this.nearestPlayerIndex);
					if (pet != null) {
						Network.newPacket();
						Network.sendPetAction(pet.accountId);
						action = -1;
						state = 1;
						updateSoftKeys(action);
					}
					return;
				}
				if (menuResult == 50 && nearbyFound) {
					final Pet pet = PetManager.getInstance().getPet(this.nearestPlayerIndex);
					tabList.openTab(pet.id, pet.getName(), "", 0);
					setScreen(48);
					setAction(51);
					updateSoftKeys(action);
					return;
				}
				if (menuResult == 51 && nearbyFound) {
					state = 7;
					action = 5;
					textInputOpen = false;
					updateSoftKeys(action);
					dialog.show(Strings.get(1), true);
					Network.newPacket();
					Network.sendFriendRequest(nearbyId);
					return;
				}
				if (menuResult == 52 && nearbyFound) {
					showMessage(Strings.get(1), true);
					Network.newPacket();
					Network.requestShop(0);
					return;
				}
				if (menuResult == 53 && nearbyFound) {
					final Pet nearPet = PetManager.getInstance().getPet(this.nearestPlayerIndex);
					// Auto-walk starts only toward a player of another team; update greets on
					// arrival.
					if (nearPet != null && nearPet.getTeam() != GameScreen2.player.getTeam()) {
						GameScreen2.moveToTarget = true;
						GameScreen2.targetPending = true;
						GameScreen2.targetX = nearPet.getX();
						GameScreen2.targetY = nearPet.getY();
						action = -1;
						state = 1;
					}
					else {
						dialog.show(Strings.get(270), false);
						state = 7;
						action = 5;
						textInputOpen = false;
					}
					updateSoftKeys(action);
					return;
				}
				if (menuResult == 54 && nearbyFound) {
					// Needs health 5 or more and energy 80 or less: health 4 shows Strings 271,
					// and health 10 with energy 90 shows Strings 272.
					if (health >= 5 && energy <= 80) {
						// The partner index is kept so the trade effect can end both sides later.
						player.tradePartner = nearestPlayerIndex;
						Network.newPacket();
						Network.sendPetHire(nearbyId);
						setTradeMode(true, player.tradePartner);
						action = -1;
						state = 1;
					}
					else {
						if (health < 5) {
							dialog.show(Strings.get(271), false);
						}
						else if (energy > 80) {
							dialog.show(Strings.get(272), false);
						}
						state = 7;
						action = 5;
						textInputOpen = false;
					}
					updateSoftKeys(action);
					return;
				}
				if (menuResult != -1 && menuResult != 13) {
					Log.write("GAME ACTION MSG=" + menuResult);
					player.setMood(menuResult);
					Network.newPacket();
					Network.sendAction(menuResult);
					action = -1;
					state = 1;
					updateSoftKeys(action);
					menuResult = -1;
					return;
				}
			}
			// Key 20 closes the emote menu without sending.
			if (keyCode == 20) {
				emoteMenu.close();
				action = -1;
				state = 1;
			}
			updateSoftKeys(action);
			return;
		}

		if (state == 1) { // normal game input
			if (keyCode == 18) {
				// On map 501, standing at the buy spot buys the next plot; on a plot, fire opens the farm panel if
				// the plot is the player's own and idle. Off a plot, and on other maps, the emote
				// menu opens.
				if (mapId == 501) {
					if (FarmManager.getInstance().isOnPlot()) {
						if (FarmManager.getInstance().isAtBuySpot()) {
							Network.newPacket();
							Network.sendBuyCell();
						}
						else if (FarmManager.getInstance().isOwnPlot() && !FarmManager.getInstance().isBusy()) {
							FarmManager.getInstance().openMainPanel();
							state = 30;
							action = 25;
							updateSoftKeys(action);
						}
					}
					else {
						action = 1;  // emote action
						state = 2;  // action state
						updateSoftKeys(action);
					}
				}
				else {
					action = 1;  // emote action
					state = 2;  // action state
					updateSoftKeys(action);
				}
			}
			// Any key other than the three softkeys (18 to 20) and the direction keys (12 to 15)
			// counts as a text key.
			final boolean isTextKey = keyCode != 18 && keyCode != 19 && keyCode != 20 && keyCode != 15 && keyCode != 12 && keyCode != 14 && keyCode != 13;

			// The first text key opens a new chat box already holding that key, and state 5
			// handles the rest.
			if (isTextKey && !textInputOpen && action != 4 && action != 0) {
				textInputOpen = true;
				textInput = new T9TextBox();
				textInput.handleKey(keyCode, KeyState.lastKey);  // pass key value to input handler
				setAction(3);
				setScreen(5);
				return;
			}
			if (keyCode == 19) {
				Log.write("MENU CHARACTER");
				System.out.print("vao roi");
				// Entries are handled by index in state 8: settings, private chat, gift, quests,
				// leave.
				optionMenu.setItems(new String[] { Strings.get(265), "Chat riêng", Strings.get(357), "Nhiệm vụ", Strings.get(9) });
				optionMenu.setVisible(true);
				action = 6;
				state = 8;
				updateSoftKeys(action);
			}
			return;
		}

		if (state == 4) { // shop panel
			// The shop hides any dialog before taking a key.
			if (dialog.isShowing()) {
				dialog.hide();
			}
			shopPanel.handleKey(keyCode);
			if (keyCode == 18) {
				final int primaryPrice = shopPanel.getPrimaryPrice();
				final int secondaryPrice = shopPanel.getSecondaryPrice();
				// With both prices set, the payer picks a currency in state 6. Otherwise currency
				// is 1 when the primary price is positive, else 0.
				if (primaryPrice > 0 && secondaryPrice > 0) {
					openChoiceMenu(4);
				}
				else {
					final int currency = (primaryPrice > 0) ? 1 : 0;
					// Category 0 buys for the nearest pet instead of the player.
					if (shopPanel.getCategory() == 0) {
						Pet target = PetManager.getInstance().getPet(nearestPlayerIndex);
						if (target != null) {
							Network.newPacket();
							Network.sendBuyItem(shopPanel.getSelectedItemId(), target.id, currency);
						}
					}
					else {
						Network.newPacket();
						Network.sendBuyItemStack(shopPanel.getSelectedItemId(), currency);
					}
				}
			}
			// Closing steps the player down twice and destroys the panel, so the next openItemList
			// builds a new one.
			if (keyCode == 20) {
				player.moveDown();
				player.moveDown();
				action = -1;
				state = 1;
				shopPanel.destroy();
				shopPanel = null;
			}
			updateSoftKeys(action);
			return;
		}

		if (state == 31) { // salon panel
			Log.write("On key down salon");
			if (dialog.isShowing()) {
				dialog.hide();
			}
			salonPanel.handleKey(keyCode);
			if (keyCode == 18) {
				int primaryPrice = salonPanel.getPrimaryPrice();
				int secondaryPrice = salonPanel.getSecondaryPrice();
				if (primaryPrice > 0 && secondaryPrice > 0) {
					// prompt payment choice
					openChoiceMenu(31);
				} else {
					Network.newPacket();
					Network.sendBuyItemStack(salonPanel.getSelectedItemId(), (primaryPrice > 0) ? 1 : 0);
				}
			}
			if (keyCode == 20) {
				player.moveDown();
				player.moveDown();
				action = -1;
				state = 1;
				salonPanel.destroy();
				salonPanel = null;
			}
			updateSoftKeys(action);
			return;
		}

		// Choice menu over the shop or salon: index 0 pays currency 0, any other index pays 1.
		// Both keys return to the calling state with action 10.
		if (state == 6) { // choice panel
			choiceMenu.handleKey(keyCode);
			switch (keyCode) {
				case 18: {
					// While the event sub panel is open, the choice goes to the event manager
					// instead of a purchase.
					if (EventManager.getInstance().isSubOpen()) {
						EventManager.getInstance().choose(choiceMenu.getSelectedIndex());
					}
					else {
						final int currency = (choiceMenu.getSelectedIndex() == 0) ? 0 : 1;
						final int itemId = (previousState == 4) ? shopPanel.getSelectedItemId() : salonPanel.getSelectedItemId();
						if (previousState == 4 && shopPanel.getCategory() == 0) {
							final Pet pet2 = PetManager.getInstance().getPet(this.nearestPlayerIndex);
							if (pet2 != null) {
								Network.newPacket();
								Network.sendBuyItem(shopPanel.getSelectedItemId(), pet2.id, currency);
							}
						}
						else {
							Network.newPacket();
							Network.sendBuyItemStack(itemId, currency);
						}
					}
					state = previousState;
					action = 10;
					updateSoftKeys(action);
					break;
				}
				case 20: {
					state = previousState;
					action = 10;
					updateSoftKeys(action);
					return;
				}
				default:
					break;
			}
			return;
		}

		if (state == 20) { // side panel
			sidePanel.handleKey(keyCode);
			if (keyCode == 18) {
				// Index 0 requests a quest; any other index reports quest completion.
				if (sidePanel.getSelectedIndex() == 0) {
					Network.newPacket();
					Network.sendQuest();
					return;
				}
				Network.newPacket();
				Network.sendQuestDone();
				return;
			}
			if (keyCode == 20) {
				setAction(-1);
				setScreen(1);
				updateSoftKeys(action);
			}
			return;
		}

		if (state == 21) { // item panel
			itemPanel.handleKey(keyCode);
			if (keyCode == 18) {
				// The chosen number is sent and control returns to the side panel (state 20,
				// action 25).
				Network.newPacket();
				Network.sendItemPanel(itemPanel.getSelectedNumber());
				setScreen(20);
				setAction(25);
				updateSoftKeys(action);
				itemPanel.destroy();
				itemPanel = null;
				return;
			}
			if (keyCode == 20) {
				setScreen(20);
				setAction(25);
				updateSoftKeys(action);
				itemPanel.destroy();
				itemPanel = null;
			}
			return;
		}

		if (state == 22) { // temp panel
			if (instance.dialog.isShowing()) {
				instance.dialog.hide();
			}
			tempPanel.handleKey(keyCode);
			if (keyCode == 20) {
				player.moveDown();
				player.moveDown();
				action = -1;
				state = 1;
				tempPanel.destroy();
				tempPanel = null;
			}
			updateSoftKeys(action);
			return;
		}

		// Teleport: key 18 with a valid point enters dungeonId / 100 * 100 + index, so dungeonId
		// 1234 and index 2 give 1202. Key 20 closes and destroys the menu.
		if (state == 3) { // teleport menu
			teleportMenu.handleKey(keyCode);
			if (keyCode == 18) {
				teleportIndex = teleportMenu.getSelected();
				if (teleportIndex == -1) {
					dialog.show(Strings.get(321), false);
					action = 5;
					state = 7;
					textInputOpen = false;
				}
				else {
					Network.newPacket();
					Network.sendEnterMap(dungeonId / 100 * 100 + teleportIndex, player.getX(), player.getY());
					action = -1;
					state = 1;
				}
			}
			if (keyCode == 20) {
				action = -1;
				state = 1;
				if (teleportMenu != null) {
					teleportMenu.destroy();
					teleportMenu = null;
				}
			}
			updateSoftKeys(action);
			return;
		}

		if (state == 24) { // table panel
			FishingRoom.getInstance().handleKey(keyCode);
			switch (keyCode) {
				case 18: {
					// Key 18 opens the gift box (state 14) aimed at this table; key 19 sends the
					// selected action and closes the panel.
					textInputOpen = true;
					Core.App.canvas.clearKeys();
					if (textInput == null) {
						textInput = new T9TextBox();
					}
					setScreen(14);
					setAction(31);
					break;
				}
				case 19: {
					Network.newPacket();
					Network.sendFarmAction(FishingRoom.getInstance().getSelection());
					action = -1;
					state = 1;
					updateSoftKeys(action);
					FishingRoom.getInstance().panelOpen = false;
					break;
				}
				default:
					break;
			}
			if (!FishingRoom.getInstance().panelOpen) {
				state = 1;
				action = -1;
				updateSoftKeys(action);
			}
			return;
		}
		// Table play keys. If the room rejects the key, the player gets a level message (under 10)
		// or the map's message, then leaves the seat.
		if ((mapId == 203 || mapId == 202 || mapId == 204) && state == 23 || state == 19) {
			if (!FishingRoom.getInstance().handleGameKey(keyCode)) {
				if (player.getLevel() < 10) {
					showMessage(Strings.get(67), false);
				}
				else {
					switch (mapId) {
						case 202: {
							showMessage(Strings.get(146), false);
							break;
						}
						case 203: {
							showMessage(Strings.get(71), false);
							break;
						}
						case 204: {
							showMessage(Strings.get(145), false);
							break;
						}
						default:
							break;
					}
				}
				resetPlayerPosition();
			}
			if (keyCode == 20) {
				// With neither flag 0 nor 5 set, key 20 puts the room in state 4 for this chair
				// and stays; otherwise it leaves the table.
				if (!FishingRoom.getInstance().hasFlag((byte) 0) && !FishingRoom.getInstance().hasFlag((byte) 5)) {
					FishingRoom.getInstance();
					FishingRoom.getInstance().setState((byte) 4, player.getChairIndex());
					return;
				}
				state = 1;
				action = -1;
				updateSoftKeys(action);
				resetPlayerPosition();
				return;
			}
			// Text keys open chat the same way as in free play.
			final boolean isTextKey = keyCode != 18 && keyCode != 19 && keyCode != 20 && keyCode != 15 && keyCode != 12 && keyCode != 14 && keyCode != 13;
			if (isTextKey && !textInputOpen) {
				textInputOpen = true;
				textInput = new T9TextBox();
				textInput.handleKey(keyCode, KeyState.lastKey);
				setAction(3);
				setScreen(5);
				return;
			}
		}

		// One option menu serves both the main list and the gift submenu; giftMenuOpen tells them
		// apart.
		if (state == 8) { // character menu
			optionMenu.handleKey(keyCode);
			if (keyCode == 18) {
				optionMenu.setVisible(false);
				final int choice = optionMenu.getSelectedIndex();
				if (giftMenuOpen) {
					if (choice == 0) {
						Network.newPacket();
						Network.sendGiftMenu(40);
					}
					if (choice == 1) {
						setScreen(14);
						setAction(15);
						textInputOpen = true;
						if (textInput == null) {
							textInput = new T9TextBox();
						}
					}
					giftMenuOpen = false;
					// The selection is reset to 2 whenever the gift submenu closes.
					optionMenu.selectedIndex = 2;
				}
				else {
					if (choice == 0) { // settings
						action = 7;
						state = 9;
						updateSoftKeys(action);
					}
					if (choice == 1) { // private chat
						// Private chat opens only if a tab already exists.
						if (tabList.tabs.size() > 0) {
							state = 1;
							action = -1;
							setScreen(48);
							setAction(51);
						}
						else {
							state = 1;
							action = -1;
							updateSoftKeys(action);
						}
					}
					if (choice == 2) { // gift
						optionMenu.setItems(new String[] { "Nhận quà online", "Gift Code" });
						giftMenuOpen = true;
						// The submenu is moved 70 px left and 30 px up from the menu anchor.
						optionMenu.setPosition(MenuAnchor.x - 70, MenuAnchor.y - 30);
						optionMenu.setVisible(true);
					}
					if (choice == 3) { // quests
						state = 1;
						action = -1;
						updateSoftKeys(action);
					}
					// Leaving clears the saved position, sends exit and switches to screen 21.
					if (choice == 4) { // leave
						endLoading();
						Network.newPacket();
						Network.sendExit(dungeonId);
						changeScreen((short) 21);
					}
				}
			}
			if (keyCode == 20) {
				optionMenu.setVisible(false);
				optionMenu.selectedIndex = 2;
				giftMenuOpen = false;
				state = 1;
				action = -1;
				updateSoftKeys(action);
			}
			return;
		}
		// Key 18 logs the quest and closes, key 19 closes, key 20 deletes the selected quest and
		// stays.
		if (state == 47) { // mission panel
			missionPanel.handleKey(keyCode);
			updateSoftKeys(action);
			switch (keyCode) {
				case 18: {
					state = 1;
					action = -1;
					updateSoftKeys(action);
					Log.write("Nhận nhiệm vụ số:" + missionPanel.getSelectedQuest());
					break;
				}
				case 19: {
					state = 1;
					action = -1;
					updateSoftKeys(action);
					return;
				}
				case 20: {
					missionPanel.deleteSelected();
					return;
				}
				default:
					break;
			}
			return;
		}
		if (state == 9) { // settings menu
			settingsMenu.handleKey(keyCode);
			// Key 19 discards changes by reloading; key 20 saves and applies the name-tag mode and
			// way display.
			if (keyCode == 19) {
				settingsMenu.reload();
				state = 1;
				action = -1;
				updateSoftKeys(action);
			}
			if (keyCode == 20) {
				settingsMenu.saveSettings();
				player.nameTagMode = settingsMenu.selection[0];
				player.getNameTag().setVisible(true);
				GameScreen2.waypoint.showWay = settingsMenu.selection[1];
				Log.write("SHOW WAY = " + settingsMenu.selection[1]);
				state = 1;
				action = -1;
				updateSoftKeys(action);
			}
			return;
		}

		if (state == 30) { // farm panel
			// A returned message is shown as a wait message in state 7. Otherwise the screen
			// follows the farm panels: sub panel state 28, or free play when both close.
			final String message = FarmManager.getInstance().handleMainKey(keyCode);
			if (message != null) {
				showMessage(message, false);
				return;
			}
			if (!FarmManager.getInstance().isMainOpen()) {
				if (FarmManager.getInstance().isSubOpen()) {
					state = 28;
					action = 25;
					updateSoftKeys(action);
					return;
				}
				state = 1;
				action = -1;
				updateSoftKeys(action);
			}
			return;
		}

		if (state == 28) { // farm panel sub
			FarmManager.getInstance().handleSubKey(keyCode);
			if (!FarmManager.getInstance().isSubOpen()) {
				state = 1;
				action = -1;
				updateSoftKeys(action);
			}
			return;
		}

		if (state == 29) { // farm panel harvest
			FarmManager.getInstance().handleHarvestKey(keyCode);
			if (!FarmManager.getInstance().isHarvestOpen()) {
				state = 1;
				action = -1;
				updateSoftKeys(action);
			}
			return;
		}

		if (state == 25) { // event panel
			EventManager.getInstance().handleKey(keyCode);
			switch (keyCode) {
				case 18: {
					// While the event is locked, key 18 does nothing.
					if (EventManager.locked) {
						return;
					}
					textInputOpen = true;
					Core.App.canvas.clearKeys();
					if (textInput == null) {
						textInput = new T9TextBox();
					}
					setScreen(14);
					setAction(21);
					updateSoftKeys(21);
					break;
				}
				// Key 19 sends the selected event action and closes the main panel.
				case 19: {
					Network.newPacket();
					Network.sendEventAction(EventManager.getInstance().getSelection());
					action = -1;
					state = 1;
					updateSoftKeys(action);
					EventManager.getInstance().setMainOpen(false);
					break;
				}
				default:
					break;
			}
			if (!EventManager.getInstance().isMainOpen()) {
				state = 1;
				action = -1;
				updateSoftKeys(action);
			}
			return;
		}

		if (state == 26) { // event panel 2
			EventManager.getInstance().handleSubKey(keyCode);
			if (!EventManager.getInstance().isSubOpen()) {
				state = 1;
				action = -1;
				updateSoftKeys(action);
			}
			return;
		}

		if (state == 27) { // choice panel 2
			EventManager.getInstance().handleChoiceKey(keyCode);
			// When the choice overlay closes, control returns to whichever event panel is still
			// open, else to free play.
			if (!EventManager.getInstance().isChoiceOpen() && state != 6) {
				if (EventManager.getInstance().isMainOpen()) {
					state = 25;
					action = 22;
					updateSoftKeys(action);
					return;
				}
				if (EventManager.getInstance().isSubOpen()) {
					state = 26;
					action = 22;
					updateSoftKeys(action);
					return;
				}
				state = 1;
				action = -1;
				updateSoftKeys(action);
			}
			return;
		}

		// Key 18 runs the selected entry. Indexes 0 and 1 open a numeric box (state 37), indexes 2
		// to 5 a two-step entry (state 36 then 37), index 7 a number box (state 38), and indexes
		// 6, 8 and 9 send an SMS at once.
		if (state == 35) { // sms menu panel
			smsMenu.handleKey(keyCode);
			switch (keyCode) {
				case 18: {
					final int a8 = smsMenu.getSelectedIndex();
					switch (a8) {
						case 0:
						case 1: {
							textInputOpen = true;
							Core.App.canvas.clearKeys();
							if (textInput == null) {
								textInput = new T9TextBox("", 1);
								textInput.setTitle(Strings.get(62));
							}
							action = 41;
							state = 37;
							break;
						}
						case 2:
						case 3:
						case 4:
						case 5: {
							textInputOpen = true;
							Core.App.canvas.clearKeys();
							if (textInput == null) {
								textInput = new T9TextBox("", 0);
								textInput.setTitle(Strings.get(63));
							}
							action = 40;
							state = 36;
							break;
						}
						case 6:
						case 8:
						case 9: {
							String sms;
							String head;
							// Config pairs: index 6 uses entries 2 and 3, index 8 uses 10 and 11,
							// index 9 uses 12 and 13. The body is the second entry, a space and
							// playerName; index 6 adds credit, so name "bob" and credit 5 end in
							// "bob 5".
							if (a8 == 6) {
								sms = SmsConfig.get(2);
								head = SmsConfig.get(3);
							} else if (a8 == 8) {
								sms = SmsConfig.get(10);
								head = SmsConfig.get(11);
							} else {
								sms = SmsConfig.get(12);
								head = SmsConfig.get(13);
							}
							try {
								String s = head + " " + playerName;
								if (a8 == 6) {
									// With credit 0 or less nothing is sent; a timed message shows
									// instead.
									if (credit > 0) {
										sendSmsAsync(s + " " + credit, "sms://" + sms);
										showTimedMessage(Strings.get(48), 3000, false);
									}
									else {
										showTimedMessageOptions(Strings.get(233), 3000, false, true);
									}
								}
								else {
									sendSmsAsync(s, "sms://" + sms);
									showTimedMessage(Strings.get(48), 3000, false);
								}
							}
							catch (Exception ex) {
								showTimedMessage(Strings.get(49), 3000, false);
							}
							state = 35;
							action = 39;
							break;
						}
						case 7: {
							textInputOpen = true;
							Core.App.canvas.clearKeys();
							if (textInput == null) {
								textInput = new T9TextBox("", 0);
								textInput.setTitle(Strings.get(59));
							}
							action = 42;
							state = 38;
							break;
						}
						default:
							break;
					}
					break;
				}
				case 20: {
					state = 1;
					action = -1;
					updateSoftKeys(action);
					break;
				}
				default:
					break;
			}
			updateSoftKeys(action);
			return;
		}

		if (state == 36) { // card serial input
			textInput.handleKey(keyCode, KeyState.lastKey);
			if (keyCode == 18) {
				phoneNumber = textInput.getText();
				// A non-empty first entry is kept in phoneNumber and a new numeric box opens for
				// the second entry.
				if (phoneNumber != null && phoneNumber.length() > 0 && !handleCommand(phoneNumber)) {
					textInput = new T9TextBox("", 1);
					textInput.setTitle(Strings.get(62));
					action = 41;
					state = 37;
				}
			}
			if (keyCode == 19) {
				textInputOpen = false;
				action = 39;
				state = 35;
				textInput.destroy();
				textInput = null;
			}
			updateSoftKeys(action);
			return;
		}

		if (state == 37) { // card code input
			textInput.handleKey(keyCode, KeyState.lastKey);
			switch (keyCode) {
				// Key 19 sets the return state and falls through only to the shared cleanup, since
				// the send is guarded by key 18.
				case 19:
					action = 39;
					state = 35;
					// falls through
				case 18: {
					if (keyCode == 18) {
						final String a9 = textInput.getText();
						if (a9 != null && a9.length() > 0) {
							if (!handleCommand(a9)) {
								String a10 = "";
								// The label sent with both entries depends on the menu index;
								// indexes 0 and 1 also replace phoneNumber with "0000".
								switch (smsMenu.getSelectedIndex()) {
									case 0: {
										phoneNumber = "0000";
										a10 = "VMS";
										break;
									}
									case 1: {
										phoneNumber = "0000";
										a10 = "VNP";
										break;
									}
									case 2: {
										a10 = "VTT";
										break;
									}
									case 3: {
										a10 = "VTC";
										break;
									}
									case 4: {
										a10 = "FPT";
										break;
									}
									case 5: {
										a10 = "VNN";
										break;
									}
									default:
										break;
								}
								Network.newPacket();
								Network.sendSms(a10, phoneNumber, a9);
								showMessage(Strings.get(1), true);
							}
						}
						else {
							action = 39;
							state = 35;
						}
					}
					textInputOpen = false;
					textInput.destroy();
					textInput = null;
					break;
				}
				default:
					break;
			}
			updateSoftKeys(action);
			return;
		}

		if (state == 38) { // sms code input
			textInput.handleKey(keyCode, KeyState.lastKey);
			switch (keyCode) {
				case 18:
				case 19: {
					final String cardNumber;
					// Key 18 with a number sends config entry 3, the number and credit to config
					// entry 2; both keys then return to the menu.
					if (keyCode == 18 && (cardNumber = textInput.getText()) != null && cardNumber.length() > 0) {
						String sms2 = SmsConfig.get(2);
						String head2 = SmsConfig.get(3);
						try {
							sendSmsAsync(head2 + " " + cardNumber + " " + credit, "sms://" + sms2);
							showTimedMessage(Strings.get(48), 3000, false);
						}
						catch (Exception ex) {
							showTimedMessage(Strings.get(49), 3000, false);
						}
					}
					textInputOpen = false;
					action = 39;
					state = 35;
					textInput.destroy();
					textInput = null;
					break;
				}
				default:
					break;
			}
			updateSoftKeys(action);
			return;
		}

		// Popup keys depend on the action: 44 NPC message, 45 reward choice, 46 result list, 47
		// rank list.
		if (state >= 40 && state <= 43) { // popup text panel
			popupText.handleKey(keyCode);
			switch (action) {
				case 44: {
					if (keyCode == 18) {
						popupText.clear();
						popupText.setItems(new String[] { npcName, "", npcSubtitle });
						// Key 18 claims at once when the NPC has a reward; otherwise it opens the
						// reply popup.
						if (hasReward) {
							state = 1;
							action = -1;
							updateSoftKeys(action);
							Network.newPacket();
							Network.sendRewardClaim();
							break;
						}
						showNpcReply();
					}
					break;
				}
				// Key 18 claims the reward and key 20 skips it; both return to play.
				case 45: {
					if (keyCode == 18) {
						Network.newPacket();
						Network.sendRewardClaim();
						state = 1;
						action = -1;
						updateSoftKeys(action);
						break;
					}
					if (keyCode == 20) {
						Network.newPacket();
						Network.sendRewardSkip();
						state = 1;
						action = -1;
						updateSoftKeys(action);
					}
					break;
				}
				case 46: {
					if (keyCode == 18) {
						Network.newPacket();
						Network.sendNpcTalk();
						setScreen(previousState);
						setAction(previousAction);
					}
					break;
				}
				case 47: {
					if (keyCode == 18) {
						setScreen(previousState);
						setAction(previousAction);
					}
					break;
				}
				default:
					break;
			}
		}

		if (state == 45) {
			if (keyCode == 19) {
				dialog.hide();
				Network.newPacket();
				// Key 19 sends reply 0 to the pending invite; key 20 only closes.
				Network.sendInviteReply(0, ClientHandler.pendingName, null, ClientHandler.lastMessageType);
				state = 1;
				action = -1;
			}
			if (keyCode == 20) {
				dialog.hide();
				state = 1;
				action = -1;
			}
			updateSoftKeys(action);
			return;
		}

		if (state == 46) { // npc action/intro menu
			// While the intro shows, key 20 only closes it. Any other key closes it too and goes
			// on to the menu.
			if (introShown && KeyState.isPressed((short) 20)) {
				introShown = false;
				updateSoftKeys(39);
				return;
			}
			introShown = false;
			updateSoftKeys(39);
			npcMenu.handleKey(keyCode);
			if (keyCode == 18) {
				// Entry 0 shows the intro; entry 1 returns to play and runs the NPC handler.
				if (npcMenu.getSelectedIndex() == 0) { // show intro
					updateSoftKeys(0);
					introShown = true;
					softKeys[2] = Strings.get(14);
					return;
				}
				setAction(-1);
				setScreen(1);
				updateSoftKeys(action);
				npcHandler.perform();
				return;
			}
			if (keyCode == 20) {
				setAction(-1);
				setScreen(1);
				updateSoftKeys(action);
			}
			return;
		}
	}

	public void openChoiceMenu(int callingState) {
		// Built once with two currency entries. The calling state is stored so state 6 knows
		// whether it pays for the shop or the salon.
		if (choiceMenu == null) {
			choiceMenu = new OptionListPanel();
			choiceMenu.addItem(0, Strings.get(373), Strings.get(374) + " " + Strings.get(376), 0);
			choiceMenu.addItem(0, Strings.get(373), Strings.get(374) + " " + Strings.get(375), 1);
		}

		previousState = callingState;
		state = 6;
		action = 11;
		updateSoftKeys(action);
	}

	// check collision and move player and camera
	private void checkCollision(final short n) {
		// Moves the player one step in a key direction. Bit 1 of collisionFlags gates left moves,
		// 2 right, 4 up and 8 down, and each move also needs the camera's blocked test for that
		// side to be false.
		if (action == 4 || action == 0) {
			return;
		}
		// A player in pose 6 stands up and the key is used up.
		if (this.player.pose == 6) {
			this.player.standUp();
			return;
		}
		// Seated players move only with key 13; players in pose 2 or in a trade do not move.
		if ((this.player.pose == 7 && n != 13) || this.player.pose == 2 || this.player.inTrade) {
			return;
		}
		if ((mapId == 203 || mapId == 202 || mapId == 204) && (state == 23 || state == 19)) {
			return;
		}
		// Kept before moving so the trade effect and the blocked tests use the starting point.
		this.lastX = this.player.getX();
		this.lastY = this.player.getY();

		// MODE_Y players in free play move without any collision tests.
		if (this.player.moveMode == Pet.MODE_Y && this.state == 1) {
			switch (n) {
				case 12: {
					this.movePlayer(3);
					return;
				}
				case 13: {
					this.movePlayer(4);
					break;
				}
				case 14: {
					this.movePlayer(1);
					return;
				}
				case 15: {
					this.movePlayer(2);
					return;
				}
				default:
					break;
			}
			return;
		}

		// Leaving a seat reverses the sit-down lift: pose 0, y + 5, z - 5.
		if (this.player.pose == 7) {
			this.player.setPose((byte) 0);
			this.player.setY(this.player.getY() + 5);
			this.player.setZ(this.player.getZ() - 5);
		}

		if (n == 14) {
			// Left first. When it is blocked, the move slides up, or else down, so the player can
			// get around corners.
			if ((this.player.collisionFlags & 0x1) != 0x0 && this.state == 1 && !this.camera.isBlockedLeft(this.lastX, this.lastY, 34)) {
				this.movePlayer(1);
				return;
			}
			if ((this.player.collisionFlags & 0x4) != 0x0 && this.state == 1 && !this.camera.isBlockedTop(this.lastX, this.lastY, 22, 34)) {
				this.movePlayer(3);
			}
			else if ((this.player.collisionFlags & 0x8) != 0x0 && this.state == 1 && !this.camera.isBlockedBottom(this.lastX, this.lastY, 22, 34)) {
				this.movePlayer(4);
				this.player.collisionFlags &= 0xFFFFFFFB;
			}
			// Clearing bit 8 after a sideways attempt stops the next key from reusing a stale down
			// permission.
			this.player.collisionFlags &= 0xFFFFFFF7;
			Log.write(" <!> Collision LEFT");
			return;
		}

		if (n == 15) {
			if ((this.player.collisionFlags & 0x2) != 0x0 && this.state == 1 && !this.camera.isBlockedRight(this.lastX, this.lastY, 22, 34)) {
				this.movePlayer(2);
				return;
			}
			if ((this.player.collisionFlags & 0x4) != 0x0 && this.state == 1 && !this.camera.isBlockedTop(this.lastX, this.lastY, 22, 34)) {
				this.movePlayer(3);
			}
			else if ((this.player.collisionFlags & 0x8) != 0x0 && this.state == 1 && !this.camera.isBlockedBottom(this.lastX, this.lastY, 22, 34)) {
				this.movePlayer(4);
				this.player.collisionFlags &= 0xFFFFFFFB;
			}
			this.player.collisionFlags &= 0xFFFFFFF7;
			Log.write(" <!> Collision RIGHT");
			return;
		}

		if (n == 12) {
			if ((this.player.collisionFlags & 0x4) != 0x0 && this.state == 1 && !this.camera.isBlockedTop(this.lastX, this.lastY, 22, 34)) {
				this.movePlayer(3);
				return;
			}
			// If the full step up is blocked, the test is repeated half a tile higher.
			if ((this.player.collisionFlags & 0x4) != 0x0 && this.state == 1 && !this.camera.isBlockedTop(this.lastX, this.lastY - this.camera.tileHeight / 2, 22, 34)) {
				this.movePlayer(3);
				return;
			}
			if ((this.player.collisionFlags & 0x2) != 0x0 && this.state == 1 && !this.camera.isBlockedRight(this.lastX, this.lastY, 22, 34)) {
				this.movePlayer(2);
			}
			else if ((this.player.collisionFlags & 0x1) != 0x0 && this.state == 1 && !this.camera.isBlockedLeft(this.lastX, this.lastY, 34)) {
				this.movePlayer(1);
				this.player.collisionFlags &= 0xFFFFFFFD;
			}
			this.player.collisionFlags &= 0xFFFFFFFE;
			Log.write(" <!> Collision UP");
			return;
		}

		if (n == 13) {
			if ((this.player.collisionFlags & 0x8) != 0x0 && this.state == 1 && !this.camera.isBlockedBottom(this.lastX, this.lastY, 22, 34)) {
				this.movePlayer(4);
				return;
			}
			// Same as up: a second test half a tile lower.
			if ((this.player.collisionFlags & 0x8) != 0x0 && this.state == 1 && !this.camera.isBlockedBottom(this.lastX, this.lastY + this.camera.tileHeight / 2, 22, 34)) {
				this.movePlayer(4);
				return;
			}
			if ((this.player.collisionFlags & 0x2) != 0x0 && this.state == 1 && !this.camera.isBlockedRight(this.lastX, this.lastY, 22, 34)) {
				this.movePlayer(2);
			}
			else if ((this.player.collisionFlags & 0x1) != 0x0 && this.state == 1 && !this.camera.isBlockedLeft(this.lastX, this.lastY, 34)) {
				this.movePlayer(1);
				this.player.collisionFlags &= 0xFFFFFFFD;
			}
			this.player.collisionFlags &= 0xFFFFFFFE;
			Log.write(" <!> Collision DOWN");
		}
	}

	/**
	 * direction is 1 left, 2 right, 3 up, 4 down. The camera scrolls only once the player's screen
	 * position reaches within 4 px of the centre. For example, with centerX 120 a left step
	 * scrolls when screen x is 124 or less.
	 */
	private void movePlayer(final int direction) {
		if (direction == 1) {
			this.player.moveLeft();
			if (this.player.getX() + this.camera.getOffsetX() <= this.centerX + 4) {
				this.camera.scrollLeft();
			}
			return;
		}
		if (direction == 2) {
			this.player.moveRight();
			if (this.player.getX() + this.camera.getOffsetX() >= this.centerX - 4) {
				this.camera.scrollRight();
			}
			return;
		}
		if (direction == 4) {
			this.player.moveDown();
			if (this.player.getY() + this.camera.getOffsetY() >= this.centerY - 4) {
				this.camera.scrollDown();
			}
			return;
		}
		if (direction == 3) {
			this.player.moveUp();
			if (this.player.getY() + this.camera.getOffsetY() <= this.centerY + 4) {
				this.camera.scrollUp();
			}
		}
	}

	/**
	 * Prepares the bus departure: loads the image if needed and restarts the slide from the right
	 * edge with the timer reset.
	 */
	private void loadObjectImage() {
		try {
			if (this.busImage == null) {
				this.busImage = Image.createImage("/mapobj/objGame.png");
			}
			this.slideX = width;
			this.slideTimer = 0;
			this.slideState = 0;
		} catch (Exception e) {
			Log.write(e.toString());
		}
	}

	// check special command
	private boolean handleCommand(final String s) {
		// Typed commands are matched case-insensitively. True means the text was consumed and is
		// not sent as chat.
		if (s.toLowerCase().equals("000clk")) {
			Core.App.showClock = !Core.App.showClock;
			return true;
		} else if (s.toLowerCase().equals("000db")) {
			Log.write("SHOW DEBUG MSG");
			debugOn = !debugOn;
			findNearbyPlayer();
			return true;
		} else if (s.toLowerCase().equals("000fps")) {
			Core.App.showFps = !Core.App.showFps;
			return true;
		}
		else if (s.toLowerCase().equals("000mem")) {
			Core.App.showMemory = !Core.App.showMemory;
			return true;
		}
		else if (s.toLowerCase().equals("000clk2")) {
			player.say(new StringBuffer().append("Bây giờ là : ").append(GameState.currentHour()).append(" h").toString());
			return true;
		}
		else {
			// Maps 200 and 201 also accept the secret word.
			switch (mapId) {
				case 200: {
					return this.handleSecretWord(s);
				}
				case 201: {
					return this.handleSecretWord(s);
				}
				default:
					return false;
			}
		}
	}

	private boolean handleSecretWord(final String s) {
		// "cauca" requests shop 3 and shows the wait message.
		if (s.toLowerCase().equals("cauca")) {
			showMessage(Strings.get(1), true);
			Network.newPacket();
			Network.requestShop(3);
			return true;
		}
		return false;
	}

	public static Pet getPlayer() {
		return GameScreen2.player;
	}

	private static int findMapIndex(final int id) {
		// Rows match when column 0 equals Fonts.pad(id, 4); the first match wins and no match
		// gives -1.
		final String key = Fonts.pad(id, 4);
		for (int i = 0; i < MapTable.maps.length; ++i) {
			if (key.equals(MapTable.maps[i][0])) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Clears the saved position so the next init plays the bus arrival.
	 */
	public static void endLoading() {
		GameState.hasSavedPosition = false;
	}

	/**
	 * Makes the next init use the saved map and point.
	 */
	public static void beginLoading() {
		GameState.hasSavedPosition = true;
	}

	// store target map and entry position
	public final void enterMap(final int newMapId, int portalIndex) {
		// Records the target map and entry point for the next init. The position is read from the
		// portal before the offset is chosen.
		GameState.mapId = newMapId;
		GameState.hasSavedPosition = true;
		GameState.loadMap(newMapId);
		int x = GameState.portal(portalIndex).x;
		int y = GameState.portal(portalIndex).y;

		// adjust position by portal offset
		if (newMapId == 300 && portalIndex == 7) {
			// On map 300, portal 7 keeps its own coordinates but takes portal 2's offset.
			portalIndex = 2;
		}
		// Portal 1 moves 27 px right and 34 px up, so (100, 200) becomes (127, 166). Portal 3
		// moves 27 px left and 34 px up, portal 2 moves 10 px down, and portal 4 moves 44 px up.
		if (portalIndex == 1) {
			x = x + 22 + 5;
			y = y - 34;
		}
		if (portalIndex == 2) {
			y = y + 10;
		}
		if (portalIndex == 3) {
			x = x - 22 - 5;
			y = y - 34;
		}
		if (portalIndex == 4) {
			y = y - 34 - 10;
		}

		// findMapIndex returns -1 for an id missing from MapTable.maps, and the row is indexed
		// directly, so newMapId must be listed there.
		final int index = findMapIndex(newMapId);
		final String objects = GameState.resolveMapName(MapTable.maps[index][3]);
		final String name = MapTable.maps[index][1], tiles = MapTable.maps[index][2];

		GameState.mapName = name;
		GameState.mapTiles = tiles;
		GameState.mapObjects = objects;
		GameState.savedX = x;
		GameState.savedY = y;
	}

	// store previous action
	public final void setAction(final int newAction) {
		// An unchanged action keeps the saved previous action, so repeated calls do not lose the
		// return point.
		if (action != newAction) {
			previousAction = action;
			action = newAction;
			updateSoftKeys(action);
		}
	}

	public final void setScreen(int newState) {
		// Same rule as setAction, but softkeys are not refreshed here.
		if (this.state != newState) {
			this.previousState = this.state;
			this.state = newState;
		}
	}

	/**
	 * Enters state 23 without touching action.
	 */
	public final void openGameMenu() {
		if (this.state != 23) {
			this.previousState = this.state;
			this.state = 23;
		}
	}

	/**
	 * Switches to action 27 and keeps the old action for return.
	 */
	public final void openSideMenu() {
		if (this.action != 27) {
			this.previousAction = this.action;
			this.action = 27;
			this.updateSoftKeys(this.action);
		}
	}

	public final void enterBus() {
		// Enters map 501 at portal 4 with the saved position, so no bus arrival plays; map 500's others see the player leave.
		Network.newPacket();
		Network.sendExit(dungeonId);
		enterMap(501, 4);
		GameState.hasSavedPosition = true;
		changeScreen((short) 22);
	}

	/**
	 * Seats the player: pose 7, 5 px higher in z.
	 */
	private static void settlePlayer() {
		player.setPose((byte) 7);
		player.setZ(player.getZ() + 5);
	}

	// set trade mode for one pet
	public static void setTradeMode(final boolean trading, final int index) {
		// Acts only if a pet exists at that index. Starting freezes that pet. Ending returns the
		// player to pose 0 and restarts animation 5 on both.
		final Pet pet = PetManager.getInstance().getPet(index);
		// Nothing happens if no pet exists at that index.
		if (pet != null) {
			GameScreen2.player.inTrade = trading;
			if (trading) {
				pet.movable = false;
				return;
			}
			GameScreen2.player.setPose((byte) 0);
			GameScreen2.player.setAnimation((byte) 5);
			GameScreen2.player.restartAnimation();
			pet.movable = true;
			pet.setAnimation((byte) 5);
			pet.restartAnimation();
		}
	}

	// set trade mode for two pets
	public static void setPairTradeMode(final boolean trading, final int index, final int partnerIndex) {
		final Pet pet = PetManager.getInstance().getPet(index);
		final Pet pet2 = PetManager.getInstance().getPet(partnerIndex);
		// Acts only when both pets exist; ending the trade frees both and restarts animation 5.
		if (pet != null && pet2 != null) {
			if (trading) {
				pet.movable = false;
				pet2.movable = false;
				return;
			}
			pet.movable = true;
			pet.setAnimation((byte) 5);
			pet.restartAnimation();
			pet2.movable = true;
			pet2.setAnimation((byte) 5);
			pet2.restartAnimation();
		}
	}

	public final void showMessage(final String msg, final boolean b) {
		dialog.showMessage(msg, b, false);
		// Waiting messages use state 7, which only key 20 closes.
		this.state = 7;
		this.action = 5;
		this.textInputOpen = false;
		this.updateSoftKeys(this.action);
	}

	/**
	 * Timed messages leave state and action as they are, so the current panel keeps input.
	 */
	public final void showTimedMessage(final String msg, final int delay, final boolean b) {
		dialog.showTimed(msg, delay, false, false);
	}

	/**
	 * Same as showMessage, but b2 goes to the dialog as its third argument.
	 */
	public final void showMessageOptions(final String msg, final boolean b, final boolean b2) {
		dialog.showMessage(msg, false, b2);
		this.state = 7;
		this.action = 5;
		this.textInputOpen = false;
		this.updateSoftKeys(this.action);
	}

	public final void showTimedMessageOptions(final String msg, final int delay, final boolean b, final boolean b2) {
		dialog.showTimed(msg, delay, false, b2);
	}

	/**
	 * Hides the dialog and returns to free play.
	 */
	public final void closeDialog() {
		dialog.hide();
		this.state = 1;
		this.action = -1;
		this.updateSoftKeys(this.action);
	}

	/** The pick room's question (state 44): 19 (yes) asks for its rows, 20 (no) declines. */
	public final void askPickRoom(int roomId, String question) {
		RoomState.roomId = roomId;
		dialog.show(question, false);
		this.state = 44;
		this.action = 32;
		this.updateSoftKeys(this.action);
	}

	/**
	 * Hides any dialog, then opens the pick menu in state 12 with the four arrays passed through.
	 */
	public final void openPickMenu(final int[] array, final int[] array2, final int[] array3, final int[] array4) {
		if (dialog.isShowing()) {
			dialog.hide();
		}
		pickMenu = new PickMenu(array, array2, array3, array4);
		this.state = 12;
		this.action = 12;
		this.updateSoftKeys(this.action);
	}

	public final void openItemBag(final int[] array, final String[] array2, final int[] array3, final boolean[] array4) {
		if (dialog.isShowing()) {
			dialog.hide();
		}
		this.itemBag = new ContactList();
		// The four arrays are read in parallel, indexed up to the length of the first.
		for (int i = 0; i < array.length; ++i) {
			this.itemBag.entries.addElement(new ContactEntry(this.itemBag, array[i], array2[i], array3[i], array4[i]));
		}
		this.state = 13;
		this.action = 13;
		this.updateSoftKeys(this.action);
	}

	// set softkeys based on action
	public final void updateSoftKeys(final int n) {
		// All three labels are cleared first, so an unknown action shows empty softkeys.
		softKeys[0] = "";
		softKeys[1] = "";
		softKeys[2] = "";

		switch (n) {
			case -1: {
				softKeys[0] = Strings.get(10);
				softKeys[1] = Strings.get(15);
				softKeys[2] = "";
				break;
			}
			case 0: {
				softKeys[0] = "";
				softKeys[1] = "";
				softKeys[2] = "";
				break;
			}
			case 1: {
				softKeys[0] = "";
				softKeys[1] = Strings.get(15);
				softKeys[2] = Strings.get(14);
				break;
			}
			case 2: {
				softKeys[0] = "";
				softKeys[1] = Strings.get(15);
				softKeys[2] = Strings.get(9);
				break;
			}
			case 3:
			case 14:
			case 15:
			case 18:
			case 19:
			case 21:
			case 31:
			case 40:
			case 41:
			case 42:
			case 43: {
				softKeys[0] = Strings.get(14);
				softKeys[1] = Strings.get(2);
				softKeys[2] = Strings.get(12);
				break;
			}
			case 5: {
				softKeys[0] = "";
				softKeys[1] = "";
				softKeys[2] = Strings.get(14);
				break;
			}
			case 6: {
				softKeys[0] = "";
				softKeys[1] = Strings.get(15);
				softKeys[2] = Strings.get(14);
				break;
			}
			case 7: {
				softKeys[0] = Strings.get(18);
				softKeys[1] = "";
				softKeys[2] = Strings.get(13);
				break;
			}
			// The message list labels depend on the selected entry's type: type 0 gives 306 and
			// 12, type 1 gives 254 and 307, and others show nothing. An empty list shows only the
			// close label.
			case 8: {
				softKeys[0] = Strings.get(10);
				if (messageList.items.size() > 0) {
					switch (messageList.getSelectedType()) {
						case 0: {
							softKeys[1] = Strings.get(306);
							softKeys[2] = Strings.get(12);
							break;
						}
						case 1: {
							softKeys[1] = Strings.get(254);
							softKeys[2] = Strings.get(307);
							break;
						}
						default: {
							softKeys[1] = "";
							softKeys[2] = "";
							break;
						}
					}
				}
				else {
					softKeys[1] = "";
					softKeys[2] = Strings.get(14);
				}
				break;
			}
			// Labels are shown only on the player's own profile and follow the selected tab; tab
			// 2's label follows the pet status.
			case 9: {
				if (playerInfo.getOwnerName().equals(playerName)) {
					final int tab;
					if ((tab = playerInfo.getSelectedTab()) == 4) {
						softKeys[0] = "";
						softKeys[1] = Strings.get(295);
					}
					else if (tab == 5) {
						softKeys[0] = Strings.get(296);
						softKeys[1] = Strings.get(294);
					} else if (tab == 2) {
						softKeys[0] = "";
						if (playerInfo.getPetStatus() <= 0) {
							softKeys[1] = Strings.get(378);
						} else {
							softKeys[1] = Strings.get(377);
						}
					}
				} else {
					softKeys[0] = "";
					softKeys[1] = "";
				}
				softKeys[2] = Strings.get(14);
				break;
			}
			case 10: {
				softKeys[0] = "";
				softKeys[1] = Strings.get(155);
				softKeys[2] = Strings.get(14);
				break;
			}
			case 11: {
				softKeys[0] = "";
				softKeys[1] = Strings.get(15);
				softKeys[2] = Strings.get(14);
				break;
			}
			// The centre label hides while the pick menu is locked, matching key 18 being ignored.
			case 12: {
				softKeys[0] = "";
				if (!pickMenu.isLocked()) {
					softKeys[1] = Strings.get(15);
				} else {
					softKeys[1] = "";
				}
				softKeys[2] = Strings.get(14);
				break;
			}
			// The centre label hides when nothing is selected.
			case 13: {
				softKeys[0] = Strings.get(10);
				softKeys[1] = Strings.get(195);
				if (itemBag.getSelectedId() == -1) {
					softKeys[1] = "";
				}
				softKeys[2] = Strings.get(14);
				break;
			}
			case 16:
			case 52: {
				softKeys[0] = Strings.get(15);
				softKeys[1] = "";
				softKeys[2] = Strings.get(9);
				break;
			}
			case 17:
			case 32:
			case 38:
			case 48:
			case 49: {
				softKeys[0] = Strings.get(223);
				softKeys[1] = "";
				softKeys[2] = Strings.get(224);
				break;
			}
			case 20:
			case 30: {
				softKeys[0] = Strings.get(309);
				softKeys[1] = Strings.get(305);
				softKeys[2] = Strings.get(14);
				break;
			}
			case 22: {
				softKeys[0] = "";
				softKeys[1] = Strings.get(155);
				softKeys[2] = Strings.get(14);
				break;
			}
			case 23: {
				softKeys[0] = "";
				softKeys[1] = Strings.get(249);
				softKeys[2] = Strings.get(14);
				break;
			}
			// Betting shows Strings 251, otherwise 250.
			case 24: {
				if (EventManager.getInstance().isBetting()) {
					softKeys[0] = "";
					softKeys[1] = Strings.get(251);
					softKeys[2] = Strings.get(14);
				}
				else {
					softKeys[0] = "";
					softKeys[1] = Strings.get(250);
					softKeys[2] = Strings.get(14);
				}
				break;
			}
			case 25: {
				softKeys[0] = "";
				softKeys[1] = Strings.get(15);
				softKeys[2] = Strings.get(14);
				break;
			}
			case 26: {
				softKeys[0] = Strings.get(14);
				softKeys[1] = Strings.get(203);
				softKeys[2] = Strings.get(12);
				break;
			}
			case 27: {
				softKeys[0] = "";
				softKeys[1] = Strings.get(314);
				softKeys[2] = Strings.get(313);
				break;
			}
			case 28: {
				softKeys[0] = "";
				softKeys[1] = "";
				softKeys[2] = Strings.get(315);
				break;
			}
			case 29: {
				softKeys[0] = "";
				softKeys[1] = Strings.get(316);
				softKeys[2] = Strings.get(313);
				break;
			}
			case 33: {
				softKeys[0] = "";
				softKeys[1] = Strings.get(312);
				softKeys[2] = Strings.get(313);
				break;
			}
			case 34:
			case 35: {
				softKeys[0] = "";
				softKeys[1] = Strings.get(155);
				softKeys[2] = Strings.get(14);
				break;
			}
			case 36: {
				softKeys[0] = "";
				softKeys[1] = Strings.get(15);
				softKeys[2] = Strings.get(14);
				break;
			}
			case 37: {
				softKeys[0] = "";
				softKeys[1] = Strings.get(296);
				softKeys[2] = Strings.get(14);
				break;
			}
			case 39: {
				softKeys[0] = "";
				softKeys[1] = Strings.get(15);
				softKeys[2] = Strings.get(14);
				break;
			}
			case 44:
			case 46:
			case 47: {
				softKeys[0] = "";
				softKeys[1] = Strings.get(2);
				softKeys[2] = "";
				break;
			}
			case 45: {
				softKeys[0] = "";
				softKeys[1] = Strings.get(223);
				softKeys[2] = Strings.get(224);
				break;
			}
			// Labels name the selected quest number, as in "Nhận nv 3".
			case 50: {
				softKeys[0] = Strings.get(14);
				if (missionPanel.getSelectedQuest() == 1) {
					softKeys[1] = "Nhận nv 1";
					softKeys[2] = "Xóa nv 1";
				} else if (missionPanel.getSelectedQuest() == 2) {
					softKeys[1] = "Nhận nv 2";
					softKeys[2] = "Xóa nv 2";
				} else {
					softKeys[1] = "Nhận nv " + missionPanel.getSelectedQuest();
					softKeys[2] = "Xóa nv " + missionPanel.getSelectedQuest();
				}
				break;
			}
			// The send and tab labels show only while tabs exist.
			case 51: {
				softKeys[0] = Strings.get(10);
				if (tabList.hasTabs()) {
					softKeys[1] = Strings.get(203);
					softKeys[2] = Strings.get(12);
					break;
				}
				softKeys[1] = "";
				softKeys[2] = "";
				break;
			}
			default:
				break;
		}
	}

	// true once every n calls
	private boolean frameElapsed(final int n) {
		// With one caller per frame and n = 5, it returns true on every fifth frame.
		if (++frameCounter == n) {
			frameCounter = 0;
			return true;
		}
		return false;
	}

	/**
	 * Fills the message list from parallel arrays and opens it in state 10.
	 */
	public final void openShopList(int[] actions, String[] names, int[] count, String[] information, int[] itemid, DateParts[] item) {
		final int length = actions.length;
		for (int i = 0; i < length; ++i) {
			// Entries with itemid 0 get an unpadded "(day/month/year - hour:minute:second) "
			// prefix; others show the name plus Strings 275.
			if (itemid[i] == 0) {
				final String datePrefix = "(" + item[i].day() + "/" + item[i].month() + "/" + item[i].year() + " - " + item[i].hour() + ":" + item[i].minute() + ":" + item[i].second() + ") ";
				messageList.addMessage(count[i], names[i], datePrefix + information[i], actions[i], itemid[i]);
			}
			else {
				messageList.addMessage(count[i], names[i], names[i] + Strings.get(275), actions[i], itemid[i]);
			}
		}
		this.state = 10;
		this.action = 8;
		this.textInputOpen = false;
		this.updateSoftKeys(instance.action);
		dialog.hide();
	}

	/**
	 * Adds one entry using the same formatting as openShopList and opens the list.
	 */
	public final void openShopItem(final int value, final String title, final int id, final String text, final int type, final DateParts shopItem) {
		if (type == 0) {
			final String datePrefix = "(" + shopItem.day() + "/" + shopItem.month() + "/" + shopItem.year() + " - " + shopItem.hour() + ":" + shopItem.minute() + ":" + shopItem.second() + ") ";
			messageList.addMessage(id, title, datePrefix + text, value, type);
		}
		else {
			messageList.addMessage(id, title, title + Strings.get(275), value, type);
		}
		this.state = 10;
		this.action = 8;
		this.textInputOpen = false;
		this.updateSoftKeys(instance.action);
	}

	/**
	 * Info rows use id -1 and type 2, which the list does not sell.
	 */
	public final void showInfo(final String s, final String s2) {
		this.messageList.addMessage(-1, Strings.get(274), s + ": " + s2, -1, 2);
	}

	/**
	 * Enters map 203 at portal 4 with the saved position, so no bus plays, then changes to screen
	 * 22.
	 */
	public final void enterBusRoom(int roomId, int value) {
		enterMap(203, 4);
		GameState.hasSavedPosition = true;
		changeScreen((short) 22);
	}

	/**
	 * Drops the three unused values and passes no pet profiles to the full overload.
	 */
	public final void openPlayerPanel(final String s, final int level, final int experience, final int gold, final int coins, final byte playerClass, final byte playerRace, final int spawn, final int charLevel, final int charExperience, final int strength, final int agility, final int intelligence, final int vitality, final int luck, final int petType, final int ignoredFirst, final int firstStat, final int secondStat, final int thirdStat, final int fourthStat, final int fifthStat, final int ignoredSecond, final int ignoredThird, final int[] itemIds, final String[] itemNames, final int[] itemQuantities, final int[] itemCategories, final DateParts[] itemDates, final int[] itemPrices, final int[] equippedFlags, final int[] itemStates) {
		openPlayerPanel(s, level, experience, gold, coins, playerClass, playerRace, spawn, charLevel, charExperience, strength, agility, intelligence, vitality, luck, petType, firstStat, secondStat, thirdStat, fourthStat, fifthStat, itemIds, itemNames, itemQuantities, itemCategories, itemDates, itemPrices, equippedFlags, itemStates, new String[0][0], new int[0]);
	}

	public final void openPlayerPanel(final String s, final int level, final int experience, int gold, int coins, final byte playerClass, final byte playerRace, final int spawn, final int charLevel, final int charExperience, final int strength, final int agility, final int intelligence, final int vitality, final int luck, final int petType, final int firstStat, final int secondStat, final int thirdStat, final int fourthStat, final int fifthStat, final int[] itemIds, final String[] itemNames, final int[] itemQuantities, final int[] itemCategories, final DateParts[] itemDates, final int[] itemPrices, final int[] equippedFlags, final int[] itemStates, final String[][] petProfileData, final int[] petIds) {
		Pet newPlayer;
		// The player's own name reuses the live player; any other name builds a new Pet with
		// account 0 and its pet sprite.
		if (s.equals(GameScreen2.playerName)) {
			newPlayer = player;
		} else {
			newPlayer = new Pet(s, 0, playerClass, agility, strength, charLevel, spawn, charExperience, playerRace, intelligence, vitality, luck);
			if (petType != 0) {
				newPlayer.setSprite(PetFactory.create(newPlayer, (byte) petType));
			}
		}
		// Any earlier panel is destroyed before the new one replaces it.
		if (this.playerInfo == null) {
			this.playerInfo = new PlayerInfoPanel(newPlayer);
		} else {
			playerInfo.destroy();
			playerInfo = new PlayerInfoPanel(newPlayer);
		}
		// Negative gold or coins are shown as 0.
		if (gold < 0) {
			gold = 0;
		}
		if (coins < 0) {
			coins = 0;
		}
		playerInfo.setInfo(s, Integer.toString(level), Integer.toString(experience), BooleanUtil.formatNumber(gold), BooleanUtil.formatNumber(coins));
		playerInfo.setStats(firstStat, secondStat, thirdStat, fourthStat, fifthStat);
		playerInfo.setPetProfiles(petProfileData, petIds);
		final int[] array8;
		if ((array8 = ItemDatabase.get("Item").findMissing(itemIds)) != null) {
			for (int i = 0; i < array8.length; ++i) {
				Log.write(array8[i] + "");
			}
			// Missing item data is requested with requestMode 1.
			Network.requestMode = 1;
			Network.newPacket();
			Network.sendItemIds(array8);
		}
		for (int k = 0; k < itemIds.length; ++k) {
			String c = null;
			// A day of 0 means the item has no date text.
			if (itemDates[k].day() != 0) {
				c = itemDates[k].day() + "/" + itemDates[k].month() + "/" + itemDates[k].year();
			}
			final ItemEntry itemEntry = new ItemEntry(itemIds[k], 0, itemNames[k], itemQuantities[k], c, null, itemPrices[k], itemCategories[k], itemStates[k]);
			// A flag of 1 puts the item among the equipped slots.
			if (equippedFlags[k] == 1) {
				playerInfo.addEquipped(itemEntry);
			}
			else {
				playerInfo.addItem(itemEntry);
			}
		}
		this.state = 11;
		this.action = 9;
		this.updateSoftKeys(instance.action);
		dialog.hide();
	}

	/**
	 * Types 4, 5 and 6 open the salon (4 and 5 in try-on mode) in state 31. Type 3 and every other
	 * type open the shop in state 4, with flag true only for type 3.
	 */
	public final void openItemList(final int type, final ItemEntry[] array) {
		if (type == 6 || type == 4 || type == 5) {
			// An existing panel is reused, so a new array is ignored until that panel is
			// destroyed.
			if (this.salonPanel == null) {
				this.salonPanel = new SalonPanel(array, GameScreen2.player);
				if (type == 4 || type == 5) {
					this.salonPanel.tryOnMode = true;
				}
			}
			this.state = 31;
			this.action = 10;
		}
		else if (type == 3) {
			if (this.shopPanel == null) {
				this.shopPanel = new ItemListPanel(type, array, true);
			}
			this.state = 4;
			this.action = 10;
		}
		else {
			if (this.shopPanel == null) {
				this.shopPanel = new ItemListPanel(type, array, false);
			}
			this.state = 4;
			this.action = 10;
		}
		if (dialog.isShowing()) {
			dialog.hide();
		}
		this.updateSoftKeys(this.action);
	}

	/**
	 * Opens the room panel in state 24 with action 30.
	 */
	public final void openFarmPanel() {
		this.state = 24;
		this.action = 30;
		this.updateSoftKeys(this.action);
	}

	public final void openTeleportMenu(final int[] pointNames, final int max, final int current) {
		if (dialog.isShowing()) {
			dialog.hide();
		}
		this.state = 3;
		this.action = 2;
		this.updateSoftKeys(this.action);
		// The menu is built only once, so later calls keep its first data until key 20 destroys
		// it.
		if (this.teleportMenu == null) {
			this.teleportMenu = new TeleportMenu(pointNames, max, current, softKeyHeight);
		}
	}

	private void noOp() {
	}

	/**
	 * Adds the ids to the list, creating it if needed, and opens it in state 13 after a brief
	 * timed message.
	 */
	public final void addItemsToBag(final int[] array) {
		if (dialog.isShowing()) {
			dialog.hide();
		}
		if (this.itemBag == null) {
			this.itemBag = new ContactList();
		}
		for (int i = 0; i < array.length; ++i) {
			this.itemBag.addItem(array[i]);
		}
		dialog.showTimed(Strings.get(311), 10, false, false);
		this.state = 13;
		this.action = 13;
		this.updateSoftKeys(this.action);
	}

	/**
	 * Picks the pet with the smallest squared distance; ties keep the earlier index. A pet counts
	 * as nearby only under 1000: dx 20 and dy 20 give 800 and are found, while dx 30 and dy 10
	 * give 1000 and are not.
	 */
	public void findNearbyPlayer() {
		final int count = PetManager.getInstance().getPetCount();
		if (count <= 0) {
			this.nearbyFound = false;
			return;
		}
		Pet nearestPlayer = null;
		int minDistance = 0;
		for (int i = 0; i < count; ++i) {
			final Pet playerPet = PetManager.getInstance().getPet(i);
			final int dx = player.getX() - playerPet.getX();
			final int dy = player.getY() - playerPet.getY();
			final int distance = dx * dx + dy * dy;
			if (i == 0) {
				minDistance = distance;
				nearestPlayerIndex = 0;
			}
			else if (minDistance > distance) {
				minDistance = distance;
				nearestPlayerIndex = i;
			}
		}
		if (minDistance < 1000 && !PetManager.getInstance().isEmpty()) {
			nearestPlayer = PetManager.getInstance().getPet(nearestPlayerIndex);
			if (nearestPlayer != null) {
				this.nearbyFound = true;
				this.nearbyId = nearestPlayer.id;
				this.nearbyX = nearestPlayer.getX();
				this.nearbyY = nearestPlayer.getY();
			}
			return;
		}
		this.nearbyFound = false;
	}

	/**
	 * Does nothing while the farm is busy; otherwise it opens the main panel in state 30 and
	 * resets the pose.
	 */
	public final void openFarmMenu() {
		if (FarmManager.getInstance().isBusy()) {
			return;
		}
		FarmManager.getInstance().openMainPanel();
		this.state = 30;
		this.action = 25;
		this.updateSoftKeys(this.action);
		player.resetPose();
	}

	/**
	 * Numbers are zero-padded to three digits: 7 becomes "007", 42 becomes "042", 123 stays "123".
	 * A null array does nothing.
	 */
	public final void openSellList(final int[] array, final int catId) {
		if (array == null) {
			return;
		}
		String prefix;
		final int length = array.length;
		final ItemEntry[] itemEntries = new ItemEntry[length];
		for (int i = 0; i < length; ++i) {
			prefix = "";
			if (array[i] < 10) {
				prefix = "00";
			}
			else if (array[i] < 100) {
				prefix = "0";
			}
			itemEntries[i] = new ItemEntry(array[i], prefix + array[i], catId, 23);
		}
		// The list is selectable and opens in state 21 with action 34.
		this.itemPanel = new ItemListPanel(0, itemEntries, true);
		this.itemPanel.setSelectable(true);
		this.setScreen(21);
		this.setAction(34);
		this.updateSoftKeys(this.action);
	}

	/**
	 * Codes 1, 2 and 4 have their own messages; any other code shows Strings 150.
	 */
	public final void showActionResult(final int result) {
		switch (result) {
			case 1: {
				showTimedMessage(Strings.get(152), 1500, false);
				break;
			}
			case 2: {
				showTimedMessage(Strings.get(149), 1500, false);
				break;
			}
			case 4: {
				showTimedMessage(Strings.get(151), 1500, false);
				break;
			}
			default: {
				showTimedMessage(Strings.get(150), 1500, false);
				break;
			}
		}
	}

	/**
	 * A positive reward shows Strings 156 followed by the amount; 0 or less shows Strings 158.
	 */
	public final void showRewardResult(final int reward) {
		if (reward > 0) {
			showTimedMessage(Strings.get(156) + reward, 1500, false);
		}
		else {
			showTimedMessage(Strings.get(158), 1500, false);
		}
	}

	/**
	 * Leaves a table seat: tells the server, resets the room, stands the player 5 px lower, and
	 * lowers z by 5 only when it is above 34.
	 */
	public static void resetPlayerPosition() {
		Network.newPacket();
		Network.sendResetPosition();
		FishingRoom.getInstance().waiting = false;
		FishingRoom.playing = false;
		FishingRoom.getInstance().reset();
		FishingRoom.getInstance().setState((byte) -1, 0);
		player.setPose((byte) 0);
		player.setY(player.getY() + 5);
		// Still on the chair: not seated again until the player has walked off it.
		sittingOnChair = true;
		player.resetPose();
		if (player.getZ() > 34) {
			player.setZ(player.getZ() - 5);
		}
	}

	/**
	 * Starts the floating "+amount" text at the given screen point.
	 */
	public final void showFloatText(final int floatX, final int floatY) {
		this.floatX = floatX;
		this.floatY = floatY;
		this.showFloat = true;
	}

	/**
	 * Level 12 with experience 45 gives "12+45%"; the text is cached in the yellow font.
	 */
	public final void setStatusText(final int level, final int experience) {
		statusText = level + "+" + experience + "%";
		Fonts.fontYellow.cacheText(statusText);
	}

	public static void sendSmsAsync(final String s, final String s2) {
		// Sending runs on its own thread, so the key handler returns at once; SmsSender receives
		// the address first and the body second.
		final Thread thread = new Thread(new SmsSender(s2, s));
		thread.start();
	}

	public final int getSelectedItem() {
		return this.selectedItem;
	}

	public final PlayerInfoPanel getPlayerInfo() {
		return this.playerInfo;
	}

	/**
	 * Shows the NPC message in a popup width - 50 by height - 50, centred, in state 40 with action
	 * 44.
	 */
	public final void openNpcDialog(final String npcName, final String msg, final String footer, final boolean hasReward) {
		this.npcName = npcName;
		this.npcSubtitle = footer;
		this.hasReward = hasReward;
		popupText = new OptionMenu();
		popupText.selectable = false;
		popupText.visible = true;
		popupText.setSize(width - 50, height - 50);
		popupText.setLineHeight(15);
		popupText.addText(msg);
		popupText.setPosition((width - popupText.width) >> 1, (height - popupText.height) >> 1);
		this.setScreen(40);
		this.setAction(44);
	}

	/**
	 * Replaces the popup text with the NPC name, subtitle and Strings 363 and moves to state 41,
	 * action 45.
	 */
	private void showNpcReply() {
		popupText.clear();
		popupText.setSize(width - 50, popupText.height);
		popupText.setLineHeight(15);
		popupText.addText(npcName);
		popupText.addText(npcSubtitle);
		popupText.addText(Strings.get(363));
		popupText.setPosition((width - popupText.width) >> 1, (height - popupText.height) >> 1);
		this.setScreen(41);
		this.setAction(45);
	}

	public final void showRankList(Vector ranks) {
		popupText = new OptionMenu();
		popupText.visible = true;
		dialog.hide();
		popupText.addText(Strings.get(365));
		for (int i = 0; i < ranks.size(); i++) {
			// Each entry must be an Object[] holding a String name and an Integer value, printed
			// as "name  value".
			Object[] entry = (Object[]) ranks.elementAt(i);
			String line = (String) entry[0] + "  " + (Integer) entry[1];
			popupText.addText(line);
		}
		popupText.setSize(width - 50, popupText.height);
		popupText.setLineHeight(15);
		popupText.setPosition((width - popupText.width) >> 1, (height - popupText.height) >> 1);
		this.setScreen(42);
		this.setAction(47);
	}

	/**
	 * Like showRankList, with a title prefix, a summary line and state 43 with action 46.
	 */
	public final void showResultList(Vector ranks, String summary) {
		popupText = new OptionMenu();
		popupText.selectable = false;
		popupText.setSize(width - 50, popupText.height);
		popupText.setLineHeight(15);
		popupText.addText(Strings.get(364) + " " + Strings.get(365));
		for (int i = 0; i < ranks.size(); i++) {
			Object[] entry = (Object[]) ranks.elementAt(i);
			String line = (String) entry[0] + "  " + (Integer) entry[1];
			popupText.addText(line);
		}
		popupText.addText(summary);
		popupText.visible = true;
		popupText.setPosition((width - popupText.width) >> 1, (height - popupText.height) >> 1);
		this.setScreen(43);
		this.setAction(46);
	}

	private boolean canDropItem(final int slot) {
		if (slot != 13 && slot != 12) {
			return false;
		}
		// Only slots 12 and 13 can pass, and only when no side of the player's box is blocked.
		if (camera.isBlockedTop(player.getX(), player.getY(), 22, 34) || camera.isBlockedBottom(player.getX(), player.getY(), 22, 34) || camera.isBlockedLeft(player.getX(), player.getY(), 34)) {
			return false;
		}
		return !camera.isBlockedRight(player.getX(), player.getY(), 22, 34);
	}

	public static void refreshCounter() {
		if (GameState.counterAnchor != null) {
			// Finds the bubble at the anchor point used by init and updates its text to
			// pendingCount.
			final SpeechBubble speechBubble = (SpeechBubble) UiManager.getInstance().findAt(GameState.counterAnchor.x + 14, GameState.counterAnchor.y + 16);
			speechBubble.setText(pendingCount + "");
		}
	}

	/**
	 * Shows an invite question in state 45; key 19 answers it.
	 */
	public final void showTextPanel(String msg, boolean b) {
		dialog.show(msg, false);
		this.state = 45;
		this.action = 49;
		this.updateSoftKeys(this.action);
	}

	public final void openNpcInfo(int infoType, Action handler) {
		String infoTitle;
		String actionText;
		// The listed NPC types use the given handler; any other type gets a placeholder intro and
		// DefaultNpcHandler.
		switch (infoType) {
			case 1:
				npcIntro = "Xin chào, em là Nicky, chuyên bán vé số ở công viên mỗi ngày. Vé số sổ vào lúc 5 giờ mỗi ngày, hãy mua vé số để thử vận may nhé mấy anh chị.";
				infoTitle = "Vé số";
				actionText = "Giao dịch";
				npcHandler = handler;
				break;
			case 3:
				npcIntro = "Chào bạn, tôi là Kim Bin đến từ xứ sở Kim Chi, chuyên bán chó, bướm, gấu trúc và vân vân và vân vân... Được săn bắt trong khu rừng huyền bí của PI. Hãy chọn cho mình 1 con để thể hiện sự quí tộc của bạn!!!";
				infoTitle = "NPC bán thú cưng";
				actionText = "Giao dịch";
				npcHandler = handler;
				break;
			case 4:
				npcIntro = "Xin chào, mình là Tiểu Ngư Nhi trùm câu cá trong thế giới PI, để câu cá bạn cần mua vé và vật dụng câu cá, ngoài ra bạn còn được trả xu cho những chú cá mà bạn câu được đấy!";
				infoTitle = "NPC bán vật phẩm câu cá";
				actionText = "Giao dịch";
				npcHandler = handler;
				break;
			case 9:
				npcIntro = "Hừm hừm ta là thuyền trưởng Jack Sparrow cai quản con Thuyền Hải Tặc, ngươi đang quấy rầy ta rồi đấy nhóc ạ, ta chỉ cho ngươi phần thưởng khi ngươi hoàn thành những nhiệm vụ được giao nhé!";
				infoTitle = "Cướp biển";
				actionText = "Nhận nhiệm vụ";
				npcHandler = handler;
				break;
			case 10:
				npcIntro = "Xin chào bạn, hãy tham gia vòng xoay may mắn để có cơ hội trúng giải đặc biệt và các giải thưởng khác.";
				infoTitle = "Vòng xoay may mắn";
				actionText = "Tham gia";
				npcHandler = handler;
				break;
			case 13:
				npcIntro = "Xin chào, tôi là đầu nậu Tiểu Hổ chợ Bán Cá, nếu bạn có cá hãy bán cho tôi, tôi sẽ trả giá cao cho bạn!!";
				infoTitle = "NPC mua cá";
				actionText = "Giao dịch";
				npcHandler = handler;
				break;
			case 14:
				npcIntro = "Sau khi được người chơi khác tặng hoa, có thể gặp NPC này đổi hoa lấy quà.";
				infoTitle = "NPC 8-3";
				actionText = "Giao dịch";
				npcHandler = handler;
				break;
			case 15:
				npcIntro = "Hello, ta là Jesica mỹ nữ trên thuyền hải tặc Jack Sparrow ta chuyên về quần áo cho các anh em, trông ngươi chẳng thời trang tí nào sao ngươi không để ta giúp ngươi tư vấn về trang phục nhỉ!!!";
				infoTitle = "Shop";
				actionText = "Giao dịch";
				npcHandler = handler;
				break;
			case 16:
				npcIntro = "Hừ cái lão Jack Sparrow khốn khiếp, ta đây là Costary một chiến binh xuất sắc trong hạm đội cướp biển mà giờ đây lại phải quản lý cái shop mỹ viện này, làm ta chẳng nam tính tí nào Jackkkkkkkk, nhà ngươi muốn mình như thế nào ta sẽ cho nhà ngươi diện mạo hoàn toàn mới nhé gr..gr...Jackkkk";
				infoTitle = "Mỹ viện";
				actionText = "Giao dịch";
				npcHandler = handler;
				break;
			case 17:
				npcIntro = "Ho ho ho... Ngươi lại vào đưa tiền cho ta à... Kakaka Donkety ta chuyên cung cấp vật dụng, những gì ngươi cần ta sẽ đáp ứng, giúp người nhìn thật khác biệt hơn trong PI, ngươi hãy xem thuyền trưởng Franky oai vệ cũng nhờ ta một phần đấy, ta sẽ giúp ngươi thử đồ giờ để ta lấy tiền nào ha ha ha...";
				infoTitle = "Vincom";
				actionText = "Giao dịch";
				npcHandler = handler;
				break;
			case 50:
				npcIntro = "Miley xin chào bạn, nếu bạn khát hãy uống café, nếu bạn đói hay ăn Gimpak. Ngoài ra còn rất nhiều đồ ăn thức uống ngon lành đảm bảo bổ rẻ tốt cho sức khỏe của bạn để du hành trong thế giới PI nhé.";
				infoTitle = "Xe thức ăn lưu động";
				actionText = "Giao dịch";
				npcHandler = handler;
				break;
			default:
				npcIntro = "Chưa có thông tin gì về NPC này";
				infoTitle = "Unknown";
				actionText = "Chưa có hành động";
				npcHandler = new DefaultNpcHandler(this);
				break;
		}
		// The two entries are always intro (0) and action (1), matching what state 46 expects.
		if (npcMenu == null) {
			npcMenu = new OptionListPanel();
		} else {
			npcMenu.reset(0);
		}
		npcMenu.addItem(0, infoTitle, "Giới thiệu", 0);
		npcMenu.addItem(0, infoTitle, actionText, 1);
		// Lines wrap to 30 px less than the box width.
		introLines = Fonts.fontYellow.wrap(npcIntro, introBox.width - 30);
		introHeight = 15;
		this.state = 46;
		this.action = 39;
		this.updateSoftKeys(39);
	}

	private void drawIntroBox(Graphics g) {
		// The box grows 10 px per paint: from 15 it reaches 175 after 16 paints, then stays at
		// 171.
		if (introHeight < introBox.height) {
			introHeight += 10;
		}
		else {
			introHeight = introBox.height;
		}
		g.setColor(8574739);
		g.fillRoundRect(introBox.x, introBox.y, introBox.width, introHeight, 15, 15);
		g.setColor(0);
		g.drawRoundRect(introBox.x, introBox.y, introBox.width, introHeight, 15, 15);
		g.setColor(16777215);
		g.fillRoundRect(introBox.x + 3, introBox.y + 3, introBox.width - 6, introHeight - 6, 15, 15);
		g.setColor(0);
		g.drawRoundRect(introBox.x + 3, introBox.y + 3, introBox.width - 6, introHeight - 6, 15, 15);
		// Clipping to the inner box hides lines past the current height, and the full clip is
		// restored afterward.
		g.setClip(introBox.x + 3, introBox.y + 3, introBox.width - 6, introHeight - 6);
		for (int i = 0; i < introLines.length; ++i) {
			Fonts.fontYellow.drawString(g, introLines[i], introBox.x + 10, i * 15 + (introBox.y + 10), 0);
		}
		g.setClip(0, 0, width, height);
	}

	public final boolean isChatOpen() {
		if (state == 48) {
			return true;
		}
		return false;
	}

	// entry points for the map controllers
	static void relayAction(GameScreen2 screen, short keyData) {
		// Passes the key data to changeScreen; the screen argument is not used.
		changeScreen(keyData);
	}

	/** True in normal play: no menu, panel or message is open and no bus is moving. */
	final boolean inPlay() {
		return state == 1 && action != 0 && action != 4;
	}

	/** A map was joined (ClientHandler -419 sub 1): a wait message for it is closed. */
	static void onMapJoined() {
		if (instance != null && instance.dialog != null && instance.dialog.isShowing()) {
			if (instance.state == 7) {
				instance.closeDialog();
			} else {
				instance.dialog.hide();
			}
		}
	}

	/** The player leaves the map for a card table: the other players go. */
	static void clearScene() {
		PetManager.getInstance().clear();
		dungeonId = -1;
	}

	/** Buys amount of itemId (the arena shop), waiting for the answer. */
	static void buyShopItem(int itemId, int amount) {
		if (instance != null) {
			instance.showMessage(Strings.get(1), true);
		}
		Network.newPacket();
		Network.sendBuyItemStack(itemId, amount);
	}

	static void getShopItem(GameScreen2 screen, int shopId) {
		Log.write("getShopItem");
		// Requests the shop only in free play, so other panels are not interrupted.
		if (screen.state == 1) {
			screen.showMessage(Strings.get(1), true);
			Network.newPacket();
			Network.requestShop(shopId);
		}
	}

	static OptionListPanel getSidePanel(GameScreen2 screen) {
		return screen.sidePanel;
	}

	static OptionListPanel setSidePanel(GameScreen2 screen, OptionListPanel panel) {
		screen.sidePanel = panel;
		return panel;
	}

	static void openSmsMenu(GameScreen2 screen) {
		// The menu is built once, so flags changed later do not add or remove entries. Entries 6
		// to 8 are always present, and entry 9 appears only when config entry 12 is set.
		if (screen.smsMenu == null) {
			screen.smsMenu = new OptionListPanel();
			if (canSell) {
				screen.smsMenu.addItem(0, Strings.get(50), Strings.get(51), 0);
			}
			if (canRepair) {
				screen.smsMenu.addItem(0, Strings.get(50), Strings.get(52), 1);
			}
			if (canCraft) {
				screen.smsMenu.addItem(0, Strings.get(50), Strings.get(53), 2);
			}
			if (canTrade) {
				screen.smsMenu.addItem(0, Strings.get(50), Strings.get(54), 3);
			}
			if (canUpgrade) {
				screen.smsMenu.addItem(0, Strings.get(50), Strings.get(55), 4);
			}
			if (canDisassemble) {
				screen.smsMenu.addItem(0, Strings.get(50), Strings.get(56), 5);
			}
			screen.smsMenu.addItem(0, Strings.get(50), Strings.get(57), 6);
			screen.smsMenu.addItem(0, Strings.get(50), Strings.get(58), 7);
			screen.smsMenu.addItem(0, Strings.get(50), Strings.get(60), 8);
			String number;
			if ((number = SmsConfig.get(12)) != null && number.length() > 0) {
				screen.smsMenu.addItem(0, Strings.get(50), Strings.get(61), 9);
			}
		}
		screen.setScreen(35);
		screen.setAction(39);
		screen.updateSoftKeys(screen.action);
	}

	/**
	 * Marks that closing the next waiting message leaves the pick room; it returns true.
	 */
	static boolean setNeedRefresh(GameScreen2 screen, boolean value) {
		screen.needRefresh = true;
		return true;
	}
}
