package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

public final class SpriteDataLoader
{

    public static SpriteData readSpriteData(DataInputStream input, Image[] images)
    {
        try
        {
            ImageBank bank = new ImageBank();
            SpriteData data = new SpriteData();
            DataInputStream in = input;
            short[] animPairs;
            short[] partRects;
            short[] cellIndices;
            short[] frameSpans;
            short[] polyVertices;
            int[] collisionBoxes;
            int[] spriteParts;
            int[] animLinks;
            int[] effectBoxes;

            try
            {
                in.readShort();
                in.readUTF();
                byte pairCount;
                animPairs = new short[(pairCount = in.readByte()) << 1];

                for (int i = 0; i < pairCount; ++i)
                {
                    animPairs[i * 2] = in.readShort();
                    animPairs[i * 2 + 1] = in.readShort();
                }

                short partCount;
                partRects = new short[(partCount = in.readShort()) << 2];

                for (int i = 0; i < partCount; ++i)
                {
                    partRects[i * 4] = in.readShort();
                    partRects[i * 4 + 1] = (short) in.readByte();
                    partRects[i * 4 + 2] = in.readShort();
                    partRects[i * 4 + 3] = in.readShort();
                }

                short cellTotal = in.readShort();
                cellIndices = new short[cellTotal];
                short frameCount = in.readShort();
                short cellCursor = 0;
                frameSpans = new short[frameCount << 1];

                // Each frame keeps the first and last index of its cells
                for (int frame = 0; frame < frameCount; ++frame)
                {
                    frameSpans[frame * 2] = cellCursor;
                    short cellCount = in.readShort();

                    for (int cell = 0; cell < cellCount; ++cell)
                    {
                        cellIndices[cellCursor++] = in.readShort();
                        cellIndices[cellCursor++] = in.readShort();
                        cellIndices[cellCursor++] = in.readShort();
                        cellIndices[cellCursor++] = (short) in.readByte();
                    }

                    frameSpans[frame * 2 + 1] = (short) (cellCursor - 1);
                }

                short vertexTotal = in.readShort();
                byte imageCount = in.readByte();
                polyVertices = new short[vertexTotal << 2];
                short vertexCursor = 0;
                short[] imageStarts = new short[imageCount];
                short imageStart = 0;

                for (int image = 0; image < imageCount; ++image)
                {
                    imageStarts[image] = imageStart;
                    short vertexCount = in.readShort();

                    for (int vertex = 0; vertex < vertexCount; ++vertex)
                    {
                        polyVertices[vertexCursor++] = in.readShort();
                        polyVertices[vertexCursor++] = in.readShort();
                        polyVertices[vertexCursor++] = in.readShort();
                        polyVertices[vertexCursor++] = in.readShort();
                    }

                    imageStart += vertexCount;

                    if (images[image] != null)
                    {
                        bank.add(images[image]);
                    }
                }

                short collisionCount;
                collisionBoxes = new int[(collisionCount = in.readShort()) * 5];

                for (int i = 0; i < collisionCount; ++i)
                {
                    collisionBoxes[i * 5] = in.readShort();
                    collisionBoxes[i * 5 + 1] = in.readShort();
                    collisionBoxes[i * 5 + 2] = in.readShort();
                    collisionBoxes[i * 5 + 3] = in.readShort();
                    collisionBoxes[i * 5 + 4] = in.readInt();
                }

                short spritePartCount;
                spriteParts = new int[(spritePartCount = in.readShort()) * 3];

                for (int i = 0; i < spritePartCount; ++i)
                {
                    spriteParts[i * 3] = in.readShort();
                    spriteParts[i * 3 + 1] = in.readShort();
                    spriteParts[i * 3 + 2] = in.readInt();
                }

                short linkCount;
                animLinks = new int[(linkCount = in.readShort()) * 3];

                for (int i = 0; i < linkCount; ++i)
                {
                    animLinks[i * 3] = in.readShort();
                    animLinks[i * 3 + 1] = in.readShort();
                    animLinks[i * 3 + 2] = in.readInt();
                }

                short effectCount;
                effectBoxes = new int[(effectCount = in.readShort()) * 5];

                for (int i = 0; i < effectCount; ++i)
                {
                    effectBoxes[i * 5] = in.readShort();
                    effectBoxes[i * 5 + 1] = in.readShort();
                    effectBoxes[i * 5 + 2] = in.readShort();
                    effectBoxes[i * 5 + 3] = in.readShort();
                    effectBoxes[i * 5 + 4] = in.readInt();
                }

                short trailingCount;
                short[] trailingPairs = new short[(trailingCount = in.readShort()) << 1];

                for (int i = 0; i < trailingCount; ++i)
                {
                    trailingPairs[i * 2] = in.readShort();
                    trailingPairs[i * 2 + 1] = in.readShort();
                }
            }
            catch (Exception e)
            {
                throw e;
            }
            finally
            {
                in.close();
            }

            // Bounding box of each frame's cells; flagged cells are skipped
            int frameTotal;
            short[] frameBounds = new short[(frameTotal = frameSpans.length >> 1) << 2];

            for (int frame = 0; frame < frameTotal; ++frame)
            {
                boolean first = true;
                short left = 0;
                short top = 0;
                short right = 0;
                short bottom = 0;
                short start = frameSpans[frame << 1];
                short end;

                if ((end = frameSpans[(frame << 1) + 1]) > start)
                {
                    int cellCount = end - start + 1 >> 2;

                    for (int cell = 0; cell < cellCount; ++cell)
                    {
                        if ((cellIndices[(cell << 2) + start + 3] & 1) == 0)
                        {
                            short part = cellIndices[(cell << 2) + start];
                            short x = cellIndices[(cell << 2) + start + 1];
                            short y = cellIndices[(cell << 2) + start + 2];
                            short x2 = (short) (x + polyVertices[(part << 2) + 2]);
                            short y2 = (short) (y + polyVertices[(part << 2) + 3]);

                            if (first)
                            {
                                left = x;
                                top = y;
                                right = x2;
                                bottom = y2;
                                first = false;
                            }
                            else
                            {
                                if (x < left)
                                {
                                    left = x;
                                }

                                if (y < top)
                                {
                                    top = y;
                                }

                                if (x2 > right)
                                {
                                    right = x2;
                                }

                                if (y2 > bottom)
                                {
                                    bottom = y2;
                                }
                            }
                        }
                    }

                    int base = frame << 2;
                    frameBounds[base] = left;
                    frameBounds[base + 1] = top;
                    frameBounds[base + 2] = (short) (right - left);
                    frameBounds[base + 3] = (short) (bottom - top);
                }
                else
                {
                    int base = frame << 2;
                    frameBounds[base + 2] = -1;
                    frameBounds[base + 3] = -1;
                }
            }

            data.images = bank.toArray();
            data.animPairs = animPairs;
            data.partRects = partRects;
            data.frameSpans = frameSpans;
            data.cellIndices = cellIndices;
            data.polyVertices = polyVertices;
            data.collisionBoxes = collisionBoxes;
            data.spriteParts = spriteParts;
            data.animLinks = animLinks;
            data.effectBoxes = effectBoxes;
            return data;
        }
        catch (Throwable t)
        {
            throw rethrow(t);
        }
    }

    // Rethrows any exception without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
