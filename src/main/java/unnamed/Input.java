package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * Key and pointer state written by the canvas. Bits 0..9 are the digits, 10..14 the game actions
 * up, down, left, right, fire, 15 and 16 the soft keys, 18 and 19 the star and pound keys.
 */
public final class Input {
    public static int keys;
    public static int keysSnapshot;
    public static int pointerX;
    public static int pointerY;
    public static boolean pointerDown;

    public static int toMask(int code) {
        if (code >= Canvas.KEY_NUM0 && code <= Canvas.KEY_NUM9) {
            return 1 << (code - Canvas.KEY_NUM0);
        }
        switch (code) {
            case Canvas.UP:
                return 1024;
            case Canvas.DOWN:
                return 2048;
            case Canvas.LEFT:
                return 4096;
            case Canvas.RIGHT:
                return 8192;
            case Canvas.FIRE:
                return 16384;
            case -6:
                return 32768;
            case -7:
                return 65536;
            case Canvas.KEY_STAR:
                return 262144;
            case Canvas.KEY_POUND:
                return 524288;
        }
        return 0;
    }

    /**
     * True when a key of the mask was pressed since the last clear; those bits are consumed.
     */
    public static boolean isPressed(int mask) {
        if ((keysSnapshot & mask) == 0) {
            return false;
        }
        keysSnapshot &= ~mask;
        return true;
    }

    public static boolean isHeld(int mask) {
        return (keys & mask) != 0;
    }

    /**
     * True when the pointer is down inside the box; the touch is consumed.
     */
    public static boolean isTapped(int x, int y, int w, int h) {
        if (!isTouching(x, y, w, h)) {
            return false;
        }
        pointerDown = false;
        return true;
    }

    public static boolean isTouching(int x, int y, int w, int h) {
        return pointerDown && pointerX >= x && pointerX < x + w && pointerY >= y && pointerY < y + h;
    }

    public static void clear() {
        keysSnapshot = 0;
        keys = 0;
        pointerDown = false;
    }
}
