/*
 * Checks the key layer: toMask gives each digit, action, soft and star/pound key a bit of its own
 * and no bit to other codes; isPressed reads and clears presses latched in keysSnapshot, isHeld
 * only reads the down keys in keys, and pointer taps are consumed the same way.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class InputTest {
    @Test
    public void masksKeepDigitsActionsAndSoftKeysApart() {
        int all = 0;
        // Canvas.UP, DOWN, LEFT, RIGHT and FIRE are MIDP game action numbers (1, 6, 2, 5, 8), not
        // key codes, so they must not collide with the digit characters.
        int[] codes = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', Canvas.UP, Canvas.DOWN, Canvas.LEFT,
                Canvas.RIGHT, Canvas.FIRE, -6, -7, Canvas.KEY_STAR, Canvas.KEY_POUND};
        for (int i = 0; i < codes.length; i++) {
            int mask = Input.toMask(codes[i]);
            assertEquals("one bit per key " + codes[i], 1, Integer.bitCount(mask));
            assertEquals("no two keys share a bit " + codes[i], 0, all & mask);
            all |= mask;
        }
        assertEquals(1, Input.toMask('0'));
        assertEquals(512, Input.toMask('9'));
        assertEquals("fire is not the digit 8", 16384, Input.toMask(Canvas.FIRE));
        // Digit d maps to 1 << d, so 1028 is 1024 for up plus 4 for '2'; down, left, right and
        // fire take bits 11 to 14.
        assertEquals("up or 2", 1028, Input.toMask(Canvas.UP) | Input.toMask('2'));
        assertEquals("down or 8", 2304, Input.toMask(Canvas.DOWN) | Input.toMask('8'));
        assertEquals("left or 4", 4112, Input.toMask(Canvas.LEFT) | Input.toMask('4'));
        assertEquals("right or 6", 8256, Input.toMask(Canvas.RIGHT) | Input.toMask('6'));
        // 16384 for fire, 32 for '5' and 32768 for the left soft key (-6).
        assertEquals("confirm", 49184, Input.toMask(Canvas.FIRE) | Input.toMask('5') | Input.toMask(-6));
        assertEquals("back", 65536, Input.toMask(-7));
        assertEquals(262144 | 524288, Input.toMask('*') | Input.toMask('#'));
        for (int action = Canvas.GAME_A; action <= Canvas.GAME_D; action++) {
            assertEquals("game keys A-D have no bit", 0, Input.toMask(action));
        }
        assertEquals(0, Input.toMask(-8));
        assertEquals(0, Input.toMask('a'));
    }

    @Test
    public void pressedIsConsumedHeldIsNot() {
        Input.keysSnapshot = 1028 | 65536;
        Input.keys = 1028;
        // Any overlap counts, and the call clears the matched bits, so a second isPressed(1028)
        // fails while 65536 stays latched until taken.
        assertTrue(Input.isPressed(2304 | 1028));
        assertFalse("a press counts once", Input.isPressed(1028));
        assertTrue("other keys stay latched", Input.isPressed(65536));
        assertEquals(0, Input.keysSnapshot);
        assertTrue(Input.isHeld(1028));
        assertTrue("held stays while the key is down", Input.isHeld(4));
        assertFalse(Input.isHeld(2304));

        Input.pointerDown = true;
        Input.pointerX = 10;
        Input.pointerY = 200;
        // The pointer at 10, 200 lies left of a box starting at x 20; isTouching only reads,
        // isTapped consumes.
        assertFalse(Input.isTapped(20, 192, 20, 20));
        assertTrue(Input.isTouching(0, 192, 20, 20));
        assertTrue(Input.isTapped(0, 192, 20, 20));
        assertFalse("a tap counts once", Input.isTapped(0, 192, 20, 20));

        Input.keysSnapshot = 32768;
        Input.pointerDown = true;
        Input.clear();
        assertEquals(0, Input.keys | Input.keysSnapshot);
        assertFalse(Input.pointerDown);
    }
}
