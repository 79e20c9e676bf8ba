package unnamed;

/**
 * The request side of the client. Each send / request method writes one Message whose fields
 * are its arguments in order (passwords go through Crypto.encrypt) and queues it on
 * NetworkSession; nothing is written on the caller's thread. The sub-type is 0, or the game
 * type on card-table requests, or requestMode / requestType when newPacket() / beginRequest()
 * took them.
 */
public final class Network {

  // Request codes (channel 0). A code N is answered by -N where the client reads such a reply.
  //   constant            code  method(s)                 reply
  //   LOGIN                  5  login                     -5 then -6, or -1 {reason}
  //   REGISTER               2  register                  -2 {user,password encrypted} or -3 {reason}
  //   SERVER_LIST           15  requestServerList         -14 (SMS table), then -15 {str list}
  //   CHANGE_PASSWORD      407  changePassword            -407 {int 0 fail / 1 ok}
  //   LOGOUT              1000  logout                    none; the server forgets the login
  //   ENTER_MAP            419  sendEnterMap              -419 sub1 to self, -419 sub2 to the map
  //   ENTER_HOUSE         1100  sendEnterHouse            -419 sub1 (house map 500)
  //   POSITION             424  sendPosition              424 to the others on the map
  //   ACTION               425  sendAction                425 to the others on the map
  //   PET_ACTION           489  sendPetAction             -489
  //   LEAVE_MAP            420  sendExit                  -420 to the map
  //   DUNGEON             1101  sendDungeonRequest        -430 (zone list: the teleport menu)
  //   GREET               1102  sendGreet                 
  //   RESET_POSITION      1103  sendResetPosition         
  //   RESET_REQUEST       1104  sendResetRequest          
  //   WORLD_ENTER         1105  sendWorldEnter            
  //   JOIN_SEATS          1106  sendJoinTable             G3 -1 sub1, G3 -8
  //   SIT                 1107  sendSit                   G3 -1 sub0 .. -4, -13
  //   TIME_UP              487  sendTimeUp                -487
  //   GIFTS               1108  requestGifts              
  //   REWARD_CLAIM         435  sendRewardClaim           -435
  //   REWARD_SKIP          436  sendRewardSkip            -436
  //   NPC_TALK             126  sendNpcTalk               -126
  //   QUEST               1109  sendQuest                 
  //   QUEST_DONE          1110  sendQuestDone             
  //   RANK                 124  sendRank                  -124 / -127
  //   GIFT_MENU            434  sendGiftMenu              -434
  //   CHAT                1111  sendChat                  map chat
  //   PROMO_CODE          1112  sendChat                  promo code from the map select menu
  //   PRIVATE_CHAT         492  sendPrivateChat           -492 to both
  //   FRIEND_INFO          493  requestFriendInfo         -493
  //   FRIEND_REQUEST      1113  sendFriendRequest         
  //   CONTACTS             186  requestContacts           -186
  //   ITEM_DATA           1114  requestItemData           
  //   ITEM_IMAGES          433  requestItemImages         433
  //   ITEMS               1115  requestItems              
  //   ITEM_IDS            1116  sendItemIds               subType = requestMode
  //   SHOP                 102  requestShop               -102 (+ -105)
  //   BUY_ITEM             104  sendBuyItem               -104
  //   BUY_STACK           1117  sendBuyItemStack          -104
  //   BUY                 1118  sendBuy                   
  //   SELL                1119  sendSell                  
  //   SELL_MANY           1120  sendSell                  
  //   SELL_SINGLE         1121  sendSellSingle            
  //   USE                 1122  sendUse                   
  //   DROP                1123  sendDrop                  
  //   CREDIT              1124  sendCredit                
  //   CODE                1125  sendCode                  
  //   GIFT                1126  sendGift                  
  //   TRANSFER            2000  sendTransfer              -2000
  //   ITEM_PANEL           403  sendItemPanel             -403
  //   SHOP_LIST           1127  sendShop                  
  //   PET_HIRE            1128  sendPetHire               
  //   PICK                1129  sendPick                  
  //   ROLL_DICE           1130  sendRollDice              
  //   TEXT                1131  sendText                  
  //   LEAVE_ROOM          1132  sendLeaveRoom             
  //   EVENT_ACTION        1133  sendEventAction           
  //   SMS_CARD            1134  sendSms                   billing: always refused
  //   FARM_MAP_ACTION     1201  sendFarmAction            
  //   FARM_BUY_CELL       1202  sendBuyCell               
  //   FARM_ACTION         1200  sendAction                
  //   FARM_BLOCKED        1203  sendBlocked               
  //   FARM_CELL           1204  sendCellInfo              
  //   FARM_COLLECT        1205  sendCollects              
  //   FARM_HITS           1206  sendHits                  
  //   FARM_PLOT_ACTION    1207  sendPlotAction            
  //   FARM_PLOT_REMOVE    1208  sendPlotRemove            
  //   FARM_PLOT_STATE     1209  sendPlotState             
  //   FARM_REQUEST        1210  sendRequest               subType = requestType
  //   FARM_TOOL           1211  sendTool                  
  //   ROOM_CODES           318  sendRoomCodes             -318
  //   ROOM_LIST            301  showRoomList              301 (subType = game type)
  //   JOIN_TABLE           315  sendJoin                  315 then 307 (subType = game type)
  //   LEAVE_TABLE          316  sendLeave                 316
  //   TABLE_MESSAGE        308  sendMessage               308
  //   REJOIN               319  sendRejoin                315 then 319
  //   CONTINUE            1300  sendContinue              
  //   MOVE                 309  sendMove                  309
  //   TABLE_CHAT          1301  sendChat                  308
  //   INVITE               121  sendInvite                -121
  //   INVITE_REPLY         122  sendInviteReply           -122
  //   BET_ANSWER           203  sendBetAnswer             203
  //   SPIN                 437  requestSpin               -437
  //   RACE_STATUS          461  requestStatus             -461
  //   HOST_LIST            441  requestHostList           -441
  //   SELECT_HOST          445  selectHost                -445
  //   SELECT_LEFT         1400  selectLeft                -440 / -453
  //   SELECT_RIGHT        1401  selectRight               -440 / -453
  //   LEAVE_HOST           446  leaveHost                 -446
  //   KICK                1402  kickParticipant           -446
  //   PLACE_BET            447  placeBet                  -447
  //   RACE_BET            1403  placeRaceBet              
  //   HOST_OPTION          448  sendHostOption            -448
  //   RACE_FINISHED       1404  sendRaceFinished          
  //   MENU_CHOICE          458  sendMenuChoice            -458 / -459
  //   REWARDS              459  requestRewards            -459
  //   RACE_INFO           1405  requestRaceInfo           
  //   BY_ID               1406  requestById               
  public static final int LOGIN = 5;
  public static final int REGISTER = 2;
  public static final int SERVER_LIST = 15;
  public static final int CHANGE_PASSWORD = 407;
  public static final int LOGOUT = 1000;
  public static final int ENTER_MAP = 419;
  public static final int ENTER_HOUSE = 1100;
  public static final int POSITION = 424;
  public static final int ACTION = 425;
  public static final int PET_ACTION = 489;
  public static final int LEAVE_MAP = 420;
  public static final int DUNGEON = 1101;
  public static final int GREET = 1102;
  public static final int RESET_POSITION = 1103;
  public static final int RESET_REQUEST = 1104;
  public static final int WORLD_ENTER = 1105;
  public static final int JOIN_SEATS = 1106;
  public static final int SIT = 1107;
  public static final int TIME_UP = 487;
  public static final int GIFTS = 1108;
  public static final int REWARD_CLAIM = 435;
  public static final int REWARD_SKIP = 436;
  public static final int NPC_TALK = 126;
  public static final int QUEST = 1109;
  public static final int QUEST_DONE = 1110;
  public static final int RANK = 124;
  public static final int GIFT_MENU = 434;
  public static final int CHAT = 1111;
  public static final int PROMO_CODE = 1112;
  public static final int PRIVATE_CHAT = 492;
  public static final int FRIEND_INFO = 493;
  public static final int FRIEND_REQUEST = 1113;
  public static final int CONTACTS = 186;
  public static final int ITEM_DATA = 1114;
  public static final int ITEM_IMAGES = 433;
  public static final int ITEMS = 1115;
  public static final int ITEM_IDS = 1116;
  public static final int SHOP = 102;
  public static final int BUY_ITEM = 104;
  public static final int BUY_STACK = 1117;
  public static final int BUY = 1118;
  public static final int SELL = 1119;
  public static final int SELL_MANY = 1120;
  public static final int SELL_SINGLE = 1121;
  public static final int USE = 1122;
  public static final int DROP = 1123;
  public static final int CREDIT = 1124;
  public static final int CODE = 1125;
  public static final int GIFT = 1126;
  public static final int TRANSFER = 2000;
  public static final int ITEM_PANEL = 403;
  public static final int SHOP_LIST = 1127;
  public static final int PET_HIRE = 1128;
  public static final int PICK = 1129;
  public static final int ROLL_DICE = 1130;
  public static final int TEXT = 1131;
  public static final int LEAVE_ROOM = 1132;
  public static final int EVENT_ACTION = 1133;
  public static final int SMS_CARD = 1134;
  public static final int FARM_MAP_ACTION = 1201;
  public static final int FARM_BUY_CELL = 1202;
  public static final int FARM_ACTION = 1200;
  public static final int FARM_BLOCKED = 1203;
  public static final int FARM_CELL = 1204;
  public static final int FARM_COLLECT = 1205;
  public static final int FARM_HITS = 1206;
  public static final int FARM_PLOT_ACTION = 1207;
  public static final int FARM_PLOT_REMOVE = 1208;
  public static final int FARM_PLOT_STATE = 1209;
  /** Farm: fishing seat round (G3 -2/-3/-4/-7/-13), house event (G3 -1220..-1224). */
  public static final int FISHING = 1230;
  /** The fish buyer (NPC 13) buys the catch: -435 {money paid}. */
  public static final int SELL_FISH = 1231;
  public static final int HOUSE = 1220;
  public static final int EVENT_BET = 1221;
  public static final int FARM_REQUEST = 1210;
  public static final int FARM_TOOL = 1211;
  public static final int ROOM_CODES = 318;
  public static final int ROOM_LIST = 301;
  public static final int JOIN_TABLE = 315;
  public static final int LEAVE_TABLE = 316;
  public static final int TABLE_MESSAGE = 308;
  public static final int REJOIN = 319;
  public static final int CONTINUE = 1300;
  public static final int MOVE = 309;
  public static final int TABLE_CHAT = 1301;
  public static final int INVITE = 121;
  public static final int INVITE_REPLY = 122;
  public static final int BET_ANSWER = 203;
  public static final int SPIN = 437;
  public static final int RACE_STATUS = 461;
  public static final int HOST_LIST = 441;
  public static final int SELECT_HOST = 445;
  public static final int SELECT_LEFT = 1400;
  public static final int SELECT_RIGHT = 1401;
  public static final int LEAVE_HOST = 446;
  public static final int KICK = 1402;
  public static final int PLACE_BET = 447;
  public static final int RACE_BET = 1403;
  public static final int HOST_OPTION = 448;
  public static final int RACE_FINISHED = 1404;
  public static final int MENU_CHOICE = 458;
  public static final int REWARDS = 459;
  public static final int RACE_INFO = 1405;
  public static final int BY_ID = 1406;

