/*
 * Holds the arrays that SpriteDataLoader fills from one sprite stream, plus the images collected
 * for it.
 */
package unnamed;

public final class SpriteData
{

    public int[] arcs;
    public int[] lines;
    public int[] roundRects;
    public short[] animRanges;
    public short[] entries;
    short[] frameSpans;
    public short[] cells;
    public short[] imageRegions;
    public int[] rects;
    Object[] images;

    protected SpriteData()
    {
    }
}
