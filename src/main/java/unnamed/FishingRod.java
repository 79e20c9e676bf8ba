/*
 * Animates a fishing rod point by point, driven by a small state machine. setState picks each
 * state's first frame, update advances frames on every third call and raises the finished flag
 * when the cast or catch run ends, and draw plots the current frame's points as single pixels,
 * mirrored when asked. While drawing it records the hook point, where the catch sprite goes, and
 * it overlays a status label whose height follows waitTicks. Frame data and sprite are static: the
 * first constructor loads them, all rods share them, and release clears them.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FishingRod {

    /**
     * Raised when the start or catch animation passes its last frame; setState clears it again.
     */
    private boolean finished;
    /**
     * In the reel state this shows label 64 until update clears it on the 22nd update after it was
     * set, because the post-increment compares the old count: old values 0 through 20 fail and 21
     * passes.
     */
    public boolean waiting = false;
    private int frameIndex;
    /**
     * Lifts each status label one pixel per count above its 20-pixel offset; reset when waiting
     * ends or when the catch animation ends.
     */
    public int waitTicks = 0;
    private byte state;
    private byte subState;
    /**
     * Counts frame steps in the catch state and wraps to 0 once it passes 8.
     */
    private int cycleCount = 0;
    /**
     * Position in idleFrames or reelFrames; setState does not reset it, so a loop resumes from the
     * old position taken modulo the new table's length.
     */
    private int cycleIndex;
    private static Image sprite = null;
    private static int spriteWidth;
    private static int spriteHeight;
    private int hookX;
    private int hookY;
    /**
     * When set in catch sub-state 1 or 2, the next draw starts one float text near the rod and
     * then clears it.
     */
    public boolean effectPending;
    private int drawX;
    private int drawY;
    private int loopIndex;
    private int tickCounter;
    /**
     * Frame indices looped while idle, going from 10 up to 12 and back through 11.
     */
    private static final byte[] idleFrames = new byte[]{10, 11, 12, 11};
    /**
     * Frame indices looped while reeling, from 13 up to 16 and back down.
     */
    private static final byte[] reelFrames = new byte[]{13, 14, 15, 16, 15, 14};
    /**
     * Per frame and per point: palette index, x offset, y offset. It is null until loaded and
     * again after release.
     */
    private static byte[][][] frameData = null;
    /**
     * RGB colors chosen by each point's first byte; in draw, the fifth entry marks the hook point.
     */
    private static final int[] palette = new int[]{34774, 4264448, 16777215, 14361673, 10199203};
    private static final int STATE_START = 0;
    private static final int STATE_IDLE = 1;
    private static final int STATE_REEL = 2;
    private static final int STATE_CATCH = 3;

    public FishingRod() {
        super();
        // State and frame start at -1, so draw plots nothing until setState chooses a state.
        this.state = -1;
        this.frameIndex = -1;
        if (frameData == null) {
            frameData = loadFrames("/res_cauca/fishing_rod.bin");
        }
        try {
            // A failed image load leaves sprite null, and draw then skips the catch sprite.
            if (sprite == null) {
                sprite = Image.createImage("/res_cauca/ca.png");
                spriteWidth = sprite.getWidth();
                spriteHeight = sprite.getHeight();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // Each frame is a list of points: palette index, x offset, y offset.
    private static byte[][][] loadFrames(String path) {
        try {
            InputStream resourceAsStream = FishingRod.class.getResourceAsStream(path);
            DataInputStream dataInputStream = new DataInputStream(resourceAsStream);
            // Layout: one signed byte for the frame count, then per frame a two-byte point count
            // and three signed bytes per point, so offsets run from -128 to 127. A negative count
            // or a stream that ends early throws, and any exception makes the method return null.
            byte[][][] array = new byte[dataInputStream.readByte()][][];
            for (int i = 0; i < array.length; ++i) {
                short pointCount = dataInputStream.readShort();
                array[i] = new byte[pointCount][3];
                for (int j = 0; j < pointCount; ++j) {
                    array[i][j][0] = dataInputStream.readByte();
                    array[i][j][1] = dataInputStream.readByte();
                    array[i][j][2] = dataInputStream.readByte();
                }
            }
            resourceAsStream.close();
            return array;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Called once per game tick. Start plays frames 0 to 12, then parks on 10 and finishes. Idle
     * and reel loop their tables. Catch steps up to 25 and finishes there.
     */
    public final void update() {
        if (this.state == STATE_START) {
            if (this.tick(2)) ++this.frameIndex;
            // Stepping from 12 to 13 leaves the start run, and the rod parks on frame 10,
            // idleFrames' first entry.
            if (this.frameIndex > 12) {
                this.frameIndex = 10;
                this.finished = true;
            }
        } else if (this.state == STATE_IDLE) {
            if (this.tick(2)) {
                this.cycleIndex = (this.cycleIndex + 1) % idleFrames.length;
                this.frameIndex = idleFrames[this.cycleIndex];
            }
        } else if (this.state == STATE_REEL) {
            if (this.tick(2)) {
                this.cycleIndex = (this.cycleIndex + 1) % reelFrames.length;
                this.frameIndex = reelFrames[this.cycleIndex];
            }
            if (this.waiting && this.waitTicks++ > 20) {
                this.waitTicks = 0;
                this.waiting = false;
            }
        } else if (this.state == STATE_CATCH) {
            // Counts on every update, so the catch label keeps rising until the frame run ends.
            ++this.waitTicks;
            if (this.tick(2)) {
                ++this.frameIndex;
                ++this.cycleCount;
            }
            if (this.cycleCount > 8) {
                this.cycleCount = 0;
            }
            // Holds the last catch frame instead of stepping past the table.
            if (this.frameIndex > 25) {
                this.frameIndex = 25;
                this.finished = true;
                this.waitTicks = 0;
            }
        }
    }

    /**
     * Transform 2 mirrors each x offset around x and is passed on unchanged to drawRegion for the
     * sprite.
     */
    public final void draw(Graphics graphics, int x, int y, int transform) {
        if (this.frameIndex != -1) {
            this.loopIndex = 0;
            while (this.loopIndex < frameData[this.frameIndex].length) {
                graphics.setColor(palette[frameData[this.frameIndex][this.loopIndex][0]]);
                if (transform == 2) {
                    this.drawX = x - frameData[this.frameIndex][this.loopIndex][1];
                } else {
                    this.drawX = x + frameData[this.frameIndex][this.loopIndex][1];
                }
                this.drawY = y + frameData[this.frameIndex][this.loopIndex][2];
                // A point in the fifth palette color becomes the hook; if a frame has several, the
                // last one drawn wins. Frames without such a point keep the previous hook.
                if (palette[frameData[this.frameIndex][this.loopIndex][0]] == 10199203) {
                    this.hookX = this.drawX;
                    this.hookY = this.drawY;
                }
                // In MIDP a drawRect of width and height 0 covers exactly one pixel.
                graphics.drawRect(this.drawX, this.drawY, 0, 0);
                ++this.loopIndex;
            }
        }
        // Each label sits 5 pixels left of and 20 pixels above the anchor, minus waitTicks, so it
        // floats upward as the count grows.
        if (this.waiting && this.state == STATE_REEL) {
            Fonts.highlight.drawString(graphics, Strings.get(64), x - 5, y - 20 - this.waitTicks, 0);
        } else if (this.state == STATE_CATCH && this.subState == 0) {
            Fonts.highlight.drawString(graphics, Strings.get(66), x - 5, y - 20 - this.waitTicks, 0);
        }
        if (this.state == STATE_CATCH && (this.subState == 1 || this.subState == 2)) {
            if (this.effectPending) {
                GameScreen2.instance.showFloatText(x + 10, y - 20 - 3);
                this.effectPending = false;
            }
            Fonts.highlight.drawString(graphics, Strings.get(65), x - 5, y - 20 - this.waitTicks, 0);
            if (sprite != null) {
                // Anchor 20 is TOP|LEFT, so the sprite's corner sits on the hook point recorded by
                // the loop above.
                graphics.drawRegion(sprite, 0, 0, spriteWidth, spriteHeight, transform, this.hookX, this.hookY, 20);
            }
        }
    }

    public final boolean isFinished() {
        return this.finished;
    }

    /**
     * Clears finished and picks the state's first frame. Catch keeps the current frame if it is
     * already 17 or later, so calling this again mid-run does not restart the animation. Any
     * unknown state hides the rod with -1.
     */
    public final void setState(byte state) {
        this.state = state;
        this.finished = false;
        if (this.state == STATE_START) {
            this.frameIndex = 0;
        } else if (this.state == STATE_IDLE) {
            this.frameIndex = 9;
        } else if (this.state == STATE_REEL) {
            this.frameIndex = 13;
        } else if (this.state == STATE_CATCH) {
            if (this.frameIndex < 17) {
                this.frameIndex = 17;
            }
        } else {
            this.frameIndex = -1;
        }
    }

    public final boolean isState(byte value) {
        if (this.state == value) return true;
        return false;
    }

    public final void setSubState(byte subState) {
        this.subState = subState;
    }

    public final byte getSubState() {
        return this.subState;
    }

    /**
     * The counter runs 1, 2, 3, and on 3 it resets and returns true, so frames advance on every
     * third call.
     */
    private boolean tick(int interval) {
        ++this.tickCounter;
        if (this.tickCounter > 2) {
            this.tickCounter = 0;
            return true;
        }
        return false;
    }

    /**
     * Drops the shared frames and sprite so the next constructor reloads them. Until then no rod
     * may draw a frame, since draw reads frameData.
     */
    public static void release() {
        if (sprite != null) {
            sprite = null;
        }
        if (frameData != null) {
            frameData = null;
        }
    }
}
