/*
 * Scrolls one line of text leftward 3 pixels per step through a fixed clip window from x=100 to
 * 238, moving it back to the right edge once it has fully left.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ScrollingText {
    private int clipWidth;
    private int clipHeight;
    private int leftLimit;
    private int textX;
    private int scrollSpeed;
    private String text;

    // The arguments are ignored; the layout is fixed.
    public ScrollingText(int x, int y, int width, int height) {
        scrollSpeed = 3;
        clipWidth = 138;
        clipHeight = 25;
        text = "";
        textX = 100;
        leftLimit = 100;
    }

    public final void step() {
        textX -= scrollSpeed;
        int textWidth = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL).stringWidth(text);
        // Width is measured with the small system font; e.g. a 60-pixel text wraps to x=238 once
        // textX drops below 40.
        if (textX + textWidth < leftLimit) {
            textX = leftLimit + clipWidth;
        }
    }

    public final void setText(String s) {
        text = s;
        textX = leftLimit + clipWidth;
    }

    public final void draw(Graphics g, int y, int color) {
        // The 138 by 25 clip hides text outside the window and stays set after drawing.
        g.setClip(leftLimit, y, clipWidth, clipHeight);
        g.setColor(color);
        g.drawString(text, textX, y, Graphics.TOP | Graphics.LEFT);
    }
}
