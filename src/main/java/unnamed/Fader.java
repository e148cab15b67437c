package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen black overlay at a set alpha, tiled from four 120x160 quarters.
 */
final class Fader {
    private Image tile;

    void setAlpha(int alpha) {
        tile = GfxUtil.createTransparentImage(120, 160, 0, alpha);
    }

    void draw(Graphics g) {
        if (tile == null) {
            return;
        }
        for (int i = 0; i < 4; i++) {
            g.drawImage(tile, (i & 1) * 120, (i >> 1) * 160, Graphics.TOP | Graphics.LEFT);
        }
    }
}
