/*
 * Runs a multi-game card table screen: it holds the table's shared static state, loads the images,
 * and passes update, paint and key input on to one of several sub-screens. Two bytes steer it.
 * phase picks which sub-screen paints (0 LobbyScreen, 1 Game, 2 TienLenScreen, 3 PlayScreen, 4
 * Board, 5 RankingScreen). gameState picks who gets keys: a sub-screen, or a modal message-box
 * state (1, 4, 5, 7, 9, 11, 12, 13) that waits for a key and then returns to a fixed state or to
 * the one stateForPhase gives. The show* methods set statusText, phase and gameState together and
 * then refresh the three footer labels through updateFooterLabels. init must run before update,
 * paint or handleKey, and release nulls the static images so the next init reloads them.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class GameScreen extends Core.Screen{
	public static boolean enabled;
	/**
	 * betType, betAmount, opponentName and this class's playerName are the values sendBetAnswer
	 * receives when a state-11 bet confirm is answered, so they must be set before showBetConfirm.
	 */
	public static byte betType;
	public static String playerName;
	public static long betAmount;
	public static String opponentName;
	static boolean paused;
	/**
	 * Drawn centred in the top bar; each show* method rewrites it with the table, room and balance
	 * text, or with the lobby text.
	 */
	private String statusText;
	/**
	 * Values 33, 37, 39 and 333 decide how many seat labels update and paint (four, or six for
	 * 333), which message beginBetting shows and which map leaveGame enters; it is also sent with
	 * join, rejoin, leave and chat calls.
	 */
	public static int gameMode;
	MessageBox messageBox;
	public OptionMenu toolbar;
	/**
	 * Decides who receives keys in handleKey and which sub-screen ticks in update; modal values
	 * return to a sub-screen state once the message box is answered.
	 */
	public static byte gameState;
	/**
	 * Working cursor for tiling the background in paint; it is reset to 0,0 at the start of each
	 * paint.
	 */
	private int scrollX, scrollY;
	/**
	 * Decides which sub-screen paint draws; stateForPhase turns it back into the matching input
	 * state.
	 */
	public static byte phase;
	/**
	 * Left, centre and right soft-key captions drawn in the bottom bar; updateFooterLabels or a
	 * sub-screen's setSoftKeys fills the three entries.
	 */
	public String[] footerLabels;
	public static long turnTimeout = 30;
	private static Image bgImage,topBarImage,bottomBarImage;
	public static Image tokenImage0,tokenImage1,tokenImage2,tokenImage3,tokenImage4,
	ownerImage,loadingBarImage,logoPlayingImage,denyImage,firstImage,secondImage,congImage,lockImage,readyImage,cardBackImage,cardBack1Image,card0Image,
	card1Image,card7Image;
	private static Image card6Image;
	public static Image card5Image, card4Image,handImage,moveImage;
	private static Image busyImage;
	public static Image funnyImage,resultImage,bossImage;
	private static Image arrowUpImage;
	/**
	 * Loaded by loadImages from numbered files with 12, 13 and 13 entries; null before that and
	 * after release.
	 */
	public static Image[] cardImages,suitImages,rankImages;
	private LobbyScreen menuScreen;
	private Game tableScreen ;
	public PlayScreen playScreen ;
	public static int tableNumber;
	public static int stage;
	/**
	 * Set by the constructor, so static methods such as applyRoundResults reach the most recently
	 * built screen.
	 */
	public static GameScreen instance;
	/**
	 * The characters from index 6 onward must parse as an integer: the show* methods display that
	 * value plus one as the room number.
	 */
	public static String roomKey;
	public static int roomLevel;
	public static boolean busy = false;
	public static boolean musicOn = false;
	public static boolean running = false;
	/**
	 * Number of live entries in the Game.playerNames family of parallel arrays; applyRoundResults
	 * replaces it with the new seated count.
	 */
	public static int playerCount;
	public static String noticeText;
	/**
	 * Shown in the status text; applyRoundResults overwrites it with the local player's money from
	 * a round result.
	 */
	public static long balance = 0;
	/**
	 * Set true by startRound and startTurn, set false by handleDismiss for modes 33 and 39.
	 */
	public static boolean exitPending=false;
	/**
	 * init replaces all three vectors; release empties eventQueue and sets it to null, and
	 * applyRoundResults empties playerList after a round.
	 */
	public static Vector playerList = new Vector(),historyList = new Vector(), eventQueue;
	public static boolean sleeping,pendingReset;
	public T9TextBox textInput;
	public boolean inputActive = false;
	public static String selectedPlayer;
	/**
	 * Six name labels: modes 33, 37 and 39 use the first four, mode 333 all six. positionSeat
	 * places them, and release drops the array.
	 */
	private HealthBar[] playerSlots = null;
	/**
	 * Paint position of each playerSlots entry, written by positionSeat.
	 */
	private int[] slotX, slotY;
	public PhrasePicker popupScreen;
    private static long lastTick = 0;
	public static Image bellImage, betChangeImage, sideImage;
	/**
	 * Seven Ba Cay tiles filled lazily by loadBacayImages and dropped by release.
	 */
	public static Image[] bacayTiles;
	public static String pendingText;
	/** Table state from the server (messages 307, 312, 315): bet, own ready flag, players ready. */
	public static long tableBet;
	public static boolean ready, newRound, toggled;
	public static Vector readyPlayers = new Vector();
	/** Ba Cay dealer (host) and the table option of 315. */
	public static String dealer;
	public static int tableOption;
	/**
	 * Registers this object as the shared instance as soon as it is built, before init runs.
	 */
	public GameScreen() {
		instance = this;
	}
	
	/**
	 * Builds everything that update, paint and handleKey touch without null checks: slots, popup,
	 * vectors, message box, toolbar, images and the three sub-screens. It sets running so isActive
	 * can report true.
	 */
	public final void init(){
		playerSlots = new HealthBar[6];
		for(int x=0;x<6;x++)
			playerSlots[x] = new HealthBar(true);
		popupScreen = new PhrasePicker();
		slotX = new int[6];
		slotY = new int[6];
		busy = false;
		playerList = new Vector();
		historyList = new Vector();
		eventQueue = new Vector();
		// Sized from the screen's current width and height, so a later size change does not resize
		// it.
		messageBox = new MessageBox(width, height);
		toolbar = new OptionMenu();	
		loadImages();

		// init comes first and the four assignments after it, so the row and line-length values
		// here win over whatever init sets.
		BoxConfig.init();
		BoxConfig.confirmRows = 5; //s? lu?ng h?ng trên 1 trang confirm box
		BoxConfig.confirmLineChars = 10; //s? ky t? trên 1 dong trên 1 trang c?a confirm box
		BoxConfig.elementRows = 5; // s? lu?ng h?ng trên 1 trang c?a element box
		BoxConfig.elementLineChars = 20; //s? ky t? trên 1 dong trên 1 trang c?a element box
		running = true;
		footerLabels = new String[3];
        menuScreen = new LobbyScreen();
		playScreen = new PlayScreen();
		tableScreen = new Game();
	}
    /**
     * Returns at once when a seven-entry array already exists, so tiles load only once per release
     * cycle. Because that check looks only at the length, a tile that failed to load stays null
     * until release drops the array.
     */
    public static void loadBacayImages(){
    	 if(bacayTiles!= null && bacayTiles.length ==7 ) {
    		return;
    	 }
    	 
    	 // An existing array of another length is reused and refilled over its own length instead
    	 // of being replaced.
    	 if(bacayTiles == null) bacayTiles = new Image[7];
    	 for(int i=0;i<bacayTiles.length; i++)
			try {
				// Each tile has its own try, so a missing file empties just that entry; for
				// example i = 3 reads "/Bacay/t36.png".
				bacayTiles[i] = Image.createImage("/Bacay/t"+i+"6.png");
			} catch (IOException e) {
				// a missing tile is left empty
			}
    }

	/**
	 * Each image loads only while its field is null, so a later call reloads only what
	 * release cleared. One try covers everything: the first failure skips all remaining
	 * loads, and those fields stay null.
	 */
	private static void loadImages(){
		try{
		    if(bgImage ==null){  bgImage= Image.createImage("/luckyCycle/bg.png");}
		    if(topBarImage ==null){topBarImage = Image.createImage("/luckyCycle/top.png");}
	        if(bottomBarImage ==null){bottomBarImage = Image.createImage("/luckyCycle/bottom.png");}
		    if(tokenImage0 ==null){ tokenImage0= Image.createImage("/card/t0.png");}
		    if(tokenImage1 ==null) { tokenImage1= Image.createImage("/card/t1.png");}
		    if(tokenImage2 ==null) { tokenImage2= Image.createImage("/card/t2.png");}
		    if(tokenImage3 ==null) { tokenImage3= Image.createImage("/card/t3.png");}
		    if(tokenImage4 ==null) {  tokenImage4= Image.createImage("/card/t4.png");}
		    if(ownerImage == null) {ownerImage = Image.createImage("/card/owner.png");}
		    if(loadingBarImage == null) { loadingBarImage= Image.createImage("/card/loadingbar.png");}
			if(logoPlayingImage == null){ logoPlayingImage = Image.createImage("/card/logo_playing.png");}
			if(denyImage == null){ denyImage = Image.createImage("/card/deny.png");}
			if(firstImage == null){ firstImage = Image.createImage("/card/first.png");}
			if(secondImage == null){secondImage = Image.createImage("/card/second.png");}
			if(congImage == null){ congImage = Image.createImage("/card/cong.png");}
			if(lockImage == null){ lockImage = Image.createImage("/card/lock.png");}
			if(readyImage == null){ readyImage = Image.createImage("/card/ready.png");}
			if(cardBackImage == null){ cardBackImage = Image.createImage("/card/cardbg.png");}
			if(cardBack1Image == null){ cardBack1Image = Image.createImage("/card/cardbg1.png");}
			if(card0Image == null){ card0Image = Image.createImage("/card/card0.png");}
			if(card4Image == null){card4Image = Image.createImage("/card/card4.png");}
			if(card1Image == null){card1Image = Image.createImage("/card/card1.png");
			// Fallback: when card0Image is still null, takes a strip 14 pixels wide at full height
			// from the left edge of card1Image.
			if(card0Image ==null) card0Image =  Image.createImage(card1Image,0,0,14,card1Image.getHeight(),Sprite.TRANS_NONE);
			}
			if(card7Image == null){card7Image = Image.createImage("/card/card7.png");}
			if(card6Image == null) { card6Image = Image.createImage("/card/card6.png");}
			if(card5Image== null) {card5Image = Image.createImage("/card/card5.png");  
			// Same fallback for card4Image: a strip 10 pixels wide from the left of card5Image.
			if(card4Image == null){  card4Image = Image.createImage(card5Image,0,0,10,card5Image.getHeight(),Sprite.TRANS_NONE);}
			}
			
			if(handImage == null){handImage = Image.createImage("/card/hand.png");}
			if(moveImage == null){moveImage = Image.createImage("/card/move.png");}
			if(busyImage == null){busyImage = Image.createImage("/card/busy.png");}
			if(funnyImage == null){funnyImage = Image.createImage("/card/funny.png");}
			if(resultImage == null){resultImage = Image.createImage("/card/result.png");}
			if(bossImage == null){bossImage = Image.createImage("/card/boss.png");}
			if(arrowUpImage == null){arrowUpImage = Image.createImage("/card/arrowup.png");}
			
			// The array is created before its loop runs, so a failure part-way leaves it non-null
			// with null tail entries, and a later call does not retry them.
			if(cardImages ==null) {
				cardImages = new Image[12];
				for(int i=0; i<cardImages.length; i++){
					// For example, i = 11 loads "/card/c11.png".
					cardImages[i] =  Image.createImage("/card/c"+i+".png");				
				}
			}
			if(suitImages == null){
				suitImages = new Image[13];
				for(int i=0; i<suitImages.length; i++){
					suitImages[i]= Image.createImage("/card/g"+i+".png");
				}
			}
			if(rankImages == null){
				rankImages = new Image[13];
				for(int i=0; i<rankImages.length; i++){
					rankImages[i] = Image.createImage("/card/f"+i+".png");				
				}
			}
			if(bellImage== null) bellImage = Image.createImage("/Bacay/chuong.png");
			if(betChangeImage == null) betChangeImage = Image.createImage("/Bacay/cuoc_bien.png");
			if(sideImage == null) sideImage = Image.createImage("/Bacay/ke.png");
		}catch(Exception e){
			e.printStackTrace();
        }
	}	
	
	/**
	 * Sub-screen states (0, 2, 3, 8, 10) let that sub-screen set its own soft keys. The modal
	 * states and state 6 write the labels here. A value not listed leaves the labels as they were.
	 */
	private void updateFooterLabels(byte gameState) {
		switch (gameState) {
			case 0 :
				this.menuScreen.setSoftKeys();
				return;
			// A plain message offers only the centre action, the same key 18 that closes it in
			// handleKey.
			case 1:
				this.footerLabels[0] = "";
				this.footerLabels[1] = Strings.get(14);
				this.footerLabels[2] = "";
				return;
			case 2:
				this.tableScreen.setSoftKeys();
				return;
			case 3:
				TienLenScreen.getInstance().setSoftKeys();
				return;
			case 4:
				this.footerLabels[0] = Strings.get(14);
				this.footerLabels[1] = Strings.get(2);
				this.footerLabels[2] = Strings.get(12);
				break;
			// Every two-choice confirm shares one left/right pair with an empty centre, matching
			// handleKey, where these states act on keys 19 and 20.
			case 5:
			case 7:
			case 9:
			case 11:
			case 12:
			case 13:
			this.footerLabels[0] = Strings.get(223);
			this.footerLabels[1] = "";
			this.footerLabels[2] = Strings.get(224);
			return;
			
			// The labels follow playScreen.mode. In mode 0 the centre label appears only once
			// PlayScreen.selectedBet is above zero; any other mode keeps the old labels.
			case 6:
				switch (this.playScreen.mode) {
				case 0 :					
					instance.footerLabels[0] = Strings.get(10);
					if(PlayScreen.selectedBet>0 )
						instance.footerLabels[1] = Strings.get(200);
					else instance.footerLabels[1] = "";
					instance.footerLabels[2] = Strings.get(14);
					return;
				case 1 :
					instance.footerLabels[0] = Strings.get(15);
					instance.footerLabels[1] = "";
					instance.footerLabels[2] = Strings.get(14);
					break;
				default :
					break;
				}
				return;
			case 8:
				Board.getInstance().setSoftKeyLabels();
				return;
			case 10:
				RankingScreen.getInstance().setSoftKeys();
				return;
		
			default :
				break;
		}
	}

	/**
	 * Clears running first, so isActive reports false during and after release. It then releases
	 * each sub-screen that exists and nulls every static image, so the next init's loadImages
	 * loads them all again.
	 */
	public final void release() 
	{
		running = false;
		if (this.menuScreen != null) {
			LobbyScreen.release();
		}
		if (this.tableScreen != null) {
			Game.release();
		}
		if (this.playScreen != null) {
			this.playScreen.release();
		}
		if (TienLenScreen.getInstance() != null) {
			TienLenScreen.getInstance().release();
		}
		if (Board.getInstance() != null) {
			Board.getInstance().release();
		}
		if (RankingScreen.getInstance() != null) {
           RankingScreen.getInstance().release();
		}
		if (this.playerSlots != null) {
			this.playerSlots = null;
		}
		if (this.popupScreen != null) {
			this.popupScreen.dispose();
		}
		if (this.messageBox != null) {
			this.messageBox.release();
		}
		if (this.toolbar != null) {
			this.toolbar.dispose();
		}
		
		// The queue is emptied before it is dropped; init builds a new one.
		if(eventQueue!=null){
			eventQueue.removeAllElements();
			eventQueue = null;
		}
		
		bgImage = null;
		topBarImage = null;
		bottomBarImage = null;
		tokenImage0 = null;
		tokenImage1 = null;
		tokenImage2 = null;
		tokenImage3 = null;
		tokenImage4 = null;
		ownerImage = null;
		loadingBarImage = null;
		logoPlayingImage = null;
		denyImage = null;
		firstImage = null;
		secondImage = null;
		congImage = null;
		lockImage = null;
		readyImage = null;
		cardBackImage = null;
		cardBack1Image = null;
		card0Image = null;
		card4Image = null;
		card1Image = null;
		card7Image = null;
		card6Image = null;
		card5Image = null;
		handImage = null;
		moveImage = null;
		busyImage = null;
		funnyImage = null;
		resultImage = null;
		bossImage = null;
		arrowUpImage = null;
		cardImages = null;
		suitImages = null;
		rankImages = null;

		
		if(bacayTiles!=null){
			bacayTiles = null;
		}
		if(bellImage!=null){ 
			bellImage = null;
		}
		if(betChangeImage!=null){
			betChangeImage = null;
		}
		if(sideImage!=null){
			sideImage = null;
		}		
	}

	
	/**
	 * Called once per frame. It ticks the seat labels for the current mode, the text box while
	 * input is active, then the sub-screen chosen by gameState and last the message box.
	 */
	public final void update() {
		// Modes 33, 37 and 39 tick four labels, 333 ticks six, and other modes tick none.
		if(gameMode==33 || gameMode==37 || gameMode==39)
		for(int i=0;i<4;i++)
		playerSlots[i].update();
		else if(gameMode==333){
			for(int i=0;i<6;i++)
				playerSlots[i].update();
		}
		if (this.inputActive && this.textInput != null) {
			this.textInput.update();
		}
		// Sub-screens tick by gameState but paint by phase. While a modal state such as 1 is up,
		// the sub-screen for the phase is still drawn but its update is not called.
		if (gameState == 0) {
			this.menuScreen.update();
		}
		PlayScreen play;
		// PlayScreen items tick only when the play screen's state is not 1 and it has an items
		// array; null entries are skipped.
		if (gameState == 6 && (play = this.playScreen).state!=1 && play.items!=null) {
			for(int i=0;i<play.items.length;i++)
				if(play.items[i]!=null)
					play.items[i].update();
		}
		if (gameState == 2) {
			Game.update();
		}
		if (gameState == 3) {
			TienLenScreen.getInstance().update();
		}
		if (gameState == 8) {
			Board.getInstance().update();
		}
		if (gameState == 10) {
			RankingScreen.getInstance().update();
		}
		
		// Ticked every frame whatever the state, so the box's own timing keeps running while a
		// sub-screen has input.
		this.messageBox.update();
		if (this.messageBox.isShowing() && 0L != 0L && System.currentTimeMillis() >= 0L) {
			handleKey(18);
		}
	}

	/**
	 * xu ly hanh dong cua nguoi choi
	 * @param keyCode
	 */
	public final void handleKey(int keyCode) {
		// A plain message only reacts to key 18 while the box shows. Closing it maps the phase to
		// its input state, the same mapping as stateForPhase: phase 4, for example, gives state 8.
		// The footer is refreshed for any key.
		if (gameState == 1) {
			if(keyCode == 18 && this.messageBox.isShowing()){
			this.messageBox.close();

			if(phase == 0){
				gameState = 0;
				}
			if(phase == 1){
				gameState = 2;
				}
			if(phase == 2){
				gameState = 3;
				}
			if(phase == 3){
				gameState = 6;
				}
			if(phase == 4){
				gameState = 8;
				}
			if(phase == 5){
				gameState = 10;
				}
			}

			   this.updateFooterLabels(gameState);
			   return;
		}
		// Join confirm opened by beginBetting: key 18 or 19 joins, key 20 declines. In either case
		// the state returns only for the phases checked below; any other phase leaves gameState at
		// 5.
		if (gameState == 5) {
			if ((keyCode == 18 || keyCode == 19) && this.messageBox.isShowing()) {
				this.messageBox.close();

				// The join goes out with GameScreen2's player name, not this class's playerName
				// field.
				Network.getInstance();
				Network.sendJoin(roomKey, GameScreen2.playerName, gameMode);
				if(phase == 2){
				gameState = 3;
				}
				if(phase == 4){
				gameState = 8;
				}
				if(phase == 5){
				gameState = 10;
				}
				
			}
			// Declining returns only for phases 2 and 4; in phase 5 the state stays 5 after the
			// box closes.
			if (keyCode == 20 && this.messageBox.isShowing()) {
				this.messageBox.close();

				if(phase == 2){
				gameState = 3;
				}
				if(phase == 4){
				gameState = 8;
				}

			}
			this.updateFooterLabels(gameState);
			return;
		}
		// Request confirm from showRequestConfirm: key 19 answers using the key and mode it saved
		// in RequestInfo, key 20 just returns to the phase's state.
		if (gameState == 7) {
			if (keyCode == 19) {
				if (this.messageBox.isShowing()) {
					this.messageBox.close();
				}

				Network.getInstance();
				Network.sendMessage(0, RequestInfo.key, null, RequestInfo.mode);
				gameState = stateForPhase();
			}
			if (keyCode == 20) {
				if (this.messageBox.isShowing()) {
					this.messageBox.close();
				}
				gameState = stateForPhase();
			}
			this.updateFooterLabels(gameState);
			return;
		}
		// SMS confirm: key 19 sends only when GameScreen2.credit is above zero, otherwise it shows
		// message 233 with a 3000 argument. Both keys then return to the phase's state.
		if(gameState == 9) {
			if (keyCode == 19) {
				if (this.messageBox.isShowing()) {
					this.messageBox.close();
				}
				// Entry 2 is the number and entry 3 the leading word of the body. For example,
				// entry 3 "A", player "p" and credit 50 give the body "A p 50".
				String phone = SmsConfig.get(2);
				String name = SmsConfig.get(3);
                if(GameScreen2.credit>0)
				GameScreen2.sendSmsAsync(name+" "+ GameScreen2.playerName +" "+ GameScreen2.credit,"sms://"+phone);
                else this.messageBox.show(Strings.get(233),3000L,false,true);
				gameState = stateForPhase();
			}
			if (keyCode == 20) {
				if (this.messageBox.isShowing()) {
					this.messageBox.close();
				}
				gameState = stateForPhase();
			}
			this.updateFooterLabels(gameState);
			return;
		}
        // Bet confirm: key 19 accepts and key 20 refuses. Both send the stored bet fields and go
        // to state 10, the RankingScreen input state.
        if(gameState == 11) {
			if (keyCode == 19) {
				if (this.messageBox.isShowing()) {
					this.messageBox.close();
				}
				Network.getInstance();
                Network.sendBetAnswer(playerName,opponentName,true,betAmount,betType);
				gameState = 10;
			}

			if(keyCode == 20){
				if (this.messageBox.isShowing()) {
					this.messageBox.close();
				}
			Network.getInstance();
            Network.sendBetAnswer(playerName,opponentName,false,betAmount,betType);
            gameState = 10;
            }
			this.updateFooterLabels(gameState);
			return;
		}
        // Continue confirm: only key 19 sends; both keys go to state 10.
        if(gameState == 12) {
			if (keyCode == 19) {
				if (this.messageBox.isShowing()) {
					this.messageBox.close();
				}
				Network.getInstance();
				Network.sendContinue();
				gameState = 10;
			}
            if(keyCode == 20){
				if (this.messageBox.isShowing()) {
					this.messageBox.close();
				}
                gameState = 10;
                }
			this.updateFooterLabels(gameState);
			return;
		}
        // Play-now confirm: key 19 sends a rejoin with the room key, level and mode; both keys go
        // to state 3, the TienLenScreen input state.
        if(gameState == 13){
            if (keyCode == 19) {
				if (this.messageBox.isShowing()) {
					this.messageBox.close();
				}
                Network.sendRejoin(roomKey, roomLevel,gameMode);
				gameState = 3;
			}
            if(keyCode == 20){
				if (this.messageBox.isShowing()) {
					this.messageBox.close();
				}
				gameState = 3;
                }
			this.updateFooterLabels(gameState);
			return;
        }

		// Sub-screen states forward the key and then refresh the footer, because the key may have
		// changed that sub-screen's mode or labels.
		if (gameState == 0) {
			this.menuScreen.handleKey(keyCode);
			this.updateFooterLabels(gameState);
			return;
		}
		if (gameState == 6) {
			this.playScreen.handleKey(keyCode);
			this.updateFooterLabels(gameState);
			return;
		}
		// Text entry: every key, key 18 and 19 included, is passed first to the box with the last
		// raw key from KeyState.
		if (gameState == 4) {
			this.textInput.handleKey(keyCode, KeyState.lastKey);
			if (keyCode == 18) {
				String message;
				// Key 18 sends the typed text as a type-0 message to the room only when it is not
				// empty. Either way the box is dropped, so the next openTextInput builds a new
				// one.
				if ((message = this.textInput.getText()).length() > 0) {
					Network.getInstance();
					Network.sendMessage(0, roomKey, message, gameMode);
				}
				this.inputActive = false;
				this.textInput = null;
				gameState = stateForPhase();
			}
			// Key 19 drops the box without sending anything.
			if (keyCode == 19) {
				this.inputActive = false;
				gameState = stateForPhase();
				this.textInput = null;
			}
			this.updateFooterLabels(gameState);
			return;
		}
		if (gameState == 2) {
			this.tableScreen.handleKey(keyCode);
			this.updateFooterLabels(gameState);
			return;
		}
		if (gameState == 8) {
			Board.getInstance().handleKey(keyCode);
			this.updateFooterLabels(gameState);
			return;
		}
		if (gameState == 3) {
			TienLenScreen.getInstance().handleKey(keyCode);
			this.updateFooterLabels(gameState);
			return;
		}
		if (gameState == 10) {
			RankingScreen.getInstance().handleKey(keyCode);
			this.updateFooterLabels(gameState);
			return;
		}
	}
	/**
	 * Opens the join confirm: message 231 for mode 33, message 232 for 37, 333 and 39. Any other
	 * mode still moves to state 5, showing no new message.
	 */
	public final void beginBetting(){
		if(gameMode==33)
			this.messageBox.show(Strings.get(231),false);
		if(gameMode==37)
			this.messageBox.show(Strings.get(232),false);
		if(gameMode == 333)
			this.messageBox.show(Strings.get(232),false);
		if(gameMode== 39)
			this.messageBox.show(Strings.get(232),false);
		gameState = 5; 
		this.updateFooterLabels(gameState);			
	}
	
	/**
	 * Layers are drawn back to front: background, logo, sub-screen for the phase, top bar and
	 * status, seat labels, text box, toolbar, message box, popup, then the bottom bar with footer
	 * labels. Anything drawn later covers earlier layers.
	 */
	public final void paint(Graphics graphics) {
		// tile the background row by row
		this.scrollY = 0;
		this.scrollX = 0;
		// Tiles across one row, then wraps once x passes the width. With width 240 and a 100-pixel
		// tile, tiles go at 0, 100 and 200, and x = 300 starts the next row; x equal to the width
		// draws one more tile before wrapping.
		while (this.scrollY < height) {
			graphics.drawImage(bgImage, this.scrollX, this.scrollY, Graphics.LEFT| Graphics.TOP);
			this.scrollX += bgImage.getWidth();
			if (this.scrollX > width) {
				this.scrollX = 0;
				this.scrollY += bgImage.getHeight();
			}
		}
	    // This condition comes down to stage 3, phase 1 and a loaded logo.
	    if(GameScreen.stage==3 && logoPlayingImage!=null && phase!=0 && phase == 1 )
	        graphics.drawImage(logoPlayingImage , width/2 , (height-logoPlayingImage.getHeight())/2 , Graphics.HCENTER|Graphics.VCENTER);	
		if (phase == 0) {
			this.menuScreen.paint(graphics);
		}
		if (phase == 1) {
			Game.paint(graphics);
		}
		if(phase == 3){
			 this.playScreen.paint(graphics);
		}
		if(phase == 2){
             TienLenScreen.getInstance().paint(graphics);
		}
		if(phase == 4){
        Board.getInstance().paint(graphics);
		}
		if(phase == 5){
            RankingScreen.getInstance().paint(graphics);
		}
		// The top bar image repeats across the full width from x = 0.
		for (int x=0; x < width ;x+=topBarImage.getWidth()) {
			graphics.drawImage(topBarImage,x,0,0);
		}
		// Centres the status text in the top 18 pixels: a 12-pixel font gives y = (18 - 12) / 2 =
		// 3.
		Fonts.SmallFont.drawString(graphics,statusText,width/2,(18-Fonts.SmallFont.getHeight())/2,Graphics.HCENTER);
		// Seat labels are not drawn in the lobby phase; otherwise the mode picks four or six, as
		// in update.
		if (phase != 0) {
	     if(gameMode==33 || gameMode==37 || gameMode==39) 
	     for(int i=0;i<4;i++)
		playerSlots[i].paint(graphics,slotX[i], slotY[i]);
		else if(gameMode==333){
			for(int i=0;i<6;i++)
				playerSlots[i].paint(graphics,slotX[i],slotY[i]);
		}

		}
		
		// textInput must be non-null whenever inputActive is true, which openTextInput ensures and
		// handleKey keeps by clearing both together.
		if (this.inputActive) {
			this.textInput.paint(graphics);
		}
		this.toolbar.paint(graphics);
		this.messageBox.paint(graphics);
		this.popupScreen.paint(graphics);	
	      
        // The bottom bar fills the last 20 pixels; the three labels sit at x = 5, the middle and
        // width - 5 on its top edge.
        for (int x = 0; x < width; x += bottomBarImage.getWidth()) {
            graphics.drawImage(bottomBarImage, x, height - 20, 0);
        }
		Fonts.SmallFont.drawString(graphics, this.footerLabels[0], 5, height - 20, 0);
		Fonts.SmallFont.drawString(graphics, this.footerLabels[1], width >> 1, height - 20, 1);
		Fonts.SmallFont.drawString(graphics, this.footerLabels[2],width - 5, height - 20, 2);
	}
	/**
	 * Clears overlays, re-initialises Game and sets the status text before switching to phase 1
	 * and state 2.
	 */
	public final void showTable(){
		this.resetOverlays();
		this.tableScreen.init();
		// If the room key's characters from index 6 are "04", the room shown is 4 + 1 = 5. A key
		// shorter than 7 characters or with non-digits there throws.
		int roomNo = Integer.parseInt(GameScreen.roomKey.substring(6))+1;
	    this.statusText = Strings.get(168)+tableNumber+ " - "+Strings.get(169)+roomNo + " "+ Strings.get(170) + BooleanUtil.formatMoney(""+balance)+"$";
		// Already in phase 1: a state-1 message is replaced by the table's state 2, and any other
		// state is kept.
		if (phase == 1) {
			 if(gameState== 1)
			 {
		gameState = 2;
			 }
	     updateFooterLabels(gameState);
			 return;
		}
			phase = 1;
			gameState = 2;
		this.updateFooterLabels(gameState);
	}
	/**
	 * Resets to phase 0 and state 0 with the lobby's own status text.
	 */
	public final void showLobby() {
		this.resetOverlays();
        this.menuScreen.init();
		this.statusText = Strings.get(160)+" "+ String.valueOf(tableNumber);
        phase = 0;
		gameState = 0;
		this.updateFooterLabels(gameState);
		// A pending reset shows message 171 once and clears the flag. showMessage moves input to
		// state 1, so the lobby paints behind the message until key 18 returns to state 0.
		if(pendingReset) {
       	this.toolbar.setVisible(false);
		this.showMessage(Strings.get(171), false);
		pendingReset=false;
		}
	}
	/**
	 * Unlike the other show* methods, this closes only the message box; the toolbar, popup and
	 * text input keep their visibility.
	 */
	public final void showPlay() {
		if (this.messageBox.isShowing()) {
			this.messageBox.close();
		}
		playScreen.init();
		int roomNo = Integer.parseInt(GameScreen.roomKey.substring(6))+1;
		statusText = Strings.get(168)+GameScreen.tableNumber+" - "+Strings.get(169)+roomNo+" "+Strings.get(170)+BooleanUtil.formatMoney(""+GameScreen.balance)+"$";
    	phase = 3;
		gameState = 6;
		this.updateFooterLabels(gameState);
	}
		
	/**
	 * Puts input in state 1, where only key 18 closes the box and returns to the phase's state.
	 */
	public final void showMessage(String msg, boolean closeMessager) {
		this.messageBox.show(msg, closeMessager);
		gameState = 1;
		this.updateFooterLabels(gameState);
	}
	/**
	 * closeMessager and beep are not used: the box always gets false and true.
	 */
	public final void showAlert(String msg, boolean closeMessager,boolean beep) {
		this.messageBox.show(msg, false, true);
		gameState = 1;
		this.updateFooterLabels(gameState);
	}
	/**
	 * skipRejoin works as a one-shot flag: one call is swallowed and the flag cleared, and the
	 * next call sends the rejoin.
	 */
	public static void rejoinRoom(){
		if(TienLenScreen.skipRejoin){
			TienLenScreen.skipRejoin = false;
			return;
		}
		Network.sendRejoin(roomKey, GameScreen.roomLevel,gameMode);				
	}
	/**
	 * Opens TienLenScreen: phase 2 for painting, state 3 for input.
	 */
	public final void showTienLenTable() {
		this.resetOverlays();
		TienLenScreen.getInstance().init();
		int roomNo = Integer.parseInt(GameScreen.roomKey.substring(6))+1;
		statusText = Strings.get(168)+GameScreen.tableNumber+" - "+Strings.get(169)+roomNo+" "+Strings.get(170)+BooleanUtil.formatMoney(""+GameScreen.balance)+"$";
    	phase = 2;
		gameState = 3;
		this.updateFooterLabels(gameState);		
	}
	/**
	 * Reads six signed counts, and its first non-zero count decides the prefix: positive gives
	 * string 205, negative 204. All zeros return null. Each non-zero entry then adds its absolute
	 * value and label, with ", " between parts. Example: {0, -2, 0, 1, 0, 0} gives string 204 +
	 * "2" + string 206 + ", 1" + string 179.
	 */
	private static String describeHand(byte[] player){		
		String hand = null;
		// The array needs at least six entries once any entry is non-zero, because indexes 0 to 5
		// are read directly.
		for(int i=0;i<player.length;i++){
			if(player[i]>0){
		    hand = Strings.get(205);
			break;
			}else if(player[i]<0){
			  hand = Strings.get(204);
			  break;
			}
		}	
		if(hand==null) return null;
		if(player[0]!=0)
		hand+=""+Math.abs(player[0])+Strings.get(207);
		if(player[1]!=0){
		if(player[0]!=0)	
		hand+=", ";
			hand+=""+Math.abs(player[1])+Strings.get(206);
		} 
		if(player[2]!=0){
			if(player[0]!=0 || player[1]!= 0)
				hand+=", ";
				hand+=""+Math.abs(player[2])+Strings.get(178);
			}
		if(player[3]!=0){
			if(player[0]!=0 || player[1]!= 0 || player[2]!=0)
				hand+=", ";
				hand+=""+Math.abs(player[3])+Strings.get(179);
			}
		if(player[4]!=0){
			if(player[0]!=0 || player[1]!= 0 || player[2]!=0 || player[3]!=0)
				hand+=", ";
				hand+=""+Math.abs(player[4])+Strings.get(177);
			}
		if(player[5]!=0){
			if(player[0]!=0 || player[1]!= 0 || player[2]!=0 || player[3]!=0 || player[4]!=0)
				hand+=", ";
				hand+=""+Math.abs(player[5])+Strings.get(208);
			}
		return hand;
	}
    /**
     * Shows the local player's round result, then replaces the Game roster with the seatedCount players
     * named in seatedNames. It returns to the table screen, with TienLenScreen mode 6 while the results
     * show and 0 after.
     */
    public static void applyRoundResults(int event,int sessionCount,String[] name,long[] value,long[] money,
    byte[][] comboCounts,int[] cardsLeft,byte[][] remainingCards,int seatedCount,String[] seatedNames){
		// Mode 6 and its soft keys are set before any result appears; mode 0 comes back only at
		// the end, after showTable.
		TienLenScreen.getInstance().mode=6;
		TienLenScreen.getInstance().setSoftKeys();
		int i,j,k;
		// Matches every old seat below playerCount against every session name and copies the new
		// money into the seat object, the money array and the balance when it is the local player.
		// Matched seats are also set inactive.
		for(i=0;i<GameScreen.playerCount;i++){
			for(j=0; j< sessionCount; j++){	
				if(Game.seats[i]!=null && Game.seats[i].name.equals(name[j])){
					Game.seats[i].setMoney(money[j]);
					Game.seats[i].setActive(false);
				}
				if(Game.playerNames[i]!=null && Game.playerNames[i].equals(name[j]))
					Game.playerMoney[i] = money[j];
				if(GameScreen2.playerName.equals(name[j]))
					GameScreen.balance = money[j];
			}
		}
	   // Only events 0, 2 and 11 to 16 show a result screen; other events only update money and
	   // the roster.
	   switch (event) {
	   case 0:
       int c=-1;
	   // c is the local player's position in the session arrays; if absent, no result shows for
	   // this event.
	   for(j=0; j<sessionCount; j++){
		   if(GameScreen2.playerName.equals(name[j])){
		   c=j;
			break;	 
		   }
	   }
	   // With c found, the first Game seat below sessionCount that holds the local player gets the
	   // money.
	   if(c==-1) break;
	   for(j=0; j<sessionCount;j++){
		   if(Game.seats[j]!=null && GameScreen2.playerName.equals(Game.seats[j].name)) {
			   Game.seats[j].setMoney(money[c]);
				   break;
		   }
	   	}  
		// The local player's position c selects the result: 0 takes the case-0 branch, 1 to 3 the
		// mode-dependent branch, and 4 or more shows nothing.
		String hand = describeHand(comboCounts[c]);
		// The sign of the local player's value picks the prefix: zero or more gives string 211,
		// below zero gives 212.
		String mark = value[c]>=0?Strings.get(211):Strings.get(212);
		switch(c){
		case 1:
		case 2:
		case 3:
			if(gameMode==33){
			String b="";
			if(c==1){b = Strings.get(191);}
			if(c==2){b = Strings.get(192);}
			if(c==3){b = Strings.get(193);}
			// A remainingCards entry of exactly 13 selects result 4. Otherwise in mode 33 the last index in
			// the session gets 3 and the rest get their own index.
			Flags.setResult((remainingCards[c].length==13)?4:((c==sessionCount-1)?3:c));
			// Example with sessionCount 4 and fewer than 13 cards left: c = 3 gives result 3 with
			// string 193, and c = 2 gives result 2 with string 192. A 13-card entry gives result 4
			// and string 189.
			TienLenScreen.getInstance().showResult(name[c]+((remainingCards[c].length==13)?Strings.get(189):((c==sessionCount-1)?Strings.get(193):b)),hand,mark+value[c]);
			}
			if(gameMode==39){
			// Mode 39 names the count of cards still held, with cardsLeft[c] placed between string
			// 246 and the fixed suffix.
			String cong = Strings.get(246)+" "+cardsLeft[c]+" l\u00e1";
			// Mode 39 has two outcomes only: 4 for a 13-card entry, otherwise 3.
			Flags.setResult(remainingCards[c].length==13?4:3);
			TienLenScreen.getInstance().showResult(name[c]+((remainingCards[c].length==13)?Strings.get(189):cong),hand,mark+value[c]);
			}
			break;
		// First place gets result 0; its text is string 190 when playerList is empty, otherwise
		// 215.
		case 0:
			Flags.setResult(0);
			TienLenScreen.getInstance().showResult(name[c]+(playerList.isEmpty()?Strings.get(190):Strings.get(215)),hand,mark+value[c]);
			break;
		}
			break;
	    // Event 2: position 0 gets result 5 with prefix 211, any other position result 6 with
	    // prefix 212. Here the position, not the value's sign, picks the prefix.
	    case 2:
       int d=-1;		
	for(k=0; k<sessionCount; k++){
	if(GameScreen2.playerName.equals(name[k])){d=k;
	break;}
	}
	if(d==-1) 
		break;	
	for(k=0;k<sessionCount;k++){
   	if(Game.seats[k]!=null && GameScreen2.playerName.equals(Game.seats[k].name)) {
	   Game.seats[k].setMoney(money[d]);
	   break;
       }
	}   
	String hand1 = describeHand(comboCounts[d]); 
	  switch(d){
	  case 0:
	  Flags.setResult(5);
	  TienLenScreen.getInstance().showResult(name[d]+Strings.get(209),hand1,Strings.get(211)+value[d]);
	  break;
	  default:
	  Flags.setResult(6);
	  TienLenScreen.getInstance().showResult(name[d]+Strings.get(209),hand1,Strings.get(212)+value[d]);
	  break;
   }
		break;
	// Events 11 to 16 use result event - 3, so 11 gives 8 and 16 gives 13. The text names the
	// session's first player, and the money part shows the local player's value.
	case 11:
	case 12:
	case 13:
	case 14:
	case 15:
	case 16:
		for(k=0; k<sessionCount; k++){
    	if(GameScreen2.playerName.equals(name[k])){
    		String out = value[k]>=0?Strings.get(211):Strings.get(212);
    		Flags.setResult(event-3);
            TienLenScreen.getInstance().showResult(name[0]+Strings.get(213),null,out+value[k]);
    	}
      }
		break;
	default:
		break;
		}
	// New parallel arrays sized for the incoming roster; they replace the Game arrays only after
	// the pause below.
	long[] newMoney = new long[seatedCount];
	int[] newStats = new int[seatedCount];
	int[] newScores = new int[seatedCount];
	int[] newRanks = new int[seatedCount];
	boolean[] newReady = new boolean[seatedCount];
	boolean[] gone =  new boolean[GameScreen.playerCount];
	// Every old entry starts out marked gone, and the search clears the mark for each one matched
	// in the new roster.
	BooleanUtil.fill(gone, true);
	int y;
	// Builds the next roster from seatedNames, which must hold at least seatedCount names. Each name takes its
	// stats from the old Game arrays, and every Game.playerNames entry below playerCount must be
	// non-null. A name not found keeps zero money, zero stats and not ready.
	for(int z=0; z<seatedCount;z++){
	// The search scans old entries 0 to playerCount - 1 and takes the first equal name.
	String expect = seatedNames[z];
	for(y=0;y<GameScreen.playerCount;y++){
	if(Game.playerNames[y].equals(expect)) {
     gone[y]= false;
	newMoney[z] = Game.playerMoney[y];
	newStats[z] = Game.playerStats[y];
	newScores[z] = Game.playerScores[y];
	newRanks[z] = Game.playerRanks[y];
	newReady[z] = Game.playerReady[y];
	break;
    }
   } 
 }
	for(int z=0;z<GameScreen.playerCount;z++){
if(gone[z]){for(y=z;y<GameScreen.playerCount-1;y++){
Game.playerNames[y] = Game.playerNames[y+1];
Game.playerMoney[y] = Game.playerMoney[y+1];
Game.playerStats[y] = Game.playerStats[y+1];
Game.playerScores[y] = Game.playerScores[y+1];
Game.playerRanks[y] = Game.playerRanks[y+1];

Game.playerReady[y] = Game.playerReady[y+1];
}
}
}
  // keep the results on screen for about five seconds
  long start=System.currentTimeMillis(),end=0;
  int elapsed=0;
  while((elapsed = (int) ((end = System.currentTimeMillis())-start)/1000)<=4);
	// The count and the arrays change only after the pause, so during the wait the old roster is
	// still what Game sees.
	GameScreen.playerCount =seatedCount;
	// The seatedNames array itself becomes Game.playerNames; the other arrays are the ones built above.
	Game.playerNames= seatedNames;
	Game.playerMoney= newMoney;
	Game.playerStats= newStats;
	Game.playerScores= newScores;
	Game.playerRanks = newRanks;
	Game.playerReady = newReady;
	
	// Result state is cleared before showTable, which moves to phase 1 and sets Game's soft keys.
	Flags.resultShown=false;
	playerList.removeAllElements();
	TienLenScreen.getInstance().clearResult();
	instance.showTable();
    TienLenScreen.getInstance().mode =0;
}
	/***
     * xac dinh vi tri hien thi ten nguoi choi trong sanh
     * @param usrName
     */