  /** Set before a deliberate disconnect, so a closed socket is not reported as a lost connection. */
  public static boolean exiting;
  /** Sub-type of the next request started with newPacket() (sendItemIds). */
  public static int requestMode;
  /** Sub-type of the next request started with beginRequest() (sendRequest). */
  public static int requestType;

  private static Network instance;
  private static int nextSubType;
  private static String lastHost;
  private static int lastPort;
  private static String backupHost;
  private static int backupPort;
  private static boolean triedBackup;

  private Network() {
  }

  public static Network getInstance() {
    if (instance == null) {
      instance = new Network();
    }
    return instance;
  }

  // ---- starting a request -------------------------------------------------------------

  /** Starts a new request with sub-type 0 and reloads the server address settings. */
  public static void reset() {
    ServerConfig.load();
    nextSubType = 0;
  }

  /** Starts a new request whose sub-type is requestMode. */
  public static void newPacket() {
    nextSubType = requestMode;
    requestMode = 0;
  }

  /** Starts a new request whose sub-type is requestType. */
  public static void beginRequest() {
    nextSubType = requestType;
    requestType = 0;
  }

  /** Starts a new request with sub-type 0. */
  public static void prepare() {
    nextSubType = 0;
  }

  /** Starts a new request with sub-type 0. */
  public static void begin() {
    nextSubType = 0;
  }

