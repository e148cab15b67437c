/*
 * Plays one animation from a SpriteData and draws it at the position the subclass gives.
 * setAnimation and setFrame choose where to start. advance runs at most once per value of
 * GfxUtil.frameCounter: it counts ticks against each entry's delay, and after the last entry it
 * calls finish and jumps to the repeat entry. draw paints the current entry's parts, each either
 * an image region or a drawn or filled shape.
 */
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

    /**
     * animRanges holds a first and last entry index per animation. entries holds four ints per
     * entry, with the frame at 0 and the delay at 1. frameSpans holds a start and end into cells
     * per frame.
     */
    final SpriteData data;
    int id;
    int entry;
    private int ticks;
    /**
     * The default of 0 loops back to the start; a negative value stays on the last entry.
     */
    private int repeat;
    /**
     * setFrame stores the current counter here, so the frame that sets an entry never also steps
     * it.
     */
    private int lastTick = -1;

    protected Entity(SpriteData data) {
        this.data = data;
    }

    public abstract int getX();

    public abstract int getY();

    public abstract void finish();

    public final void setRepeat(int start) {
        repeat = start;
    }

    public final void setAnimation(int index) {
        id = index;
        setFrame(0);
    }

    public final void setFrame(int index) {
        // The range is inclusive: with first 10 and last 13, last is 3, so setFrame(7) shows entry
        // 3 and setFrame(-2) shows entry 0.
        int last = data.animRanges[(id << 1) + 1] - data.animRanges[id << 1];
        entry = index < 0 ? 0 : index > last ? last : index;
        ticks = 0;
        lastTick = GfxUtil.frameCounter;
    }

    public final void advance() {
        if (lastTick == GfxUtil.frameCounter) {
            return;
        }
        lastTick = GfxUtil.frameCounter;
        int entryIndex = data.animRanges[id << 1] + entry;
        // With a delay of 3, an entry lasts three counted frames: ticks 1 and 2 return here, and 3
        // moves on.
        if (++ticks < data.entries[(entryIndex << 2) + 1]) {
            return;
        }
        ticks = 0;
        // On the last entry, finish runs, and it runs again each time that entry's delay elapses
        // while it stays there.
        if (entryIndex < data.animRanges[(id << 1) + 1]) {
            entry++;
            return;
        }
        finish();
        if (repeat >= 0) {
            entry = repeat;
        }
    }

    public final void draw(Graphics g) {
        int x = getX();
        int y = getY();
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        short[] cells = data.cells;
        // Entry e's frame number f is at entries[e*4]. Its parts lie in cells from frameSpans[2f]
        // to frameSpans[2f+1], four shorts each: part, dx, dy, flag.
        int span = data.entries[(data.animRanges[id << 1] + entry) << 2] << 1;
        for (int i = data.frameSpans[span]; i < data.frameSpans[span + 1]; i += 4) {
            int part = cells[i];
            int cx = x + cells[i + 1];
            int cy = y + cells[i + 2];
            int flag = cells[i + 3];
            // The clip is restored before each part because clipRect below narrows it to one image
            // region.
            g.setClip(clipX, clipY, clipW, clipH);
            if ((flag & 1) == 0) {
                // Even flags are images: bits 3..7 pick the image and bits 1..2 index TRANSFORMS.
                // An image index past the array draws nothing.
                int image = (flag & 0xF8) >> 3;
                if (image < data.images.length) {
                    short[] regions = data.imageRegions;
                    int base = part << 2;
                    // imageRegions holds x, y, width and height per part.
                    g.clipRect(cx, cy, regions[base + 2], regions[base + 3]);
                    g.drawRegion((Image) data.images[image], regions[base], regions[base + 1], regions[base + 2], regions[base + 3],
                            TRANSFORMS[(flag & 7) >> 1], cx, cy, Graphics.TOP | Graphics.LEFT);
                }
                continue;
            }
            int[] shape;
            int base;
            switch (flag) {
                case 0x01:
                case 0x03:
                    shape = data.arcs;
                    base = part * 5;
                    g.setColor(shape[base + 4]);
                    if (flag == 0x01) {
                        g.drawArc(cx, cy, shape[base], shape[base + 1], shape[base + 2], shape[base + 3]);
                    } else {
                        g.fillArc(cx, cy, shape[base], shape[base + 1], shape[base + 2], shape[base + 3]);
                    }
                    break;
                case 0x05:
                    shape = data.lines;
                    base = part * 3;
                    g.setColor(shape[base + 2]);
                    // The line's end is offset from the entity's origin, not from its start point.
                    g.drawLine(cx, cy, x + shape[base], y + shape[base + 1]);
                    break;
                case 0x07:
                case 0x09:
                    shape = data.rects;
                    base = part * 3;
                    g.setColor(shape[base + 2]);
                    if (flag == 0x07) {
                        g.drawRect(cx, cy, shape[base], shape[base + 1]);
                    } else {
                        g.fillRect(cx, cy, shape[base], shape[base + 1]);
                    }
                    break;
                case 0x0B:
                case 0x0D:
                    shape = data.roundRects;
                    base = part * 5;
                    g.setColor(shape[base + 4]);
                    if (flag == 0x0B) {
                        g.drawRoundRect(cx, cy, shape[base], shape[base + 1], shape[base + 2], shape[base + 3]);
                    } else {
                        g.fillRoundRect(cx, cy, shape[base], shape[base + 1], shape[base + 2], shape[base + 3]);
                    }
                    break;
                default:
            }
        }
        g.setClip(clipX, clipY, clipW, clipH);
    }
}
