/*
 * Static helpers for a fixed 240 by 320 screen: coloured text, digit strips drawn from one glyph
 * image, a jittered lightning-style line, word wrapping, image loading, resource text lines and a
 * one-record store. Most methods stand alone. The shared state is frameCounter, which ShotTrail
 * reads for flicker, the one Random behind randomInt and drawCurve, and two flags. Through those
 * flags, the first failed keyed image load switches every later loadImage call to plain image
 * loading.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GfxUtil {
    /**
     * Public tick count; ShotTrail.render takes it modulo 3 to pick a colour, and nothing in this
     * class advances it.
     */
    public static int frameCounter = 0;
    /**
     * While true, loadImage tries the keyed resource format first; it is cleared on the first
     * failure, so later loads go straight to Image.createImage(path).
     */
    private static boolean useResourceImage = true;
    /**
     * Makes only the first failed keyed load turn off useResourceImage; later failures just log.
     */
    private static boolean firstLoad = true;
    /**
     * Four bytes XORed, one each, into the four header bytes loadImage reads from the stream.
     */
    private static final byte[] xorKey = "qwtv".getBytes();
    private static Random random = new Random();

    /**
     * Sets the colour only for this string and restores the previous one, so the caller's colour
     * state is left unchanged.
     */
    public static void drawColoredString(Graphics g, String text, int x, int y, int anchor, int color) {
        int oldColor = g.getColor();
        g.setColor(color);
        g.drawString(text, x, y, anchor);
        g.setColor(oldColor);
    }

    /**
     * line1 is anchored at the bottom-left corner (0, 320) and line2 at the bottom-right corner
     * (240, 320), both in the same colour.
     */
    public static void drawTwoLines(Graphics g, String line1, String line2, int color, int y) {
        drawColoredString(g, line1, 0, 320, Graphics.BOTTOM | Graphics.LEFT, color);
        drawColoredString(g, line2, 240, 320, Graphics.BOTTOM | Graphics.RIGHT, color);
    }

    /**
     * Draws value as digits cut from one glyph strip image, centred on x, with each digit drawn
     * through its own clip cell. A digitCount of 0 means count the digits of value; for a value of
     * 0 or below that count stays 0 and nothing is drawn.
     */
    public static void drawDigits(Graphics g, Image digits, int x, int y,
            int charWidth, int charHeight, int value, int maxDigits, int digitCount) {
        int workingValue;


        if (digitCount == 0) {
            for (workingValue = value; workingValue > 0; workingValue /= 10) {
                digitCount++;
            }
        }

        // workingValue now holds the right edge of the number: with x 100, 3 digits and charWidth
        // 8, that is 100 + 24/2 = 112.
        workingValue = x + digitCount * charWidth / 2;
        for (int i = 0; i < digitCount; i++) {
            int divisor;
            // Clips to the i-th cell counted from the right; for i 0 in the example above, that is
            // 104 to 112.
            g.setClip(workingValue - charWidth - charWidth * i, y, charWidth, charHeight);


            int xPos = workingValue - charWidth * i;

            // divisor becomes 10 to the power i; for i 3 the loop multiplies 10 twice to get 1000,
            // so value / divisor % 10 picks the i-th digit from the right (472 with i 1 gives 47 %
            // 10 = 7).
            switch (i) {
                case 0:
                    divisor = 1;
                    break;
                case 1:
                    divisor = 10;
                    break;
                default:
                    divisor = 10;
                    for (byte j = 0; j < i - 1; j++) {
                        divisor *= 10;
                    }

            }



            // The strip's right edge is placed d cells right of the clip's right edge, so the
            // visible glyph is the one d cells in from the strip's right end.
            g.drawImage(digits, xPos + (value / divisor % 10) * charWidth, y, Graphics.TOP | Graphics.RIGHT);
        }
    }

    /**
     * Replaces each '#' with the next element of args, in order; format("# of #", {3, 5}) gives "3
     * of 5". args needs at least as many elements as there are '#' characters; any extra elements
     * are ignored.
     */
    public static String format(String template, Object[] args) {
        char[] chars = template.toCharArray();
        int argIndex = 0;
        StringBuffer sb = new StringBuffer();


        for (int i = 0; i < chars.length; i++) {
            // Character code 35 is '#'.
            if (chars[i] == 35) {
                sb.append(args[argIndex]);
                argIndex++;
            } else {
                sb.append(chars[i]);
            }
        }


        return sb.toString();
    }

    /**
     * Reads the keyed format: a short body length, four key-XORed bytes, then the body. It
     * rebuilds a byte array around them from fixed leading and trailing bytes and passes that to
     * Image.createImage. Any exception in this path is caught; the first one switches loading to
     * plain mode for good. Returns null if neither path produces an image.
     */
    public static final Image loadImage(String path) {
        Image image = null;
        if (useResourceImage) {
            try {
                byte[] buffer = null;
                InputStream stream = GfxUtil.class.getResourceAsStream(path);
                DataInputStream dis = new DataInputStream(stream);
                int i = 0;
                // The array is 36 bytes longer than the body; with a short of 100 the array holds
                // 136 bytes, and the body goes at 24 to 123.
                byte[] header = new byte[36 + dis.readShort()];
                // The four restored bytes go at offsets 18, 19, 22 and 23, between the fixed
                // leading bytes and the body.
                header[18] = (byte) (dis.readByte() ^ xorKey[0]);
                header[19] = (byte) (dis.readByte() ^ xorKey[1]);
                header[22] = (byte) (dis.readByte() ^ xorKey[2]);
                header[23] = (byte) (dis.readByte() ^ xorKey[3]);
                header[0] = (byte) 137;
                header[1] = (byte) 80;
                header[2] = (byte) 78;
                header[3] = (byte) 71;
                header[11] = (byte) 13;
                header[4] = (byte) 13;
                header[7] = (byte) 10;
                header[5] = (byte) 10;
                header[6] = (byte) 26;
                header[13] = (byte) 72;
                header[15] = (byte) 82;
                // The last 8 array bytes are fixed; the 4 bytes between the body's end and this
                // tail stay zero.
                header[header.length - 8] = (byte) 73;
                header[12] = (byte) 73;
                header[header.length - 7] = (byte) 69;
                header[header.length - 6] = (byte) 78;
                header[header.length - 5] = (byte) 68;
                header[14] = (byte) 68;
                header[header.length - 4] = (byte) -82;
                header[header.length - 3] = (byte) 66;
                header[header.length - 2] = (byte) 96;
                header[header.length - 1] = (byte) -126;
                dis.read(header, 24, header.length - 36);
                image = Image.createImage(header, 0, header.length);
                dis.close();
            } catch (Exception e) {
                if (firstLoad) {
                    System.out.println("File :" + path + " Password or Path is false.(FirstLoad)");
                    GfxUtil.firstLoad = false;
                    GfxUtil.useResourceImage = false;
                } else {
                    System.out.println("File :" + path + " Password or Path is false.");
                }
            }
        }
        // Also runs in the same call straight after the first keyed failure, so that call can
        // still return a plain image.
        if (!useResourceImage) {
            try {
                image = Image.createImage(path);
            } catch (IOException e) {
                System.out.println("Excepiton on creating image: [" + path + "]");
                e.printStackTrace();
            }
        }
        return image;
    }

    public static void fillScreen(Graphics g, int color) {
        g.setColor(color);
        // Fills the whole 240 by 320 screen in the given colour and leaves that colour set.
        g.fillRect(0, 0, 240, 320);
    }

    /**
     * Draws a jittered line from start to end. It takes the integer square root of the squared
     * distance and places a control point every 12 pixels along the line, each moved up to 10
     * pixels on both axes. The end points stay fixed. Each segment is a white line with a blue
     * line one pixel to either side.
     */
    public static void drawCurve(Graphics g, int startX, int startY, int endX, int endY) {

        g.setClip(0, 0, 240, 320);
        // Squared distance; for a 30 by 40 offset it is 2500.
        int distance = (startY - endY) * (startY - endY) + (startX - endX) * (startX - endX);
        // Bit-by-bit integer square root. For each bit from 2^15 down, candidate is (sqrt +
        // mask)^2 = sum + 2*sqrt*mask + mask^2, built with shifts because mask equals 2^i. The bit
        // is kept when that square still fits, so 2500 gives 50.
        int mask = 32768;
        int sqrt = 0;
        int sum = 0;
        for (int i = 15; i >= 0; i--) {
            int candidate;
            if ((candidate = sum + (sqrt << i + 1) + (mask << i)) <= distance) {
                sum = candidate ;
                sqrt |= mask;
            }
            mask >>= 1;
        }

        int lineLength = sqrt;

        // One point per 12 pixels plus both ends; a length of 50 gives 50/12 + 2 = 6 points. When
        // start equals end the length is 0, giving 2 points, and the division below never runs.
        int[][] controlPoints = new int[lineLength / 12 + 2][2];

        for (int i = 1; i < controlPoints.length - 1; i++) {
            // The i-th interior point sits i*12 pixels along the straight line, offset by
            // randomInt(-10, 10) on each axis.
            controlPoints[i][0] = startX + i * 12 * (endX - startX) / lineLength + randomInt(-10, 10);
            controlPoints[i][1] = startY + i * 12 * (endY - startY) / lineLength + randomInt(-10, 10);
        }

        controlPoints[0][0] = startX;
        controlPoints[0][1] = startY;
        controlPoints[controlPoints.length - 1][0] = endX;
        controlPoints[controlPoints.length - 1][1] = endY;


        for (int i = 0; i < controlPoints.length; i++) {
            if (i < controlPoints.length - 1) {
                int x1 = controlPoints[i][0];
                int y1 = controlPoints[i][1];
                int x2 = controlPoints[i + 1][0];
                int y2 = controlPoints[i + 1][1];

                g.setClip(0, 0, 240, 320);
                g.setColor(255);

                // Mostly horizontal segments get their outline lines one pixel above and below,
                // other segments one pixel left and right, so the outline stays visible on both
                // sides.
                if (Math.abs(x2 - x1) > Math.abs(y2 - y1)) {
                    g.drawLine(x2, y2 + 1, x1, y1 + 1);
                    g.drawLine(x2, y2 - 1, x1, y1 - 1);
                } else {
                    g.drawLine(x2 + 1, y2, x1 + 1, y1);
                    g.drawLine(x2 - 1, y2, x1 - 1, y1);
                }

                // The white centre line is drawn last so it lies on top of the two blue outline
                // lines.
                g.setColor(16777215);


                g.drawLine(x2, y2, x1, y1);
            }
        }
    }

    /**
     * Has an empty body, so calls to it have no effect.
     */
    public static void logMessage(String message) {
    }

    /**
     * Splits text into lines narrower than maxWidth, measured with font.charWidth. candidateEnd
     * holds the latest preferred break: just after a breakChars character, or just before a letter
     * run or digit run begins. A '\n' forces a break.
     */
    public static String[] wrapText(String text, Font font, int maxWidth, String breakChars) {
        Vector lines = new Vector(1, 1);
        int x = 0;
        int lineStart = 0;
        int candidateEnd = 0;
        for (int i = 0; i < text.length(); i++) {
            char current = text.charAt(i);
            x += font.charWidth(current);

            // On overflow in mid-word (letter or digit) with a break point inside the current
            // line, the line ends at candidateEnd; otherwise it ends just before the overflowing
            // character.
            if (x >= maxWidth) {
                if (candidateEnd > lineStart && (current >= 'A' && current <= 'Z' || current >= 'a' && current <= 'z' || Character.isDigit(current))) {
                    lines.addElement(text.substring(lineStart, candidateEnd));
                    lineStart = candidateEnd;
                } else {
                    lines.addElement(text.substring(lineStart, i));
                    lineStart = i;
                }
                x = 0;
                // The next line is measured again from its start, so characters carried over
                // from a word break count towards its width.
                i = lineStart - 1;
            } else if (current == '\n') {
                // A forced break also moves candidateEnd, so a break point from the previous line
                // can't be reused.
                lines.addElement(text.substring(lineStart, i));
                lineStart = i;
                candidateEnd = i;
                x = 0;
            } else {
                boolean hasBreak = false;
                for (int j = 0; j < breakChars.length(); j++) {
                    if (current == breakChars.charAt(j)) {
                        // Break allowed after this character; Math.min only bounds the index.
                        candidateEnd = Math.min(text.length(), i + 1);
                        hasBreak = true;
                        break;
                    }
                }
                char prev = text.charAt(Math.max(0, i - 1));
                // A letter after a non-letter marks a break before it; in "ab cd", 'c' at index 3
                // sets candidateEnd to 3.
                if (!hasBreak && (current >= 'A' && current <= 'Z' || current >= 'a' && current <= 'z') && (prev < 'A' || prev > 'Z') && (prev < 'a' || prev > 'z')) {
                    candidateEnd = Math.min(text.length(), i);
                    hasBreak = true;
                }

                // Likewise a digit after a non-digit, unless the break was already set above.
                if (!hasBreak && Character.isDigit(current) && !Character.isDigit(prev)) {
                    candidateEnd = Math.min(text.length(), i);
                }
            }
        }
        // The remainder is always added, so the result has at least one element, an empty string
        // for empty text.
        lines.addElement(text.substring(lineStart));
        String[] result = new String[lines.size()];
        for (int i = 0; i < lines.size(); i++) {
            result[i] = (String) lines.elementAt(i);
        }

        return result;
    }

    /**
     * Builds a 120 by 160 black image in which every pixel carries the given alpha.
     */
    public static Image createTransparentImage(int imageType, int imageIndex, int imageState, int alpha) {
        Image blank = Image.createImage(120, 160);
        Graphics blankGraphics = blank.getGraphics();
        blankGraphics.setColor(0);
        blankGraphics.fillRect(0, 0, 120, 160);
        int[] pixels = new int[blank.getWidth() * blank.getHeight()];
        blank.getRGB(pixels, 0, blank.getWidth(), 0, 0, blank.getWidth(), blank.getHeight());
        for (int i = 0; i < pixels.length; i++) {
            // Keeps each pixel's RGB bits and replaces the top byte; an alpha of 128 turns black
            // into 0x80000000.
            pixels[i] = alpha << 24 | pixels[i] & 16777215;
        }
        return Image.createRGBImage(pixels, 120, 160, true);
    }

    /**
     * Returns the time as a 24-hour "HH:mm" string: Calendar.HOUR runs 0 to 11, so 12 is added for
     * PM. 3:07 PM becomes "15:07".
     */
    public static final String currentTime() {
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR);
        int minute = calendar.get(Calendar.MINUTE);
        int ampm = calendar.get(Calendar.AM_PM);
        int realHour = hour;
        if (ampm == Calendar.PM) {
            realHour += 12;
        }
        StringBuffer buffer = new StringBuffer();
        buffer.append(realHour < 10 ? "0" : "").append(realHour).append(":");
        buffer.append(minute < 10 ? "0" : "").append(minute).append("");
        return buffer.toString();
    }

    public static int randomInt(int min, int max) {
        int value = random.nextInt();
        // Clearing the sign bit makes the remainder below non-negative.
        value = value << 1 >>> 1;
        // The result lies in min to max inclusive: for (-10, 10) the range is 21, value % 21 is 0
        // to 20, and adding min gives -10 to 10.
        return value % (max - min + 1) + min;
    }

    /**
     * Reads or writes a store that holds a single record with id 1. A write deletes the store
     * first, so the reopened store is empty and the data is added as a new record. The setRecord
     * branch is reached only if that delete failed. A read returns record 1, or null when the
     * store is empty or any step throws; a write returns null.
     */
    public static final byte[] readWriteRecord(boolean isRead, byte[] data, String storeName) {
        byte[] recordData = null;
        // A write with null data returns at once without touching the store.
        if (data == null && !isRead) {
            return null;
        }
        if (!isRead) {
            try {
                RecordStore.deleteRecordStore(storeName);
            } catch (Exception e) {
            }
        }
        RecordStore recordStore = null;
        try {
            recordStore = RecordStore.openRecordStore(storeName, true);
            int recordCount = recordStore.getNumRecords();
            if (recordCount == 0) {
                if (!isRead) {
                    recordStore.addRecord(data, 0, data.length);
                }
            } else if (isRead) {
                recordData = recordStore.getRecord(1);
            } else {
                recordStore.setRecord(1, data, 0, data.length);
            }
        } catch (Exception e) {
        } finally {
            try {
                // If opening failed, recordStore is null here, and the exception from this call is
                // swallowed.
                recordStore.closeRecordStore();
            } catch (Exception closeFailure) {
            }
        }
        return recordData;
    }

    /**
     * Reads a resource as two-byte Java chars after skipping its first two bytes and splits it on
     * '\n'. Each non-empty line loses its last character. Reading stops on the first exception:
     * end of stream, so text after the final '\n' is dropped, or a 51st line overflowing the
     * 50-slot array.
     */
    public static String[] readLines(String resourcePath) {
        String[] lines = new String[50];
        int lineCount = 0;
        StringBuffer lineBuffer = new StringBuffer();
        InputStream stream = GfxUtil.class.getResourceAsStream(resourcePath);
        DataInputStream dis = new DataInputStream(stream);
        try {
            dis.skip(2L);
        } catch (IOException e1) {
        }

        try {
            char ch;
            while (true) {
                if ((ch = dis.readChar()) == '\n') {
                    if (lineBuffer.length() > 0) {
                        lines[lineCount] = lineBuffer.toString();
                        lineBuffer.delete(0, lineBuffer.length());
                        lines[lineCount] = lines[lineCount].substring(0, lines[lineCount].length() - 1);
                    } else {
                        lines[lineCount] = "";
                        lineBuffer.delete(0, lineBuffer.length());
                    }
                    lineCount++;
                    continue;
                }
                lineBuffer.append(ch);
            }
        } catch (Exception e) {
        }
        try {
            dis.close();
        } catch (IOException io) {

        }

        // Copies only the filled slots into an array of exact size.
        String[] result = new String[lineCount];
        for (int i = 0; i < lineCount; i++) {
            result[i] = lines[i];
        }

        return result;
    }

    /**
     * Draws left at the bottom-left and right at the bottom-right of the screen at height y, in
     * one colour. That colour stays set afterwards.
     */
    public static final void drawTwoStrings(Graphics g, String left, String right, int x1, int x2, int y, int color) {
        g.setColor(color);
        g.drawString(left, 0, y, Graphics.BOTTOM | Graphics.LEFT);
        g.drawString(right, 240, y, Graphics.BOTTOM | Graphics.RIGHT);
    }

    /**
     * Like drawTwoStrings but on the bottom edge, inset 2 pixels from each side.
     */
    public static final void drawTwoStringsAt(Graphics g, String left, String right, int color) {
        g.setColor(color);
        g.drawString(left, 2, 320, Graphics.BOTTOM | Graphics.LEFT);
        g.drawString(right, 238, 320, Graphics.BOTTOM | Graphics.RIGHT);
    }
}