  /** Drops requests of the area being left that were not written yet. */
  public static void refresh() {
    NetworkSession.clearQueue();
    nextSubType = 0;
  }

  private static Message message(int code) {
    return message(code, nextSubType);
  }

  private static Message message(int code, int subType) {
    nextSubType = 0;
    return new Message(code, subType);
  }

  private static void send(Message m) {
    NetworkSession.send(m);
  }

  // ---- connection -----------------------------------------------------------------------

  /**
   * Starts the handlers and opens the socket to host:port; backupHost:backupPort is tried once
   * if that fails. Ignored while connected or connecting.
   */
  public static void connect(String host, String backup, int port, int backupPortNumber) {
    if (NetworkSession.connected || NetworkSession.connecting) {
      return;
    }
    exiting = false;
    lastHost = host;
    lastPort = port;
    backupHost = backup;
    backupPort = backupPortNumber;
    triedBackup = false;
    ClientHandler.getInstance().start();
    ActivityHandler.getInstance().start();
    NetworkSession.connect(host, String.valueOf(port), 0, 0);
  }

  /** Registers ClientHandler on channel 0 (ClientHandler.start). */
  public static void open() {
    NetworkSession.registerHandler(0, ClientHandler.getInstance());
  }

  /** Registers ActivityHandler on channel 1 (ActivityHandler.start). */
  public static void onStart() {
    NetworkSession.registerHandler(1, ActivityHandler.getInstance());
  }