public final void positionSeat(String usrName){
    // Modes 33, 37 and 39 test fixed seats 0 to 3 in order and stop at the first match.
    if(gameMode==33 || gameMode==37 || gameMode==39){
	if(Game.seats != null && Game.seats[0]!= null && selectedPlayer!=null && selectedPlayer.equals(Game.seats[0].name)){
		// Seats 0 and 3 put the label right of the seat by half the text width minus 3. Seat x 100
		// with text width 40 gives 100 + 20 - 3 = 117.
		slotX[0] = Game.seats[0].x + Fonts.TextFont.getWidth(usrName)/2-3;
		if(slotX[0] < 0)
			slotX[0] = 0;
		slotY[0] = Game.seats[0].y-35;
		setSeatName(0, usrName);
		return;
	}
	if(Game.seats != null && Game.seats[1]!= null && selectedPlayer!=null && selectedPlayer.equals(Game.seats[1].name)){
		// Seats 1 and 2 put it left by half the text width plus 19. Seat x 100 with text width 40
		// gives 100 - 20 - 16 - 3 = 61, clamped at 0. Seat 3 has no clamp.
		slotX[1] = Game.seats[1].x - Fonts.TextFont.getWidth(usrName)/2-16-3;
		if(slotX[1] < 0)
			slotX[1] = 0;
		slotY[1] = Game.seats[1].y-35;
		setSeatName(1, usrName);
		return;
	}
	if(Game.seats != null && Game.seats[2]!= null && selectedPlayer!=null && selectedPlayer.equals(Game.seats[2].name)){
		slotX[2] = Game.seats[2].x - Fonts.TextFont.getWidth(usrName)/2-16-3;
		if(slotX[2] < 0)
			slotX[2] = 0;
		// Seats 2 and 3 keep the seat's own y, while seats 0 and 1 sit 35 pixels above.
		slotY[2] = Game.seats[2].y;
		setSeatName(2, usrName);
		return;
	}
	if(Game.seats != null && Game.seats[3]!= null && selectedPlayer!=null && selectedPlayer.equals(Game.seats[3].name)){
		slotX[3] = Game.seats[3].x + Fonts.TextFont.getWidth(usrName)/2-3;
		slotY[3] = Game.seats[3].y;
		setSeatName(3, usrName);
		return;
	}
 } 
 	else if(gameMode==333){
	 // Mode 333 finds the seat's index in seatList and uses the matching slot; indexes above 5 set
	 // nothing.
	 if(Game.seatList!=null && selectedPlayer!=null) {
		 for (int i =0; i< Game.seatList.size(); i++){
			if(Game.seatList.get(i).name.equals(selectedPlayer)) {		
			 // Portrait and landscape share the offsets for slots 0 to 3 and differ only for 4 and
			 // 5.
			 if(width<height){
			  switch(i){
			  case 0:
			  slotX[0] = Game.seatList.get(i).x + Fonts.TextFont.getWidth(usrName)/2-3;
			  if(slotX[0] < 0) slotX[0] = 0;
			  slotY[0] = Game.seatList.get(i).y-35;
			  instance.setSeatName(0, usrName);
			  break;
			  case 1:
			  slotX[1] = Game.seatList.get(i).x - Fonts.TextFont.getWidth(usrName)/2-16-3;
			  if(slotX[1] < 0) slotX[1] = 0;
			  slotY[1] = Game.seatList.get(i).y-35;
			  instance.setSeatName(1, usrName);
			  break;
			  case 2:
			  slotX[2] = Game.seatList.get(i).x - Fonts.TextFont.getWidth(usrName)/2-16-3;
			  if(slotX[2] < 0) slotX[2] = 0;
			  slotY[2] = Game.seatList.get(i).y-35;
			  instance.setSeatName(2, usrName);
			  break;
			  case 3:
			  slotX[3] = Game.seatList.get(i).x + Fonts.TextFont.getWidth(usrName)/2-3;
			  if(slotX[3] < 0) slotX[3] = 0;
			  slotY[3] = Game.seatList.get(i).y-35;
			  instance.setSeatName(3, usrName);
			  break;
			  case 4:
			  slotX[4] = Game.seatList.get(i).x - Fonts.TextFont.getWidth(usrName)/2-16-3;
			  if(slotX[4] < 0) slotX[4] = 0;
			  slotY[4] = Game.seatList.get(i).y-35;
			  instance.setSeatName(4, usrName);
			  break;
              case 5:
			  slotX[5] = Game.seatList.get(i).x + Fonts.TextFont.getWidth(usrName)/2-3;
			  if(slotX[5] < 0) slotX[5] = 0;
			  slotY[5] = Game.seatList.get(i).y-35;
			  instance.setSeatName(5, usrName);
			  break;
			  default:
		        break;
			   }
			}else{			
			  switch(i){
			  case 0:
			  slotX[0] = Game.seatList.get(i).x + Fonts.TextFont.getWidth(usrName)/2-3;
			  if(slotX[0] < 0) slotX[0] = 0;
			  slotY[0] = Game.seatList.get(i).y-35;
			  instance.setSeatName(0, usrName);
			  break;
			  case 1:
			  slotX[1] = Game.seatList.get(i).x - Fonts.TextFont.getWidth(usrName)/2-16-3;
			  if(slotX[1] < 0) slotX[1] = 0;
			  slotY[1] = Game.seatList.get(i).y-35;
			  instance.setSeatName(1, usrName);
			  break;
			  case 2:
			  slotX[2] = Game.seatList.get(i).x - Fonts.TextFont.getWidth(usrName)/2-16-3;
			  if(slotX[2] < 0) slotX[2] = 0;
			  slotY[2] = Game.seatList.get(i).y-35;
			  instance.setSeatName(2, usrName);
			  break;
			  case 3:
			  slotX[3] = Game.seatList.get(i).x + Fonts.TextFont.getWidth(usrName)/2-3;
			  if(slotX[3] < 0) slotX[3] = 0;
			  slotY[3] = Game.seatList.get(i).y-35;
			  instance.setSeatName(3, usrName);
			  break;
			  // In landscape, slots 4 and 5 sit 3 pixels left of the seat with no text-width
			  // offset and no clamp.
			  case 4:
			  slotX[4] = Game.seatList.get(i).x -3;
			  slotY[4] = Game.seatList.get(i).y-35;
			  instance.setSeatName(4, usrName);
 			  break;	
			  case 5:
			  slotX[5] = Game.seatList.get(i).x -3;
			  slotY[5] = Game.seatList.get(i).y-35;
			  instance.setSeatName(5, usrName);
			  break;
			  default:
		       break;
			  }
			}
			// Stops at the first matching name, so duplicate names position only the earlier seat.
			break;
	  }
	}
   }
  }
} 
	/**
	 * Sets the label text and makes it visible; positionSeat calls this after the slot's x and y
	 * are set.
	 */
	private void setSeatName(int index, String text){
		playerSlots[index].setText(text);
		playerSlots[index].setVisible(true);
	}
	/**
	 * True only in phase 2, the phase in which TienLenScreen paints.
	 */
	public static boolean isBacayPhase(){
		if(phase==2)
		return true;
		return false;
	}
	/**
	 * True only in phase 4, the phase in which Board paints.
	 */
	public static boolean isBoardPhase(){
		if(phase==4)
			return true;
			return false;
	}
	/**
	 * True only in phase 0, the phase in which LobbyScreen paints.
	 */
	public static boolean isMenuPhase(){
		if(phase==0)
			return true;
			return false;
	}
	/**
	 * Closes any message, clears the canvas key state and enters state 4. An existing text box is
	 * reused with its text.
	 */
	public final void openTextInput() {
		if(this.messageBox.isShowing()){
			this.messageBox.close();
		}
		this.inputActive = true;
		Core.App.canvas.clearKeys();
		if (this.textInput == null) {
			this.textInput = new T9TextBox("", 0);
		}
		gameState = 4;
		this.updateFooterLabels(gameState);
	}
	/**
	 * Acts only when gameid equals the current mode. Modes 33 and 39 go back to the TienLenScreen
	 * table, 333 to a refreshed RankingScreen, and 37 gets only the message.
	 */
	public final void handleDismiss(int gameid){
		if(gameid==gameMode) {
			if(gameid==33 || gameid ==39){
              exitPending=false;
              showTienLenTable();
              TienLenScreen.getInstance().openMenu=null;
		  }
			if(gameid ==333) {
				showRanking();
				RankingScreen.getInstance().refresh();
			}
        // Called with a 20 argument and without changing gameState, so the sub-screen chosen above
        // keeps its input.
        messageBox.show(Strings.get(225),20,false,false);
		}
    }
	/**
	 * The pending name and message type are stored before state 7, so a key-19 answer goes to this
	 * request even if ClientHandler's fields change later.
	 */
	public final void showRequestConfirm(String text, boolean isBigmessager) {
		RequestInfo.set(ClientHandler.pendingName, ClientHandler.lastMessageType);
		this.messageBox.show(text, false);
		gameState = 7;
		this.updateFooterLabels(gameState);
	}

	/**
	 * thoat tro choi
	 */
	public final void leaveGame() {
		Network.getInstance();
		Network.sendLeave(gameMode);
		if(gameMode == 33 )
		{
			GameScreen2.instance.enterMap(301, 14);
		}
		if(gameMode == 37 )
		{
			GameScreen2.instance.enterMap(301, 15);
		}
		if(gameMode == 333){
			GameScreen2.instance.enterMap(301, 17);			
		}
		if(gameMode == 39){
        GameScreen2.instance.enterMap(301,30);
		}
		// Loading and the switch to screen 22 happen for every mode, including those that enter no
		// map.
		GameScreen2.beginLoading();
		changeScreen((short) 22);
       }
