/*
 * Runs a pet-race betting screen as a state machine with states 0 to 11: a two-choice entrance,
 * host rooms and their participant lists, a group race, a six-pet race with bets, a results list,
 * info pages and a leaderboard. Callers and network handlers queue a state with setNextState or a
 * sub-state with setPendingAction. The next update applies the state first and then the sub-state,
 * and after that runs the per-state logic. paint draws according to the same currentState,
 * sometimes into an offscreen buffer, and then adds the bottom hint bar and the message box.
 * handleKey routes each key by currentState, and while a popup is up only key 20 is acted on. Most
 * fields are static, so the network callbacks and the singleton instance share one copy of the
 * race, room and menu data.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A singleton through getInstance. The static fields outlive any one instance, except those that
 * release sets to null, so every field a state reads must be rebuilt by init or enterState before
 * use.
 */
public final class LuckyCycleScreen extends Core.Screen {
	/**
	 * Which of the two state-0 options the bobbing pointer is over; the confirm key sends
	 * selectLeft or selectRight according to it.
	 */
	private boolean pointerOnLeft = true;
	/**
	 * Holds the two state-0 option sprites at bottomRowY, one at x 40 and one at rightColumnX. It
	 * is updated with cursor in states 0 and 1 and painted in both.
	 */
	private NpcManager selectionMenu;
	private Pet cursor = new Pet("VIVOO", -1, (byte) 1);
	/**
	 * Index into racers and petNames of the pet highlighted or picked in state 8;
	 * updateRacerSelection animates only this pet in sub-state 1.
	 */
	private static int selectedRacer;
	/**
	 * Page number 1 to 3 of the info pages, set by sub-states 6 to 8 and drawn after the state-10
	 * title.
	 */
	private static int selectedBetType;
	/**
	 * previousState is written by both update and setNextState, so key 20 in states 1 and 4 can go
	 * back to the state that came before.
	 */
	private static int previousState;
	private static int currentState;
	/**
	 * -1 means no state change is queued; any other value is entered, and then reset to -1, at the
	 * start of the next update.
	 */
	private static int nextState;
	private static int previousAction;
	private static int currentAction;
	/**
	 * Sub-state queue, the same as nextState; -1 means nothing queued.
	 */
	private static int pendingAction;
	/**
	 * Three string ids for the left, centre and right hints of the bottom bar, always written
	 * together by setBottomHint.
	 */
	private static int[] bottomHintIds;
	private static boolean needsBottomBar;
	/**
	 * True while a finish line is placed at finishX. setFinishLine sets it, scrollTrack clears it
	 * once the line has scrolled off the left edge, and drawTrack draws the line only while it is
	 * set.
	 */
	private static boolean raceFinished;
	private static boolean raceInProgress;
	/**
	 * Once set, updateRaceProgress no longer changes speeds at random, and a racer that crosses
	 * finishX can end the race.
	 */
	private static boolean finishLineReached;
	/**
	 * While true, scrollTrack moves the track 2 px and the sky 1 px to the left on every update.
	 */
	private static boolean speedBoost;
	/** The group race's end was told to the server. */
	private static boolean finishSent;
	/**
	 * When true, paint draws the state into offscreenBuffer and copies it to the screen; sub-state
	 * 2 turns it off and reuses that buffer as a still backdrop.
	 */
	private static boolean useOffscreen;
	/**
	 * Set while a message box shown by this screen is up; handleKey ignores every key except 20
	 * while it is set.
	 */
	private static boolean popupShowing;
	private static MessageBox messageBox;
	private static OptionMenu menu;
	private static Random random;
	private Graphics canvasGraphics;
	private Graphics mainGraphics;
	private static Image bottomBarImage;
	private static Image skyImage;
	private static Image groundTile;
	private static Image trackImage;
	private static Image checkerLight;
	private static Image checkerDark;
	private static Image offscreenBuffer;
	private static Image bannerImage;
	private static Image shadowImage;
	private static Image pointerImage;
	/**
	 * Fixed bet choices in sub-state 2; the menu rows use the same order, so the selected row
	 * index picks the amount.
	 */
	private static final int[] BET_AMOUNTS = {2000, 5000, 20000, 50000, 100000};
	/**
	 * Each row holds four colours. Row 0 is the set matched in a pet image, and row i replaces
	 * them for racer i, position by position, so racer 0 keeps its own colours.
	 */
	private static final int[][] RECOLOR_PALETTES = {
		{16312512, 16304264, 12615744, 5775368},
		{16645371, 12171448, 6710886, 3552822},
		{7303023, 4737096, 6710886, 197379},
		{16687618, 16608516, 16596741, 197379},
		{189438, 168582, 85344, 197379},
		{9284606, 5146878, 4218878, 197379}};
	/**
	 * Six entries. Their count sets how many racers state 7 and initRacers build, and a racer
	 * index from selectedRacers is also an index here.
	 */
	private static final String[] petNames = {"Tia Chớp", "Nanh Trắng", "Sói Xám", "Tốc Độ", "Chậm Chạp", "Siêu Khuyển"};
	/**
	 * Height of the host-grid scroll bar track, computed once from the inherited height when the
	 * class is loaded.
	 */
	private static final int panelHeight = height - 50;
	public static byte defaultPetType;
	/**
	 * Flat pairs of menu row and amount. Each pair is drawn at row payouts[i] times 25, so the
	 * length must be even.
	 */
	public static int[] payouts;
	/**
	 * Racer indices in finishing order. State 7 reads entries 0 to 2 during the race, so it needs
	 * at least three, and state 9 lists all of them.
	 */
	public static int[] selectedRacers;
	private static final int bottomRowY;
	private static final int rightColumnX;
	private static Image filledIcon;
	private static Image goldIcon;
	/**
	 * Sky scroll offset; it only decreases, and drawBackground wraps it by 144.
	 */
	private static int bgOffset;
	/**
	 * View offsets added to every racer and track drawing; scrollX only decreases during a race,
	 * and scrollTrack eases scrollY toward its resting value.
	 */
	private static int scrollX;
	private static int scrollY;
	/**
	 * Finish line position in track coordinates, so finishX plus scrollX is its x on screen.
	 */
	private static int finishX;
	/**
	 * Names drawn above the racers, one for each racer. States 7 and initRacers set it to null so
	 * that no names are drawn.
	 */
	private static String[] petLabels;
	/**
	 * Timer for the 200 ms speed changes in a race and for the 1 s steps of the results reveal in
	 * state 9.
	 */
	private static long lastMoveTime;
	private static long raceStartTime;
	/**
	 * Last amount taken from BET_AMOUNTS in sub-state 2 and sent with placeRaceBet.
	 */
	private static int chosenAmount;
	private static int listX;
	private static int listY;
	/**
	 * Top of the clip that reveals the results list. It starts one row below the last entry and
	 * moves up 25 px per second until it is above listY.
	 */
	private static int listBottom;
	private static OptionListPanel leaderboardDialog = null;
	/**
	 * Sent with sendHostOption on key 18 in state 3 and then flipped; it also chooses hint 173 or
	 * 174 for that state.
	 */
	private static boolean winBetSelected = true;
	private static boolean showingLeaderboard = false;
	public static long baseTime = 0;
	public static long pendingWinnings = 0;
	/**
	 * While true, key 18 in state 4 removes the selected participant instead of choosing from the
	 * host options.
	 */
	private static boolean removeMode = false;
	private static PetFactory[] racers;
	/**
	 * Host entries as Object arrays: [0] the host name, [2] a Long bet shown in the grid, [3] an
	 * Integer giving how many corner marks are filled.
	 */
	public static Vector resultList = null;
	/**
	 * Entries as Object arrays: [0] the name, [1] an Integer pet type, [2] a Boolean owner mark,
	 * [3] a Boolean flag drawn after the name.
	 */
	public static Vector participants = null; // danh sach nguoi tham gia
	/**
	 * Gates the bet and participant-list options of state 4; markParticipantOwner sets it when the
	 * owner is this player.
	 */
	private boolean registered;
	/**
	 * Index into resultList shown as a grid of three columns; states 3 to 5 also read the host
	 * name at this index.
	 */
	private static int selectedEntry = 0;
	public static long currentBet;
	/**
	 * paint keeps a message box visible for 1 s after this time even when popupShowing is false,
	 * which is how the input errors of state 5 stay on screen.
	 */
	private static long messageTime = 0;
	private static T9TextBox amountInput;
	private static LuckyCycleScreen instance;
	private String countdownText = "";
	/**
	 * Seconds left on the banner countdown; -1 or 0 stops the ticking in update.
	 */
	private int remainingSeconds = -1;
	private long lastCountdownTick = -1;
	