  /** Unregisters channel 1 (ActivityHandler.stop). */
  public static void onStop() {
    NetworkSession.getHandlers().remove(new Integer(1));
  }

  /** Unregisters channel 0 (ClientHandler.stop) and closes the socket. */
  public static void close() {
    NetworkSession.getHandlers().remove(new Integer(0));
    exiting = true;
    NetworkSession.disconnect();
  }

  /** Stops both handlers, closes the socket and drops unsent requests. */
  public static void stop() {
    ClientHandler.getInstance().stop();
    ActivityHandler.getInstance().stop();
    NetworkSession.clearQueue();
  }

  /** Called by ConnectTask when every attempt failed. */
  static void onConnectFailed() {
    if (!triedBackup && backupHost != null
        && (!backupHost.equals(lastHost) || backupPort != lastPort)) {
      triedBackup = true;
      NetworkSession.connect(backupHost, String.valueOf(backupPort), 0, 0);
      return;
    }
    NetworkSession.clearQueue();
    showNetworkError("Không kết nối được máy chủ|Vui lòng thử lại sau");
  }

  /** Called by ConnectTask when the open socket closed without exiting being set. */
  static void onConnectionLost() {
    if (!exiting) {
      showNetworkError("Mất kết nối với máy chủ");
    }
  }

  private static void showNetworkError(String text) {
    if (Core.App.manager != null && Core.App.manager.getScreenId() == 20) {
      MainScreen.getInstance().showMessage(text, false);
    } else if (GameScreen2.instance != null && GameScreen2.instance.dialog != null
        && Core.App.manager.displayable == GameScreen2.instance) {
      GameScreen2.instance.dialog.show(text, false);
    } else if (Core.App.manager != null) {
      // back to the login screen, which shows text; GameScreen.roomKey stays for the rejoin
      MainScreen.pendingMessage = text;
      Core.App.manager.navigate((short) 20, false);
    }
  }

  // ---- account requests -----------------------------------------------------------------

  /** Login; the name and password are also kept for the change-password check. */
  public static void login(String user, String password) {
    MenuLauncher.userName = user;
    MenuLauncher.currentPassword = password;
    Message m = message(LOGIN);
    Dispatcher.writeString(user, m);
    Dispatcher.writeString(Crypto.encrypt(password), m);
    send(m);
  }

  public static void register(String user, String password, String s3, String s4, byte b5, String s6,
      String s7, String s8, String phone, String s10, String s11) {
    Message m = message(REGISTER);
    Dispatcher.writeString(user, m);
    Dispatcher.writeString(Crypto.encrypt(password), m);
    Dispatcher.writeString(s3, m);
    Dispatcher.writeString(s4, m);
    Dispatcher.writeByte(b5, m);
    Dispatcher.writeString(s6, m);
    Dispatcher.writeString(s7, m);
    Dispatcher.writeString(s8, m);
    Dispatcher.writeString(phone, m);
    Dispatcher.writeString(s10, m);
    Dispatcher.writeString(s11, m);
    send(m);
  }

  /** Connects to the configured server (Server-Host / Server-Port) if needed and asks for the list. */
  public static void requestServerList() {
    if (!NetworkSession.connected && !NetworkSession.connecting) {
      ServerConfig.load();
      connect(ServerConfig.hosts[0], ServerConfig.hosts[0], ServerConfig.ports[0], ServerConfig.ports[0]);
    }
    send(message(SERVER_LIST));
  }

  /** Leaves the current game area; the server answers -7 {1} (back to the map select screen). */
  public static void logout() {
    send(message(LOGOUT));
  }

  // ---- replies shown by the map screen ----------------------------------------------------

  /** -403: the item bag. */
  public static void sendItemBag(int[] ids, String[] names, int[] bitmaps, boolean[] flags) {
    GameScreen2.instance.openItemBag(ids, names, bitmaps, flags);
  }

