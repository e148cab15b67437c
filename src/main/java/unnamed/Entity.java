package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Player of one animation of a SpriteData: steps its entries by their delays and draws the
 * current one at the position the subclass gives.
 */
public abstract class Entity {
    private static final int[] TRANSFORMS = {
            javax.microedition.lcdui.game.Sprite.TRANS_NONE,
            javax.microedition.lcdui.game.Sprite.TRANS_MIRROR,
            javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT180
    };

    final SpriteData data;
    int id;
    int entry;
    private int ticks;
    private int repeat;
    private int lastTick = -1;

    protected Entity(SpriteData data) {
        this.data = data;
    }

    public abstract int getFrame();

    public abstract int getOffset();

    public abstract void finish();

    public final void setRepeat(int start) {
        repeat = start;
    }

    public final void setAnimation(int index) {
        id = index;
        setFrame(0);
    }

    public final void setFrame(int index) {
        int last = data.animPairs[(id << 1) + 1] - data.animPairs[id << 1];
        entry = index < 0 ? 0 : index > last ? last : index;
        ticks = 0;
        lastTick = GfxUtil.colorIndex;
    }

    public final void advance() {
        if (lastTick == GfxUtil.colorIndex) {
            return;
        }
        lastTick = GfxUtil.colorIndex;
        int e = data.animPairs[id << 1] + entry;
        if (++ticks < data.partRects[(e << 2) + 1]) {
            return;
        }
        ticks = 0;
        if (e < data.animPairs[(id << 1) + 1]) {
            entry++;
            return;
        }
        finish();
        if (repeat >= 0) {
            entry = repeat;
        }
    }

    public final void draw(Graphics g) {
        int x = getFrame();
        int y = getOffset();
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        short[] cells = data.cellIndices;
        int f = data.partRects[(data.animPairs[id << 1] + entry) << 2] << 1;
        for (int i = data.frameSpans[f]; i < data.frameSpans[f + 1]; i += 4) {
            int clip = cells[i];
            int cx = x + cells[i + 1];
            int cy = y + cells[i + 2];
            int flag = cells[i + 3];
            g.setClip(clipX, clipY, clipW, clipH);
            if ((flag & 1) == 0) {
                int image = (flag & 0xF8) >> 3;
                if (image < data.images.length) {
                    short[] v = data.polyVertices;
                    int s = clip << 2;
                    g.clipRect(cx, cy, v[s + 2], v[s + 3]);
                    g.drawRegion((Image) data.images[image], v[s], v[s + 1], v[s + 2], v[s + 3],
                            TRANSFORMS[(flag & 7) >> 1], cx, cy, Graphics.TOP | Graphics.LEFT);
                }
                continue;
            }
            int[] p;
            int s;
            switch (flag) {
                case 0x01:
                case 0x03:
                    p = data.collisionBoxes;
                    s = clip * 5;
                    g.setColor(p[s + 4]);
                    if (flag == 0x01) {
                        g.drawArc(cx, cy, p[s], p[s + 1], p[s + 2], p[s + 3]);
                    } else {
                        g.fillArc(cx, cy, p[s], p[s + 1], p[s + 2], p[s + 3]);
                    }
                    break;
                case 0x05:
                    p = data.spriteParts;
                    s = clip * 3;
                    g.setColor(p[s + 2]);
                    g.drawLine(cx, cy, x + p[s], y + p[s + 1]);
                    break;
                case 0x07:
                case 0x09:
                    p = data.animLinks;
                    s = clip * 3;
                    g.setColor(p[s + 2]);
                    if (flag == 0x07) {
                        g.drawRect(cx, cy, p[s], p[s + 1]);
                    } else {
                        g.fillRect(cx, cy, p[s], p[s + 1]);
                    }
                    break;
                case 0x0B:
                case 0x0D:
                    p = data.effectBoxes;
                    s = clip * 5;
                    g.setColor(p[s + 4]);
                    if (flag == 0x0B) {
                        g.drawRoundRect(cx, cy, p[s], p[s + 1], p[s + 2], p[s + 3]);
                    } else {
                        g.fillRoundRect(cx, cy, p[s], p[s + 1], p[s + 2], p[s + 3]);
                    }
                    break;
                default:
            }
        }
        g.setClip(clipX, clipY, clipW, clipH);
    }
}
