package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Text file wrapped into 20 pixel rows and shown through a window of fixed height, scrolled with
 * the up/down keys or by touching the upper/lower half of the window.
 */
public final class TextPage
{
    private final int width;
    private final int height;
    private final String[] lines;
    /** Pixels scrolled past the top of the window. */
    private int offset;

    public TextPage(int width, int height, String path)
    {
        this.width = width;
        this.height = height;
        this.lines = ScrollText.wrap(GfxUtil.readLines(path), GameConfig.font, width);
    }

    public final void draw(Graphics g, int x, int y)
    {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();

        g.clipRect(x, y, this.width, this.height);
        g.setFont(GameConfig.font);

        for (int i = this.offset / 20; i < this.lines.length && 20 * i - this.offset < this.height; ++i)
        {
            g.drawString(this.lines[i], x, y + 20 * i - this.offset, Graphics.TOP | Graphics.LEFT);
        }

        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * Moves the text 4 pixels per call while up or down is held; input is left for the caller.
     */
    public final void scroll(int x, int y)
    {
        if ((Input.isHeld(1028) || Input.isTouching(x, y, this.width, this.height / 2)) && this.offset > 0)
        {
            this.offset -= 4;
        }

        if ((Input.isHeld(2304) || Input.isTouching(x, y + this.height / 2, this.width, this.height / 2)) && this.offset + this.height < 20 * this.lines.length)
        {
            this.offset += 4;
        }
    }
}