  /** -402: items added to the bag. */
  public static void sendUsedItem(int[] ids) {
    GameScreen2.instance.addItemsToBag(ids);
  }

  /** -318: the card rooms to pick from. */
  public static void showRooms(int[] roomNumbers, int[] roomTypes, int[] playerCounts, int[] bets) {
    GameScreen2.instance.openPickMenu(roomNumbers, roomTypes, playerCounts, bets);
  }

  /** 301: the tables of the room, shown in the card lobby (screen 23). */
  public void showTables(String[] names, int[] playerCounts, long[] bets, int[] states) {
    LobbyScreen.setTables(names, playerCounts, bets, states);
  }

  /** 315: joined a table (mode 1 carries the players); the table screen shows it. */
  public static void openTable(byte mode, int gameType) {
    Game.openTable(mode, gameType);
  }

  /** -419 in rooms 202-204: closes the open dialog before the map changes. */
  public static void closeDialogs() {
    if (GameScreen2.instance != null && GameScreen2.instance.dialog != null) {
      GameScreen2.instance.dialog.close();
    }
  }

  // ---- requests ---------------------------------------------------------------------------

  public static void changePassword(String oldPassword, String newPassword, String confirm) {
    Message m = message(CHANGE_PASSWORD);
    Dispatcher.writeString(Crypto.encrypt(oldPassword), m);
    Dispatcher.writeString(Crypto.encrypt(newPassword), m);
    Dispatcher.writeString(Crypto.encrypt(confirm), m);
    send(m);
  }

  public static void sendEnterMap(int mapId, int x, int y) {
    Message m = message(ENTER_MAP);
    Dispatcher.write(mapId, m);
    Dispatcher.write(x, m);
    Dispatcher.write(y, m);
    send(m);
  }

  public static void sendEnterHouse() {
    Message m = message(ENTER_HOUSE);
    send(m);
  }

  public static void sendPosition(int x, int y) {
    Message m = message(POSITION);
    Dispatcher.write(x, m);
    Dispatcher.write(y, m);
    send(m);
  }

  public static void sendAction(int action) {
    Message m = message(ACTION);
    Dispatcher.write(action, m);
    send(m);
  }

  public static void sendPetAction(int action) {
    Message m = message(PET_ACTION);
    Dispatcher.write(action, m);
    send(m);
  }

  public static void sendExit(int mapId) {
    Message m = message(LEAVE_MAP);
    Dispatcher.write(mapId, m);
    send(m);
  }

  public static void leaveMap(int mapId) {
    Message m = message(LEAVE_MAP);
    Dispatcher.write(mapId, m);
    send(m);
  }

  public static void sendDungeonRequest(int dungeonId) {
    Message m = message(DUNGEON);
    Dispatcher.write(dungeonId, m);
    send(m);
  }

  public static void sendGreet(int playerId) {
    Message m = message(GREET);
    Dispatcher.write(playerId, m);
    send(m);
  }

  public static void sendResetPosition() {
    Message m = message(RESET_POSITION);
    send(m);
  }

  public static void sendResetRequest(int kind) {
    Message m = message(RESET_REQUEST);
    Dispatcher.write(kind, m);
    send(m);
  }

  public static void sendWorldEnter() {
    Message m = message(WORLD_ENTER);
    send(m);
  }

  public static void sendJoinTable() {
    Message m = message(JOIN_SEATS);
    send(m);
  }

  public static void sendSit(int chair) {
    Message m = message(SIT);
    Dispatcher.write(chair, m);
    send(m);
  }

  public static void sendTimeUp() {
    Message m = message(TIME_UP);
    send(m);
  }

  public static void requestGifts() {
    Message m = message(GIFTS);
    send(m);
  }

  public static void sendRewardClaim() {
    Message m = message(REWARD_CLAIM);
    send(m);
  }

  public static void sendRewardSkip() {
    Message m = message(REWARD_SKIP);
    send(m);
  }

  public static void sendNpcTalk() {
    Message m = message(NPC_TALK);
    send(m);
  }

  public static void sendQuest() {
    Message m = message(QUEST);
    send(m);
  }

  public static void sendQuestDone() {
    Message m = message(QUEST_DONE);
    send(m);
  }

  public static void sendRank() {
    Message m = message(RANK);
    send(m);
  }

  public static void sendGiftMenu(int page) {
    Message m = message(GIFT_MENU);
    Dispatcher.write(page, m);
    send(m);
  }

  public static void sendChat(String text) {
    Message m = message(CHAT);
    Dispatcher.writeString(text, m);
    send(m);
  }

