/*
 * Reads one sprite description from a binary stream into a SpriteData in a fixed section order: a
 * skipped header short and string, animation pairs, entries, per-frame cells, per-image regions,
 * then arcs, lines, rectangles, rounded rectangles and a final pair list that is read but not
 * kept. The stream is closed once reading ends, even on error. A bounding box per frame is then
 * worked out from its cells and the regions they name. Any failure, including malformed counts,
 * leaves as the original throwable through rethrow.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

public final class SpriteDataLoader
{

    /**
     * images needs at least as many slots as the stream's image count; non-null ones go to
     * ImageBank in order and become data.images.
     */
    public static SpriteData readSpriteData(DataInputStream in, Image[] images)
    {
        try
        {
            ImageBank bank = new ImageBank();
            SpriteData data = new SpriteData();
            short[] animRanges;
            short[] entries;
            short[] cells;
            short[] frameSpans;
            short[] imageRegions;
            int[] arcs;
            int[] lines;
            int[] rects;
            int[] roundRects;

            try
            {
                in.readShort();
                in.readUTF();
                byte pairCount;
                // The pair count is one signed byte, so a stored value above 127 reads as negative
                // and the array creation throws.
                animRanges = new short[(pairCount = in.readByte()) << 1];

                for (int i = 0; i < pairCount; ++i)
                {
                    animRanges[i * 2] = in.readShort();
                    animRanges[i * 2 + 1] = in.readShort();
                }

                short entryCount;
                entries = new short[(entryCount = in.readShort()) << 2];

                for (int i = 0; i < entryCount; ++i)
                {
                    entries[i * 4] = in.readShort();
                    entries[i * 4 + 1] = (short) in.readByte();
                    entries[i * 4 + 2] = in.readShort();
                    entries[i * 4 + 3] = in.readShort();
                }

                // cellTotal must be at least four times the number of cells over all frames, since
                // each cell fills four slots; a smaller total throws
                // ArrayIndexOutOfBoundsException.
                short cellTotal = in.readShort();
                cells = new short[cellTotal];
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
                        cells[cellCursor++] = in.readShort();
                        cells[cellCursor++] = in.readShort();
                        cells[cellCursor++] = in.readShort();
                        cells[cellCursor++] = (short) in.readByte();
                    }

                    // The end index is inclusive: a frame with two cells starting at 8 gets span
                    // 8..15, and a frame with none gets end = start - 1.
                    frameSpans[frame * 2 + 1] = (short) (cellCursor - 1);
                }

                short regionTotal = in.readShort();
                byte imageCount = in.readByte();
                // Four shorts per region; the third and fourth are added to a cell's x and y in
                // the bounds pass below.
                imageRegions = new short[regionTotal << 2];
                short regionCursor = 0;
                short[] imageStarts = new short[imageCount];
                short imageStart = 0;

                for (int image = 0; image < imageCount; ++image)
                {
                    imageStarts[image] = imageStart;
                    short regionCount = in.readShort();

                    for (int region = 0; region < regionCount; ++region)
                    {
                        imageRegions[regionCursor++] = in.readShort();
                        imageRegions[regionCursor++] = in.readShort();
                        imageRegions[regionCursor++] = in.readShort();
                        imageRegions[regionCursor++] = in.readShort();
                    }

                    imageStart += regionCount;

                    // Null images are skipped, so data.images can be shorter than the image count
                    // and its positions then differ from the image indices.
                    if (images[image] != null)
                    {
                        bank.add(images[image]);
                    }
                }

                short arcCount;
                // Arcs and rounded rectangles take five slots each, four shorts then an int; lines
                // and rectangles take three, two shorts then an int.
                arcs = new int[(arcCount = in.readShort()) * 5];

                for (int i = 0; i < arcCount; ++i)
                {
                    arcs[i * 5] = in.readShort();
                    arcs[i * 5 + 1] = in.readShort();
                    arcs[i * 5 + 2] = in.readShort();
                    arcs[i * 5 + 3] = in.readShort();
                    arcs[i * 5 + 4] = in.readInt();
                }

                short lineCount;
                lines = new int[(lineCount = in.readShort()) * 3];

                for (int i = 0; i < lineCount; ++i)
                {
                    lines[i * 3] = in.readShort();
                    lines[i * 3 + 1] = in.readShort();
                    lines[i * 3 + 2] = in.readInt();
                }

                short rectCount;
                rects = new int[(rectCount = in.readShort()) * 3];

                for (int i = 0; i < rectCount; ++i)
                {
                    rects[i * 3] = in.readShort();
                    rects[i * 3 + 1] = in.readShort();
                    rects[i * 3 + 2] = in.readInt();
                }

                short roundRectCount;
                roundRects = new int[(roundRectCount = in.readShort()) * 5];

                for (int i = 0; i < roundRectCount; ++i)
                {
                    roundRects[i * 5] = in.readShort();
                    roundRects[i * 5 + 1] = in.readShort();
                    roundRects[i * 5 + 2] = in.readShort();
                    roundRects[i * 5 + 3] = in.readShort();
                    roundRects[i * 5 + 4] = in.readInt();
                }

                short trailingCount;
                // These pairs are read only to step through the section and are then dropped.
                short[] trailingPairs = new short[(trailingCount = in.readShort()) << 1];

                for (int i = 0; i < trailingCount; ++i)
                {
                    trailingPairs[i * 2] = in.readShort();
                    trailingPairs[i * 2 + 1] = in.readShort();
                }
            }
            finally
            {
                // Runs whether reading finished or threw; the bounds pass after it needs only the
                // arrays.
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

                // end > start holds for any frame with at least one cell; cellCount = (end - start
                // + 1) >> 2, so span 8..15 gives 8 >> 2 = 2 cells.
                if ((end = frameSpans[(frame << 1) + 1]) > start)
                {
                    int cellCount = end - start + 1 >> 2;

                    for (int cell = 0; cell < cellCount; ++cell)
                    {
                        // Bit 0 of a cell's fourth value excludes it from the box; the first cell
                        // not excluded sets all four edges.
                        if ((cells[(cell << 2) + start + 3] & 1) == 0)
                        {
                            // The cell's first value indexes imageRegions; with part 3 the width
                            // and height sit at slots 14 and 15.
                            short part = cells[(cell << 2) + start];
                            short x = cells[(cell << 2) + start + 1];
                            short y = cells[(cell << 2) + start + 2];
                            short x2 = (short) (x + imageRegions[(part << 2) + 2]);
                            short y2 = (short) (y + imageRegions[(part << 2) + 3]);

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

                    // Stored as left, top, width, height; if every cell is flagged, all four stay
                    // 0.
                    int base = frame << 2;
                    frameBounds[base] = left;
                    frameBounds[base + 1] = top;
                    frameBounds[base + 2] = (short) (right - left);
                    frameBounds[base + 3] = (short) (bottom - top);
                }
                else
                {
                    // A frame with no cells gets width and height -1, with left and top kept at 0.
                    int base = frame << 2;
                    frameBounds[base + 2] = -1;
                    frameBounds[base + 3] = -1;
                }
            }

            // The constructor is protected, so this works because both classes share the package.
            data.images = bank.toArray();
            data.animRanges = animRanges;
            data.entries = entries;
            data.frameSpans = frameSpans;
            data.cells = cells;
            data.imageRegions = imageRegions;
            data.arcs = arcs;
            data.lines = lines;
            data.rects = rects;
            data.roundRects = roundRects;
            return data;
        }
        catch (Throwable t)
        {
            // rethrow's return type lets this be a throw statement so the compiler sees the method
            // end here; the caught throwable itself propagates, unwrapped.
            throw rethrow(t);
        }
    }

    // Rethrows any exception without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        // The cast to T is unchecked and erased, so nothing is checked at run time and a checked
        // exception such as an IOException escapes without a throws clause.
        throw (T) thrown;
    }
}
