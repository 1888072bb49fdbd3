/*
 * Renders text from one sprite sheet of glyphs laid side by side, using a ".tab" resource that
 * lists each glyph's character code and pixel width. The constructor loads the table and the sheet
 * and sets loaded, and each public method returns early (null, zero or nothing) when loading
 * failed. Callers turn character codes into glyph indices with toIndices, then measure or draw
 * those indices. wrapLines instead splits codes into index arrays that each fit a given width.
 * Unknown characters map to glyph index 0, which wrapLines also treats as a word break.
 */
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {

    /**
     * Height of one glyph row in pixels, the sheet height divided by rowCount; draw uses it as the
     * clip height and to pick a row.
     */
    public int lineHeight;
    public int rowCount;
    public int glyphCount;
    /**
     * x position of each glyph in the sheet, the running sum of the widths before it; for widths
     * 3, 5, 4 the offsets are 0, 3, 8.
     */
    public int[] glyphOffsets;
    public int[] glyphWidths;
    public int[] glyphCodes;
    public Image sheet;
    /**
     * Smallest glyph width, which wrapLines uses to size its line buffer; it starts at 100, so it
     * stays 100 when the table lists no glyphs.
     */
    public int minWidth;
    public boolean loaded = false;
    /**
     * Extra pixels placed between glyphs by measureWidth and draw; wrapLines ignores it and
     * charges a fixed one-pixel gap instead.
     */
    public int spacing = 0;

    public static final int[] DIR_OFFSETS =
    {
        -1, 0,
        1, 0
    };

    public BitmapFont(String name)
    {
        // The table is read in this order, each value an unsigned byte: row count, glyph count,
        // that many codes, then that many widths. A missing resource or a short file fails a read
        // and lands in the catch below.
        DataInputStream input = new DataInputStream(
            getClass().getResourceAsStream("/" + name + ".tab"));
        try
        {
            rowCount = input.readUnsignedByte();
            glyphCount = input.readUnsignedByte();
            glyphCodes = new int[glyphCount];
            for (int i = 0; i < glyphCount; i++)
                glyphCodes[i] = input.readUnsignedByte();
            glyphOffsets = new int[glyphCount];
            glyphWidths = new int[glyphCount];
            int offset = 0;
            minWidth = 100;
            for (int i = 0; i < glyphCount; i++)
            {
                glyphOffsets[i] = offset;
                glyphWidths[i] = input.readUnsignedByte();
                if (glyphWidths[i] < minWidth) minWidth = glyphWidths[i];
                offset += glyphWidths[i];
            }
            sheet = Image.createImage("/" + name + ".png");
            // A rowCount of zero throws ArithmeticException here, which the catch handles as a
            // failed load.
            lineHeight = sheet.getHeight() / rowCount;
            loaded = true;
        }
        catch (Exception ex)
        {
            // Drops any arrays that were partly built so a failed font holds no memory.
            release();
            loaded = false;
        }
        finally
        {
            try
            {
                input.close();
            }
            catch (Exception ex)
            {
            }
        }
    }

    private void release()
    {
        sheet = null;
        glyphOffsets = null;
        glyphWidths = null;
        glyphCodes = null;
    }

    /**
     * Linear search for the first glyph with each code; codes not in the table become 0. With
     * glyphCodes {32, 65, 66}, input {66, 65, 90} gives {2, 1, 0}.
     */
    public final int[] toIndices(int[] sourceCodes)
    {
        if (!loaded)
            return null;
        int len = sourceCodes.length;
        int[] indices = new int[len];
        for (int i = 0; i < len; i++)
        {
            indices[i] = 0;
            for (int c = 0; c < glyphCount; c++)
            {
                if (sourceCodes[i] == glyphCodes[c])
                {
                    indices[i] = c;
                    break;
                }
            }
        }
        return indices;
    }

    /**
     * Adds width plus spacing for each index in range, then takes off the last spacing so gaps
     * fall only between glyphs. With widths 4 and 5 and spacing 1, {0, 1} measures 4+1+5+1-1 = 10.
     * Out-of-range indices such as -1 add nothing.
     */
    public final int measureWidth(int[] indices)
    {
        if (!loaded)
            return 0;
        int total = 0;
        for (int i = 0, count = indices.length; i < count; i++)
        {
            if (indices[i] > -1 && indices[i] < glyphCount)
                total += glyphWidths[indices[i]] +  spacing;
        }
        if (total > 0)
            total -= spacing;
        return total;
    }

    /**
     * Each glyph is drawn by clipping to its cell and drawing the whole sheet shifted so that cell
     * lands at dx, offsetY; row picks the horizontal band of the sheet. The clip is left on the
     * last glyph's cell, so callers reset it before other drawing.
     */
    public final void draw(Graphics gfx, int offsetX, int offsetY, int row, int[] indices)
    {
        if (!loaded || indices == null)
            return;
        int dx = offsetX;
        int dy = row * lineHeight;
        for (int i = 0; i < indices.length; i++)
        {
            gfx.setClip(dx, offsetY, glyphWidths[indices[i]], lineHeight);
            // Shifting by the glyph's sheet offset and by row times lineHeight puts the wanted
            // cell under the clip rectangle.
            gfx.drawImage(sheet, dx - glyphOffsets[indices[i]], offsetY - dy, 0);
            dx += glyphWidths[indices[i]] +  spacing;
        }
    }

    /**
     * Greedy wrap that returns one glyph-index array per line, charging each glyph its width plus
     * one pixel. When a glyph does not fit, the line ends. If the line already holds a break
     * glyph, the partial word moves down whole; if not, only the glyph that overflowed carries
     * over.
     */
    public final int[][] wrapLines(int[] sourceCodes, int maxWidth)
    {
        if (!loaded)
            return null;
        Vector lines = new Vector();
        int srcLen = sourceCodes.length;
        // Each glyph costs at least minWidth plus one pixel, and an empty line always takes one
        // glyph, so no line exceeds this many slots. For maxWidth 170 and minWidth 4 that is 1 +
        // 42 = 43.
        int wordMaxLen = 1 + maxWidth / (minWidth);
        int lenWord = 0;
        int current[] = new int[wordMaxLen];
        int currentLen = 0;
        int x = 0;
        // wordStart is the source index where the current word began; lenWord counts that word's
        // glyphs and breakCount the break glyphs on the current line.
        int wordStart = 0;
        boolean incWord = true;
        int breakCount = 0;
        for (int i = 0; i < srcLen; i++)
        {
            boolean nextLine = false;

            if (sourceCodes[i] == 126) // '~' forces a line break
            {
                nextLine = true;
            }
            else
            {
                int ch = 0;
                for (int c = 0; c < glyphCount; c++)
                {
                    if (sourceCodes[i] == glyphCodes[c])
                    {
                        ch = c;
                        break;
                    }
                }
                // Index 0 covers both unmatched codes and the first table glyph; it ends a word
                // but still takes space on the line below.
                if (ch == 0)
                {
                    incWord = true;
                    lenWord = 0;
                    breakCount++;
                }
                else
                {
                    if (incWord)
                    {
                        wordStart = i;
                        incWord = false;
                    }
                    lenWord++;
                }

                // Strict test, so a glyph whose width plus gap would end exactly at maxWidth moves
                // to the next line. An empty line takes any glyph, so one too wide for a line
                // stands alone on its own.
                if (x + glyphWidths[ch] + 1 < maxWidth || currentLen == 0)
                {
                    current[currentLen] = ch;
                    x += glyphWidths[ch] + 1;
                    currentLen++;
                }
                else
                {
                     // With lenWord 0 the glyph that did not fit is a break glyph, and it is
                     // dropped instead of starting the next line.
                     if(lenWord>0)
                    {
                        // move the unfinished word onto the next line
                        if(breakCount > 0)
                        {
                            // A break has been seen on this line, so the partial word is removed
                            // from the line and the loop restarts at its first character,
                            // wordStart, on the new line.
                            i = wordStart - 1;
                            do
                            {                                
                                currentLen--;
                                x -= glyphWidths[current[currentLen]] + 1;
                            }
                            while(--lenWord > 0);
                        }
                        else
                        {
                            // The line has no break, so the word cannot move; stepping i back
                            // starts the next line with only the glyph that did not fit.
                            i--;
                        }
                    }
                    nextLine = true;

                }
            }
            if (nextLine)
            {

                // Copies only the filled part, so the shared buffer can be reused for the next
                // line.
                int[] temp = new int[currentLen];
                for (int c = 0; c < currentLen; c++)
                    temp[c] = current[c];
                   
                lines.addElement(temp);
                currentLen = 0;
                x = 0;
                incWord = true;
                lenWord = 0;
                breakCount = 0;
            }
        }
        // Adds the last unfinished line; empty input gives a zero-length result.
        if (currentLen > 0)
        {
            int[] temp = new int[currentLen];
            for (int c = 0; c < currentLen; c++)
                temp[c] = current[c];
            lines.addElement(temp);
        }
        int[][] destLines = new int[lines.size()][];
        for (int i = 0, lineCount = destLines.length; i < lineCount; i++)
        {
            destLines[i] = (int[]) lines.elementAt(i);
        }
        lines.removeAllElements();
        System.gc();
        return destLines;
    }
}