  public static void sendChat(int playerId, String code) {
    Message m = message(PROMO_CODE);
    Dispatcher.write(playerId, m);
    Dispatcher.writeString(code, m);
    send(m);
  }

  public static void sendPrivateChat(int targetId, String targetName, String text) {
    Message m = message(PRIVATE_CHAT);
    Dispatcher.write(targetId, m);
    Dispatcher.writeString(targetName, m);
    Dispatcher.writeString(text, m);
    send(m);
  }

  public static void requestFriendInfo(int playerId, String name) {
    Message m = message(FRIEND_INFO);
    Dispatcher.write(playerId, m);
    Dispatcher.writeString(name, m);
    send(m);
  }

  public static void sendFriendRequest(int playerId) {
    Message m = message(FRIEND_REQUEST);
    Dispatcher.write(playerId, m);
    send(m);
  }

  public static void requestContacts() {
    send(message(CONTACTS));
  }

  public static void requestItemData(int playerId, int[] itemIds) {
    Message m = message(ITEM_DATA);
    Dispatcher.write(playerId, m);
    Dispatcher.writeInts(itemIds, m);
    send(m);
  }

  public static void requestItemImages(int playerId, int[] itemIds) {
    Message m = message(ITEM_IMAGES);
    Dispatcher.write(playerId, m);
    Dispatcher.writeInts(itemIds, m);
    send(m);
  }

  public static void requestItems(int[] itemIds) {
    Message m = message(ITEMS);
    Dispatcher.writeInts(itemIds, m);
    send(m);
  }

  public static void sendItemIds(int[] itemIds) {
    Message m = message(ITEM_IDS);
    Dispatcher.writeInts(itemIds, m);
    send(m);
  }

  public static void requestShop(int shopId) {
    Message m = message(SHOP);
    Dispatcher.write(shopId, m);
    send(m);
  }

  public static void sendBuyItem(int itemId, int category, int amount) {
    Message m = message(BUY_ITEM);
    Dispatcher.write(itemId, m);
    Dispatcher.write(category, m);
    Dispatcher.write(amount, m);
    send(m);
  }

  public static void sendBuyItemStack(int itemId, int amount) {
    Message m = message(BUY_STACK);
    Dispatcher.write(itemId, m);
    Dispatcher.write(amount, m);
    send(m);
  }

  public static void sendBuy(int itemId, int amount, String target, int price) {
    Message m = message(BUY);
    Dispatcher.write(itemId, m);
    Dispatcher.write(amount, m);
    Dispatcher.writeString(target, m);
    Dispatcher.write(price, m);
    send(m);
  }

  public static void sendSell(int itemId) {
    Message m = message(SELL);
    Dispatcher.write(itemId, m);
    send(m);
  }

  public static void sendSell(int[] itemIds) {
    Message m = message(SELL_MANY);
    Dispatcher.writeInts(itemIds, m);
    send(m);
  }

  public static void sendSellSingle(int[] itemIds) {
    Message m = message(SELL_SINGLE);
    Dispatcher.writeInts(itemIds, m);
    send(m);
  }

  public static void sendUse(int itemId) {
    Message m = message(USE);
    Dispatcher.write(itemId, m);
    send(m);
  }

  public static void sendDrop(int itemId) {
    Message m = message(DROP);
    Dispatcher.write(itemId, m);
    send(m);
  }

  public static void sendCredit(int amount) {
    Message m = message(CREDIT);
    Dispatcher.write(amount, m);
    send(m);
  }

  public static void sendCode(String code, int kind) {
    Message m = message(CODE);
    Dispatcher.writeString(code, m);
    Dispatcher.write(kind, m);
    send(m);
  }

  public static void sendGift(String target, int itemId) {
    Message m = message(GIFT);
    Dispatcher.writeString(target, m);
    Dispatcher.write(itemId, m);
    send(m);
  }

  public static void sendTransfer(int amount, int targetId) {
    Message m = message(TRANSFER);
    Dispatcher.write(amount, m);
    Dispatcher.write(targetId, m);
    send(m);
  }

  public static void sendItemPanel(int tab) {
    Message m = message(ITEM_PANEL);
    Dispatcher.write(tab, m);
    send(m);
  }

  public static void sendShop() {
    Message m = message(SHOP_LIST);
    send(m);
  }

  public static void sendPetHire(int petId) {
    Message m = message(PET_HIRE);
    Dispatcher.write(petId, m);
    send(m);
  }

  public static void sendPick(int itemId, int index) {
    Message m = message(PICK);
    Dispatcher.write(itemId, m);
    Dispatcher.write(index, m);
    send(m);
  }

