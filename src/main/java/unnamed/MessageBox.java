package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Text paging box.
 * Lays out paragraphs into lines and renders a visible page window.
 */
public final class MessageBox
{
    /** Maximum wrapped line width in pixels. */
    private final short maxWidth;
    /** Number of visible lines on each page. */
    private final short linesPerPage;
    /** Font used for measurement and drawing. */
    private final Font font;
    /** Default fallback text color. */
    final int defaultColor;

    /** Current wrapped lines for all text pages. */
    private TextLine[] lines = null;
    /** Line reference reset whenever the layout or the visible page changes. */
    private TextLine currentLine;
    /** Exclusive end index of currently visible page range. */
    private int endLine;
    /** Inclusive start index of currently visible page range. */
    private int startLine;
    /** Set when the current page is shown in full. */
    private boolean pageShown;

    /**
     * Creates one paging text box.
     * @param width Maximum text width in pixels.
     * @param height Visible height in pixels, split into 20 pixel lines.
     * @param font Font used to render text.
     * @param defaultColor Fallback text color.
     */
    public MessageBox(int width, int height, Font font, int defaultColor)
    {
        // Values are narrowed to short, so they must fit in 16 bits.
        this.maxWidth = (short)width;
        // Height in pixels becomes a line count at 20 pixels per line, e.g. 100 gives 5; any
        // remainder is dropped.
        this.linesPerPage = (short)(height / 20);
        this.font = font;
        this.pageShown = true;
        this.defaultColor = defaultColor;
    }

    /**
     * Wraps source paragraphs into pagination lines.
     * Supports inline color tags like {@code [C=00FF00]...[/C]}.
     * @param segments Source paragraph strings.
     */
    public final void layout(String[] segments)
    {
        int segmentStart = 0;
        int segmentColor = 0;
        int segmentOffset = 0;
        Vector lineList = new Vector();
        // Lines are filled one at a time; a fresh TextLine replaces each finished one.
        TextLine line = new TextLine(this);

        for (int paragraphIndex = 0; paragraphIndex < segments.length; ++paragraphIndex)
        {
            int hasSegment = 0;
            StringBuffer lineText = new StringBuffer();
            String text = segments[paragraphIndex];
            int lineWidth = 0;
            int scanIndex = 0;
            int lineStart = 0;
            int textLength = text.length();

            while (scanIndex < textLength)
            {
                char ch = text.charAt(scanIndex);
                // A '[' with fewer than three characters after it is plain text.
                if (ch == '[' && scanIndex + 3 < textLength)
                {
                    if (text.charAt(scanIndex + 1) == '/' && (
                           text.charAt(scanIndex + 2) == 'C' || text.charAt(scanIndex + 2) == 'c') && 
                           text.charAt(scanIndex + 3) == ']')
                    {
                        // The closing tag ends the open segment; one with no open segment is
                        // dropped. Tag characters never enter lineText and take no width.
                        if (hasSegment != 0)
                        {
                            line.addSegment(segmentOffset, segmentColor, text.substring(segmentStart, scanIndex));
                        }

                        hasSegment = 0;
                        scanIndex += 4;
                        continue;
                    }

                    if ((text.charAt(scanIndex + 1) == 'C' || text.charAt(scanIndex + 1) == 'c') && 
                           text.charAt(scanIndex + 2) == '=')
                    {
                        int colorStart = scanIndex + 3;
                        int colorEnd = -1;

                        // A color code has at most six hex digits before the closing bracket.
                        for (int colorIndex = colorStart; colorIndex < colorStart + 7 && colorIndex < textLength; ++colorIndex)
                        {
                            if (text.charAt(colorIndex) == ']')
                            {
                                colorEnd = colorIndex;
                                break;
                            }
                        }

                        if (colorEnd != -1)
                        {
                            String colorText = text.substring(colorStart, colorEnd);

                            try
                            {
                                // An empty code such as "[C=]" throws here, so the tag stays in
                                // the line as plain text.
                                int color = Integer.parseInt(colorText, 16);

                                if (hasSegment != 0)
                                {
                                    line.addSegment(segmentOffset, segmentColor, text.substring(segmentStart, scanIndex));
                                }

                                // The offset is the pixel width of this line's text before the
                                // tag, e.g. for "ab[C=FF0000]cd" it is stringWidth("ab").
                                segmentOffset = this.font.stringWidth(lineText.toString());
                                segmentColor = color;
                                hasSegment = 1;
                                scanIndex = segmentStart = colorEnd + 1;
                                continue;
                            }
                            catch (NumberFormatException ex)
                            {
                                // Ignore malformed color code and continue parsing as plain text.
                            }
                        }
                    }
                }

                // scanIndex is now past ch, so scanIndex - 1 below is ch's index.
                ++scanIndex;
                // Wrapping is per character: the first character that would pass maxWidth starts a
                // new line.
                if (lineWidth + this.font.charWidth(ch) > this.maxWidth)
                {
                    if (hasSegment != 0)
                    {
                        // The open segment is cut before ch and continues on the next line from ch
                        // at offset 0.
                        line.addSegment(segmentOffset, segmentColor, text.substring(segmentStart, scanIndex - 1));
                    }

                    line.text = lineText.toString();
                    lineText = new StringBuffer();
                    lineList.addElement(line);
                    line = new TextLine(this);
                    lineStart = scanIndex - 1;
                    segmentStart = scanIndex - 1;
                    segmentOffset = 0;
                    lineWidth = 0;
                }

                lineText.append(ch);
                lineWidth += this.font.charWidth(ch);
            }

            // Each paragraph starts a new line; an empty paragraph adds none.
            if (lineStart < scanIndex)
            {
                if (hasSegment != 0)
                {
                    line.addSegment(segmentOffset, segmentColor, text.substring(segmentStart, scanIndex));
                }

                line.text = lineText.toString();
                lineText = new StringBuffer();
                lineList.addElement(line);
                line = new TextLine(this);
            }
        }

        this.lines = new TextLine[lineList.size()];
        int lineIndex = 0;

        for (int lineCount = lines.length; lineIndex < lineCount; ++lineIndex)
        {
            this.lines[lineIndex] = (TextLine)lineList.elementAt(lineIndex);
        }

        this.currentLine = null;
        this.endLine = 0;
        this.startLine = 0;
        this.pageShown = false;
    }

