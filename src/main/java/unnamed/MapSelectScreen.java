/*
 * Runs the area-selection world map as a state machine kept in the static state byte. init builds
 * the player sprite, map view, markers, menus and dialog geometry; update and paint then run each
 * frame, and handleKey moves between states. State 10 is the intro, 0 browsing the area grid, 1
 * the option menu, 3 settings, 4 password change, 5 text entry, 6 the exit dialog, 8 the pause
 * before entering an area and 11 the wait for a password reply. Most state changes are followed by
 * setButtonLabels so the soft-key texts match, and the static onPasswordResult ends state 11.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MapSelectScreen extends Core.Screen {

	/**
	 * Two source rectangles (x, y, width, height) in objbando.png per animation; paint picks row
	 * frameIndex, so each array must keep exactly two rows. A is drawn at area 3, B at area 2 and
	 * C at area 5.
	 */
	private int[][] animRectsA = {{0,0,100,74},{0,74,100,73}};
	private int[][] animRectsB = {{101,0,26,24},{128,0,26,24}};
	private int[][] animRectsC = {{101,25,28,29},{132,25,24,29}};
	
	/**
	 * Area indices that cannot be entered; isAreaLocked compares them with a map id divided by
	 * 100, so entry 4 blocks id 400.
	 */
	private int[] lockedAreas = {4,1};
	private String[][] areaLabels = {{"", "", "", "", "", ""}};
	private String[] areaNames = {"Công viên", "Khu vực VIP", "Nghỉ dưỡng sinh thái", 
			"Khu giải trí", "Đô thị dân cư", "Nông trại"};
	
	/**
	 * Map coordinates of each area, indexed by area number; entries 1 and 4 are (-1,-1), and
	 * neither number appears in mapGrid.
	 */
	private int[][] areaPositions = {{320,271},{-1,-1},{75,104},{158,144},{-1,-1},{74,268}};
	
	/**
	 * Area numbers laid out for arrow navigation: row 0 holds areas 2 and 3, row 1 holds 5 and 0,
	 * so the arrow keys only ever reach these four.
	 */
	private final int [][] mapGrid = {
			{2,3},
			{5,0}};
	
	private int gridCol = 0;
	private int gridRow = 0;
	private int gridCols = mapGrid[0].length;
	private int gridRows = mapGrid.length;
	
	private MapView mapView = null;
	
	private SettingsMenu settingsMenu = null;
	
	private MessageList hudPanel = null;
	
	private PasswordScreen passwordScreen = null;
	
	private Image mapImage = null;
	private Image backgroundImage = null;
	
	private WaypointState areaMarkers = null;
	
	private OptionMenu mainMenu = null;
	
	private T9TextBox chatBox = null;
	
	/**
	 * Static so the static onPasswordResult can show its outcome; it is set by init and cleared by
	 * release.
	 */
	private static MessageBox messageBox = null;
	
	/**
	 * Characters of the current area name shown so far; paint grows it by one per frame and any
	 * key in state 0 resets it, giving a typing effect.
	 */
	private int revealCount = 0;
	
	/**
	 * Static so onPasswordResult can return the screen to browsing.
	 */
	private static byte state = 0;
	
	private Image lockImage = null;
	
	/**
	 * Counts updates spent in state 8; once nonzero, the first block of handleKey no longer starts
	 * the select animation.
	 */
	private int idleTicks = 0;
	
	private Image playerImage = null;
	private Image playerShadow = null;
	
	private int playerX = 0;
	/**
	 * Y of the rising intro image; it starts at the bottom edge and drops by 10 per update in
	 * state 10.
	 */
	private int playerY = height;
	
	/**
	 * Set to 1 once the intro image has risen far enough, after which paint draws the player
	 * sprite.
	 */
	private int showPlayer = 0;
	
	public static boolean playedOver3h = false;
	
	/**
	 * Soft-key labels end up at infoY = height - softKeyHeight - 5.
	 */
	private int menuTopY = Core.App.canvas.softKeyHeight + 10;
	private int infoY = height - menuTopY + 5;
	
	private Pet player = null;
	
	private static boolean chatOpen = false;
	
	private int frameTicks = 0;
	private int frameIndex = 0;
	
	/**
	 * Left, centre and right soft-key texts drawn by paint; static so setButtonLabels also works
	 * from the static callback.
	 */
	private static String[] buttonLabels = {".", ".", "."};
	private int[] palette;
	
	private int areaIndex;
	private String currentName;
	
	private static String newPassword;
	public static String pendingLabel = "";
	
	private String[] exitPrompt = {"Bạn có muốn thoát không?"};
	private String[] exitOptions = {"Có", "Không"};
	
	/**
	 * Exit dialog geometry, computed once in init from the screen size.
	 */
	private int dialogX = 0;
	private int dialogY = 0;
	private int dialogWidth = 0;
	private int dialogHeight = 0;
	private int innerX = 0;
	private int innerY = 0;
	private int optionWidth = 0;
	private int innerWidth = 0;
	private int innerHeight = 0;
	private int promptX = 0;
	private int promptY = 0;
	private int closeParenX = 0;
	private int optionBoxX = 0;
	private int optionBoxY = 0;
	private int optionBoxHeight = 0;
	private int openParenX = 0;
	private int optionY = 0;
	private int optionTextX = 0;
	
	/**
	 * Index into exitOptions; option 0 is the one that exits the game.
	 */
	private int selectedOption = 0;
	
	/**
	 * Clears all three labels, then fills the ones the given state uses; states without a branch,
	 * such as 6 and 8, show no labels. State 10 shows pendingLabel in the centre.
	 */
	private static void setButtonLabels(byte button){
		buttonLabels[0] = "";
		buttonLabels[1] = "";
		buttonLabels[2] = "";
		
		if(button == 10){
			buttonLabels[1] = pendingLabel;
		}
		
		if(button == 0){
			buttonLabels[0] = Strings.get(10); 
			buttonLabels[1] = Strings.get(15);
		} 
		if(button == 1){
			buttonLabels[1] = Strings.get(15);
			buttonLabels[2] = Strings.get(14);
		} 
		if(button == 2){
			buttonLabels[0] = "Đóng";
		} 
		if(button == 3){
			buttonLabels[0] = "Xong";
			buttonLabels[2] = Strings.get(13);
		} 
		if(button == 4){
			buttonLabels[0] = Strings.get(14);
			buttonLabels[1] = "Xong";
			buttonLabels[2] = Strings.get(12);
		} 
		if(button == 5){
			buttonLabels[0] = Strings.get(14);
			buttonLabels[1] = Strings.get(203);
			buttonLabels[2] = Strings.get(12);
		} 
		if(button == 11){
			buttonLabels[2] = Strings.get(14);
		} 
	}
	
	/**
	 * Must run before update, paint or handleKey: it builds every object those methods use and
	 * places the map and player on the starting area.
	 */
	public final void init() {
		byte race = GameScreen2.playerRace;
		int xp = GameScreen2.experience;
		int luck = GameScreen2.luck;
		int vitality = GameScreen2.vitality;
		int intelligence = GameScreen2.intelligence;
		
		byte pClass = GameScreen2.playerClass;
		String pName = GameScreen2.playerName;
		int id = GameScreen2.userId;
		int hairId = GameScreen2.hairId;
		int level = GameScreen2.level;
		int agility = GameScreen2.agility;
		int strength = GameScreen2.strength;
			
		// Negative spawn x and class values are clamped to 0. An empty name falls back to the default.
		if(hairId < 0){
			hairId = 0;
		}
		if(pClass < 0){
			pClass = 0;
		}
		if(pName.length() <= 0){
			pName = GameState.defaultPlayerName;
		}
			
		player = new Pet(pName, id, pClass, agility, strength, level, hairId, xp, race, intelligence, vitality, luck);
		player.pkEnabled = GameScreen2.pkEnabled;
		player.setPosition(100, 100);
		player.facing = 0;
		player.setState(1);
		
		// Starts in the intro state with the rising image at the bottom edge.
		state = 10;
		playerX = 0;
		playerY = height;
		messageBox = new MessageBox(width, height);
		hudPanel = new MessageList();
		chatBox = new T9TextBox();
		
		setButtonLabels(state);
		
		palette = Display.palette;
		
		areaIndex = GameState.pendingArea;
		
		if (areaIndex < 0) {
			areaIndex = 0;
		}
		mainMenu = new OptionMenu();
		mainMenu.setItems(new String[]{"Cài đặt", "Đổi mật khẩu", "Mã khuyến mãi", "Thoát"});
		mainMenu.setVisible(false);
		settingsMenu = new SettingsMenu();
		passwordScreen = new PasswordScreen("");
		
		// lastArea holds an area index, or -1 when unset; when set it decides the starting area,
		// and otherwise the map opens on area 0.
		if(GameState.lastArea != -1){
			areaIndex = GameState.lastArea;
		} else {
			areaIndex = 0;
		}
		
		String img = null;
		if(GameState.isHighRes()){
			img = "/map/bando2.png";
		}else {
			img = "/map/bando.png";
		}
		
		// Both resolutions share the same map data file; only the image differs.
		mapView = new MapView("/map/bando.dat", img, "");
		mapView.followPlayer = true;
		mapView.setAnimated(false);
		mapView.setSpeed(5);
		
		// The screen viewport is set first because mapView is sized from viewWidth and viewHeight.
		setViewport(width, height, 0);
		
		mapView.setViewport(0, 0, this.viewWidth, this.viewHeight, width, height);
		
		areaMarkers = new WaypointState();
		// One marker per area; area 3's marker sits 50 pixels lower than its stored position.
		for(int i=0; i<areaPositions.length; i++){
			if(i == 3) {
				areaMarkers.addArea(i, areaPositions[i][0], areaPositions[i][1]+50, areaLabels[0][i]);
			} else {
		        areaMarkers.addArea(i, areaPositions[i][0], areaPositions[i][1], areaLabels[0][i]);
		    }
		 }
		
		// The dialog is 200x60, centred horizontally, with its bottom edge 5 pixels above the
		// screen bottom; on a 240-wide screen dialogX is 120 - 100 = 20. The inner box is inset 3
		// pixels on every side.
		dialogX = (width >> 1) - 100;
		dialogY = height - 65;
		dialogWidth = 200;
		dialogHeight = 60;
		
		innerX = dialogX + 3;
		innerY = dialogY + 3;
		innerWidth = dialogWidth - 6;
		innerHeight = dialogHeight - 6;
		
		promptX = width >> 1;
		promptY = height - 55;
		
		// The option strip is 193 wide, starts 96 left of centre and shares its row with the
		// option text; the parentheses sit 20 pixels either side of centre.
		optionBoxX = (width >> 1) - 96;
		optionBoxY = height - 35;
		optionWidth = 193;
		optionBoxHeight = 20;
		optionY = height - 35;
		
		openParenX = (width >> 1) - 20;
		closeParenX = (width >> 1) + 20;
		optionTextX = width >> 1;
		
		// The sprite starts 30 to the right of the area and 30 above it, so the intro can lower it
		// onto the area row.
		mapView.centerOn(areaPositions[areaIndex][0], areaPositions[areaIndex][1]);
		player.setPosition(areaPositions[areaIndex][0]+30, areaPositions[areaIndex][1] - 30);
		playerX = areaPositions[areaIndex][0];
		
		// Any failure is only logged; images after the failing one are not loaded.
		try {
			playerImage = Image.createImage("/r.png");
			playerShadow = Image.createImage("/r_shd.png");
			mapImage = Image.createImage("/mapobj/objbando.png");
			lockImage = Image.createImage("/lock.png");
		}catch (Exception error) {
			Log.write(error.toString());
		}
		
		Log.write(new StringBuffer().append("is over 3h: ").append(playedOver3h).toString());
		// One-shot warning: the flag is cleared so the message appears only on this init.
		if (playedOver3h) {
			playedOver3h = false;	
			messageBox.show("Bạn đã chơi quá 3h|Hãy giữ gìn sức khỏe", 3000, false, false);
			return;
		}
	}
	
	/**
	 * Each member released here must have been created by init.
	 */
	public final void release() {
		player = null;
		playerImage = null;
		playerShadow = null;
		messageBox.release();
		messageBox = null;
		areaPositions = null;
		areaMarkers.release();
		areaLabels = null;
		mapView.release();
		mapView = null;
		mainMenu.release();
		mainMenu = null;
		passwordScreen.release();
		passwordScreen = null;
		settingsMenu.release();
		settingsMenu = null;
		hudPanel.release();
		hudPanel = null;
		if (mapImage != null) {
			mapImage = null;
		}
		if (lockImage != null) {
			lockImage = null;
		}
		chatBox = null;
		animRectsB = null;
		animRectsC = null;
		animRectsA = null;
		Log.write("CHOISE MAP","FREE");
	}
	
	public final void update() {
		// exitGame releases the screen while the canvas may still run one more frame
		if (player == null) {
			return;
		}
		player.update();
		// short pause after the select animation before entering the area
		if (state == 8) {
			// More than 10 updates pass before key 18 is replayed. state is set to 0 first so
			// handleKey takes the enter branch, and since idleTicks is now nonzero the animation
			// is not started again.
			idleTicks++;
			if (idleTicks > 10) {
				state = 0;
				handleKey(18);
				return;
			}
		}
		
		if(mapView != null){
			mapView.update();
		}
		
		if (state == 10) {
			// Centres the intro image horizontally on the area, in screen coordinates.
			playerX = areaPositions[areaIndex][0] + mapView.getOffsetX() - (playerImage.getWidth() >> 1);
			
			// The intro waits until the map view reports at least one edge.
			if (!mapView.atLeft() && !mapView.atRight() && !mapView.atTop() && !mapView.atBottom()) {
				return;
			}
			// Once the image is 60 pixels above the area row, the sprite becomes visible and drops
			// 2 pixels per update.
			if (playerY <= areaPositions[areaIndex][1] + mapView.getOffsetY()-60) {
				showPlayer = 1;
				player.setY(player.getY() + 2);
			}
			playerY -= 10;
			
			// Ends when the image leaves the top or the sprite passes the area row. The sprite
			// starts 30 above that row, so it passes after 16 dropping updates (-30 + 32 = +2); it
			// is then snapped onto the row and browsing starts.
			if (playerY + playerImage.getHeight() < 0 || player.getY() > areaPositions[areaIndex][1]) {
				player.setPosition(areaPositions[areaIndex][0]+30, areaPositions[areaIndex][1]);
				state = 0;
				
				setButtonLabels(state);
			}
			// During the intro, the password screen and message box are not updated.
			return;
		}
		
		if (passwordScreen != null) {
			passwordScreen.update();
		}
		messageBox.update();
	}
	
	public final void paint(Graphics g) {
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, width, height);
		
		if(mapView != null)
			mapView.paint(g);
		
		boolean changeFrame;
		areaMarkers.paint(g, mapView.getOffsetX(), mapView.getOffsetY());
		
		// The animated objects switch frame every 10 paints, alternating between rows 0 and 1.
		this.frameTicks = this.frameTicks + 1;
        if (this.frameTicks == 10) {
            this.frameTicks = 0;
            changeFrame = true;
        } else {
            changeFrame = false;
        }
        
		if(changeFrame){
    		frameIndex = (frameIndex + 1) % 2;
        }
		g.drawRegion(mapImage, animRectsA[frameIndex][0], animRectsA[frameIndex][1], animRectsA[frameIndex][2], animRectsA[frameIndex][3], 0, areaPositions[3][0] + mapView.getOffsetX(), areaPositions[3][1] + mapView.getOffsetY(), Graphics.TOP | Graphics.LEFT);
		g.drawRegion(mapImage, animRectsB[frameIndex][0], animRectsB[frameIndex][1], animRectsB[frameIndex][2], animRectsB[frameIndex][3], 0, areaPositions[2][0] + mapView.getOffsetX(), areaPositions[2][1] + mapView.getOffsetY(), Graphics.TOP | Graphics.LEFT);
		g.drawRegion(mapImage, animRectsC[frameIndex][0], animRectsC[frameIndex][1], animRectsC[frameIndex][2], animRectsC[frameIndex][3], 0, areaPositions[5][0] + mapView.getOffsetX(), areaPositions[5][1] + mapView.getOffsetY(), Graphics.TOP | Graphics.LEFT);
		
		if(showPlayer == 1)
			player.paint(g, mapView.getOffsetX(), mapView.getOffsetY());
		
		// The selected area's name is typed out one character per paint; a 9-character name is
		// complete after 9 frames.
		currentName = areaNames[areaIndex];
	    if (this.revealCount < currentName.length()) {
	    	this.revealCount++;
	    }
	    // Area 3's label sits on its row (+70 - 70); the others sit 50 above theirs (+20 - 70).
	    if (areaIndex == 3) {
	    	Fonts.regular.paint(g, currentName.substring(0, this.revealCount), areaPositions[areaIndex][0] + mapView.getOffsetX(), areaPositions[areaIndex][1] + 70 + mapView.getOffsetY() - 70, 1);
	    } else {
	    	Fonts.regular.paint(g, currentName.substring(0, this.revealCount), areaPositions[areaIndex][0] + mapView.getOffsetX(), areaPositions[areaIndex][1] + 20 + mapView.getOffsetY() - 70, 1);	
	    }
		if(state == 10){
			g.drawImage(playerImage, playerX, playerY, 0);
			g.drawImage(playerShadow, playerX+20, playerY+50, 0);
		}
		
		// Soft-key labels are left-aligned at x 5, centred, and right-aligned 5 from the right
		// edge.
		Fonts.regular.paint(g, buttonLabels[0], 5, infoY, 0);
		Fonts.regular.paint(g, buttonLabels[1], width >> 1, infoY, 1);
		Fonts.regular.paint(g, buttonLabels[2], width - 5, infoY, 2);
		
		if(mainMenu != null){
			mainMenu.paint(g);
		}
		// Overlays are painted after the map so they cover it; the banner and message box come
		// last and stay on top.
		if(state == 3){
			settingsMenu.paintMenu(g);
		}
		if(state == 4){
			passwordScreen.paint(g);
		}
		if(state == 5 && chatBox != null && chatOpen){
			chatBox.paint(g);
		}
	// Exit dialog: outer and inner rounded boxes, the prompt, then the selected option framed by
	// parentheses.
	if (state == 6) {
		g.setColor(this.palette[3]);
        g.fillRoundRect(this.dialogX, this.dialogY, this.dialogWidth, this.dialogHeight, 20, 20);
        g.setColor(this.palette[0]);
        g.drawRoundRect(this.dialogX, this.dialogY, this.dialogWidth, this.dialogHeight, 20, 20);
        g.setColor(this.palette[2]);
        g.fillRoundRect(this.innerX, this.innerY, this.innerWidth, this.innerHeight, 15, 15);
        g.setColor(this.palette[0]);
        g.drawRoundRect(this.innerX, this.innerY, this.innerWidth, this.innerHeight, 15, 15);
        Fonts.text.paint(g, this.exitPrompt[0], this.promptX, this.promptY, 1);
        g.setColor(this.palette[3]);
        g.fillRoundRect(this.optionBoxX, this.optionBoxY, this.optionWidth, this.optionBoxHeight, 0, 0);
        Fonts.text.paint(g, "(", this.openParenX, this.optionY, 1);
        Fonts.text.paint(g, this.exitOptions[this.selectedOption], this.optionTextX, this.optionY, 1);
        Fonts.text.paint(g, ")", this.closeParenX, this.optionY, 1);
    }
		Banner.getInstance().paint(g);
		if(messageBox != null){
			messageBox.paint(g);
		}
	}
	
	public final void handleKey(int keyCode) {
		// Key 18 on an unlocked area only starts the select animation (state 8). update replays
		// key 18 later. On a locked area, state stays 0 and the block below shows the message.
		if (keyCode == 18 && state == 0 && idleTicks == 0) {
			if (!isAreaLocked(areaIndex*100)) {
				player.setAction((byte) 6);
				state = 8;
			}
		}
		
		if(state == 0){
			// Any key while browsing restarts the typing of the area name.
			revealCount = 0;
			if(keyCode == 19){
				mainMenu.setVisible(true);
				state = 1;
				setButtonLabels(state);
				return;
			}
			
			if(keyCode == 18){
				Network.reset();
				Network.refresh();
				
				// The map id is the area index times 100, so area 5 gives 500; lastArea and mapId
				// are stored even when the area turns out to be locked.
				int choice = areaIndex*100;
				GameState.lastArea = areaIndex;
				GameState.mapId = choice;
				if (isAreaLocked(choice)) {
					messageBox.show("Bạn chưa đủ điều kiện|để vào khu vực này", 1500, true, false);
					return;
				}
				// Unlocked ids 0, 100, 200, 300 and 500 all store the id in pendingArea and switch
				// to screen 22.
				switch (choice){
				case 0:
					GameState.pendingArea = choice;
					changeScreen((short) 22);
					break;
				case 100:
					GameState.pendingArea = choice;
					changeScreen((short) 22);
					break;
				case 200:
					GameState.pendingArea = choice;
					changeScreen((short) 22);
					break;
				case 300:
					GameState.pendingArea = choice;
					changeScreen((short) 22);
					break;
				case 400:
					break;
				case 500:
					GameState.pendingArea = choice;
					changeScreen((short) 22);
					break;
				default :
					messageBox.show("Bạn chưa đủ điều kiện|để vào khu vực này", 1500, true, false);
					break;
				}
			} 
			else {
				// Finds the grid cell holding the current area before moving; if the area is not
				// in the grid, the previous cell is kept.
				for (int row = 0; row < gridRows; row++) {
					for (int col = 0; col < gridCols; col++) {
						if (mapGrid[row][col] == areaIndex) {
							gridCol = col;
							gridRow = row;
						}
					}
				}
				// Moves are clamped at the grid edges rather than wrapping; left from area 2 at
				// (0,0) stays on area 2.
				switch(keyCode){
				case 12:
					gridRow--;
					if (gridRow < 0) {
						gridRow = 0;
					}
					break;
				case 13:
					gridRow++;
					if (gridRow > gridRows - 1) {
						gridRow = gridRows - 1;
					}
					break;
				case 14:
					gridCol--;
					if (gridCol < 0) {
						gridCol = 0;
					}
					break;
				case 15:
					gridCol++;
					if (gridCol > gridCols - 1) {
						gridCol = gridCols - 1;
					}
					break;
				}
				areaIndex = this.mapGrid[gridRow][gridCol];
				// Scrolls the camera to the new area and places the sprite 30 pixels to its right,
				// on its row.
				mapView.scrollTo(areaPositions[areaIndex][0], areaPositions[areaIndex][1]);
				player.setPosition(areaPositions[areaIndex][0]+30, areaPositions[areaIndex][1]);
			}
		}
		if (state == 1) {
            if (keyCode == 18) {
            	mainMenu.setVisible(false);
                int option;
                // Selection indices follow the item order set in init: settings, password, the
                // text box, then exit.
                if ((option = mainMenu.getSelection()) == 0) {
                    state = 3;
                    setButtonLabels(state);
                }
                if (option == 1) {
                    state = 4;
                    setButtonLabels(state);
                }
                if (option == 2) {
                    state = 5;
                    setButtonLabels(state);
                    chatOpen = true;
                }
                if (option == 3) {
                	state = 6;
                	setButtonLabels(state);
                }
                return;
            }
            // Key 20 closes the menu; every other key moves its selection.
            if (keyCode == 20) {
            	mainMenu.setVisible(false);
            	state = 0;
            	setButtonLabels(state);
            }else{
            	mainMenu.handleKey(keyCode);
            }
        }
		if(state == 3){
			// Keys reach the settings menu first; 19 discards changes by reloading, and 20 saves
			// them.
			settingsMenu.handleKey(keyCode);
			if(keyCode == 19){
				settingsMenu.reload();
				state = 0;
				setButtonLabels(state);
			}
			if(keyCode == 20){
				settingsMenu.saveSettings();
				state = 0;
				setButtonLabels(state);
			}
		}
		if (state == 4) {
			passwordScreen.handleKey(keyCode, KeyState.lastKey);
	   
			if(keyCode == 19){
				 state = 0;
	   			 setButtonLabels(state);
			}
			// Checks run in order and stop at the first failure: the old password is present and
			// equals currentPassword, the new and repeated passwords are present and equal, and
			// the new one has at least 3 characters.
			if (keyCode == 18) {
				String[] fields;
				if((fields = passwordScreen.getFields())[0] == null || fields[0].length() == 0){
					messageBox.show("Chưa nhập mật khẩu cũ", 3000, false, true);
					return;
				} else if (!fields[0].equals(MenuLauncher.currentPassword)){
					messageBox.show("Mật khẩu cũ không đúng", 3000, false, true);
					return;
				} else if(fields[1] == null || fields[1].length() == 0){
					messageBox.show("Chưa nhập mật khẩu mới", 3000, false, true);
					return;
				} else if(fields[2] == null || fields[2].length() == 0){
					messageBox.show("Vui lòng nhập lại mật khẩu mới", 3000, false, true);
					return;
				}  else if (!fields[1].equals(fields[2])){
					messageBox.show("Mật khẩu mới không khớp", 3000, false, true);
					return;
				} else if (fields[1].length() < 3){
					messageBox.show(Strings.get(38), 3000, false, true);
					return;
				}
				// Kept in a static so onPasswordResult can store it when the reply arrives; state
				// 11 waits for that reply.
				newPassword = fields[1];
				Network.reset();
				Network.changePassword(fields[0], fields[1], fields[2]);
				messageBox.show(Strings.get(1), true);
				state = 11;
				setButtonLabels(state);
			}
		}
		if(state == 5){
			if(chatBox != null){
				chatBox.handleKey(keyCode, KeyState.lastKey);
			}
			if (keyCode == 18) {
				String content;
				 // Empty text is not sent, but key 18 still closes the box.
				 if ((content = chatBox.getText()).length() > 0) {
					 Network.sendChat(player.getId(), content);
					 chatOpen = false;
					 chatBox.setText("");
				 }
				 state = 0;
				 setButtonLabels(state);
			 }
			if(keyCode == 19){
				chatOpen = false;
				chatBox.setText("");
				state = 0;
				setButtonLabels(state);
			}
		}
		if (state == 6) {
            // Left and right both wrap around; with two options, each simply toggles.
            switch (keyCode) {
                case 14: {
                    if (this.selectedOption == 0) {
                    	this.selectedOption = this.exitOptions.length - 1;
                        break;
                    }
                    this.selectedOption--;
                    break;
                }
                case 15: {
                	this.selectedOption = (this.selectedOption + 1) % this.exitOptions.length;
                    break;
                }
                case 18: {
                	// Option 0 sets the exiting flag before disconnecting, then leaves the game.
                	if (this.selectedOption == 0) {
                		Network.exiting = true;
                		NetworkSession.disconnect();
                		exitGame();
                        return;
                    }
                	state = 0;
                	setButtonLabels(state);
                    return;
                }
            }
        }
		// Key 20 while waiting hides the message and goes back to the intro state.
		if(state == 11 && keyCode == 20){
			messageBox.hide();
			state = 10;
			setButtonLabels(state);
		}
		}
	
	/**
	 * Compares choice / 100 with each locked index, so both 400 and 450 match area 4; a null list
	 * locks nothing.
	 */
	private boolean isAreaLocked(int choice) {
		if(lockedAreas == null){
			return false;
		}
		for(int i = 0; i < lockedAreas.length; i++){
			if(lockedAreas[i] == choice / 100)
				return true;
		 }
		return false;
	}
	
	/**
	 * Reply to changePassword: 0 shows a failure text, and any other value saves the encrypted new
	 * password and makes it current. Either way, browsing resumes. init must have set messageBox
	 * before this runs.
	 */
	public static void onPasswordResult(int result) {
		if (result == 0) {
			messageBox.show(Strings.get(233), 3000, false, true);
		} else {
			messageBox.show("Đã đổi mật khẩu", 3000, false, true);
			Storage.putString("password", Crypto.encrypt(newPassword));
			MenuLauncher.currentPassword = newPassword;
		}
		state = 0;
		setButtonLabels(state);
	}
	
}
