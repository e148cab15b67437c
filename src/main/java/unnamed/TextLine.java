/*
 * Holds one wrapped line of a MessageBox: its plain text plus coloured segments drawn over it at
 * pixel offsets.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class TextLine
{	
	public String text;
    private int[] offsets;
    private int[] colors;
	private String[] segments;
    private int count;
    private int segmentIndex;
    private final MessageBox pager;

    TextLine(MessageBox pager)
	{
		this.pager = pager;
        segmentIndex = -1;
	}

	public final void addSegment(int offset, int color, String segment)
	{
		if (segments == null)
		{
            offsets = new int[3];
            colors = new int[3];
			segments = new String[3];
		}

        // The arrays start with room for three segments, then grow by one slot per extra segment,
        // copying the first count entries.
        if (count >= segments.length)
		{
            int[] newOffsets = new int[count + 1];
            System.arraycopy(
				offsets, 0, newOffsets, 0, count);
			offsets = newOffsets;
			
			int[] newColors = new int[count + 1];
            System.arraycopy(
				colors, 0, newColors, 0, count);
			colors = newColors;
			
			String[] newSegments = new String[count + 1];
            System.arraycopy(
				segments, 0, newSegments, 0, count);
			segments = newSegments;			
		}

        offsets[count] = offset;
        colors[count] = color;
		segments[count] = segment;

		++count;
	}

	/**
	 * The whole line is drawn first in the box's default colour, then each segment is drawn on top
	 * in its own colour at x plus its offset, covering the same characters.
	 */
	public final void draw(Graphics g, int x, int y)
	{
        g.setColor(pager.defaultColor);
        g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
		
        for (int i = 0; i < count; ++i)
		{
			g.setColor(colors[i]);
			
            g.drawString(
				segments[i], x + offsets[i], y, Graphics.TOP | Graphics.LEFT);
		}
	}
}