  public static void sendRollDice(int value) {
    Message m = message(ROLL_DICE);
    Dispatcher.write(value, m);
    send(m);
  }

  public static void sendText(String text) {
    Message m = message(TEXT);
    Dispatcher.writeString(text, m);
    send(m);
  }

  public static void sendLeaveRoom(int roomId) {
    Message m = message(LEAVE_ROOM);
    Dispatcher.write(roomId, m);
    send(m);
  }

  public static void sendEventAction(int action) {
    Message m = message(EVENT_ACTION);
    Dispatcher.write(action, m);
    send(m);
  }

  public static void sendSms(String number, String text, String extra) {
    Message m = message(SMS_CARD);
    Dispatcher.writeString(number, m);
    Dispatcher.writeString(text, m);
    Dispatcher.writeString(extra, m);
    send(m);
  }

  public static void sendFarmAction(int action) {
    Message m = message(FARM_MAP_ACTION);
    Dispatcher.write(action, m);
    send(m);
  }

  public static void sendBuyCell() {
    Message m = message(FARM_BUY_CELL);
    send(m);
  }

  public static void sendAction(byte kind, int cell, int value) {
    Message m = message(FARM_ACTION);
    Dispatcher.writeByte(kind, m);
    Dispatcher.write(cell, m);
    Dispatcher.write(value, m);
    send(m);
  }

  public static void sendBlocked() {
    Message m = message(FARM_BLOCKED);
    send(m);
  }

  public static void sendCellInfo(int cell) {
    Message m = message(FARM_CELL);
    Dispatcher.write(cell, m);
    send(m);
  }

  public static void sendCollects(int ownerId, int[] cells, int kind) {
    Message m = message(FARM_COLLECT);
    Dispatcher.write(ownerId, m);
    Dispatcher.writeInts(cells, m);
    Dispatcher.write(kind, m);
    send(m);
  }

  public static void sendHits(int ownerId, int[] cells, int kind) {
    Message m = message(FARM_HITS);
    Dispatcher.write(ownerId, m);
    Dispatcher.writeInts(cells, m);
    Dispatcher.write(kind, m);
    send(m);
  }

  public static void sendPlotAction(int plot, int action) {
    Message m = message(FARM_PLOT_ACTION);
    Dispatcher.write(plot, m);
    Dispatcher.write(action, m);
    send(m);
  }

  public static void sendPlotRemove(byte kind, int plot) {
    Message m = message(FARM_PLOT_REMOVE);
    Dispatcher.writeByte(kind, m);
    Dispatcher.write(plot, m);
    send(m);
  }

  public static void sendPlotState(int plot) {
    Message m = message(FARM_PLOT_STATE);
    Dispatcher.write(plot, m);
    send(m);
  }

  public static void sendRequest(int[] ids) {
    Message m = message(FARM_REQUEST);
    Dispatcher.writeInts(ids, m);
    send(m);
  }

  /** action: FishingRoom.CAST, STRIKE, REEL or LEAVE. */
  public static void sendFishing(int action) {
    Message m = message(FISHING);
    Dispatcher.write(action, m);
    send(m);
  }

  public static void sendSellFish() {
    send(message(SELL_FISH));
  }

  /** The house event of hostId (0 = own house) and that host's farm: G3 -1220 then -1224. */
  public static void requestHouse(int hostId) {
    Message m = message(HOUSE);
    Dispatcher.write(hostId, m);
    send(m);
  }

  /** A bet of amount in currency (0 coins, 1 gems) on the house event: G3 -1223 at round end. */
  public static void sendEventBet(int amount, int currency) {
    Message m = message(EVENT_BET);
    Dispatcher.write(amount, m);
    Dispatcher.write(currency, m);
    send(m);
  }

  public static void sendTool(int tool) {
    Message m = message(FARM_TOOL);
    Dispatcher.write(tool, m);
    send(m);
  }

  public static void sendRoomCodes() {
    Message m = message(ROOM_CODES);
    send(m);
  }

  public static void showRoomList(int page, int gameType) {
    Message m = message(ROOM_LIST, gameType);
    Dispatcher.write(page, m);
    Dispatcher.write(gameType, m);
    send(m);
  }

  public static void sendJoin(String roomKey, String name, int gameType) {
    Message m = message(JOIN_TABLE, gameType);
    Dispatcher.writeString(roomKey, m);
    Dispatcher.writeString(name, m);
    Dispatcher.write(gameType, m);
    send(m);
  }