    /**
     * Releases cached line objects.
     */
    public final void clear()
    {
        this.lines = null;
    }

    public final void draw(Graphics g, int x, int y)
    {
        if (this.lines != null && this.lines.length != 0)
        {
            // endLine is clamped so the loop never indexes past the array.
            if (this.endLine > this.lines.length)
            {
                this.endLine = this.lines.length;
            }

            g.setFont(this.font);

            for (int visibleIndex = this.startLine; visibleIndex < this.endLine; ++visibleIndex)
            {
                if (this.lines[visibleIndex] != null)
                {
                    // Rows are 20 pixels apart, matching the division in the constructor; y is the
                    // top of the first visible row.
                    this.lines[visibleIndex].draw(g, x, y + 20 * (visibleIndex - this.startLine));
                }
            }
        }
        else
        {
            return;
        }
    }

    /**
     * Shows the whole current page.
     */
    public final void refresh()
    {
        // Needs a prior layout: after clear() lines is null and this throws NullPointerException.
        this.endLine = this.startLine + this.linesPerPage;
        this.currentLine = null;
        this.pageShown = true;
        if (this.endLine >= this.lines.length)
        {
            this.endLine = this.lines.length;
        }
    }

    /**
     * Advances to the next page window.
     */
    public final void nextPage()
    {
        // With 12 lines and 5 per page, pages start at 0, 5 and 10; on the last page this does
        // nothing. endLine = startLine shows no lines until refresh.
        if (this.startLine + this.linesPerPage < this.lines.length)
        {
            this.startLine += this.linesPerPage;
            this.endLine = this.startLine;
            this.currentLine = null;
            this.pageShown = false;
        }
    }

    public final boolean isLastPage()
    {
        // Also needs lines set; e.g. start 10, 5 per page, 12 lines: 15 >= 12 is the last page.
        if (this.startLine + this.linesPerPage >= this.lines.length)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    public final boolean isPageShown()
    {
        return this.pageShown;
    }
}