/**
 * Opens Board: phase 4 for painting, state 8 for input.
 */
public final void showBoard(){
     this.resetOverlays();
	 Board.getInstance().initialize();
	 int roomNo = Integer.parseInt(GameScreen.roomKey.substring(6))+1;
	 statusText = Strings.get(168)+GameScreen.tableNumber+" - "+Strings.get(169)+roomNo+" "+Strings.get(170)+BooleanUtil.formatMoney(""+GameScreen.balance)+"$";
     phase = 4;
	 gameState = 8;
	 updateFooterLabels(gameState);	 
    }
/**
 * State 9 waits for key 19 to send the SMS or key 20 to cancel.
 */
public final void showSmsConfirm(String text, boolean b){
this.messageBox.show(text, false);
gameState = 9;
this.updateFooterLabels(gameState);
}
/**
 * Opens RankingScreen: phase 5 for painting, state 10 for input.
 */
public final void showRanking(){
	 this.resetOverlays();
	 RankingScreen.getInstance().init();
	 // The same room number as the other show methods, with the + 1 added inside the text instead.
	 int roomNo = Integer.parseInt(GameScreen.roomKey.substring(6));
	 statusText = Strings.get(168)+GameScreen.tableNumber+" - "+Strings.get(169)+(roomNo+1)+" "+Strings.get(170)+BooleanUtil.formatMoney(""+GameScreen.balance)+"$";
     phase = 5;
	 gameState = 10;
	 updateFooterLabels(gameState);
}
public static boolean isRankingPhase(){
	if(phase==5)
		return true;
		return false;
}
public static boolean isPlayPhase(){
	if(phase==3)
		return true;
		return false;
}
/**
 * State 11 waits for key 19 to accept or key 20 to refuse.
 */
