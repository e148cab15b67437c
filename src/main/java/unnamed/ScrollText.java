package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Text box in the caller's current colour: paragraphs wrapped into 20 pixel rows, shown a page at
 * a time, either whole or revealed one character per step.
 */
public final class ScrollText
{
    private final int width;
    private final int height;
    private final int linesPerPage;
    private final Font font;

    private String[] lines;
    /** Index of the first line on the current page. */
    private int startLine;
    /** Number of characters of the current page shown. */
    private int shown;

    public ScrollText(int width, int height, Font font)
    {
        this.width = width;
        this.height = height;
        this.linesPerPage = height / 20;
        this.font = font;
    }

    /**
     * Wraps each paragraph to width pixels and joins the lines.
     */
    static String[] wrap(String[] paragraphs, Font font, int width)
    {
        Vector lineList = new Vector();

        for (int i = 0; i < paragraphs.length; ++i)
        {
            String[] wrapped = GfxUtil.wrapText(paragraphs[i], font, width, " \uff0c\u3002");

            for (int j = 0; j < wrapped.length; ++j)
            {
                lineList.addElement(wrapped[j]);
            }
        }

        String[] result = new String[lineList.size()];
        lineList.copyInto(result);
        return result;
    }

    public final void setText(String[] paragraphs)
    {
        this.lines = wrap(paragraphs, this.font, this.width);
        this.startLine = 0;
        this.shown = 0;
    }

    /**
     * Shows the whole current page.
     */
    public final void start()
    {
        this.shown = pageLength();
    }

    /**
     * Moves to the next page, shown empty until start.
     */
    public final void nextPage()
    {
        this.startLine += this.linesPerPage;
        this.shown = 0;
    }

    public final void previousPage()
    {
        this.startLine -= this.linesPerPage;
        this.shown = 0;
    }

    public final boolean isAtTop()
    {
        return this.startLine == 0;
    }

    public final boolean isAtBottom()
    {
        return this.startLine + this.linesPerPage >= this.lines.length;
    }

    /**
     * Goes back to the first page, shown whole.
     */
    public final void close()
    {
        this.startLine = 0;
        start();
    }

    /**
     * Reveals one more character of the current page.
     */
    public final void step()
    {
        ++this.shown;
    }

    public final boolean isDone()
    {
        return this.shown >= pageLength();
    }

    public final void reset()
    {
        this.shown = 0;
    }

    public final void draw(Graphics g, int x, int y)
    {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        int remaining = this.shown;

        g.clipRect(x, y, this.width, this.height);
        g.setFont(this.font);

        for (int i = this.startLine; i < this.startLine + this.linesPerPage && i < this.lines.length && remaining > 0; ++i)
        {
            String line = this.lines[i];
            g.drawString(remaining < line.length() ? line.substring(0, remaining) : line, x, y + 20 * (i - this.startLine), Graphics.TOP | Graphics.LEFT);
            remaining -= line.length();
        }

        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    private int pageLength()
    {
        int length = 0;

        for (int i = this.startLine; i < this.startLine + this.linesPerPage && i < this.lines.length; ++i)
        {
            length += this.lines[i].length();
        }

        return length;
    }
}
