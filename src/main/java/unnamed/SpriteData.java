package unnamed;

public final class SpriteData
{

    public int[] collisionBoxes;
    public int[] spriteParts;
    public int[] effectBoxes;
    public short[] animPairs;
    public short[] partRects;
    short[] frameSpans;
    public short[] cellIndices;
    public short[] polyVertices;
    public int[] animLinks;
    Object[] images;

    protected SpriteData()
    {
    }
}