public final void showBetConfirm(String text, boolean b, boolean cancel) {

	this.messageBox.show(text, false, true);
	gameState = 11;
	this.updateFooterLabels(gameState);
}

/**
 * State 12 waits for key 19 to continue; either key returns to state 10.
 */
final void showContinueConfirm(String text, boolean b) {
	this.messageBox.show(text, false);
	gameState = 12;
	this.updateFooterLabels(gameState);
}

/**
 * State 13 waits for key 19 to rejoin; either key returns to state 3.
 */
final void showPlayNowConfirm(String text, boolean closeMsg) {
	this.messageBox.show(text, false);
	gameState = 13;
	this.updateFooterLabels(gameState);
}
/**
 * Used by the show* methods except showPlay, so a new sub-screen starts with no message, toolbar,
 * popup or text entry on top.
 */
private void resetOverlays(){
	       // Only the flag is cleared; textInput stays, so openTextInput reuses it with its text.
	       this.inputActive = false;
		 if(this.messageBox.isShowing()){
			 this.messageBox.close();
		 }
		   if(this.toolbar.visible) {
		       this.toolbar.setVisible(false);
		   }
		   if(this.popupScreen.visible) {
		       this.popupScreen.visible = false;
		   }
	}

	/** The input state of the sub-screen painted in the current phase. */
	private static byte stateForPhase() {
		// For example, phase 4 gives 8. Phase 0 and any unknown phase give 0, the lobby.
		switch (phase) {
		case 1: return 2;
		case 2: return 3;
		case 3: return 6;
		case 4: return 8;
		case 5: return 10;
		default: return 0;
		}
	}

	/** The table screen is up (screen 23 shown and initialised). */
	public static boolean isActive() {
		// running drops to false in release, so this reports false after release even if screen 23
		// is still current.
		return instance != null && running && Core.App.manager.getScreenId() == 23;
	}

	/** The table view with its avatars is showing. */
	public static boolean isViewing() {
		return phase == 1;
	}

	/** Tien Len cards dealt (313): the round is on, the play screen opens. */
	public final void startRound() {
		// Both flags are set before the screen switch, so the table counts as playing from its
		// first frame.
		exitPending = true;
		Flags.playing = true;
		showTienLenTable();
	}

	/** Caro round started (307): the board opens with its animation. */
	public final void startTurn() {
		exitPending = true;
		Flags.playing = true;
		showBoard();
	}

	/** Ba Cay cards dealt (313): the last round's cards go, the Ba Cay screen opens. */
	public final void clearCards() {
		// The old result names and flag are cleared first; the screen that opens is RankingScreen,
		// through showRanking.
		ThreeCardGame.getInstance().resultNames = null;
		Flags.resultShown = false;
		showRanking();
	}

	/** Ready flags cleared after the bet changed or a player left between rounds. */
	public final void resetTable() {
		// Clears the local ready flag, the turn and its timer, and every entry of
		// Game.playerReady.
		ready = false;
		Game.myTurn = false;
		Game.turnTimer.stop();
		for (int i = 0; i < Game.playerReady.length; i++)
			Game.playerReady[i] = false;
		// Phases 1 and 3 rebuild through showTable, so a play screen in phase 3 is replaced by the
		// table in phase 1. Other phases only refresh the seat view if it exists.
		if (phase == 1 || phase == 3)
			showTable();
		else if (Game.seatView != null)
			Game.seatView.refresh();
	}

	/** Back to the room's tables without closing a message that is showing (kicked, table closed). */
	public final void toLobby() {
		// Without a state-1 message up, this is a full showLobby.
		if (!this.messageBox.isShowing() || gameState != 1) {
			showLobby();
			return;
		}
		// With a message up, the lobby is swapped in behind it (phase 0 and its status text) while
		// gameState stays 1. Key 18 then closes the message and, since phase is 0, enters state 0.
		this.menuScreen.init();
		this.statusText = Strings.get(160)+" "+ String.valueOf(tableNumber);
		phase = 0;
	}

	/** Table closed while a popup was open: back to the room's tables. */
	public final void refresh() {
		// Unlike toLobby, this closes any message through showLobby, then asks for the room's
		// tables again.
		showLobby();
		LobbyScreen.requestTables();
	}
}
