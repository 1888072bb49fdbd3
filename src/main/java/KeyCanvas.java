/*
 * Base canvas for the game screens: a full-screen GameCanvas that reports a fixed 176 by 208 size.
 * It turns key events into held-key flags and GameCanvas-style direction bits. keyPressed sets the
 * flags and bits, keyReleased clears them all, and getKeyStates returns the stored bits instead of
 * reading the device. Static helpers load images with a fallback and sleep without throwing.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public class KeyCanvas extends GameCanvas {

    public Graphics graphics;
    public boolean leftHeld;
    public boolean rightHeld;
    public boolean selectHeld;
    public boolean starHeld;
    public boolean zeroHeld;
    public boolean oneHeld;
    public boolean threeHeld;
    /**
     * Bit set of UP_PRESSED, DOWN_PRESSED and the like; keyPressed builds it up and keyReleased
     * resets it to 0.
     */
    public int keyStates = 0;
    public Random random;
    /**
     * Codes compared against keyCode in keyPressed; the soft and direction keys use negative
     * device codes, and 42 is the '*' character.
     */
    public int leftSoftKey = -6;
    public int rightSoftKey = -7;
    public int selectKey = -8;
    public int starKey = 42;
    public int leftKey = -3;
    public int rightKey = -4;
    public int upKey = -1;
    public int downKey = -2;
    public int fireKey = -5;

    public KeyCanvas() {
        super(false);
        this.random = new Random(System.currentTimeMillis());
    }

    /**
     * Drawing must wait for this call, since graphics stays null until it takes the off-screen
     * buffer that screens draw into and flush.
     */
    public final void init() {
        setFullScreenMode(true);
        sleepMillis(500);
        graphics = getGraphics();
        repaint();
        graphics.setClip(0, 0, 176, 208);
        repaint();
    }

    public int getKeyStates() {
        return keyStates;
    }

    /**
     * Each press sets every flag afresh, so only the latest key counts as held; the direction bits
     * instead add up until a release.
     */
    public void keyPressed(int keyCode) {
        this.leftHeld = keyCode == this.leftSoftKey;
        this.rightHeld = keyCode == this.rightSoftKey;
        this.selectHeld = keyCode == this.selectKey;
        this.starHeld = keyCode == this.starKey;
        this.oneHeld = keyCode == KEY_NUM1;
        this.threeHeld = keyCode == KEY_NUM3;
        // device keys and the number pad both set GameCanvas key-state bits
        try {
            if (keyCode == this.leftKey) {
                keyStates |= LEFT_PRESSED;
            }
            if (keyCode == this.rightKey) {
                keyStates |= RIGHT_PRESSED;
            }
            if (keyCode == this.upKey) {
                keyStates |= UP_PRESSED;
            }
            if (keyCode == this.downKey) {
                keyStates |= DOWN_PRESSED;
            }
            if (keyCode == this.fireKey) {
                keyStates |= FIRE_PRESSED;
            }
        } catch (Exception ex) {
        }
        // Number keys 4, 6, 2, 8 and 5 set the same bits as left, right, up, down and fire above.
        if (keyCode == KEY_NUM4) {
            keyStates |= LEFT_PRESSED;
        }
        if (keyCode == KEY_NUM6) {
            keyStates |= RIGHT_PRESSED;
        }
        if (keyCode == KEY_NUM2) {
            keyStates |= UP_PRESSED;
        }
        if (keyCode == KEY_NUM8) {
            keyStates |= DOWN_PRESSED;
        }
        if (keyCode == KEY_NUM5) {
            keyStates |= FIRE_PRESSED;
        }
        this.zeroHeld = keyCode == KEY_NUM0;
    }

    /**
     * Any release clears everything, even while another key is still down.
     */
    public void keyReleased(int keyCode) {
        this.leftHeld = false;
        this.rightHeld = false;
        this.selectHeld = false;
        this.starHeld = false;
        this.zeroHeld = false;
        this.oneHeld = false;
        this.threeHeld = false;
        this.keyStates = 0;
    }

    public int getWidth() {
        return 176;
    }

    public int getHeight() {
        return 208;
    }

    public void showNotify() {
    }

    public void hideNotify() {
    }

    /**
     * Polls every 10 ms. With hold true it waits until any direction bit or soft-key flag is set,
     * and with hold false until none is.
     */
    public final void waitUntilKey(boolean hold) {
        boolean ready = false;
        int keys = 0;
        do {
            keys = getKeyStates();
            if (leftHeld || this.rightHeld || this.selectHeld || this.starHeld) {
                keys = 1;
            }
            sleepMillis(10);
            ready = (hold && keys != 0) || (!hold && keys == 0);
        } while (!ready);
    }

    public static void sleepMillis(int ms) {
        try {
            Thread.sleep(ms);
        } catch (Throwable t) {
        }
    }

    /**
     * On failure it prints the path and the trace and returns a blank 1 by 1 image in place of the
     * missing one.
     */
    public static Image loadImage(String path) {
        Image img = null;
        try {
            img = Image.createImage(path);
        } catch (Throwable t) {
            img = Image.createImage(1, 1);
            System.out.println(path);
            t.printStackTrace();
        }
        System.gc();
        return img;
    }

    /**
     * nextInt() % bound keeps the sign of nextInt, so negative results are negated: -17 % 5 is -2,
     * which gives 2. A positive bound yields 0 to bound-1, and a bound of 0 gives 0.
     */
    public final int randomBelow(int bound) {
        int value = bound != 0 ? random.nextInt() % bound : 0;
        return value < 0 ? -value : value;
    }
}
