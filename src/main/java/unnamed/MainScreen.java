/*
 * Runs the start screen shown before play: a scrolling map backdrop with two animated pets and a
 * banner, a login form, a registration form, a settings panel, an SMS panel, a server picker and
 * an exit dialog. Two byte fields drive everything: mode chooses which handler in handleKey takes
 * a key, and subMode chooses which panel paint draws. init must run before update, paint or
 * handleKey, because it builds the map, the text fields, the message box and the menus, and
 * release tears them down again. About ten frames after start, update asks the network for the
 * server list. The reply reaches onServerList, which parses it into parallel arrays of names,
 * hosts, ports and statuses. A server picked from that list, or the default host when there is no
 * list, is then used by login or registration.
 */
package unnamed;

import Core.Engine;
import Core.GMain;
import Core.Screen;

import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainScreen extends Screen {

    /**
     * Index into serverHosts/serverPorts of the server picked in the list; -1 makes
     * connectToServer use ServerConfig.hosts[0] and ServerConfig.ports[0] instead.
     */
    private static int selectedServerIndex = -1;
    /**
     * Selects the key handler in handleKey: 0 form, 1 popup menu, 3 settings, 4 message, 5 SMS
     * panel, 6 exit dialog, 8 SMS confirm, 9 download prompt, 10 server list.
     */
    private byte mode = 0;
    /**
     * Selects the panel paint draws: 0 login, 1 register, 3 settings, 4 SMS, 5 server list; it
     * also tells the form handlers which fields count.
     */
    private byte subMode = 0;
    private String[] menuLabels = new String[3];
    /**
     * Bottom-bar labels painted left, centre and right in that index order; updateSoftKeys
     * rewrites them whenever mode changes.
     */
    private String[] softKeyLabels = {".", ".", "."};
    /**
     * Height of the soft-key strip: one font line plus 10 px of padding, taken from PlayerData in
     * the constructor.
     */
    private int bottomBarHeight;
    private static String version = "";
    public static String noticeText = null;
    /**
     * Set only by an update reply from parseServerList ("0;url;notice"); mode 9 hands it to
     * platformRequest.
     */
    private static String downloadUrl = null;
    private T9TextBox userNameField;
    private T9TextBox passwordField;
    private T9TextBox confirmPasswordField;
    private T9TextBox smsTextField;
    private T9TextBox phoneField;
    private CheckBox rememberBox;
    /**
     * Shared by every method here and by outside callers; release sets it to null, which is why
     * showMessage and update test for null first.
     */
    public static MessageBox messageBox;
    private OptionMenu menuList;
    private boolean showMenu;
    private SettingsMenu infoPanel;
    /**
     * Number of focus positions that keys 12 and 13 cycle through on the form; updateSoftKeys sets
     * it per subMode.
     */
    private int optionCount;
    /**
     * Current focus position on the form: 0 user name, 1 password, 2 remember box (login) or
     * confirm field (register), 3 phone field (register).
     */
    private int selectedIndex;
    private int panelX;
    private int panelY;
    private int panelWidth;
    private int loginPanelHeight;
    private int registerPanelHeight;
    private int serverPanelY;
    private int dialogX;
    private int dialogY;
    private int dialogTextX;
    private int dialogButtonX;
    private int dialogButtonY;
    private String dialogMessage;
    private String[] dialogOptions;
    /**
     * Login-form values saved when the register form opens, so they can be put back when the user
     * leaves it.
     */
    private String savedUser;
    private String savedPassword;
    // user names that may not be taken when registering
    private static String[] reservedUserNames = {"admin", "administrator", "root", "system", "gamestudio", "hochiminh", "dang", "congsan", "dangcongsan", "chinhtri", "dadao", "hoangsa", "truongsa", "nguyentandung", "truongtansang", "nongducmanh", "nguyenphutrong", "vovankiet", "vonguyengiap", "nguyenaiquoc", "chutich", "dadang", "thutuong", "chutichnuoc", "nguyengiap", "hocamdao", "obamama", "binladen"};
    /**
     * Display.colors, copied in init; paint uses index 3 for panel fill, 2 for the inner fill and
     * 0 for the borders.
     */
    private int[] palette;
    private int startState;
    /**
     * Which of the two dialogOptions the exit dialog shows; it wraps in both directions in mode 6.
     */
    private int dialogOptionIndex;
    public OptionListPanel serverList;
    /**
     * Counts the first ten update calls; the server list is requested once, on the tenth call.
     */
    private int refreshCounter;
    private static MainScreen instance;
    private MapView mapScene;
    private Image objectsImage;
    /**
     * True while the banner is on its run across the screen; it becomes false once the banner has
     * left on the left side, until the 3500 ms wait ends.
     */
    private boolean bannerShown;
    /**
     * Left edge of the banner in screen pixels; it starts at screenWidth, just past the right
     * edge, and moves 5 px per update.
     */
    private int bannerX;
    private int bannerOffset;
    /**
     * Time the banner last left the screen, or was last reset; used to time the 3500 ms pause.
     */
    private long bannerTimer;
    /**
     * Becomes 1 once the map's horizontal offset has reached zero or gone below it; only then does
     * the banner start to move.
     */
    private byte bannerDone;
    private Image logoImage;
    private int logoX;
    private int logoY;
    private Pet firstSprite;
    private Pet secondSprite;
    private int frameCounter;
    public String[] serverNames;
    private String[] serverHosts;
    private int[] serverPorts;
    /**
     * Marks what a server pick in handleServerCommand should lead to: 0 login, 1 registration, 2
     * nothing; the login path sets it to 0, and -1 means it has not been set yet.
     */
    private byte connectMode;
    private String[] serverAddresses;
    /**
     * Status number per server, parsed from the third dot-separated part of each entry; a status
     * of 0 makes handleServerCommand refuse that server.
     */
    public int[] serverStatuses;
    /**
     * Set by refreshServerList and cleared at the end of onServerList, so it stays true while a
     * refresh is waiting for its reply.
     */
    public boolean refreshRequested;
    /** Shown once the server list is back (a lost connection brought the user here). */
    static String pendingMessage;

    /**
     * Only sets fields, with no resources loaded; init does the loading. Registers itself as the
     * shared instance so getInstance returns this object even when it was built directly.
     */
    MainScreen() {
        PlayerData playerData = Engine.instance.playerData;
        this.bottomBarHeight = playerData.lineHeight + 10;
        this.menuList = null;
        this.showMenu = false;
        this.optionCount = 3;
        this.selectedIndex = 0;
        this.panelX = 0;
        this.panelY = 0;
        this.panelWidth = 0;
        this.loginPanelHeight = 0;
        this.registerPanelHeight = 0;
        this.serverPanelY = 0;
        this.dialogX = 0;
        this.dialogY = 0;
        this.dialogTextX = 0;
        this.dialogButtonX = 0;
        this.dialogButtonY = 0;
        this.dialogMessage = "";
        this.dialogOptions = null;
        this.savedUser = "";
        this.savedPassword = "";
        this.dialogOptionIndex = 0;
        this.serverList = null;
        this.refreshCounter = 0;
        this.objectsImage = null;
        this.bannerShown = true;
        this.bannerX = screenWidth;
        this.bannerOffset = 0;
        this.bannerTimer = System.currentTimeMillis();
        this.bannerDone = 0;
        this.logoImage = null;
        this.logoX = 0;
        this.logoY = 0;
        this.frameCounter = 0;
        this.connectMode = (byte) -1;
        instance = this;
    }

    /**
     * Lazily creates the single screen; it does not call init, so a caller that gets a new
     * instance still has to call init before it is used.
     */
    public static MainScreen getInstance() {
        if (instance == null) {
            instance = new MainScreen();
        }
        return instance;
    }

    /**
     * Rebuilds softKeyLabels for the given state, which is usually mode but can be a pseudo-state:
     * 2 for the focused remember box and 10 for the server list. In state 0 the labels and
     * optionCount depend on subMode. Any unlisted state leaves the labels as they were.
     */
    private void updateSoftKeys(byte state) {
        switch (state) {
            case 0:
                if (this.subMode == 0) {
                    this.optionCount = 3;
                    this.softKeyLabels[0] = Strings.get(10);
                    this.softKeyLabels[1] = Strings.get(11);
                    this.softKeyLabels[2] = Strings.get(12);
                } else if (this.subMode == 1) {
                    this.optionCount = 5;
                    this.softKeyLabels[0] = Strings.get(14);
                    this.softKeyLabels[1] = Strings.get(0);
                    this.softKeyLabels[2] = Strings.get(12);
                }
                // Independent of the if/else above: while the server list is open in form mode, it
                // gets the same labels as state 10.
                if (this.subMode == 5) {
                    this.softKeyLabels[0] = Strings.get(362);
                    this.softKeyLabels[1] = Strings.get(15);
                    this.softKeyLabels[2] = Strings.get(9);
                    return;
                }
                return;
            case 1:
                this.softKeyLabels[0] = "";
                this.softKeyLabels[1] = Strings.get(15);
                this.softKeyLabels[2] = Strings.get(14);
                return;
            case 2:
                this.softKeyLabels[0] = Strings.get(10);
                // With the remember box focused, the centre label shows which of two texts matches
                // the box's current checked state.
                if (this.rememberBox.checked) {
                    this.softKeyLabels[1] = Strings.get(16);
                } else {
                    this.softKeyLabels[1] = Strings.get(15);
                }
                this.softKeyLabels[2] = "";
                return;
            case 3:
                this.softKeyLabels[0] = Strings.get(18);
                this.softKeyLabels[1] = "";
                this.softKeyLabels[2] = Strings.get(13);
                return;
            case 4:
                this.softKeyLabels[0] = "";
                this.softKeyLabels[1] = "";
                this.softKeyLabels[2] = Strings.get(14);
                return;
            case 5:
                this.softKeyLabels[0] = Strings.get(14);
                this.softKeyLabels[1] = Strings.get(2);
                this.softKeyLabels[2] = Strings.get(12);
                return;
            case 6:
                this.softKeyLabels[0] = "";
                this.softKeyLabels[1] = "";
                this.softKeyLabels[2] = "";
                return;
            case 8:
                this.softKeyLabels[0] = "";
                this.softKeyLabels[1] = Strings.get(2);
                this.softKeyLabels[2] = Strings.get(14);
                return;
            case 9:
                this.softKeyLabels[0] = Strings.get(223);
                this.softKeyLabels[1] = "";
                this.softKeyLabels[2] = Strings.get(224);
                return;
            case 10:
                this.softKeyLabels[0] = Strings.get(362);
                this.softKeyLabels[1] = Strings.get(15);
                this.softKeyLabels[2] = Strings.get(9);
                return;
            default:
                return;
        }
    }

    /**
     * Shows a message and switches to mode 4, where only key 20 can close it, and only when the
     * box says it is closable.
     */
    public final void showMessage(String message, boolean sticky) {
        if (messageBox == null) {
            return; // this screen is not shown (released, or not init()ed yet): nothing to show on
        }
        messageBox.show(message, sticky);
        this.mode = (byte) 4;
        updateSoftKeys(this.mode);
    }

    /**
     * Puts the update notice into the message box and moves to mode 9, where keys 18/19 open
     * downloadUrl and key 20 quits; messageBox must already exist here.
     */
    public final void showDownloadPrompt(String text, boolean sticky) {
        messageBox.show(text, false);
        this.mode = (byte) 9;
        updateSoftKeys(this.mode);
    }

    /**
     * Sets up the whole screen in a fixed order: map and images first, then the string table
     * (every later Strings.get depends on it), then storage, widgets and saved credentials.
     * layoutFields must come before updateLayout because updateLayout reads rememberBox, which
     * layoutFields creates.
     */
    public final void init() {
        MainScreen self = this;
        self.mapScene = new MapView("/map/sinhthai.dat", "/map/sinhthai.png", GameConfig.pathIfPresent("/mapobj/congvien/bgcongvien.png"));
        self.mapScene.setLoop(true);
        GameConfig.setMapId(611);
        self.setViewport(screenWidth, screenHeight, 0);
        self.mapScene.setViewport(0, 0, self.viewWidth, self.viewHeight, screenWidth, screenHeight);
        MapLayers.getInstance().load();
        self.mapScene.autoScroll = true;
        // Starts the camera at the horizontal middle of the map at ground level; with autoScroll
        // and setLoop(true) the map then keeps moving, and update watches its offset to start the
        // banner.
        self.mapScene.scrollTo(self.mapScene.mapWidth >> 1, self.mapScene.groundY);
        self.loadImages();
        self.startState = 0;
        ItemDatabase.load("Item");
        Strings.load("/String_VN.bin", 384);
        Strings.preload(new int[]{2, 10, 9, 14, 12, 15, 7, 1, 233, 223, 224, 366});
        // Must be opened before the Storage.getString and getInt reads below.
        Storage.open("pi");
        Log.enabled = false;
        self.dialogMessage = Strings.get(366);
        self.dialogOptions = new String[2];
        self.dialogOptions[0] = Strings.get(223);
        self.dialogOptions[1] = Strings.get(224);
        self.menuLabels[0] = Strings.get(10);
        self.menuLabels[1] = Strings.get(11);
        self.menuLabels[2] = Strings.get(12);
        version = GMain.gMidlet.getAppProperty("MIDlet-Version");
        Display.init(screenWidth, screenHeight);
        self.menuList = new OptionMenu();
        self.palette = Display.colors;
        self.mode = (byte) 0;
        self.updateSoftKeys(self.mode);
        // Created after the first updateSoftKeys call, which does not touch the message box.
        messageBox = new MessageBox(screenWidth, screenHeight);
        // Menu rows in this order map to the indexes that mode 1 checks: 0 register, 1 SMS panel,
        // 2 settings, 3 clear temp storage, 4 refresh server list, 5 exit dialog.
        self.menuList.addItem(Strings.get(0));
        self.menuList.addItem(Strings.get(5));
        self.menuList.addItem(Strings.get(7));
        self.menuList.addItem(Strings.get(8));
        self.menuList.addItem(Strings.get(362));
        self.menuList.addItem(Strings.get(9));
        // Each text box gets a start text, a maximum length and a third argument; the two password
        // boxes share the same value, 2, and the phone box uses 1.
        self.userNameField = new T9TextBox("", 10, 0);
        self.passwordField = new T9TextBox("", 20, 2);
        self.confirmPasswordField = new T9TextBox("", 20, 2);
        self.smsTextField = new T9TextBox("", 20, 0);
        self.phoneField = new T9TextBox("", 15, 1);
        Engine.instance.reset();
        MainScreen self_ = self;
        String user = Storage.getString("user");
        String password = Storage.getString("password");
        if (user != null && user.trim().length() != 0) {
            self_.userNameField.setText(user);
        }
        if (password != null && password.trim().length() != 0) {
            // The password is stored encrypted (see the save on login), so it is decrypted before
            // it goes into the field.
            self_.passwordField.setText(Crypto.decrypt(password));
        }
        GameConfig.userName = user;
        // A stored value below zero is replaced by 1, and 1 is written back, so later starts read
        // 1 until something changes it.
        GameConfig.showName = Storage.getInt("showName");
        if (GameConfig.showName < 0) {
            GameConfig.showName = 1;
            Storage.putInt("showName", 1);
        }
        GameConfig.showWay = Storage.getInt("showway");
        if (GameConfig.showWay < 0) {
            GameConfig.showWay = 1;
            Storage.putInt("showway", 1);
        }
        self.userNameField.activate();
        self.layoutFields();
        self.updateLayout();
        self.infoPanel = new SettingsMenu();
        Network.reset();
    }

    /**
     * Places the panel frames around the text fields that layoutFields has already placed. The
     * panel starts 65 px to the left of the fields, which leaves room for the labels paint draws
     * right-aligned at field.x - 5. Example with 25 px fields and width 125: panelWidth = 65 + 125
     * + 10 = 200, and loginPanelHeight = 25 + 25 + rememberBox.height + 35.
     */
    private void updateLayout() {
        this.panelX = this.userNameField.x - 65;
        this.panelY = this.userNameField.y - 10;
        this.logoY = this.panelY;
        this.panelWidth = 10 + (65 + this.userNameField.width);
        this.loginPanelHeight = (this.userNameField.height + this.passwordField.height) + this.rememberBox.height + 35;
        // The register panel covers four fields plus two extra field-heights of space, in which
        // paint draws the two hint lines below the phone field.
        this.registerPanelHeight = ((this.userNameField.height + this.passwordField.height) + this.confirmPasswordField.height) + (this.phoneField.height << 1) + 60;
        this.serverPanelY = (screenHeight - 80) - this.bottomBarHeight;
        // dialogX is centre minus 100, which centres the 200 px wide exit dialog drawn in mode 6.
        this.dialogX = (screenWidth >> 1) - 100;
        this.dialogY = screenHeight - 65;
        this.dialogTextX = (screenWidth >> 1) - 96;
        this.dialogButtonY = screenHeight - 35;
        this.dialogButtonX = (screenWidth >> 1) - 20;
    }

    /**
     * Drops the map, its layers, the images, the pets and the menus, then asks for garbage
     * collection. Because messageBox becomes null, showMessage does nothing afterwards; update and
     * paint must not run again until init rebuilds the objects they use.
     */
    public final void release() {
        MainScreen self = this;
        self.mapScene.release();
        self.mapScene = null;
        Log.print("DESTROY", "MAP");
        MapLayers.getInstance().release();
        Log.print("DESTROY", "MAPLAYER");
        MainScreen self_ = self;
        if (self.logoImage != null) {
            self_.logoImage = null;
        }
        if (self_.objectsImage != null) {
            self_.objectsImage = null;
        }
        self_.firstSprite = null;
        self_.secondSprite = null;
        Log.print("DESTROY", "ANI");
        self_.passwordField = null;
        self_.userNameField = null;
        self_.menuList.release();
        self_.infoPanel.release();
        messageBox = null;
        System.gc();
    }

    /**
     * Places the text boxes in a vertical stack, each 10 px below the one before. The login form
     * starts 40 px above the screen centre; the register form starts higher so that all four
     * fields fit. Example: screenHeight 320 on the register form gives i = 85, so the user field
     * is at y 75, password at 110, confirm at 145 and phone at 180. It also rebuilds the remember
     * box and gives focus to the user name field.
     */
    public final void layoutFields() {
        int i = 40;
        if (this.subMode == 1) {
            if (screenHeight > 240) {
                i = 85;
            } else {
                i = 105;
            }
        }
        this.userNameField.setBounds((screenWidth >> 1) - 35, (screenHeight >> 1) - i, 125, 25, 11154176, screenWidth, screenHeight);
        this.passwordField.setBounds((screenWidth >> 1) - 35, this.userNameField.y + this.userNameField.height + 10, 125, 25, 11154176, screenWidth, screenHeight);
        this.confirmPasswordField.setBounds((screenWidth >> 1) - 35, this.passwordField.y + this.passwordField.height + 10, 125, 25, 11154176, screenWidth, screenHeight);
        this.phoneField.setBounds((screenWidth >> 1) - 35, this.confirmPasswordField.y + this.confirmPasswordField.height + 10, 125, 25, 11154176, screenWidth, screenHeight);
        // A new CheckBox is made on every call, so any earlier checked state is lost; the next
        // line sets it again from the field contents.
        this.rememberBox = new CheckBox(Strings.get(17), this.passwordField.x, this.passwordField.y + this.passwordField.height + 10, 0, false);
        // Pre-checks "remember" when both fields are already filled, as happens when init loaded
        // stored credentials.
        if (this.userNameField.getText().length() > 0 && this.passwordField.getText().length() > 0) {
            this.rememberBox.setChecked(true);
        }
        this.smsTextField.setBounds((screenWidth >> 1) - 73, ((this.userNameField.height + this.passwordField.height) + this.rememberBox.height) + 130, 150, 25, 11154176, screenWidth, screenHeight);
        this.userNameField.activate();
    }

    /**
     * Advances one frame. It fires the one-off server list request, animates the map, the pets and
     * the banner, and updates only the widgets the current mode shows.
     */
    public final void update() {
        if (this.refreshCounter < 10) {
            this.refreshCounter++;
            if (this.refreshCounter == 10) {
                MainScreen self = this;
                self.showMessage("Cập nhật danh sách Server", true);
                Network.reset();
                Network.requestServerList();
            }
        }
        MainScreen self = this;
        self.mapScene.update();
        // Compares the offset with its own negation, so the test holds exactly when the horizontal
        // offset is zero or negative.
        if (self.mapScene.getOffsetX() <= (-1) * self.mapScene.getOffsetX()) {
            self.bannerDone = (byte) 1;
        }
        MainScreen self_ = self;
        self_.frameCounter++;
        // The second pet steps on every third frame (counter 3 resets to 0), while the first pet
        // steps on every frame.
        if (self_.frameCounter > 2) {
            self.secondSprite.update();
            self_.frameCounter = 0;
        }
        self_.firstSprite.update();
        // the banner scrolls left, then waits off screen before starting again
        if (self_.bannerDone == 1) {
            // Keeps moving while any part of the banner is still visible or a run is in progress;
            // once bannerX + width reaches 0 or less, the exit time is stored and the banner is
            // hidden.
            if (self_.bannerX + Sprites.banner.width > 0 || self_.bannerShown) {
                self_.bannerX -= 5;
                if (self_.bannerX + Sprites.banner.width <= 0) {
                    self_.bannerTimer = System.currentTimeMillis();
                    self_.bannerShown = false;
                }
            } else if (System.currentTimeMillis() - self_.bannerTimer >= 3500) {
                self_.bannerShown = true;
                self_.bannerX = screenWidth;
                self_.bannerTimer = System.currentTimeMillis();
            }
        }
        if (messageBox != null) {
            messageBox.update();
        }
        // Only focused fields get update calls, and only in form mode; the SMS field is updated
        // only in mode 5.
        if (self.mode == 0) {
            if (self.userNameField.active) {
                self.userNameField.update();
            }
            if (self.passwordField.active) {
                self.passwordField.update();
            }
            if (self.confirmPasswordField.active) {
                self.confirmPasswordField.update();
            }
            if (self.phoneField.active) {
                self.phoneField.update();
            }
        }
        if (self.mode == 5) {
            self.smsTextField.update();
        }
    }

    /**
     * Draws back to front: fill colour, map, background layer, object layer, the two pets,
     * foreground layer, logo, banner, version text, the panel for the current subMode, soft keys,
     * message box, popup menu, and finally the exit dialog. The order decides what covers what.
     */
    public final void paint(Graphics graphics) {
        graphics.setColor(7695423);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        this.mapScene.paint(graphics);
        MapLayers.getInstance().paintBackground(graphics, this.mapScene.getOffsetX(), this.mapScene.getOffsetY());
        MapLayers.getInstance().paintObjects(graphics, this.mapScene.getOffsetX(), this.mapScene.getOffsetY());
        this.secondSprite.paint(graphics, this.mapScene.getOffsetX(), this.mapScene.getOffsetY());
        this.firstSprite.paint(graphics, this.mapScene.getOffsetX(), this.mapScene.getOffsetY());
        MapLayers.getInstance().paintForeground(graphics, this.mapScene.getOffsetX(), this.mapScene.getOffsetY());
        // Anchor 36 is Graphics.BOTTOM | Graphics.LEFT, so the logo sits with its lower-left
        // corner at (logoX, logoY).
        graphics.drawImage(this.logoImage, this.logoX, this.logoY, 36);
        if (this.bannerShown || this.bannerDone != 1) {
            // Draws a 193 × 72 area that starts at (0, 128) in the objects image. Its bottom-left
            // corner is at the banner's x on the map's ground line.
            graphics.drawRegion(this.objectsImage, 0, 128, 193, 72, 0, this.bannerX, this.mapScene.getOffsetY() + this.mapScene.groundY, 36);
        }
        Fonts.small.drawString(graphics, Strings.get(4) + version, screenWidth - 10, 5, 2);
        switch (this.subMode) {
            case 0:
                graphics.setColor(this.palette[3]);
                graphics.fillRoundRect(this.panelX, this.panelY, this.panelWidth, this.loginPanelHeight, 20, 20);
                graphics.setColor(this.palette[0]);
                graphics.drawRoundRect(this.panelX, this.panelY, this.panelWidth, this.loginPanelHeight, 20, 20);
                graphics.setColor(this.palette[2]);
                graphics.fillRoundRect(this.panelX + 3, this.panelY + 3, this.panelWidth - 6, this.loginPanelHeight - 6, 15, 15);
                graphics.setColor(this.palette[0]);
                graphics.drawRoundRect(this.panelX + 3, this.panelY + 3, this.panelWidth - 6, this.loginPanelHeight - 6, 15, 15);
                Fonts.normal.drawString(graphics, Strings.get(20), this.userNameField.x - 5, this.userNameField.y + 5, 2);
                Fonts.normal.drawString(graphics, Strings.get(22), this.passwordField.x - 5, this.passwordField.y + 5, 2);
                this.userNameField.paint(graphics);
                this.passwordField.paint(graphics);
                this.rememberBox.paint(graphics);
                break;
            case 1:
                graphics.setColor(this.palette[3]);
                graphics.fillRoundRect(this.panelX, this.panelY, this.panelWidth, this.registerPanelHeight, 20, 20);
                graphics.setColor(this.palette[0]);
                graphics.drawRoundRect(this.panelX, this.panelY, this.panelWidth, this.registerPanelHeight, 20, 20);
                graphics.setColor(this.palette[2]);
                graphics.fillRoundRect(this.panelX + 3, this.panelY + 3, this.panelWidth - 6, this.registerPanelHeight - 6, 15, 15);
                graphics.setColor(this.palette[0]);
                graphics.drawRoundRect(this.panelX + 3, this.panelY + 3, this.panelWidth - 6, this.registerPanelHeight - 6, 15, 15);
                Fonts.normal.drawString(graphics, Strings.get(20), this.userNameField.x - 5, this.userNameField.y + 5, 2);
                Fonts.normal.drawString(graphics, Strings.get(22), this.passwordField.x - 5, this.passwordField.y + 5, 2);
                Fonts.normal.drawString(graphics, Strings.get(19), this.confirmPasswordField.x - 5, this.confirmPasswordField.y + 5, 2);
                Fonts.normal.drawString(graphics, Strings.get(33), this.phoneField.x - 5, this.phoneField.y + 5, 2);
                Fonts.normal.drawString(graphics, Strings.get(379), this.passwordField.x + 35, this.phoneField.y + 30, 1);
                Fonts.normal.drawString(graphics, Strings.get(380), this.passwordField.x + 38, this.phoneField.y + 43, 1);
                this.userNameField.paint(graphics);
                this.passwordField.paint(graphics);
                this.confirmPasswordField.paint(graphics);
                this.phoneField.paint(graphics);
                break;
            case 3:
                this.infoPanel.paint(graphics);
                break;
            case 4:
                graphics.setColor(this.palette[3]);
                graphics.fillRoundRect(this.panelX, this.serverPanelY, this.panelWidth, 75, 20, 20);
                graphics.setColor(this.palette[0]);
                graphics.drawRoundRect(this.panelX, this.serverPanelY, this.panelWidth, 75, 20, 20);
                graphics.setColor(this.palette[2]);
                graphics.fillRoundRect(this.panelX + 3, this.serverPanelY + 3, this.panelWidth - 6, 69, 15, 15);
                graphics.setColor(this.palette[0]);
                graphics.drawRoundRect(this.panelX + 3, this.serverPanelY + 3, this.panelWidth - 6, 69, 15, 15);
                Fonts.normal.drawString(graphics, Strings.get(21), this.panelX + (this.panelWidth >> 1), this.serverPanelY + 10, 1);
                // The SMS field's y is moved into the SMS panel on every frame before it is drawn,
                // overriding the position layoutFields gave it.
                this.smsTextField.setY(this.serverPanelY + 30);
                this.smsTextField.paint(graphics);
                break;
            case 5:
                if (this.serverList != null) {
                    this.serverList.paint(graphics);
                    break;
                }
                break;
        }
        // In form mode the labels are recomputed on every frame, so they follow focus changes:
        // pseudo-state 2 is used while the remember box on the login form has focus.
        if (this.mode == 0) {
            if (this.selectedIndex == 2 && this.subMode == 0) {
                updateSoftKeys((byte) 2);
            } else {
                updateSoftKeys((byte) 0);
            }
        }
        Fonts.bold.drawString(graphics, this.softKeyLabels[0], 5, screenHeight - this.bottomBarHeight + 5, 0);
        Fonts.bold.drawString(graphics, this.softKeyLabels[1], screenWidth >> 1, screenHeight - this.bottomBarHeight + 5, 1);
        Fonts.bold.drawString(graphics, this.softKeyLabels[2], screenWidth - 5, screenHeight - this.bottomBarHeight + 5, 2);
        if (messageBox != null) {
            messageBox.paint(graphics);
        }
        if (this.showMenu) {
            this.menuList.paint(graphics);
        }
        // Exit dialog: a 200 × 60 frame near the bottom, the question text, and the current choice
        // between brackets; keys 14 and 15 change the choice in handleKey.
        if (this.mode == 6) {
            graphics.setColor(this.palette[3]);
            graphics.fillRoundRect(this.dialogX, this.dialogY, 200, 60, 20, 20);
            graphics.setColor(this.palette[0]);
            graphics.drawRoundRect(this.dialogX, this.dialogY, 200, 60, 20, 20);
            graphics.setColor(this.palette[2]);
            graphics.fillRoundRect(this.dialogX + 3, this.dialogY + 3, 194, 54, 15, 15);
            graphics.setColor(this.palette[0]);
            graphics.drawRoundRect(this.dialogX + 3, this.dialogY + 3, 194, 54, 15, 15);
            Fonts.small.drawString(graphics, this.dialogMessage, screenWidth >> 1, screenHeight - 55, 1);
            graphics.setColor(this.palette[3]);
            graphics.fillRoundRect(this.dialogTextX, screenHeight - 35, 193, 20, 0, 0);
            Fonts.small.drawString(graphics, "(", this.dialogButtonX, this.dialogButtonY, 1);
            Fonts.small.drawString(graphics, this.dialogOptions[this.dialogOptionIndex], screenWidth >> 1, this.dialogButtonY, 1);
            Fonts.small.drawString(graphics, ")", this.dialogButtonX + 40, this.dialogButtonY, 1);
        }
    }

    /**
     * Sends each key to the handler for the current mode. Each branch either changes fields and
     * focus, or moves to another mode and refreshes the soft keys to match.
     */
    public final void handleKey(int keyCode) {
        switch (this.mode) {
            case 0: {
                int key = keyCode;
                MainScreen self = this;
                // While the server list is open in form mode, keys go to the server list and not
                // to the text fields.
                if (self.subMode == 5) {
                    self.updateSoftKeys((byte) 10);
                    self.handleServerCommand(key);
                    return;
                }
                // The key goes to every active field first; afterwards, the switch below can move
                // focus or submit.
                if (self.userNameField.active) {
                    self.userNameField.handleKey(key, KeyState.lastKey);
                }
                if (self.passwordField.active) {
                    self.passwordField.handleKey(key, KeyState.lastKey);
                }
                if (self.confirmPasswordField.active) {
                    self.confirmPasswordField.handleKey(key, KeyState.lastKey);
                }
                if (self.phoneField.active) {
                    self.phoneField.handleKey(key, KeyState.lastKey);
                }
                switch (key) {
                    case 12:
                        // Moves focus back one position and wraps: with optionCount 3 and index 0,
                        // the index becomes 3 and then (3 - 1) % 3 = 2.
                        if (self.selectedIndex == 0) {
                            self.selectedIndex = self.optionCount;
                        }
                        self.selectedIndex = (self.selectedIndex - 1) % self.optionCount;
                        self.selectField(self.selectedIndex);
                        return;
                    case 13:
                        self.selectedIndex = (self.selectedIndex + 1) % self.optionCount;
                        self.selectField(self.selectedIndex);
                        return;
                    case 18:
                        if (self.subMode == 0) {
                            // On the login form, position 2 is the remember box, so the key
                            // toggles it and the soft keys are relabelled.
                            if (self.selectedIndex == 2) {
                                self.rememberBox.handleKey(18);
                                self.updateSoftKeys(self.mode);
                                return;
                            }
                            MainScreen self2 = self;
                            if (self.userNameField.getText().length() <= 0) {
                                messageBox.showTimed(Strings.get(34), 2000, false, true);
                                self2.selectField(0);
                                return;
                            }
                            if (self2.passwordField.getText().length() <= 0) {
                                messageBox.showTimed(Strings.get(35), 2000, false, true);
                                self2.selectField(1);
                                return;
                            }
                            // The untrimmed user name is handed to GameScreen2, while the stored
                            // copy below is trimmed.
                            GameScreen2.playerName = self2.userNameField.getText();
                            // Credentials are saved only when "remember" is checked; the password
                            // is trimmed and encrypted before it is stored.
                            if (self2.rememberBox.checked) {
                                MainScreen self_ = self2;
                                GameConfig.userName = self2.userNameField.getText();
                                if (self_.rememberBox.checked) {
                                    Storage.putString("user", self_.userNameField.getText().trim());
                                    Storage.putString("password", Crypto.encrypt(self_.passwordField.getText().trim()));
                                }
                            }
                            // Marks the server pick that follows as a login, so
                            // handleServerCommand calls login.
                            self2.connectMode = (byte) 0;
                            MainScreen self_ = self2;
                            // Without a parsed server list, the code skips the picker and logs in
                            // to the default host, with selectedServerIndex at -1.
                            if (self2.serverNames == null || self_.serverNames.length == 0) {
                                self_.showMessage("Không có danh sách Server | Game sẽ kết nối IP mặc định ", true);
                                selectedServerIndex = -1;
                                self_.login();
                                return;
                            }
                            selectedServerIndex = -1;
                            self_.subMode = (byte) 5;
                            self_.mode = (byte) 10;
                            self_.updateSoftKeys(self_.mode);
                            messageBox.close();
                            // Builds a fresh picker; each row's id is the server's index, which
                            // handleServerCommand reads back with getSelectedId, and the row also
                            // gets that server's status.
                            self_.serverList = new OptionListPanel();
                            for (int serverIndex = 0; serverIndex < self_.serverNames.length; serverIndex++) {
                                self_.serverList.addItem(0, Strings.get(337), self_.serverNames[serverIndex], serverIndex, self_.serverStatuses[serverIndex]);
                            }
                            return;
                        } else if (self.subMode == 1) {
                            MainScreen self_ = self;
                            // Registration checks run in order and stop at the first failure:
                            // trimmed name of at least 4 characters, name not on the reserved
                            // list, password of at least 3 characters, confirmation equal to the
                            // password, and trimmed phone length from 10 to 15.
                            if (self.userNameField.getText().trim().length() < 4) {
                                self_.showMessage(Strings.get(36), false);
                                self_.selectField(0);
                                return;
                            }
                            boolean isReserved = false;
                            for (int nameIndex = 0; nameIndex < reservedUserNames.length; nameIndex++) {
                                // The trimmed name is lower-cased before the comparison, so case
                                // and surrounding spaces do not get around the reserved list.
                                if (reservedUserNames[nameIndex] != null && reservedUserNames[nameIndex].equals(self_.userNameField.getText().trim().toLowerCase())) {
                                    isReserved = true;
                                    break;
                                }
                            }
                            if (isReserved) {
                                self_.showMessage(Strings.get(37), false);
                                self_.userNameField.setText("");
                                self_.selectField(0);
                                return;
                            }
                            if (self_.passwordField.getText().length() < 3) {
                                self_.showMessage(Strings.get(38), false);
                                self_.selectField(1);
                                return;
                            } else if (!self_.passwordField.getText().equals(self_.confirmPasswordField.getText())) {
                                self_.showMessage(Strings.get(39), false);
                                // A mismatch sends focus to the confirm field if that field is
                                // empty, and to the password field otherwise.
                                if (self_.confirmPasswordField.getText().length() <= 0) {
                                    self_.selectField(2);
                                    return;
                                } else {
                                    self_.selectField(1);
                                    return;
                                }
                            } else if (self_.phoneField.getText().trim().length() < 10 || self_.phoneField.getText().trim().length() > 15) {
                                self_.showMessage("Số điện thoại phải|từ 10 đến 15 số", false);
                                return;
                            } else {
                                self_.showMessage(Strings.get(45), true);
                                // Registration connects to whatever selectedServerIndex currently
                                // holds, or to the default host when it is -1.
                                self_.connectToServer();
                                Network.reset();
                                Network.register(self_.userNameField.getText().trim(), self_.passwordField.getText().trim(), "", "", (byte) 1, "", "", "", self_.phoneField.getText().trim(), "", "");
                                return;
                            }
                        } else {
                            return;
                        }
                    case 19:
                        // On the login form this key opens the popup menu. On the register form it
                        // goes back to login and puts back the values saved when register opened.
                        if (self.subMode == 0) {
                            self.menuList.setVisible(true);
                            self.showMenu = true;
                            self.mode = (byte) 1;
                        } else if (self.subMode == 1) {
                            self.subMode = (byte) 0;
                            self.layoutFields();
                            self.updateLayout();
                            self.selectField(0);
                            // Saved values of one character or less are not put back.
                            if (self.savedUser.length() > 1) {
                                self.userNameField.setText(self.savedUser);
                            }
                            if (self.savedPassword.length() > 1) {
                                self.passwordField.setText(self.savedPassword);
                            }
                        }
                        self.updateSoftKeys(self.mode);
                        return;
                    default:
                        return;
                }
            }
            case 1: {
                int key = keyCode;
                MainScreen self = this;
                switch (key) {
                    case 18:
                    case 19:
                        self.showMenu = false;
                        self.menuList.setVisible(false);
                        // Exactly one of the following index checks matches the menu row that was
                        // chosen; the order is the one used when the menu was filled in init.
                        if (self.menuList.getSelectedIndex() == 0) {
                            self.subMode = (byte) 1;
                            self.mode = (byte) 0;
                            self.layoutFields();
                            self.updateLayout();
                            self.selectField(0);
                            // Takes a copy of the login values before the fields are cleared, so
                            // that leaving the register form can restore them.
                            self.savedUser = self.userNameField.getText();
                            self.savedPassword = self.passwordField.getText();
                            Log.print("OPEN REGISTER .................. (OK)");
                            self.userNameField.reset();
                            self.passwordField.reset();
                            self.confirmPasswordField.reset();
                            self.passwordField.setText("");
                            self.confirmPasswordField.setText("");
                            self.phoneField.reset();
                        }
                        if (self.menuList.getSelectedIndex() == 2) {
                            self.subMode = (byte) 3;
                            self.mode = (byte) 3;
                        }
                        if (self.menuList.getSelectedIndex() == 1) {
                            self.subMode = (byte) 4;
                            self.mode = (byte) 5;
                            self.smsTextField.activate();
                        }
                        if (self.menuList.getSelectedIndex() == 3) {
                            Log.print("XOA BO NHO TAM.....");
                            messageBox.showTimed("Đang xóa bộ nhớ tạm ..", 30, true, false);
                            clearTempMemory();
                            self.mode = (byte) 0;
                            self.userNameField.activate();
                        }
                        if (self.menuList.getSelectedIndex() == 4) {
                            self.refreshServerList();
                        }
                        if (self.menuList.getSelectedIndex() == 5) {
                            self.mode = (byte) 6;
                            self.updateSoftKeys(self.mode);
                        }
                        self.updateSoftKeys(self.mode);
                        return;
                    case 20:
                        self.mode = (byte) 0;
                        self.showMenu = false;
                        self.menuList.setVisible(false);
                        self.updateSoftKeys(self.mode);
                        return;
                    default:
                        self.menuList.handleKey(key);
                        return;
                }
            }
            case 3:
                // The settings panel gets every key first; key 19 then throws away changes by
                // reloading, while key 20 saves. Both return to the login form.
                this.infoPanel.handleKey(keyCode);
                if (keyCode == 19) {
                    this.infoPanel.reload();
                    this.mode = (byte) 0;
                    this.subMode = (byte) 0;
                    updateSoftKeys(this.mode);
                }
                if (keyCode == 20) {
                    this.infoPanel.saveSettings();
                    this.mode = (byte) 0;
                    this.subMode = (byte) 0;
                    updateSoftKeys(this.mode);
                    return;
                }
                return;
            case 4: {
                int key = keyCode;
                MainScreen self = this;
                switch (key) {
                    case 20:
                        // The message is closed only when the box reports that it is closable;
                        // sticky messages stay until code closes them.
                        if (messageBox.isClosable()) {
                            messageBox.close();
                            self.mode = (byte) 0;
                            self.updateSoftKeys(self.mode);
                            return;
                        }
                        return;
                    default:
                        return;
                }
            }
            case 5:
                // The field gets the key first, so text typed on this key is already there before
                // any send below.
                this.smsTextField.handleKey(keyCode, KeyState.lastKey);
                switch (keyCode) {
                    case 18:
                        String text;
                        // Blank text sends nothing; in both cases the code falls through to case
                        // 19, which returns to the login form.
                        if ((text = this.smsTextField.getText().trim()) != null && text.length() > 0) {
                            try {
                                String address = SmsConfig.get(8);
                                String prefix = SmsConfig.get(9);
                                SmsSender.send(prefix + " " + text, "sms://" + address);
                                messageBox.showTimed(Strings.get(48), 3000, false, true);
                            } catch (Exception e) {
                                messageBox.showTimed(Strings.get(49), 3000, false, true);
                            }
                        }
                    case 19:
                        this.mode = (byte) 0;
                        this.subMode = (byte) 0;
                        updateSoftKeys(this.mode);
                        return;
                    default:
                        return;
                }
            case 6: {
                int key = keyCode;
                MainScreen self = this;
                switch (key) {
                    case 14:
                        // Moving back from option 0 wraps to the last option; with the two options
                        // set up in init, that is option 1.
                        if (self.dialogOptionIndex == 0) {
                            self.dialogOptionIndex = self.dialogOptions.length - 1;
                            return;
                        } else {
                            self.dialogOptionIndex--;
                            return;
                        }
                    case 15:
                        self.dialogOptionIndex = (self.dialogOptionIndex + 1) % self.dialogOptions.length;
                        return;
                    case 18:
                        // Option 0 stops the network and quits; any other option just closes the
                        // dialog.
                        if (self.dialogOptionIndex == 0) {
                            Network.exiting = true;
                            Network.stop();
                            exitGame();
                            return;
                        } else {
                            self.mode = (byte) 0;
                            self.updateSoftKeys(self.mode);
                            return;
                        }
                    default:
                        return;
                }
            }
            case 8:
                switch (keyCode) {
                    case 18:
                        try {
                            String address = SmsConfig.get(0);
                            String prefix = SmsConfig.get(1);
                            if (address != null) {
                                // Sends the configured prefix followed by the trimmed user name;
                                // when SmsConfig entry 0 is null, nothing is sent and no message
                                // is shown.
                                SmsSender.send(prefix + " " + this.userNameField.getText().trim(), "sms://" + address);
                                showMessage(Strings.get(48), false);
                            }
                            return;
                        } catch (Exception e) {
                            showMessage(Strings.get(49), false);
                            return;
                        }
                    case 20:
                        if (messageBox.isClosable()) {
                            messageBox.close();
                            this.mode = (byte) 0;
                            updateSoftKeys(this.mode);
                            return;
                        }
                        return;
                    default:
                        return;
                }
            case 9: {
                switch (keyCode) {
                    case 18:
                    case 19:
                        // Before the download page opens, stored item and farm slots and the
                        // server entry are deleted; then the code waits one second on this thread.
                        Log.print("XOA BO NHO TAM.....");
                        clearTempMemory();
                        try {
                            GMain.gMidlet.platformRequest(downloadUrl);
                        } catch (ConnectionNotFoundException e) {
                            showMessage(Strings.get(150), false);
                        }
                        try {
                            Thread.sleep(1000);
                            return;
                        } catch (InterruptedException e) {
                            return;
                        }
                    case 20:
                        Network.exiting = true;
                        Network.stop();
                        exitGame();
                        return;
                    default:
                        return;
                }
            }
            case 10:
                handleServerCommand(keyCode);
                return;
            default:
                return;
        }
    }

    /**
     * Takes focus away from every field and the remember box, then gives it to the one widget that
     * matches the index in the current subMode. An index with no widget there, such as 3 on the
     * login form, leaves nothing focused.
     */
    private void selectField(int index) {
        this.selectedIndex = index;
        this.confirmPasswordField.active = false;
        this.passwordField.active = false;
        this.userNameField.active = false;
        this.phoneField.active = false;
        this.rememberBox.focused = false;
        switch (index) {
            case 0:
                this.userNameField.activate();
                return;
            case 1:
                this.passwordField.activate();
                return;
            case 2:
                if (this.subMode == 0) {
                    this.rememberBox.focused = true;
                    return;
                } else if (this.subMode == 1) {
                    this.confirmPasswordField.activate();
                    return;
                } else {
                    return;
                }
            case 3:
                if (this.subMode == 1) {
                    this.phoneField.activate();
                    return;
                } else {
                    return;
                }
            default:
                return;
        }
    }

    /**
     * Any existing or pending connection is closed and stopped first. The target is the picked
     * server when selectedServerIndex is 0 or more, and the first configured host and port
     * otherwise; host and port are each passed twice to Network.connect.
     */
    private void connectToServer() {
        if (NetworkSession.connected || NetworkSession.connecting) {
            Network.close();
            Network.stop();
        }
        String host = ServerConfig.hosts[0];
        int port = ServerConfig.ports[0];
        if (selectedServerIndex >= 0) {
            host = this.serverHosts[selectedServerIndex];
            port = this.serverPorts[selectedServerIndex];
        }
        Log.print(" Connect to " + host + " : " + port);
        Network.connect(host, host, port, port);
    }

    /**
     * Connects, resets network state, sends the trimmed credentials, keeps the password for
     * MenuLauncher, and then waits in mode 4 behind a sticky message until the reply arrives.
     */
    private void login() {
        connectToServer();
        Network.reset();
        Network.login(this.userNameField.getText().trim(), this.passwordField.getText().trim());
        MenuLauncher.currentPassword = this.passwordField.getText().trim();
        messageBox.show(Strings.get(1), true);
        this.mode = (byte) 4;
        updateSoftKeys(this.mode);
    }

    /**
     * Returns to the login form and lays it out again; the remember box is rebuilt from the
     * current field contents.
     */
    public final void resetToMain() {
        this.subMode = (byte) 0;
        this.mode = (byte) 0;
        updateSoftKeys(this.mode);
        layoutFields();
        updateLayout();
    }

    /**
     * Shows a non-sticky prompt and moves to mode 8, where key 18 sends the account SMS and key 20
     * closes the prompt.
     */
    public final void showSmsConfirm() {
        messageBox.show(Strings.get(46), false);
        this.mode = (byte) 8;
        updateSoftKeys(this.mode);
    }

    /**
     * Deletes the storage keys piItem0..piItem99 and piFarm0..piFarm99, 200 keys in all, plus
     * "srv".
     */
    private static void clearTempMemory() {
        String itemKey = "piItem";
        String farmKey = "piFarm";
        for (int slot = 0; slot < 100; slot++) {
            Storage.delete(itemKey + slot);
            Storage.delete(farmKey + slot);
        }
        Storage.delete("srv");
    }

    /**
     * Loads the objects image and logo, then places and starts the two pets with their name labels
     * 20 px below them. An IOException stops the loading at the point where it happens, so later
     * fields can stay null.
     */
    private void loadImages() {
        try {
            this.objectsImage = Image.createImage("/mapobj/objGame.png");
            this.logoImage = Image.createImage("/logo2.png");
            // The subtraction runs before the shift, so this centres the logo: with screenWidth
            // 240 and a 100 px logo, logoX is (240 - 100) >> 1 = 70.
            this.logoX = screenWidth - this.logoImage.getWidth() >> 1;
            this.logoY = this.panelY + 1;
            this.firstSprite = new Pet("IYeu", -1, (byte) 0);
            this.secondSprite = new Pet("VIVOO", -1, (byte) 1);
            this.secondSprite.setPosition(347, 270);
            this.firstSprite.setPosition(262, 247);
            this.secondSprite.direction = 0;
            this.firstSprite.direction = 0;
            this.secondSprite.frameIndex = 0;
            this.firstSprite.frameIndex = 0;
            this.secondSprite.setAction(PetFactory.createAction(this.secondSprite, (byte) 3));
            this.firstSprite.setAction(PetFactory.createAction(this.firstSprite, (byte) 2));
            this.firstSprite.getNameLabel().setVisible(true);
            this.firstSprite.getNameLabel().setPosition(this.firstSprite.getX(), this.firstSprite.getY() + 20);
            this.secondSprite.getNameLabel().setVisible(true);
            this.secondSprite.getNameLabel().setPosition(this.secondSprite.getX(), this.secondSprite.getY() + 20);
        } catch (IOException e) {
        }
    }

    // "0;url;notice" announces an update, otherwise each entry is "name|host:port:a.b.status"
    public final void parseServerList(String data) {
        // The first part decides the format. Example: "x;Alpha|h1:5000:a.b.1" gives one server
        // with name "Alpha", host "h1", port 5000, address "a/b/1" and status 1.
        String[] parts = Fonts.split(data, ";");
        Log.print("-----------------------------------------------");
        if (parts[0].equals("0")) {
            downloadUrl = parts[1];
            noticeText = parts[2];
        } else {
            // All five arrays get one slot per entry after the first part, so the same index finds
            // a server in each of them; empty entries leave null and 0 in their slots.
            this.serverHosts = new String[parts.length - 1];
            this.serverNames = new String[parts.length - 1];
            this.serverPorts = new int[parts.length - 1];
            this.serverAddresses = new String[parts.length - 1];
            this.serverStatuses = new int[parts.length - 1];
            for (int index = 0; index < parts.length - 1; index++) {
                if (parts[index + 1] != null && parts[index + 1].length() > 0) {
                    String[] entry = Fonts.split(parts[index + 1], "|");
                    this.serverNames[index] = entry[0];
                    String[] hostInfo = Fonts.split(entry[1], ":");
                    this.serverHosts[index] = hostInfo[0];
                    this.serverPorts[index] = Integer.parseInt(hostInfo[1]);
                    String[] ipParts = Fonts.split(hostInfo[2], ".");
                    this.serverAddresses[index] = ipParts[0] + "/" + ipParts[1] + "/" + ipParts[2];
                    this.serverStatuses[index] = Integer.parseInt(ipParts[2]);
                    Log.print("Server " + index + " : " + this.serverNames[index] + " IP = " + this.serverHosts[index] + " PORT = " + this.serverPorts[index] + " STATUS = " + this.serverStatuses[index]);
                }
            }
        }
        Log.print("------------------------------------------------------------");
    }

    /**
     * Reply -15 to Network.requestServerList: parses the list, then either opens the update
     * prompt ("0;url;notice"), refreshes the open server list, or returns to the form.
     */
    public final void onServerList(String data) {
        // The parse always happens, but the screen changes only while a "waiting" message is open
        // in mode 4; otherwise the new data just sits in the fields until it is used.
        parseServerList(data);
        if (messageBox == null || this.mode != 4) {
            return;
        }
        messageBox.close();
        // An update reply replaces everything else with the download prompt, and refreshRequested
        // is left as it was.
        if (downloadUrl != null && noticeText != null && data.startsWith("0;")) {
            showDownloadPrompt(noticeText, true);
            return;
        }
        // If the picker was open, it is rebuilt from the new list and the screen returns to mode
        // 10. Otherwise the form comes back, and a pendingMessage queued earlier is shown once and
        // then cleared.
        if (this.subMode == 5 && this.serverNames != null) {
            this.serverList = new OptionListPanel();
            for (int serverIndex = 0; serverIndex < this.serverNames.length; serverIndex++) {
                this.serverList.addItem(0, Strings.get(337), this.serverNames[serverIndex], serverIndex, this.serverStatuses[serverIndex]);
            }
            this.mode = (byte) 10;
            updateSoftKeys(this.mode);
        } else {
            showMainMenu();
            if (pendingMessage != null) {
                showMessage(pendingMessage, false);
                pendingMessage = null;
            }
        }
        this.refreshRequested = false;
    }

    /**
     * The picker gets every key first, so its selection is current before key 18 reads it. Key 18
     * connects to the chosen server, key 19 fetches the list again, and key 20 closes the picker
     * and returns to the login form.
     */
    private void handleServerCommand(int keyCode) {
        this.serverList.handleKey(keyCode);
        switch (keyCode) {
            case 18:
                selectedServerIndex = this.serverList.getSelectedId();
                LoadingState.pendingLabel = ".. Đảo " + this.serverNames[selectedServerIndex] + " ..";
                // A status of 0 refuses the server with a short timed message and leaves the
                // picker open.
                if (this.serverStatuses[selectedServerIndex] == 0) {
                    messageBox.showTimed("Server đang quá tải. Vui lòng chọn Server khác, hoặc cập nhập lại", 1500, false, true);
                    return;
                }
                if (this.connectMode == 0) {
                    login();
                }
                if (this.connectMode == 1) {
                    messageBox.show(Strings.get(45), true);
                    // The registration path clears the pick before it connects, so registration
                    // always goes to the default host.
                    selectedServerIndex = -1;
                    connectToServer();
                    Network.reset();
                    Network.register(this.userNameField.getText().trim(), this.passwordField.getText().trim(), "", "", (byte) 1, "", "", "", this.phoneField.getText().trim(), "", "");
                }
                if (this.connectMode == 2) {
                    return;
                }
                return;
            case 19:
                refreshServerList();
                return;
            case 20:
                updateSoftKeys((byte) 0);
                this.mode = (byte) 0;
                this.subMode = (byte) 0;
                return;
            default:
                return;
        }
    }

    public final void showMainMenu() {
        this.mode = (byte) 0;
        updateSoftKeys(this.mode);
    }

    /**
     * Shows a sticky "updating" message and sends a new server list request; the reply goes to
     * onServerList, which acts only while mode is still 4.
     */
    private void refreshServerList() {
        this.refreshRequested = true;
        Log.print("Refresh List Server");
        showMessage("Cập nhật danh sách Server", true);
        this.mode = (byte) 4;
        updateSoftKeys(this.mode);
        Network.reset();
        Network.requestServerList();
    }
}