	private LuckyCycleScreen() {
	}

	/**
	 * Created lazily. release clears the instance, so the next call builds a new screen
	 * that needs init again.
	 */
	public static synchronized LuckyCycleScreen getInstance() {
		if (instance == null) {
			instance = new LuckyCycleScreen();
		}
		return instance;
	}
	
	/**
	 * Every exception from loading images or from the status request is printed and then skipped,
	 * and the object setup after the try still runs, so init always ends by entering state 0.
	 */
	public final void init() {
        try {
            skyImage = Image.createImage(GameState.resolvePath(MapTable.paths[0][3]));
            
            bottomBarImage = Image.createImage("/luckyCycle/bottom.png");
            Image.createImage("/luckyCycle/bg.png");
            filledIcon = Image.createImage("/obj/pet_negative.png");
            goldIcon = Image.createImage("/obj/gold.png");
            bannerImage = Image.createImage("/mapobj/bannerpet.png");
            shadowImage = Image.createImage("/obj/shadow.png");
            pointerImage = Image.createImage("/click.png");

            // Load checkerboard tiles
            Image itemsImage = Image.createImage(MapTable.paths[0][2]);
            // Both checker cells are 24x24 cuts taken from the first row of the items image, at x
            // 96 and x 192.
            checkerLight = Image.createImage(itemsImage, 96, 0, 24, 24, 0);
            checkerDark = Image.createImage(itemsImage, 192, 0, 24, 24, 0);

            // Create ground tile (24x48)
            groundTile = Image.createImage(24, 48);
            // The ground tile stacks two 24 px cells from the items image, one above the other, to
            // make the 48 px strip drawn at y 120.
            Graphics gfx = groundTile.getGraphics();
            Image tile1 = Image.createImage(itemsImage, 168, 48, 24, 24, 0);
            gfx.drawImage(tile1, 0, 0, 0);
            Image tile2 = Image.createImage(itemsImage, 264, 48, 24, 24, 0);
            gfx.drawImage(tile2, 0, 24, 0);

            // Create track image (24x144)
            trackImage = Image.createImage(24, 144);
            Graphics trackGfx = trackImage.getGraphics();
            // Each pair is a column and a row in 24 px cells of the items image; the sprites are
            // drawn one below another, starting at y 0.
            int[][] trackSprites = { {8, 0}, {8, 0}, {8, 0}, {10, 0}, {0, 0}, {0, 0}, {0, 0} };
            
            for (int i = 0; i < trackSprites.length; i++) {
                Image trackSprite = Image.createImage(itemsImage, 
                    trackSprites[i][0] * 24, 
                    trackSprites[i][1] * 24, 
                    24, 24, 0);
                trackGfx.drawImage(trackSprite, 0, i * 24, 0);
            }
            
            // Add white border lines
            trackGfx.setColor(0xFFFFFF);
            // These 2 px white rows cover the joins between the first three cells of the strip.
            trackGfx.fillRect(0, 23, 24, 2);
            trackGfx.fillRect(0, 47, 24, 2);
            
            Network.getInstance();
            Network.requestStatus();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        messageBox = new MessageBox(width, height);
        random = new Random();
        menu = new OptionMenu();
        bottomHintIds = new int[3];
        payouts = new int[0];
        
        // Selection menu
        selectionMenu = new NpcManager(new int[][] {
            {11, 40, bottomRowY},
            {12, rightColumnX, bottomRowY}
        }, 5);
        
        cursor.setPosition(0, 0);
        popupShowing = false;
        raceInProgress = false;
        
        currentState = 0;
        // Both queues are cleared before state 0 is entered directly, so the next update does not
        // enter a state again.
        pendingAction = -1;
        nextState = -1;
        useOffscreen = false;
        enterState(currentState);
	}

	/**
	 * Sets up the menus, hints and racers for a state. update calls it once for each queued
	 * change, and handleKey calls it again directly to refresh hints after a popup or a toggle.
	 */
	private void enterState(int state) {
		switch (state) {
		case 0:
			// Main menu
			setBottomHint(10, 2, 226);
			pendingAction = -1;
			needsBottomBar = true;
			scrollY = 0;
			scrollX = 0;
			break;

		case 1:
			// States 1, 4 and 9 each build a new menu rather than reusing the one from the state
			// before, so items and sizes do not carry over.
			menu = null;
			menu = new OptionMenu();
			menu.setItems(new String[]{Strings.get(356), Strings.get(355), Strings.get(320)});
			menu.setFocused(true);
			// Places the menu 2 px from the left, just above the bottom bar image.
			menu.setPosition(2, height - bottomBarImage.getHeight() - menu.height);
			needsBottomBar = true;
			setBottomHint(-1, 2, 14);
			break;

		case 2:
			// Reload the host list
			resultList = null;
			participants = null;
			Network.getInstance();
			Network.requestHostList();
			needsBottomBar = true;
			setBottomHint(-1, 15, 226);
			break;

		case 3:
			// Participant list
			needsBottomBar = true;
			if (winBetSelected) {
				setBottomHint(10, 173, 9);
			} else {
				setBottomHint(10, 174, 9);
			}
			break;

		case 4:
			// Show host options
			menu = null;
			menu = new OptionMenu();
			menu.setItems(new String[]{Strings.get(347), Strings.get(198)});
			menu.setFocused(true);
			menu.setPosition(2, height - bottomBarImage.getHeight() - menu.height);
			needsBottomBar = true;
			setBottomHint(-1, 2, 14);
			break;

		case 5:
			// Amount input screen
			if (amountInput == null) {
				amountInput = new T9TextBox("", 20, 1);
			}
			amountInput.setBounds((width - 210 >> 1) + 10, 150, 125, 25, 0xAA3300, width, height);
			amountInput.setText("");
			amountInput.activate();
			needsBottomBar = true;
			setBottomHint(-1, 254, 226);
			break;

		case 6:
			// Race preview with the participants
			int count = participants.size();
			racers = new PetFactory[count + 1];
			petLabels = new String[count + 1];
			
			for (int i = 0; i < count; i++) {
				Object[] entry = (Object[])participants.elementAt(i);
				petLabels[i] = (String)entry[0];
				racers[i] = PetFactory.create(null, (byte)((Integer)entry[1]).intValue());
				racers[i].reset();
				racers[i].advance();
				racers[i].setPosition(35 - racers[i].getWidth(), 168 + (19 - racers[i].getHeight()) + 24 * i);
				racers[i].setVisible(true);
			}

			// Add player pet
			racers[count] = PetFactory.create(null, GameScreen2.petType);
			racers[count].reset();
			racers[count].advance();
			racers[count].setPosition(35 - racers[count].getWidth(), 168 + (19 - racers[count].getHeight()) + 24 * count);
			racers[count].setVisible(true);
			petLabels[count] = GameScreen2.playerName;
			// A new group race may again report its end to the server once.
			finishSent = false;
			setBottomHint(-1, 351, -1);
			needsBottomBar = true;
			break;

		case 7:
			// Initialize racing screen
			racers = new PetFactory[petNames.length];
			// Names are drawn only over the group race's pets.
			petLabels = null;
			for (int i = 0; i < racers.length; i++) {
				racers[i] = PetFactory.create(null, defaultPetType);
				racers[i].reset();
				racers[i].advance();
				racers[i].setPosition(35 - racers[i].getWidth(), 168 + (19 - racers[i].getHeight()) + 24 * i);
				racers[i].setVisible(true);
				
				if (i != 0) {
					// Racer 0 keeps its colours; each other racer gets palette row i in place of
					// row 0.
					racers[i].setImage(recolorImage(racers[i].getImage(), RECOLOR_PALETTES[0], RECOLOR_PALETTES[i]));
				}
			}
			
			setBottomHint(-1, -1, 226);
			needsBottomBar = true;
			// Sub-state 4 is the countdown, which updateRaceProgress times from raceStartTime.
			pendingAction = 4;
			raceStartTime = System.currentTimeMillis();
			raceInProgress = false;
			finishLineReached = false;
			speedBoost = false;
			scrollX = 0;
			// With scrollX at 0 this puts a line at x 35, right at the racers' noses, as the start
			// line.
			setFinishLine(35);
			break;

		case 8:
			// Race betting
			Network.getInstance();
			Network.requestRaceInfo();
			// Queues the pet-picking sub-state, which runs in the same update because update
			// applies the sub-state right after the state.
			pendingAction = 1;
			break;

		case 9:
			// Race results
			menu = null;
			menu = new OptionMenu();
			menu.setFocused(true);
			menu.highlightSelection = false;
			menu.setSize(170, 180);
			menu.setPosition(20, height - bottomBarImage.getHeight() - menu.height - 50);
			needsBottomBar = true;
			setBottomHint(-1, -1, 226);
			scrollY = 0;
			scrollX = 0;
			// Centres a 150x150 area; each ranked racer sits 100 px right of the list column, 25
			// px below the one before, and stands still.
			listX = width - 150 >> 1;
			listY = height - 150 >> 1;
			lastMoveTime = 0;
			for (int j = 0; j < selectedRacers.length; j++) {
				racers[selectedRacers[j]].setPosition(listX + 100, listY + j * 25);
				racers[selectedRacers[j]].setSpeed(0);
			}
			// result list
			listBottom = listY + selectedRacers.length * 25;
			break;

		case 10:
			needsBottomBar = true;
			menu.highlightSelection = false;
			pendingAction = 6;
			break;

		case 11:
			setBottomHint(357, -1, 226);
			break;
		}
	}
	/**
	 * Applies a queued sub-state. Sub-states 1 to 3 are the pet, amount and payout views of state
	 * 8, 4 and 5 are the countdown and the running race of state 7, and 6 to 8 are the info pages
	 * of state 10.
	 */
	private void enterSubState(int subState) {
		switch (subState) {
		case 1:
			menu.highlightSelection = true;
			setBottomHint(-1, 2, 226);
			// The pets are rebuilt every time this sub-state is entered, so animation frames and
			// recolouring start fresh.
			initRacers();
			break;
			
		case 2:
			// Select bet amount
			useOffscreen = false;
			menu.highlightSelection = true;
			menu.clear();
			for (int i = 0; i < BET_AMOUNTS.length; i++) {
				// The menu rows follow BET_AMOUNTS order; handleKey reads the chosen amount
				// back from the same array by the selected index.
				menu.addItem(BooleanUtil.formatNumber(BET_AMOUNTS[i] + ""));
			}
			menu.setFocused(true);
			menu.setPosition(width - menu.width >> 1, height - menu.height >> 1);
			break;
			
		case 3:
			// Payout view
			setBottomHint(-1, -1, 226);
			menu.highlightSelection = false;
			useOffscreen = false;
			initRacers();
			break;
			
		case 6:
			// Page 1
			selectedBetType = 1;
			menu.clear();
			menu.setSize(width - 50, height - 50);
			menu.setMaxRows(10);
			menu.addItem(Strings.get(331));
			menu.setPosition(width - menu.width >> 1, height - menu.height >> 1);
			setBottomHint(-1, 3, 14);
			break;
			
		case 7:
			// Page 2
			selectedBetType = 2;
			menu.clear();
			menu.setSize(width - 50, height - 50);
			menu.addItem(Strings.get(332));
			menu.setPosition(width - menu.width >> 1, height - menu.height >> 1);
			setBottomHint(-1, 3, 14);
			break;
			
		case 8:
			// Page 3
			selectedBetType = 3;
			menu.clear();
			menu.setSize(width - 50, height - 50);
			menu.addItem(Strings.get(333));
			menu.setPosition(width - menu.width >> 1, height - menu.height >> 1);
			setBottomHint(-1, 226, 14);
			break;
		}
	}

	/**
	 * Replaces the host options menu with one row per participant name, in the order of
	 * participants, so a selected row index is also an index into participants.
	 */
	private static void showParticipantList() {
		menu = null;
		menu = new OptionMenu();
		for (int i = 0; i < participants.size(); i++) {
			String name = (String)((Object[])participants.elementAt(i))[0];
			menu.addItem(name);
		}
		menu.setFocused(true);
		menu.setMaxRows(3);
		menu.setSize(150, menu.height);
		menu.setPosition(width - menu.width >> 1, height - menu.height >> 1);
		removeMode = true;
	}

	/**
	 * Builds the six pet rows of the betting menu and a still pet at the right end of each row.
	 * Row i puts its pet at y menu.y + 10 + 25i, which matches the row height of 25. It also makes
	 * a new screen-sized offscreen buffer.
	 */
	private static void initRacers() {
		useOffscreen = true;
		selectedRacer = 0;
		offscreenBuffer = Image.createImage(width, height);
		
		// Initialize selection menu
		menu.setItems(petNames);
		menu.setFocused(true);
		menu.setMaxRows(6);
		menu.setRowHeight(25);
		menu.setSize(200, menu.height);
		menu.setPosition(width - menu.width >> 1, height - menu.height >> 1);

		// Create a pet for each option
		racers = new PetFactory[petNames.length];
		petLabels = null;
		for (int i = 0; i < racers.length; i++) {
			racers[i] = PetFactory.create(null, defaultPetType);
			racers[i].setPosition(
				menu.x + menu.width - racers[i].getWidth() - 10,
				menu.y + 15 - 5 + 25 * i
			);
			racers[i].setVisible(true);
			racers[i].setSpeed(0);
			racers[i].reset();
			// Stopped and rendered once, so only the highlighted pet animates in sub-state 1.
			racers[i].stop();
			racers[i].updateFrame();
			
			// Recolor each pet
			if (i != 0) {
				racers[i].setImage(recolorImage(racers[i].getImage(), RECOLOR_PALETTES[0], RECOLOR_PALETTES[i]));
			}
		}
	}

	/**
	 * The queued state is applied before the queued sub-state, so a state that queues a sub-state
	 * on entry, such as 7, 8 or 10, has both in place before its first frame of logic.
	 */
	public final void update() {
		if (nextState != -1) {
			Log.print("+++++++++++++++++++++++++m_iNextState: " + nextState);
			
			previousState = currentState;
			currentState = nextState;
			nextState = -1;
			enterState(currentState);
		}
		if (pendingAction != -1) {
			previousAction = currentAction;
			currentAction = pendingAction;
			pendingAction = -1;
			enterSubState(currentAction);
		}
		
		// Ticks at most once per second; after setCountdown(125000) the text goes from 2 minutes 5
		// seconds down to 0 seconds and then stops.
		if (System.currentTimeMillis() - lastCountdownTick >= 1000 && remainingSeconds > 0) {
			remainingSeconds--;
			lastCountdownTick = System.currentTimeMillis();
			countdownText = formatTime(remainingSeconds);
		}
		
		switch (currentState) {
		case 0:
		case 1:
			selectionMenu.update(cursor);
			break;
		case 5:
			amountInput.update();
			break;
		case 6:
			scrollTrack();
			updateRacers();
			break;
		case 7:
			scrollTrack();
			updateRaceProgress();
			break;
		case 8:
			updateRacerSelection();
			break;
		case 9:
			updateRaceResults();
			break;
		}
		// Clears the popup flag once the message box has hidden itself, so keys reach the states
		// again.
		if (popupShowing) {
			messageBox.update();
			if (!messageBox.isVisible()) {
				popupShowing = false;
			}
		}
	}
	/**
	 * 336 is the track top at 168 plus its 168 px height. If the track runs below the screen, half
	 * the overshoot is removed each call. With a height of 240 and scrollY 0 it goes 0, -48, -72
	 * and so on, and snaps to -96 once less than 2 px remain.
	 */
	private static void scrollTrack() {
		// Ease the track toward its resting position
		if ((336 + scrollY) > height) {
			int offset = 336 + scrollY - height;
			scrollY -= offset >> 1;
			if ((336 + scrollY - height) < 2) {
				scrollY = height - 336;
			}
		}
		if (speedBoost) {
			bgOffset--;
			scrollX -= 2;
		}

		// Once the right edge of the 4 px line has passed x 0 on screen, the finish line is no
		// longer drawn.
		if (finishX + scrollX + 4 < 0) {
			raceFinished = false;
		}
	}
	/**
	 * Group-race movement. Without a finish reached, speeds are set by position on screen, and
	 * while the race runs each racer moves until x 700, where it stops.
	 */
	private void updateRacers() {
		if (!finishLineReached && (System.currentTimeMillis() - lastMoveTime > 200))
		{
			for (int i = 0; i < racers.length; i++) {
				// nextInt(3) gives 0 to 2, so the speed drawn is 1, 2 or 3.
				int anim = random.nextInt(3) + 2 - 1;
				// getX plus scrollX is the racer's x on screen; a racer at exactly 60 matches
				// neither of the first two cases and gets the random speed.
				if (racers[i].getX() + scrollX - 60 < 0)       //position < 60
				{
					racers[i].setSpeed(4);
				}
				else if (racers[i].getX() + scrollX - 60 > 0 && racers[i].getX() + scrollX - 150 < 0)  //60 < position < 150
				{
					racers[i].setSpeed(3);
				}
				else   //position > 150
				{
					racers[i].setSpeed(anim);
				}
			}
		}

		if (raceInProgress) {
			for (int i = 0; i < racers.length; i++) {
				racers[i].updateFrame();
				if (racers[i].getX() >= 700) {
					racers[i].stop();
					speedBoost = false;
					// Last racer
					if (i == petLabels.length - 1 && !finishSent) {
						finishSent = true;
						Network.getInstance();
						Network.sendRaceFinished();
					}
				} else {
					racers[i].advance();
				}

				if (finishLineReached && selectedRacers != null && 2 == i && racers[i].getX() > finishX) {
					raceInProgress = false;
					setNextState(9);
				}
			}
		}
	}

	/**
	 * Six-pet race. In sub-state 4 it waits 4 s and then starts the race, resetting the clock for
	 * the 15 s and 20 s limits below. Later it changes speeds every 200 ms until the finish line
	 * is reached, and ends the race once selectedRacers[2] passes the line.
	 */
	private void updateRaceProgress() {
		if (currentAction == 4) {
			if (System.currentTimeMillis() - raceStartTime > 4000) {  // countdown before the start
				startRace();
				raceStartTime = System.currentTimeMillis();
				pendingAction = 5;
			}
			return;
		}

		if (!finishLineReached) {
			int maxDist = 0;
			int maxIndex = 0;
			int anim = 0;
			if (System.currentTimeMillis() - lastMoveTime > 200) {
				for (int i = 0; i < racers.length; i++) {
					// track the pet that is furthest ahead
					if (racers[i].getX() > maxDist) {
						maxDist = racers[i].getX();
						maxIndex = i;
					}

					anim = random.nextInt(3) + 2 - 1;
					if (racers[i].getX() + scrollX - 20 < 0) {  // position < 20
						racers[i].setSpeed(3);
					} else {
						// After 15 s the random speeds of 1 to 3 are shifted. selectedRacers[0]
						// and [1] turn 1 into 2 and 2 into 3, [2] turns 1 into 2, and every other
						// racer is capped at 2.
						if (System.currentTimeMillis() - raceStartTime > 15000) {   //15s
							if ((selectedRacers[0] == i || selectedRacers[1] == i)) {
								if (anim <= 2) {
									anim = anim + 1;
								}
							} else if (selectedRacers[2] == i) {
								if (anim < 2) {
									anim = anim + 1;
								}
							} else {
								if (anim > 2) {
									anim = 2;
								}
							}
							racers[i].setSpeed(anim);
						} else {
							racers[i].setSpeed(anim);
						}
					}
				}

				// After 7.5 s the racer that is furthest ahead is slowed to 2 if it is not among
				// the first three of selectedRacers; anim here is the value drawn for the last
				// racer in the loop.
				if (maxDist == racers[maxIndex].getX() && System.currentTimeMillis() - raceStartTime > 15000 / 2) {
					if (anim > 2 && (selectedRacers[0] != maxIndex && selectedRacers[1] != maxIndex && selectedRacers[2] != maxIndex)) {
						racers[maxIndex].setSpeed(2);
					}
				}

				lastMoveTime = System.currentTimeMillis();
			}

			if (!raceFinished) {
				// The finish line is placed at the right screen edge once the leader passes two
				// thirds of the width, which is 160 on a 240 px screen, or after 20 s.
				if (maxDist + scrollX > (width << 1) / 3 || System.currentTimeMillis() - raceStartTime > 20000) {
					setFinishLine(width);
				}
			} else if (Math.abs(finishX + scrollX + 50 - width) < 2) {
				speedBoost = false;
				finishLineReached = true;
				// Only when every racer is ranked does the winner get speed 3 and all the others
				// speed 2 for the run to the line.
				if (selectedRacers.length == racers.length) {
					for (int i = 0; i < racers.length; i++) {
						if (racers[i] != null) {
							if (selectedRacers[0] == i) {
								racers[i].setSpeed(3);
							} else {
								racers[i].setSpeed(2);
							}
						}
					}
				}
			}
		}

		if (raceInProgress) {
			for (int i = 0; i < racers.length; i++) {
				racers[i].updateFrame();
				racers[i].advance();

				if (finishLineReached && selectedRacers != null && selectedRacers[2] == i && racers[i].getX() > finishX) {
					raceInProgress = false;
					setNextState(9);
				}
			}
		}
	}

	/**
	 * In sub-state 1 only the highlighted pet animates, and the one left behind is stopped on its
	 * current frame; sub-state 3 animates all six.
	 */
	private static void updateRacerSelection() {
		if (currentAction == 1) {
			int newSelection = menu.getSelectedIndex();
			
			if (selectedRacer != newSelection) {
				racers[selectedRacer].stop();
				racers[selectedRacer].updateFrame();
				selectedRacer = newSelection;
			}
			
			racers[selectedRacer].play();
			racers[selectedRacer].updateFrame();
		} else if (currentAction == 3) {
			for (int i = 0; i < racers.length; i++) {
				racers[i].play();
				racers[i].updateFrame();
			}
		}
	}

	private static void updateRaceResults() {
		for (int i = 0; i < racers.length; i++) {
			racers[i].play();
			racers[i].updateFrame();
		}

		// For six racers with listY 45, listBottom goes 195, 170 and so on down to 45, then once
		// more to 20, and then stops.
		if (listBottom >= listY && System.currentTimeMillis() - lastMoveTime > 1000) {
			listBottom -= 25;
			lastMoveTime = System.currentTimeMillis();
		}
	}

	/**
	 * With useOffscreen set, the state is drawn into offscreenBuffer and copied to g. The bottom
	 * bar and the message box are always drawn after that copy, onto g directly.
	 */
	public final void paint(Graphics g) {
		canvasGraphics = g;
		
		if (useOffscreen) {
			Graphics offscreenG = offscreenBuffer.getGraphics();
			mainGraphics = canvasGraphics;
			canvasGraphics = offscreenG;
		}
		
		// Draw based on current state
		switch (currentState) {
		case 0:
		case 1:
			drawTrackBackground();
			selectionMenu.paintBack(canvasGraphics, 0, 0);
			selectionMenu.paintFront(canvasGraphics, 0, 0);
			
			canvasGraphics.drawImage(shadowImage, 65, bottomRowY + 28, 0);
			canvasGraphics.drawImage(shadowImage, rightColumnX - 20, bottomRowY + 28, 0);
			
			// Animate cursor
			if (pointerOnLeft) {
				// The pointer swaps between two heights 2 px apart every 400 ms.
				if (System.currentTimeMillis() % 800 < 400) {
					canvasGraphics.drawImage(pointerImage, 70, bottomRowY + 5, 0);
				} else {
					canvasGraphics.drawImage(pointerImage, 70, bottomRowY + 7, 0);
				}
			} else {
				if (System.currentTimeMillis() % 800 < 400) {
					canvasGraphics.drawImage(pointerImage, rightColumnX - 15, bottomRowY + 5, 0);
				} else {
					canvasGraphics.drawImage(pointerImage, rightColumnX - 15, bottomRowY + 7, 0);
				}
			}
			if (currentState == 1) {
				menu.paint(canvasGraphics);
			}
			break;
			
		case 5: {
			// Draw amount input
			int x = width - 210 >> 1;
			canvasGraphics.setClip(x - 2, 118, 214, 94);
			canvasGraphics.setColor(0xAA5500);
			canvasGraphics.fillRoundRect(x - 2, 118, 214, 94, 15, 15);
			canvasGraphics.setColor(0x92F5FF);
			canvasGraphics.fillRoundRect(x, 120, 210, 90, 15, 15);
			
			Fonts.TextFont.drawString(canvasGraphics, "Nhập số tiền cược:", 
				(width - 210 >> 1) + 10, 125, 0);
			amountInput.paint(canvasGraphics);
			canvasGraphics.setClip(0, 0, width, height);
			break;
		}
			
		case 2:
			// Draw host grid
			canvasGraphics.setColor(0xAE9C);
			canvasGraphics.fillRect(0, 0, width, height);
			canvasGraphics.setColor(0xFFFFFF);
			Fonts.SmallFont.drawString(canvasGraphics, Strings.get(354), 75, 1, 0);
			
			if (resultList != null) {
				int totalItems = resultList.size();
				int rows, cols = 3;
				
				// Shows a window of up to four rows around the selected row. With 20 entries there
				// are 7 rows, and a selection of 13, which is row 4, shows rows 2 to 5; rows past
				// the last one are cut off by the clamp.
				rows = (totalItems + cols - 1) / cols;
				int currentRow = selectedEntry / cols;
				int startRow = currentRow > 2 ? 
					(currentRow >= rows - 1 ? rows - 3 - 1 : currentRow - 2) : 0;
				int endRow = currentRow > 2 ? 
					(currentRow >= rows - 1 ? rows - 1 : currentRow + 1) : 3;
				if (endRow > (totalItems - 1) / cols) endRow = (totalItems - 1) / cols;
				if (startRow < 0) startRow = 0;
				
				for (int row = startRow; row <= endRow; row++) {
					int startY = 45 + (row - startRow) * 68;
					int itemsInRow = Math.min(cols, totalItems - row * cols);
					
					for (int col = 0; col < itemsInRow; col++) {
						int startX = 32 + col * 83;
						
						// Draw crosshair
						canvasGraphics.setColor(0xFF0000);
						canvasGraphics.fillRect(startX - 20, startY, 40, 2);
						canvasGraphics.fillRect(startX, startY - 20, 2, 40);
						
						// Draw occupancy icons
						canvasGraphics.setColor(0xF8FEC0);
						int index = row * cols + col;
						Object[] item = (Object[])resultList.elementAt(index);
						int marks = ((Integer)item[3]).intValue();
						
						// Four corner slots, top-left, top-right, bottom-left and bottom-right;
						// the first marks slots get the filled icon and the rest get a dash.
						for (int m = 0; m < 4; m++) {
							int markX = m % 2 == 0 ? startX - 20 : startX + 20 - 12;
							int markY = m < 2 ? startY - 20 : startY + 20 - 12;
							
							if (m < marks) {
								canvasGraphics.drawImage(filledIcon, markX, markY, 0);
							} else {
								canvasGraphics.drawString("-", markX, markY, 0);
							}
						}
						
						// Draw selection box
						if (index == selectedEntry) {
							canvasGraphics.setColor(0xFF);
							canvasGraphics.drawRect(startX - 20 - 6, startY - 20 - 6, 52, 52);
						}
						
						// Draw bet amount
						canvasGraphics.setColor(0xFFFFFF);
						Fonts.SmallFont.drawString(canvasGraphics, 
							((Long)item[2]).longValue() + "xu",
							startX - 20, startY + 20 + 3, 0);
					}
				}
				
				// Draw index and scroll bar
				canvasGraphics.setColor(0xFFFFFF);
				Fonts.SmallFont.drawString(canvasGraphics, "" + (selectedEntry + 1),
					width - 12, 
					(height - panelHeight >> 1) - 20, 0);
				canvasGraphics.setColor(0xFF);
				canvasGraphics.fillRect(width - 12, 
					height - panelHeight >> 1, 6, panelHeight);
				
				// The thumb moves by startRow out of rows minus 3, across panelHeight; with three
				// rows or fewer it stays at the top.
				int scrollBarY = (height - panelHeight >> 1) + 
					(rows > 3 ? startRow * panelHeight / (rows - 3) : 0);
				canvasGraphics.setColor(0xFF00FF);
				canvasGraphics.fillRect(width - 11, scrollBarY, 4, 37);
			}
			break;
			
		case 3:
			// Draw participant list
			drawParticipantList();
			break;
			
		case 4:
			drawParticipantList();
			menu.paint(canvasGraphics);
			break;
			
		case 6:
		case 7: {
			// Draw racing track
			drawBackground();
			drawTrack();
			drawRacers();
			
			// Draw countdown
			if (4 == currentAction && 5 != pendingAction) {
				// The cast comes before the division. Elapsed times of 1 to 1000 ms show 3, then
				// 2, then 1, and 3001 to 4000 ms shows the GO text; after that the race start
				// queues sub-state 5 and hides it.
				int seconds = 3 - (int) (System.currentTimeMillis() - raceStartTime - 1L) / 1000;
				
				if (seconds > 0) {
					Fonts.SmallFont.drawString(canvasGraphics, String.valueOf(seconds),
						width >> 1, height >> 1, 0);
				} else if (seconds == 0) {
					Fonts.SmallFont.drawString(canvasGraphics, "GO !!!!!!",
						width >> 1, height >> 1, 0);
				}
			}
			break;
		}
			
		case 8:
			// Draw race betting
			drawTrackBackground();
			drawPayoutMenu();
			break;
			
		case 9:
			// Draw race results
			drawTrackBackground();
			drawSelectedPets();
			break;
			
		case 10:
			// Draw info page
			drawTrackBackground();
			Fonts.SmallFont.drawString(canvasGraphics,
				Strings.get(320) + " " + selectedBetType,
				width >> 1, 1, 1);
			menu.paint(canvasGraphics);
			break;
			
		case 11:
			// Draw leaderboard dialog
			drawTrackBackground();
			if (showingLeaderboard) {
				leaderboardDialog.paint(canvasGraphics);
			}
			break;
		}
		
		// Restore main graphics
		if (useOffscreen) {
			// canvasGraphics is reset to the screen before the bottom bar, so the bar is not drawn
			// into the buffer.
			canvasGraphics = mainGraphics;
			mainGraphics.drawImage(offscreenBuffer, 0, 0, 0);
		}
		
		// Draw bottom bar
		if (needsBottomBar) {
			drawBottomBar();
		}
		
		// Draw message box
		if (messageBox.isVisible()) {
			// A box shown without the popup flag, as with the state-5 errors, is painted for 1 s
			// after messageTime and then hidden here.
			if (popupShowing || System.currentTimeMillis() - messageTime < 1000L) {
				messageBox.paint(g);
			} else {
				messageBox.hide();
			}
		}
	}
	
	private void drawBottomBar() {
		for (int x = 0; x <= width; x++) {
			// The bar image is drawn at every x from 0 to width, one pixel apart; anchor 20 is
			// TOP|LEFT.
			canvasGraphics.drawImage(bottomBarImage, x, height - 20, 20);
		}
		Fonts.SmallFont.drawString(canvasGraphics, Strings.get(bottomHintIds[0]), 
			5, height - 20, 0);
		Fonts.SmallFont.drawString(canvasGraphics, Strings.get(bottomHintIds[1]), 
			width >> 1, height - 20, 1);
		Fonts.SmallFont.drawString(canvasGraphics, Strings.get(bottomHintIds[2]),
			width - 5, height - 20, 2);
	}
	
	private void drawTrackBackground() {
		// Draw scrolling background
		drawBackground();
		
		// Draw track strip
		for (int x = scrollX % 24; x < width; x += 24) {
			canvasGraphics.drawImage(trackImage, x, 168 + scrollY, 0);
		}
		
		// Draw banner and countdown
		int bannerY = 168 - bannerImage.getHeight();
		canvasGraphics.drawImage(bannerImage, 
			width - bannerImage.getWidth() >> 1, bannerY - 12, 0);
		Fonts.SmallFont.drawString(canvasGraphics, Strings.get(359), 
			width >> 1, bannerY - 5, 1);
		Fonts.SmallFont.drawString(canvasGraphics, countdownText, width >> 1, bannerY + 10, 1);
	}
	
	private void drawParticipantList() {
		canvasGraphics.setColor(0xAE9C);
		canvasGraphics.fillRect(0, 0, width, height);
		canvasGraphics.setColor(0xFFFFFF);
		Fonts.SmallFont.drawString(canvasGraphics, Strings.get(360) + (selectedEntry + 1), 75, 1, 0);
		Fonts.SmallFont.drawString(canvasGraphics, Strings.get(353) + currentBet + " xu", 115, 21, 0);
		Fonts.SmallFont.drawString(canvasGraphics, GameScreen2.playerName, 40, 21, 0);
		
		if (participants == null) return;
		
		for (int i = 0; i < participants.size(); i++) {
			Object[] item = (Object[])participants.elementAt(i);
			Fonts.TextFont.drawString(canvasGraphics, (String)item[0], 100, i * Fonts.TextFont.getHeight() + 100, 0);
			
			// Boolean casts are unboxed here; entries from markParticipantOwner or
			// setParticipantFlag always hold Boolean values in [2] and [3].
			if ((Boolean)item[3]) {
				Fonts.SmallFont.drawString(canvasGraphics, Strings.get(173),
					Fonts.TextFont.getWidth((String)item[0]) + 107, i * Fonts.TextFont.getHeight() + 100, 0);
			}
			if ((Boolean)item[2]) {
				Fonts.SmallFont.drawString(canvasGraphics, "Chủ", 70, i * Fonts.TextFont.getHeight() + 100, 0);
			}
		}
	}
	
	private void drawPayoutMenu() {
		if (currentAction == 1 || currentAction == 3) {
			menu.paint(canvasGraphics);
			drawRacers();
			
			// Each pair puts an amount and a gold icon on the menu row named by payouts[i],
			// right-aligned near the centre of the row.
			for (int i = 0; i < payouts.length; i += 2) {
				Fonts.TextFont.drawString(canvasGraphics, 
					BooleanUtil.formatNumber(payouts[i + 1] + ""),
					menu.x + (menu.width >> 1) + 30,
					menu.y + 15 + payouts[i] * 25, 2);
				
				canvasGraphics.drawImage(goldIcon,
					menu.x + (menu.width >> 1) + 35,
					menu.y + 15 + payouts[i] * 25 + 3, 20);
			}
			
			if (currentAction == 3) {
				drawPayoutList();
			}
		} else if (currentAction == 2) {
			// Here useOffscreen is false, so the buffer still holds the last pet-picking frame and
			// serves as the backdrop under the amount menu.
			canvasGraphics.drawImage(offscreenBuffer, 0, 0, 0);
			menu.paint(canvasGraphics);
			
			for (int i = 0; i < BET_AMOUNTS.length; i++) {
				canvasGraphics.drawImage(goldIcon,
					menu.x + 50, menu.y + 15 + i * 25 + 3, 20);
			}
		}
	}
	
	private void drawPayoutList() {
		if (payouts.length <= 0) return;
		
		Fonts.TitleFont.drawString(canvasGraphics, 
			Strings.get(96), width >> 1, 10, 1);
		
		// The same pairs as the payout menu, but the amounts are not formatted, under a centred
		// title.
		for (int i = 0; i < payouts.length; i += 2) {
			Fonts.TextFont.drawString(canvasGraphics, 
				payouts[i + 1] + "",
				menu.x + (menu.width >> 1) + 30,
				menu.y + 15 + payouts[i] * 25, 2);
			
			canvasGraphics.drawImage(goldIcon,
				menu.x + (menu.width >> 1) + 35,
				menu.y + 15 + payouts[i] * 25 + 3, 20);
		}
	}
	
	private void drawRacers() {
		for (int i = 0; i < racers.length; i++) {
			// Draw racer
			if (racers[i] != null) {
				racers[i].paint(canvasGraphics, scrollX, scrollY);
			}
			
			// Draw name
			if (petLabels != null && petLabels.length > 0) {
				// petLabels must be at least as long as racers; the player's own name is drawn in
				// the bigger font.
				if (petLabels[i].equals(GameScreen2.playerName)) {
					Fonts.BigFont.drawString(canvasGraphics, petLabels[i],
						scrollX + racers[i].getX(),
						racers[i].getY() - 25, 0);
				} else {
					Fonts.TextFont.drawString(canvasGraphics, petLabels[i],
						scrollX + racers[i].getX(),
						racers[i].getY() - 25, 0);
				}
			}
		}
	}
	
	private void drawSelectedPets() {
		Fonts.TitleFont.drawString(canvasGraphics, Strings.get(326), width >> 1, 10, 1);
		menu.x = listX - 20;
		menu.y = listY - 10;
		menu.paint(canvasGraphics);
		
		// Reveal the ranking from the bottom up
		canvasGraphics.setClip(0, listBottom, width, height);
		for (int i = 0; i < selectedRacers.length; i++) {
			int rowY = listY + i * 25;
			Fonts.BigFont.drawString(canvasGraphics, (i + 1) + "", listX, rowY + 10, 0);
			Fonts.TextFont.drawString(canvasGraphics, petNames[selectedRacers[i]], listX + 10, rowY + 5, 0);
		}
		drawRacers();
		canvasGraphics.setClip(0, 0, width, height);
	}
	
	private void drawBackground() {
		// Draw sky
		for (int x = bgOffset % 144; x < width; x += 144) {
			canvasGraphics.drawImage(skyImage, x, scrollY, 0);
		}
		
		// Draw ground
		for (int x = scrollX % 24; x < width; x += 24) {
			canvasGraphics.drawImage(groundTile, x, 120 + scrollY, 0);
		}
	}

	private void drawTrack() {
		int x = scrollX % 24;
		int y = 168 + scrollY;
		// The start colour follows the parity of scrollX / 24, so the pattern moves with the track
		// instead of flickering as it scrolls.
		boolean colorToggleX = ((scrollX / 24) % 2) == 0;
		boolean colorToggleY = colorToggleX;
		
		while (y < height) {
			// Draw checkerboard pattern
			if (colorToggleX) {
				canvasGraphics.drawImage(checkerLight, x, y, 0);
			} else {
				canvasGraphics.drawImage(checkerDark, x, y, 0);
			}
			
			x += 24;
			colorToggleX = !colorToggleX;
			
			// New row
			if (x > width) {
				canvasGraphics.setColor(0xFFFFFF);
				canvasGraphics.fillRect(0, y, width, 2);
				x = scrollX % 24;
				y += 24;
				colorToggleX = colorToggleY = !colorToggleY;
			}
		}
		
		// Draw finish line
		if (raceFinished) {
			canvasGraphics.fillRect(finishX + scrollX, 168 + scrollY, 4, 168);
		}
	}
	public final void handleKey(int keyCode) {
		// While a popup is up, every key except 20 is dropped. Key 20 closes it and restores the
		// race hints in states 6 and 7, or re-enters any other state to restore its hints.
		if (popupShowing) {
			switch (keyCode) {
			case 20:
				hidePopup();
				if (currentState == 6 || currentState == 7) {
					setBottomHint(-1, currentState == 6 ? 351 : -1, currentState == 6 ? -1 : 226);
				} else {
					enterState(currentState);
				}
			}
			return;
		}
		
		switch (currentState) {
		case 0:
			switch (keyCode) {
			case 4:
			case 14:
				pointerOnLeft = true;
				break;
				
			case 6:
			case 15:
				pointerOnLeft = false;
				break;
				
			case 5:
			case 18:
				// The choice is sent and a message box shows string 1 until the server's reply
				// acts on it.
				if (pointerOnLeft) {
					Network.getInstance();
					Network.selectLeft();
				} else {
					Network.getInstance();
					Network.selectRight();
				}
				showMessage(1, true);
				break;
				
			case 19:
				setNextState(1);
				break;
				
			case 20:
				// Leaves the race screen: enters map 1 with value 2 and switches to screen 22.
				GameScreen2.instance.enterMap(1, 2);
				GameScreen2.beginLoading();
				changeScreen((short) 22);
				break;
			}
			break;
			
		case 1:
			// The menu takes the key first, so getSelectedIndex already reflects the move.
			menu.handleKey(keyCode);
			int selected = menu.getSelectedIndex();
			
			if (keyCode == 18) {
				switch (selected) {
				case 0:
					Network.getInstance();
					Network.sendMenuChoice(0);
					showMessage(1, true);
					break;
				case 1:
					Network.getInstance();
					Network.sendMenuChoice(1);
					showMessage(1, true);
					break;
				case 2:
					setNextState(10);
					break;
				}
			}
			
			if (keyCode == 20) {
				// The argument is read before setNextState overwrites previousState, so this
				// returns to the state that came before state 1.
				setNextState(previousState);
			}
			break;
			
		case 2:
			if (keyCode == 20) {
				// Back to menu
				setNextState(0);
			}
			
			if (resultList != null) {
				switch (keyCode) {
				case 12:
				case 2:
					if (selectedEntry >= 3) {
						selectedEntry -= 3;
					}
					break;
					
				case 13:
				case 8:
					// A move down by three is taken only if an entry exists there; with 7 entries
					// and index 4 it stays put.
					if (selectedEntry < resultList.size() - 3) {
						selectedEntry += 3;
					}
					break;
					
				case 14:
				case 4:
					if (selectedEntry > 0) {
						selectedEntry--;
					}
					break;
					
				case 15:
				case 6:
					if (selectedEntry < resultList.size() - 1) {
						selectedEntry++;
					}
					break;
					
				case 18:
				case 5:
					// Open the selected host
					if (selectedEntry < resultList.size()) {
						String presidentName = (String)((Object[])resultList.elementAt(selectedEntry))[0];
						currentBet = ((Long)((Object[])resultList.elementAt(selectedEntry))[2]).longValue();
						
						Network.getInstance();
						Network.selectHost(presidentName);
					}
					break;
				}
			}
			break;
			
		case 3:
			switch (keyCode) {
			case 19:
				setNextState(4);
				break;
				
			case 18:
				Network.getInstance();
				// Sends the current choice and then flips it; re-entering state 3 switches the
				// centre hint between 173 and 174.
				Network.sendHostOption(
					(String)((Object[])resultList.elementAt(selectedEntry))[0],
					winBetSelected);
				winBetSelected = !winBetSelected;
				enterState(currentState);
				break;
				
			case 20:
				Network.getInstance();
				Network.leaveHost((String)((Object[])resultList.elementAt(selectedEntry))[0]);
				break;
			}
			break;
			
		case 4:
			menu.handleKey(keyCode);
			int index = menu.getSelectedIndex();
			
			if (keyCode == 18) {
				if (removeMode) {
					if (participants.size() <= 0) {
						showMessageWithText(-1, Strings.get(361), false);
					} else {
						// The participant is removed from the local list before the kick request
						// is sent, so index must still point at the row that was chosen.
						String removeTarget = (String)((Object[])participants.elementAt(index))[0];
						String president = (String)((Object[])resultList.elementAt(selectedEntry))[0];
						
						participants.removeElementAt(index);
						Network.getInstance();
						Network.kickParticipant(president, removeTarget);
						menu.setFocused(false);
						setNextState(3);
						removeMode = false;
						// currentState is still 4 here, so this rebuilds the host options menu;
						// the next update then enters state 3.
						enterState(currentState);
					}
					break;
				} else {
					switch (index) {
					case 0:
						if (!registered) {
							showMessage(350, false);
						} else {
							setNextState(5);
						}
						break;
					case 1:
						if (!registered) {
							showMessage(346, false);
						} else {
							if (participants.size() <= 0) {
								showMessageWithText(-1, Strings.get(361), false);
							} else {
								showParticipantList();
							}
						}
					}
				}
			}
			if (keyCode == 20) {
				removeMode = false;
				setNextState(previousState);
			}
			break;
			
		case 5:
			String errorMessage = null;
			switch (keyCode) {
			case 18:
				// Each rejected input clears the box and breaks out before the fall-through. For
				// example "abc" fails to parse, "0" is at or below 0 and "150000" is over 100000.
				if ("".equals(amountInput.getText())) {
					errorMessage = Strings.get(120);
					amountInput.setText("");
					break;
				}
				
				int amount = 0;
				try {
					amount = Integer.parseInt(amountInput.getText());
				} catch (NumberFormatException ex) {
					ex.printStackTrace();
					errorMessage = Strings.get(122) + "100000" + "|và lớn hơn 0";
					amountInput.setText("");
					break;
				}
				
				if (amount <= 0) {
					errorMessage = Strings.get(121) + "0";
					amountInput.setText("");
					break;
				}
				if (amount > 100000) {
					errorMessage = Strings.get(122) + "100000";
					amountInput.setText("");
					break;
				}
				String president = (String)((Object[])resultList.elementAt(selectedEntry))[0];
				currentBet = amount;
				
				Network.getInstance();
				// After a bet is placed the code falls into the next cases, so key 18 also queues
				// state 3 again and is passed to the text box.
				Network.placeBet(president, amount);
				
				setNextState(3);
				// falls through
			case 20:
				setNextState(3);
				// falls through
			default:
				amountInput.handleKey(keyCode, KeyState.lastKey);
			}
			if (errorMessage != null) {
				messageBox.show(errorMessage, false);
				messageTime = System.currentTimeMillis();
			}
			break;
			
		case 6:
			break;
			
		case 7:
			switch (keyCode) {
			case 20:
				// Back to menu
				racers = null;
				System.gc();
				setNextState(0);
				break;
			}
			break;
			
		case 8:
			menu.handleKey(keyCode);
			
			if (keyCode == 18) {
				// Sub-state 1 picks a pet and moves to 2. Sub-state 2 sends the bet with the
				// amount from BET_AMOUNTS at the selected row.
				if (currentAction == 1) {
					// Select pet -> select amount
					selectedRacer = menu.getSelectedIndex();
					pendingAction = 2;
				} else if (currentAction == 2) {
					// Select amount -> place the bet
					chosenAmount = BET_AMOUNTS[menu.getSelectedIndex()];
					Network.getInstance();
					Network.placeRaceBet(selectedRacer, chosenAmount);
					showMessage(1, true);
				}
			} else if (keyCode == 20) {
				if (currentAction == 1) {
					// Back to main menu
					setNextState(0);
				} else if (currentAction == 2) {
					// Select amount -> back to pet selection
					pendingAction = 1;
				} else if (currentAction == 3) {
					if (previousAction == 1) {
						pendingAction = previousAction;
					} else {
						pendingAction = 1;
					}
				}
			}
			break;
			
		// Key 20 leaves the results only once listBottom is at or above listY, that is, after the
		// whole list has been revealed.
		case 9:
			switch (keyCode) {
			case 20:
				if (listBottom <= listY) {
					setNextState(0);
					break;
				}
				break;
			}
			break;
			
		case 10:
			// Key 18 cycles the pages 6, 7, 8 and back to 6, and key 20 leaves to state 0 from any
			// page.
			if (currentAction == 6) {
				if (keyCode == 18) {
					pendingAction = 7;
				}
			} else if (currentAction == 7) {
				if (keyCode == 18) {
					pendingAction = 8;
				}
			} else if (currentAction == 8) {
				if (keyCode == 18) {
					pendingAction = 6;
				}
			}
			
			if (keyCode == 20) {
				setNextState(0);
			}
			break;
			
		case 11:
			// The dialog gets every key before this screen acts on keys 19 and 20.
			leaderboardDialog.handleKey(keyCode);
			
			switch (keyCode) {
			case 19:
				showMessage(1, true);
				Network.getInstance();
				Network.requestRewards();
				break;
				
			case 20:
				showingLeaderboard = false;
				setNextState(0);
				break;
			}
			break;
		}
	}
	
	/**
	 * Also clears the instance, so getInstance afterwards returns a new screen that needs
	 * init before update or paint.
	 */
	public final void release() {
		// Drops the images, lists and helpers so they can be collected; init must run again before
		// the next update or paint.
		shadowImage = null;
		pointerImage = null;
		checkerDark = null;
		checkerLight = null;
		bannerImage = null;
		skyImage = null;
		filledIcon = null;
		trackImage = null;
		groundTile = null;
		offscreenBuffer = null;
		bottomBarImage = null;
		payouts = null;
		bottomHintIds = null;
		selectedRacers = null;
		resultList = null;
		amountInput = null;
		racers = null;
		menu = null;
		mainGraphics = null;
		canvasGraphics = null;
		instance = null;
		random = null;
		messageBox = null;
		selectionMenu = null;
		cursor = null;
	}
	
	/**
	 * Each pixel's RGB is compared with the source palette, ignoring alpha. The first match is
	 * replaced by the colour at the same position in the target palette, keeping the pixel's
	 * alpha, and pixels that match nothing stay as they are. A pixel with alpha FF and the third
	 * source colour becomes FF plus the third target colour.
	 */
	private static Image recolorImage(Image src, int[] paletteFrom, int[] paletteTo) {
		if (src == null) return null; // a pet drawn without its picture keeps no colours
		int width = src.getWidth();
		int height = src.getHeight();
		int[] pixels = new int[width * height];
		
		src.getRGB(pixels, 0, width, 0, 0, width, height);
		for (int i = 0; i < pixels.length; i++) {
			for (int j = 0; j < paletteFrom.length; j++) {
				if (paletteFrom[j] == (pixels[i] & 0xFFFFFF)) {
					pixels[i] = paletteTo[j] | (pixels[i] & 0xFF000000);
					break;
				}
			}
		}
		// processAlpha is true, so transparent pixels of the pet stay transparent.
		return Image.createRGBImage(pixels, width, height, true);
	}
	
	private static void setBottomHint(int leftId, int centerId, int rightId) {
		bottomHintIds[0] = leftId;
		bottomHintIds[1] = centerId;
		bottomHintIds[2] = rightId;
	}
	
	/**
	 * Stores the line in track coordinates: with scrollX at -100 and a position of 240 it keeps
	 * finishX at 340, which is drawn at x 240 and then scrolls with the track.
	 */
	private static void setFinishLine(int position) {
		raceFinished = true;
		finishX = position - scrollX;
	}
	
	/**
	 * Racers begin to move on the next update in states 6 and 7, and the view starts scrolling.
	 */
	private static void startRace() {
		speedBoost = true;
		raceInProgress = true;
		finishLineReached = false;
	}
	
	/**
	 * For code outside this class; the sub-state is applied at the start of the next update.
	 */
	public static void setPendingAction(int action) {
		pendingAction = action;
	}
	
	/**
	 * Records the state being left, so back keys can return to it; the change happens on the next
	 * update.
	 */
	public static void setNextState(int state) {
		previousState = currentState;
		nextState = state;
	}
	
	public final void setRegistered(boolean value) {
		registered = value;
	}
	
	public static void resetWinBetChoice(boolean value) {
		winBetSelected = true;
	}
	
	/**
	 * Sets the flag in [3] of the first entry with this name, and puts the entry back at the same
	 * index. An unknown name or a null list leaves the list as it is.
	 */
	public static void setParticipantFlag(String name, boolean ready) {
		if (participants == null) return;
		for (int i = 0; i < participants.size(); i++) {
			Object[] item = (Object[])participants.elementAt(i);
			if (((String)item[0]).equals(name)) {
				if (ready) {
					item[3] = Boolean.TRUE;
				} else {
					item[3] = Boolean.FALSE;
				}
				
				// Replace the entry in place
				participants.removeElementAt(i);
				participants.insertElementAt(item, i);
				return;
			}
		}
	}
	
	/**
	 * Remove a player from participant list
	 * @param name player's name
	 */
	public static void removeParticipant(String name) {
		if (participants == null) return; // the room was already left
		// Only the first entry with a matching name is removed.
		for (int i = 0; i < participants.size(); i++) {
			Object[] item = (Object[])participants.elementAt(i);
			if (((String)item[0]).equals(name)) {
				participants.removeElementAt(i);
				return;
			}
		}
	}
	
	/**
	 * Mark the named participant as owner; registers the current player if it is him
	 * @param name player's name
	 */
	public final void markParticipantOwner(String name) {
		// When the owner is this player, the bet and list options of state 4 open and the state-3
		// hints are set to the winning choice.
		if (name.equals(GameScreen2.playerName)) {
			registered = true;
			winBetSelected = true;
			setBottomHint(10, 173, 9);
		}
		
		for (int i = 0; i < participants.size(); i++) {
			Object[] item = (Object[])participants.elementAt(i);
			if (((String)item[0]).equals(name)) {
				// The owner's flag in [3] is cleared as well, so the owner shows the owner marker
				// and no flag label.
				item[2] = Boolean.TRUE;
				item[3] = Boolean.FALSE;
				
				// Replace the entry in place
				participants.removeElementAt(i);
				participants.insertElementAt(item, i);
				return;
			}
		}
	}
	
	public static void showPayoutNotice(long giftId) {
		Network.getInstance();
		Network.requestById(giftId);
	}
	
	public final void startCountdown(long timestamp) {
		// The race is marked as running before state 6 is entered, so the racers move as soon as
		// state 6 starts, and string 352 shows for 2 s.
		setNextState(6);
		startRace();
		showTimedMessage(-1, Strings.get(352), true, true);
		pendingWinnings = timestamp;
	}
	
	public final void setCountdown(long timeLeftMs) {
		// Whole seconds, truncated: 90500 ms gives 90, which formatTime shows as 1 minute and 30
		// seconds.
		remainingSeconds = (int) (timeLeftMs / 1000);
		countdownText = formatTime(remainingSeconds);
	}
	
	/**
	 * Negative values give an empty string. From 3600 seconds on only the hours are shown, so 3700
	 * becomes 1 hour and the minutes are dropped; under an hour, minutes appear only when they are
	 * above 0.
	 */
	private static String formatTime(int totalSeconds) {
		if (totalSeconds < 0) return "";
		
		int minutes = totalSeconds / 60;
		int seconds = totalSeconds % 60;
		int hours = minutes / 60;
		
		if (hours > 0) {
			return hours + " " + Strings.get(369);
		} else if (minutes > 0) {
			return minutes + " " + Strings.get(370) + " " + seconds + " " + Strings.get(371);
		} else {
			return seconds + " " + Strings.get(371);
		}
	}
	
	public final void showRankings(int[] userIds, String[] names, long[] amounts) {
		if (names == null || names.length == 0) {
			showMessageWithText(-1, "Chưa có thống kê", false);
			return;
		}
		
		// In landscape the dialog takes almost the full height; in portrait it leaves 50 px above
		// and 50 px below.
		if (width > height) {
			leaderboardDialog = new OptionListPanel(Display.centerX - (width - 40) / 2, 5, width - 40, height - 5);
		} else {
			leaderboardDialog = new OptionListPanel(Display.centerX - (width - 40) / 2, 50, width - 40, height - 100);
		}
		
		leaderboardDialog.setColumns(new String[]{Strings.get(20), "Số tiền đã thắng"});
		// The row count follows userIds, so names and amounts must be at least as long.
		for (int i = 0, count = userIds.length; i < count; i++) {
			leaderboardDialog.addRow(0,
				"Top người đặt cược",
				names[i],
				BooleanUtil.formatAmount(amounts[i]),
				userIds[i]);
		}
		
		// The dialog is painted only in state 11 while showingLeaderboard is set; key 20 there
		// clears the flag.
		showingLeaderboard = true;
		leaderboardDialog.setVisible(true);
		setNextState(11);
	}
	
	public final void showPayouts(boolean isWinner, int[] prizes, long[] achievements) {
		if (!isWinner) {
			showMessageWithText(-1, "Bạn không có quà!!", false);
			return;
		}
		
		if (prizes == null || achievements == null) return;
		
		// Each achievement value is turned into text, in order, and fills the placeholders of
		// string 358.
		String[] names = new String[achievements.length];
		for (int i = 0; i < names.length; i++) {
			names[i] = String.valueOf(achievements[i]);
		}
		
		String message = getFormattedString(358, names);
		messageBox.show(message, false);
		popupShowing = true;
		setBottomHint(-1, -1, 14);
	}
	
	// Replaces each "{}" in the string with the next argument
	private String getFormattedString(int stringId, String[] args) {
		String format = Strings.get(stringId);
		int currentPos = 0;
		int len = format.length();
		StringBuffer buf = new StringBuffer("");
		
		for (int i = 0; i < args.length; i++) {
			int pos = format.indexOf("{}", currentPos);
			if (pos != -1) {
				buf.append(format.substring(currentPos, pos));
				buf.append(args[i]);
				currentPos = pos + 2;
			}
		}
		buf.append(format.substring(currentPos, len));
		return buf.toString();
	}
	
	/** When the last request went out; ClientHandler turns it into the delay of the reply. */
	public static long requestTime;

	/** Logs the delay of a reply and times the next one from now. */
	public static void onResponseTime(long delay) {
		Log.print("race room reply after " + delay + " ms");
		requestTime = System.currentTimeMillis();
	}

	/** -451: a notice from the server in the popup. */
	public final void showNotice(String text) {
		// Shown with string -1 in front and without auto-hide, so only key 20 closes it.
		showMessageWithText(-1, text, false);
	}

	public static void hidePopup() {
		popupShowing = false;
		messageBox.hide();
	}
	
	public final void showMessage(int stringId, boolean autoHide) {
		showMessageWithText(stringId, "", autoHide);
	}
	
	public final void showMessageWithText(int stringId, String text, boolean autoHide) {
		// The text after the string id follows two spaces; the right-hand hint becomes 14 while
		// the box is up.
		messageBox.show(new StringBuffer().append(Strings.get(stringId)).append("  ").append(text).toString(), autoHide);
		popupShowing = true;
		setBottomHint(-1, -1, 14);
	}
	
	public static void showTimedMessage(int stringId, String message, boolean autoHide, boolean playSound) {
		// Uses string -1 and the given message for 2000 ms, and marks the popup as showing so keys
		// are held back until the box hides itself.
		messageBox.showTimed(new StringBuffer().append(Strings.get(-1)).append(message).toString(), 2000L, autoHide, true);
		popupShowing = true;
	}

	static {
		// Set once when the class is loaded from the inherited width and height; being final, they
		// keep those values after any later change in size.
		bottomRowY = height - 80;
		rightColumnX = width - 70;
	}
}
