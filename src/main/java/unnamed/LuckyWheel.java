/*
 * Runs a lucky-wheel screen. Construction asks the server for the wheel, and showWheel stores the
 * spin cost and six prize amounts. Twelve slots sit on a circle around the screen center, with
 * prize images on even indices and plain balls on odd ones, and spinIndex marks the pointer. The
 * middle action first confirms the cost, then requests a spin. setResult stores the slot value to
 * land on, initRound starts the pointer and a 30-second countdown, and a stop or timeout makes
 * update stretch the step delay to 1024 ms, halt on the target and show the result message. Most
 * spin state is static and reached through instance.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LuckyWheel extends Core.Screen {
    private String title;
    private String[] buttonLabels;
    private int bet;
    private int drawX;
    private int drawY;
    private Image backgroundImage;
    private Image topImage;
    private Image bottomImage;
    private Image[] prizeImages;
    private Image[] bigPrizeImages;
    private static Image ballImage;
    private static Image ballHighlightImage;
    private static Image centerImage;
    /**
     * When not -1, its number is drawn under the center image.
     */
    private static int selectedIndex = -1;
    private static int slotCount = 12;
    /**
     * Portrait screens get 60 when narrower than 200 pixels and 90 otherwise; landscape and square
     * screens get 75. For example, 176x208 gives 60, 240x320 gives 90 and 320x240 gives 75.
     */
    private static int wheelRadius = screenWidth < screenHeight ? (screenWidth < 200 ? 60 : 90) : 75;
    /**
     * Only the first spin on this screen asks the player to confirm the cost.
     */
    private boolean firstSpin = true;
    /**
     * Slot under the pointer, 0 to 11, or -1 before the first step.
     */
    private static int spinIndex = -1;
    /**
     * Milliseconds between pointer steps; -1 means the wheel is not spinning.
     */
    private static int spinDelay = -1;
    /**
     * Milliseconds added to spinDelay per frame once stopping begins. At 0 the wheel keeps its
     * speed, and while it is non-zero it grows by 6 every accelInterval.
     */
    private static int spinSpeed = 0;
    /**
     * Step delay at which the wheel may come to rest.
     */
    private static int maxSpinSpeed = 1024;
    private static int accelInterval = 2000;
    private static long lastSpinTime = 0L;
    private static long lastFrameTime = 0L;
    private static long lastAccelTime = 0L;
    /**
     * Set when the wheel halts; the result message follows one second later.
     */
    private static boolean resultReady = false;
    /**
     * Selects how handleKey reacts and which labels setLabels shows.
     */
    private static byte screenState;
    private static final byte STATE_IDLE = 0;
    private static final byte STATE_MESSAGE = 1;
    private static final byte STATE_PLAY = 2;
    private static final byte STATE_CONFIRM_PLAY = 3;
    private static final byte STATE_CONFIRM_SMS = 4;
    public static LuckyWheel instance;

    private MessageBox dialog;
    private long spinStartTime = 0L;
    /**
     * PRIZE_SLOTS value the wheel must stop on; -1 lets it stop on any slot.
     */
    private int targetPrize = -1;
    private String resultMessage = "";
    /**
     * Indexed by PRIZE_SLOTS values: entry 0 labels the odd slots and entries 1 to 6 label the
     * prize slots.
     */
    public static final String[] PRIZE_NAMES = new String[] {
        "Trượt",
        "\u0110\u1eb7c bi\u1ec7t",
        "Nh\u1EA5t",
        "Nhì",
        "Ba",
        "Tư",
        "Khuyến khích"
    };
    /**
     * Per slot, an index into PRIZE_NAMES; prize value k uses image k-1. For example, slot 6 holds
     * 1 and draws prizeImages[0], and slot 0 holds 6 and draws prizeImages[5].
     */
    private static int[] PRIZE_SLOTS = new int[] {
        6, 0, 5, 0, 3, 0, 1, 0, 4, 0, 2, 0
    };
    /**
     * Six amounts in prize order, listed by the help text; null until showWheel arrives.
     */
    private static int[] prizeAmounts = null;

    public static void setPrizeAmounts(int[] array) {
        prizeAmounts = array;
    }

    /**
     * A delay of 3 ms makes the pointer step on nearly every frame. The middle label becomes label
     * 318, which both the countdown in paint and key 18 check. Blanking the side labels disables
     * help and exit until the round ends.
     */
    public final void initRound() {
        spinDelay = 3;
        buttonLabels[1] = Strings.get(318);
        buttonLabels[0] = "";
        buttonLabels[2] = "";
        instance.spinStartTime = System.currentTimeMillis();
    }

    public LuckyWheel() {
        instance = this;
        // The wheel NPC opens this screen; the cost of a spin and the prizes come with -460.
        Network.begin();
        Network.requestWheel();
    }

    /** -460: the cost of one spin and the six prize amounts of the open wheel. */
    public static void showWheel(int bet, int[] amounts) {
        setPrizeAmounts(amounts);
        if (instance != null) {
            instance.setBet(bet);
        }
    }

    public final void init() {
        try {
            // The arrays are new, so their images always reload; the static ball images reload
            // only after release() cleared them. An IOException leaves the remaining images null.
            prizeImages = new Image[6];
            prizeImages[0] = (prizeImages[0] == null) ? Image.createImage("/luckyCycle/dac biet.png") : prizeImages[0];
            prizeImages[1] = (prizeImages[1] == null) ? Image.createImage("/luckyCycle/nhat.png") : prizeImages[1];
            prizeImages[2] = (prizeImages[2] == null) ? Image.createImage("/luckyCycle/nhi.png") : prizeImages[2];
            prizeImages[3] = (prizeImages[3] == null) ? Image.createImage("/luckyCycle/ba.png") : prizeImages[3];
            prizeImages[4] = (prizeImages[4] == null) ? Image.createImage("/luckyCycle/tu.png") : prizeImages[4];
            prizeImages[5] = (prizeImages[5] == null) ? Image.createImage("/luckyCycle/khuyen khich.png") : prizeImages[5];
            bigPrizeImages = new Image[6];
            bigPrizeImages[0] = (bigPrizeImages[0] == null) ? Image.createImage("/luckyCycle/bao dac biet.png") : bigPrizeImages[0];
            bigPrizeImages[1] = (bigPrizeImages[1] == null) ? Image.createImage("/luckyCycle/bao nhat.png") : bigPrizeImages[1];
            bigPrizeImages[2] = (bigPrizeImages[2] == null) ? Image.createImage("/luckyCycle/bao nhi.png") : bigPrizeImages[2];
            bigPrizeImages[3] = (bigPrizeImages[3] == null) ? Image.createImage("/luckyCycle/bao ba.png") : bigPrizeImages[3];
            bigPrizeImages[4] = (bigPrizeImages[4] == null) ? Image.createImage("/luckyCycle/bao tu.png") : bigPrizeImages[4];
            bigPrizeImages[5] = (bigPrizeImages[5] == null) ? Image.createImage("/luckyCycle/bao khuyen khich.png") : bigPrizeImages[5];
            ballImage = (ballImage == null) ? Image.createImage("/luckyCycle/bi_1.png") : ballImage;
            ballHighlightImage = (ballHighlightImage == null) ? Image.createImage("/luckyCycle/bi_2.png") : ballHighlightImage;
            centerImage = (centerImage == null) ? ballImage : centerImage;
            backgroundImage = (backgroundImage == null) ? Image.createImage("/luckyCycle/bg.png") : backgroundImage;
            topImage = (topImage == null) ? Image.createImage("/luckyCycle/top.png") : topImage;
            bottomImage = (bottomImage == null) ? Image.createImage("/luckyCycle/bottom.png") : bottomImage;
        } catch (IOException e) {
            e.printStackTrace();
        }
        // buttonLabels and dialog are created here, so setLabels, initRound and paint all need
        // init to have run first.
        title = Strings.get(317);
        buttonLabels = new String[3];
        dialog = new MessageBox(screenWidth, screenHeight);
        // Resets the static spin state, which may still hold values from an earlier screen.
        spinIndex = -1;
        spinDelay = -1;
        spinSpeed = 0;
        resultReady = false;
        screenState = STATE_PLAY;
        setLabels(screenState);
    }

    /**
     * Also clears the static ball and center images, so the next init reloads them. paint needs a
     * fresh init afterwards.
     */
    public final void release() {
        for (int i = 0; i < prizeImages.length; i++) {
            if (prizeImages[i] != null) {
                prizeImages[i] = null;
            }
            if (bigPrizeImages[i] != null) {
                bigPrizeImages[i] = null;
            }
        }
        if (ballImage != null) {
            ballImage = null;
        }
        if (ballHighlightImage != null) {
            ballHighlightImage = null;
        }
        if (centerImage != null) {
            centerImage = null;
        }
        if (backgroundImage != null) {
            backgroundImage = null;
        }
        if (topImage != null) {
            topImage = null;
        }
        if (bottomImage != null) {
            bottomImage = null;
        }
        if (dialog != null) {
            dialog.release();
        }
    }

    /**
     * Key 19 goes with the left label, 18 with the middle one and 20 with the right one, matching
     * drawBottomBar's layout.
     */
    public final void handleKey(int key) {
        if (screenState == STATE_CONFIRM_SMS) {
            if (key == 19) {
                if (dialog.isShowing()) {
                    dialog.hide();
                }
                String num = SmsConfig.get(2);
                String str = SmsConfig.get(3);
                if (GameScreen2.credit > 0) {
                    GameScreen2.sendSmsAsync(new StringBuffer().append(str).append(" ").append(GameScreen2.playerName).append(" ").append(GameScreen2.credit).toString(), new StringBuffer().append("sms://").append(num).toString());
                } else {
                    dialog.showTimed(Strings.get(233), 3000L, false, true);
                }
                screenState = STATE_PLAY;
            }
            if (key == 20) {
                if (dialog.isShowing()) {
                    dialog.hide();
                }
                screenState = STATE_PLAY;
            }
            // Runs on every key in this state, so the labels always match screenState.
            setLabels(screenState);
        } else if (screenState == STATE_MESSAGE) {
            // Only key 18 while the dialog is up returns to play; other keys leave the message
            // open.
            if (key == 18 && dialog.isShowing()) {
                dialog.hide();
                screenState = STATE_PLAY;
            }
            setLabels(screenState);
        } else if (screenState == STATE_CONFIRM_PLAY) {
            if (key == 19) {
                if (dialog.isShowing()) {
                    dialog.hide();
                }
                // Once the cost is accepted, later spins skip the confirmation and go straight to
                // requestSpin.
                this.firstSpin = false;
                Network.begin();
                Network.requestSpin();
                screenState = STATE_PLAY;
            }
            if (key == 20) {
                if (dialog.isShowing()) {
                    dialog.hide();
                }
                screenState = STATE_PLAY;
            }
            setLabels(screenState);
        } else if (screenState == STATE_PLAY) {
            if (key == 19) {
                // Needs a non-blank left label and the amounts from showWheel; the six formatted
                // amounts are joined by '|'.
                if (!buttonLabels[0].equals("") && prizeAmounts != null) {
                    StringBuffer guide = new StringBuffer();
                    guide.append("Gi\u1EA3i \u0111\u1EB7c bi\u1EC7t ").append(BooleanUtil.formatNumber(prizeAmounts[0])).append(" ng\u1ECDc").append("|");
                    guide.append("Gi\u1EA3i nh\u1EA5t ").append(BooleanUtil.formatNumber(prizeAmounts[1])).append(" ng\u1ECDc").append("|");
                    guide.append("Gi\u1EA3i nh\u00EC ").append(BooleanUtil.formatNumber(prizeAmounts[2])).append(" ng\u1ECDc").append("|");
                    guide.append("Gi\u1EA3i ba ").append(BooleanUtil.formatNumber(prizeAmounts[3])).append(" ng\u1ECDc").append("|");
                    guide.append("Gi\u1EA3i t\u01B0 ").append(BooleanUtil.formatNumber(prizeAmounts[4])).append(" ng\u1ECDc").append("|");
                    guide.append("Khuy\u1EBFn kh\u00EDch ").append(BooleanUtil.formatNumber(prizeAmounts[5])).append(" ng\u1ECDc");
                    this.showMessage(guide.toString(), false);
                }
            }
            if (key == 18) {
                // The middle label decides the action: label 319 asks for a spin, and label 318
                // starts stopping the wheel.
                if (this.buttonLabels[1].equals(Strings.get(319))) {
                    if (this.firstSpin) {
                        // Shows the cost, this.bet, and waits for yes or no in STATE_CONFIRM_PLAY.
                        this.dialog.show(new StringBuffer().append("Tham gia quay s\u1ED1 b\u1EA1n s\u1EBD |b\u1ECB tr\u1EEB ").append(BooleanUtil.formatNumber(this.bet)).append(" ng\u1ECDc").toString(), false);
                        screenState = STATE_CONFIRM_PLAY;
                        setLabels(screenState);
                    } else {
                        Network.begin();
                        Network.requestSpin();
                    }
                } else if (this.buttonLabels[1].equals(Strings.get(318))) {
                    // Blanking the label makes repeated presses do nothing while update slows the
                    // wheel by 3 ms per frame, plus 6 more every 2 seconds.
                    spinSpeed = 3;
                    buttonLabels[1] = "";
                }
            }
            if (key == 20) {
                // Exits only while the wheel is idle and the right label is present.
                if (spinDelay == -1 && !buttonLabels[2].equals("")) {
                    // The NPC's action saved the map and the player's spot (GameState.savePosition).
                    GameScreen2.beginLoading();
                    changeScreen((short) 22);
                }
            }
        }
    }

    public final void setResult(int n, String msg) {
        // Adds one to reach the PRIZE_SLOTS value: n = 0 gives 1, which is slot 6, and n = -1
        // gives 0, so the wheel stops on any odd slot.
        instance.targetPrize = n + 1;
        this.resultMessage = msg;
    }

    public final void paint(Graphics graphics) {
        this.drawY = 0;
        this.drawX = 0;
        // Tiles the background row by row until a row starts at or below the screen height.
        while (this.drawY < screenHeight) {
            graphics.drawImage(this.backgroundImage, this.drawX, this.drawY, 20);
            this.drawX += this.backgroundImage.getWidth();
            if (this.drawX > screenWidth) {
                this.drawX = 0;
                this.drawY += this.backgroundImage.getHeight();
            }
        }
        Fonts.highlight.drawString(graphics, this.title, screenWidth / 2, (18 - Fonts.normal.getHeight()) / 2, 1);
        if (centerImage != null) {
            // The bottom 18 pixels are left out, so the center is ((screenHeight - 18) >> 1);
            // drawWheel uses the same center, and anchor 3 centers the image there.
            graphics.drawImage(centerImage, screenWidth >> 1, screenHeight - 18 >> 1, 3);
            if (selectedIndex != -1) {
                StringBuffer sb = new StringBuffer();
                sb.append(selectedIndex);
                sb.append("");
                Fonts.highlight.drawString(graphics, sb.toString(), screenWidth >> 1, (screenHeight >> 1) + (centerImage.getHeight() >> 1), 17);
            }
        }
        this.drawWheel(graphics);
        // Countdown of 30 seconds before the wheel stops on its own.
        if (spinDelay != -1 && buttonLabels[1].equals(Strings.get(318))) {
            // Whole seconds left of 30, rounded down; below zero the wheel stops as if the player
            // had pressed stop.
            int i = (int) Math.floor((30000L - (System.currentTimeMillis() - spinStartTime)) / 1000.0);
            if (i < 0) {
                spinSpeed = 3;
                buttonLabels[1] = "";
            } else {
                String s;
                if (i < 10) {
                    s = new StringBuffer().append("0").append(i).toString();
                } else {
                    s = new StringBuffer().append(i).append("").toString();
                }
                Fonts.highlight.drawString(graphics, s, screenWidth >> 1, (screenHeight - 18 >> 1) - centerImage.getHeight() - 8, 17);
            }
        }
        this.dialog.paint(graphics);
        drawBottomBar(graphics);
    }

    private void drawBottomBar(Graphics graphics) {
        // Tiles the bottom image across a 20-pixel bar, then draws the three labels at left,
        // center and right.
        for (int x = 0; x < screenWidth; x += bottomImage.getWidth()) {
            graphics.drawImage(bottomImage, x, screenHeight - 20, 0);
        }
        Fonts.highlight.drawString(graphics, buttonLabels[0], 5, screenHeight - 20, 0);
        Fonts.highlight.drawString(graphics, buttonLabels[1], screenWidth >> 1, screenHeight - 20, 1);
        Fonts.highlight.drawString(graphics, buttonLabels[2], screenWidth - 5, screenHeight - 20, 2);
    }

    // The spin slows down until the delay reaches its maximum and the pointer rests on the target prize.
    public final void update() {
        if (spinDelay != -1) {
            // The pointer steps once spinDelay milliseconds have passed since its last step.
            if (System.currentTimeMillis() - lastSpinTime >= spinDelay) {
                spinIndex = (spinIndex + 1) % slotCount;
                lastSpinTime = System.currentTimeMillis();
            }
            // With spinSpeed 0 this adds nothing; after a stop it adds spinSpeed whenever at least
            // that many milliseconds passed since the previous frame.
            if (System.currentTimeMillis() - lastFrameTime >= spinSpeed) {
                spinDelay += spinSpeed;
                if (spinDelay > maxSpinSpeed) {
                    spinDelay = maxSpinSpeed;
                }
            }
            // lastAccelTime is set only here, so the first raise can land on the very first frame
            // after a stop.
            if (spinSpeed != 0 && System.currentTimeMillis() - lastAccelTime > accelInterval) {
                spinSpeed += 6;
                lastAccelTime = System.currentTimeMillis();
            }
            lastFrameTime = System.currentTimeMillis();
            if (spinDelay >= maxSpinSpeed) {
                // At the cap the pointer steps about once a second, so reaching a given prize slot
                // can take up to 11 more steps before the wheel halts.
                if (targetPrize == -1 || PRIZE_SLOTS[spinIndex] == targetPrize) {
                    spinDelay = -1;
                    spinSpeed = 0;
                    resultReady = true;
                    // Reused as the start of the one-second pause before the result message.
                    lastSpinTime = System.currentTimeMillis();
                }
            }
        }
        if (resultReady && System.currentTimeMillis() - lastSpinTime > 1000L) {
            showMessage(resultMessage, false);
            resultReady = false;
        }
    }

    /**
     * Slot i sits at x = cx - r sin(30°·i) and y = cy + r cos(30°·i), so slot 0 is at the bottom
     * and slots run clockwise on screen. For example, with r = 90 slot 3 lands at (cx - 90, cy)
     * and slot 6 at (cx, cy - 90).
     */
    private void drawWheel(Graphics graphics) {
        double angle;
        int x;
        int y;
        if (ballImage == null || ballHighlightImage == null) {
            return;
        }
        int cy = screenHeight - 18 >> 1;
        int cx = screenWidth >> 1;
        for (int i = 0; i < slotCount; i++) {
            angle = 1.5707963267948966 + 6.283185307179586 / slotCount * i;
            x = cx + (int) (wheelRadius * Math.cos(angle));
            y = cy + (int) (wheelRadius * Math.sin(1.5707963267948966 - 3.141592653589793 / (slotCount >> 1) * i));
            // Each even slot draws its prize image, with the big version on top while the pointer
            // rests there.
            switch (i) {
                case 0:
                    graphics.drawImage(prizeImages[5], x, y, 3);
                    if (spinIndex == i) {
                        graphics.drawImage(bigPrizeImages[5], x, y, 3);
                    }
                    break;
                case 2:
                    graphics.drawImage(prizeImages[4], x, y, 3);
                    if (spinIndex == i) {
                        graphics.drawImage(bigPrizeImages[4], x, y, 3);
                    }
                    break;
                case 4:
                    graphics.drawImage(prizeImages[2], x, y, 3);
                    if (spinIndex == i) {
                        graphics.drawImage(bigPrizeImages[2], x, y, 3);
                    }
                    break;
                case 6:
                    graphics.drawImage(prizeImages[0], x, y, 3);
                    if (spinIndex == i) {
                        graphics.drawImage(bigPrizeImages[0], x, y, 3);
                    }
                    break;
                case 8:
                    graphics.drawImage(prizeImages[3], x, y, 3);
                    if (spinIndex == i) {
                        graphics.drawImage(bigPrizeImages[3], x, y, 3);
                    }
                    break;
                case 10:
                    graphics.drawImage(prizeImages[1], x, y, 3);
                    if (spinIndex == i) {
                        graphics.drawImage(bigPrizeImages[1], x, y, 3);
                    }
                    break;
                default:
                    // On odd slots the pointer shows as the highlighted ball.
                    graphics.drawImage(spinIndex == i ? ballHighlightImage : ballImage, x, y, 3);
                    break;
            }
            // Prize slots get their name in the highlight font, and odd slots get name 0 in the
            // normal font.
            if (PRIZE_SLOTS[i] != 0) {
                Fonts.highlight.drawString(graphics, PRIZE_NAMES[PRIZE_SLOTS[i]], x, y + 10, 17);
                continue;
            }
            Fonts.normal.drawString(graphics, PRIZE_NAMES[PRIZE_SLOTS[i]], x, y + 10, 17);
        }
    }

    /**
     * Enters STATE_MESSAGE, where the middle label 14 and key 18 close the dialog.
     */
    public final void showMessage(String s, boolean flag) {
        dialog.show(s, false);
        screenState = STATE_MESSAGE;
        setLabels(screenState);
    }

    private void setLabels(byte state) {
        switch (state) {
            case STATE_IDLE:
                buttonLabels[0] = "";
                buttonLabels[1] = "";
                buttonLabels[2] = "";
                break;
            case STATE_MESSAGE:
                buttonLabels[0] = "";
                buttonLabels[1] = Strings.get(14);
                buttonLabels[2] = "";
                break;
            // Only this state sets all three labels; confirm states share the yes and no labels on
            // the sides.
            case STATE_PLAY:
                buttonLabels[1] = Strings.get(319);
                buttonLabels[2] = Strings.get(9);
                buttonLabels[0] = Strings.get(320);
                break;
            case STATE_CONFIRM_PLAY:
            case STATE_CONFIRM_SMS:
                buttonLabels[0] = Strings.get(223);
                buttonLabels[1] = "";
                buttonLabels[2] = Strings.get(224);
                break;
        }
    }

    public final void setBet(int n) {
        this.bet = n;
    }

    /**
     * Enters STATE_CONFIRM_SMS, where key 19 sends the message and key 20 cancels.
     */
    public final void showDialog(String string, boolean flag) {
        this.dialog.show(string, false);
        screenState = STATE_CONFIRM_SMS;
        this.setLabels(screenState);
    }
}