  public static void sendLeave(int gameType) {
    Message m = message(LEAVE_TABLE, gameType);
    Dispatcher.write(gameType, m);
    send(m);
  }

  public static void sendMessage(int kind, String roomKey, String text, int gameType) {
    Message m = message(TABLE_MESSAGE, gameType);
    Dispatcher.write(kind, m);
    Dispatcher.writeString(roomKey, m);
    Dispatcher.writeString(text, m);
    Dispatcher.write(gameType, m);
    send(m);
  }

  public static void sendRejoin(String roomKey, int seat, int gameType) {
    Message m = message(REJOIN, gameType);
    Dispatcher.writeString(roomKey, m);
    Dispatcher.write(seat, m);
    Dispatcher.write(gameType, m);
    send(m);
  }

  public static void sendContinue() {
    Message m = message(CONTINUE);
    send(m);
  }

  public static void sendMove(String roomKey, int x, int y) {
    Message m = message(MOVE);
    Dispatcher.writeString(roomKey, m);
    Dispatcher.write(x, m);
    Dispatcher.write(y, m);
    send(m);
  }

  public static void sendChat(String roomKey, String name, String text, int gameType) {
    Message m = message(TABLE_CHAT, gameType);
    Dispatcher.writeString(roomKey, m);
    Dispatcher.writeString(name, m);
    Dispatcher.writeString(text, m);
    Dispatcher.write(gameType, m);
    send(m);
  }

  public static void sendInvite(String name) {
    Message m = message(INVITE);
    Dispatcher.writeString(name, m);
    send(m);
  }

  public static void sendInviteReply(int answer, String inviter, Object unused, int gameType) {
    Message m = message(INVITE_REPLY, gameType);
    Dispatcher.write(answer, m);
    Dispatcher.writeString(inviter, m);
    Dispatcher.writeString(unused == null ? "" : unused.toString(), m);
    Dispatcher.write(gameType, m);
    send(m);
  }

  public static void sendBetAnswer(String player, String opponent, boolean accept, long bet, byte betType) {
    Message m = message(BET_ANSWER);
    Dispatcher.writeString(player, m);
    Dispatcher.writeString(opponent, m);
    Dispatcher.writeBoolean(accept, m);
    Dispatcher.writeLong(bet, m);
    Dispatcher.writeByte(betType, m);
    send(m);
  }

  public static void requestSpin() {
    Message m = message(SPIN);
    send(m);
  }

  /** Lucky wheel NPC: asks for the spin cost and the six prizes (reply -460). */
  public static void requestWheel() {
    Message m = message(460);
    send(m);
  }

  public static void requestStatus() {
    Message m = message(RACE_STATUS);
    send(m);
  }

  public static void requestHostList() {
    Message m = message(HOST_LIST);
    send(m);
  }

  public static void selectHost(String host) {
    Message m = message(SELECT_HOST);
    Dispatcher.writeString(host, m);
    send(m);
  }

  public static void selectLeft() {
    Message m = message(SELECT_LEFT);
    send(m);
  }

  public static void selectRight() {
    Message m = message(SELECT_RIGHT);
    send(m);
  }

  public static void leaveHost(String host) {
    Message m = message(LEAVE_HOST);
    Dispatcher.writeString(host, m);
    send(m);
  }

  public static void kickParticipant(String host, String member) {
    Message m = message(KICK);
    Dispatcher.writeString(host, m);
    Dispatcher.writeString(member, m);
    send(m);
  }

  public static void placeBet(String host, int amount) {
    Message m = message(PLACE_BET);
    Dispatcher.writeString(host, m);
    Dispatcher.write(amount, m);
    send(m);
  }

  public static void placeRaceBet(int pet, int amount) {
    Message m = message(RACE_BET);
    Dispatcher.write(pet, m);
    Dispatcher.write(amount, m);
    send(m);
  }

  public static void sendHostOption(String host, boolean ready) {
    Message m = message(HOST_OPTION);
    Dispatcher.writeString(host, m);
    Dispatcher.writeBoolean(ready, m);
    send(m);
  }

  public static void sendRaceFinished() {
    Message m = message(RACE_FINISHED);
    send(m);
  }

  public static void sendMenuChoice(int choice) {
    Message m = message(MENU_CHOICE);
    Dispatcher.write(choice, m);
    send(m);
  }

  public static void requestRewards() {
    Message m = message(REWARDS);
    send(m);
  }

  public static void requestRaceInfo() {
    Message m = message(RACE_INFO);
    send(m);
  }

  public static void requestById(long id) {
    Message m = message(BY_ID);
    Dispatcher.writeLong(id, m);
    send(m);
  }
}
