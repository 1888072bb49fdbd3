/*
 * Checks the text code in isolation. BitmapFont's wrapping and width measure are checked against
 * widths worked out from the font's own glyph table. LangText's loaders are checked against
 * entries read straight from the language files, split on semicolons. TextPager's paging,
 * rendering and line count are checked too. The MIDlet boots once, and the class builds its own
 * small font. A test that changes langIndex sets it back so later tests see language 0.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** BitmapFont wrapping and measuring, LangText entry selection and TextPager paging. */
public class TextRulesTest
{
    /**
     * Shared by the wrap tests, whose widths are derived from this font's glyph table.
     */
    private static BitmapFont font;

    @BeforeClass
    public static void boot()
    {
        Phone.boot();
        font = new BitmapFont("font/small");
    }

    /**
     * Character values become ints, the form that the font and the pager take.
     */
    private static int[] codes(String text)
    {
        int[] codes = new int[text.length()];
        for (int i = 0; i < codes.length; i++)
            codes[i] = text.charAt(i);
        return codes;
    }

    private static int step(char c)
    {
        // The advance of one glyph, its width plus 1, from which the wrap widths below are built.
        return font.glyphWidths[font.toIndices(new int[] {c})[0]] + 1;
    }

    /**
     * The timeout turns a wrap loop that never advances into a failure.
     */
    @Test(timeout = 10000)
    public void wrapLinesBreaksAtTildeMovesAWordAndSplitsAnOverlongOne()
    {
        // A tilde forces a line break and appears in neither line.
        int[][] lines = font.wrapLines(codes("AB~CD"), 176);
        assertEquals(2, lines.length);
        assertArrayEquals(font.toIndices(codes("AB")), lines[0]);
        assertArrayEquals(font.toIndices(codes("CD")), lines[1]);

        // "AAAA BB" fits, the third B does not: the whole word goes to the next line, and the
        // space before it is dropped
        int width = 4 * step('A') + step(' ') + 2 * step('B') + 1;
        // The width is 4 A, a space, 2 B and 1 more, so the third B does not fit and all of BBBB
        // moves down.
        lines = font.wrapLines(codes("AAAA BBBB"), width);
        assertEquals(2, lines.length);
        assertArrayEquals(font.toIndices(codes("AAAA")), lines[0]);
        assertArrayEquals(font.toIndices(codes("BBBB")), lines[1]);

        // with no break on the line the word is split where the line is full
        lines = font.wrapLines(codes("AAAAAAAA"), 3 * step('A') + 1);
        // Three A fit per line, so eight A split 3, 3 and 2.
        assertEquals(3, lines.length);
        assertEquals(3, lines[0].length);
        assertEquals(2, lines[2].length);

        // a glyph as wide as the whole line stands alone on its line
        lines = font.wrapLines(codes("AB"), step('A'));
        // With a width of exactly one A, A fills the first line and B goes to the second.
        assertEquals(2, lines.length);
        assertArrayEquals(font.toIndices(codes("B")), lines[1]);
    }

    @Test
    public void measureWidthPutsSpacingBetweenGlyphsAndSkipsUnknownIndices()
    {
        BitmapFont spaced = new BitmapFont("font/small");
        spaced.spacing = 2;
        int[] ab = spaced.toIndices(codes("AB"));
        // Spacing of 2 is added once, between the two glyphs, and not after the last.
        assertEquals(spaced.glyphWidths[ab[0]] + 2 + spaced.glyphWidths[ab[1]], spaced.measureWidth(ab));
        // Index 999 is outside the table, so it adds no width and no spacing.
        assertEquals(spaced.glyphWidths[ab[0]], spaced.measureWidth(new int[] {ab[0], 999}));
        // The tilde has no glyph and maps to index 0.
        assertEquals(0, spaced.toIndices(codes("~"))[0]);
    }

    private static String[] entries(String path) throws Exception
    {
        InputStream in = TextRulesTest.class.getResourceAsStream(path);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int b; (b = in.read()) != -1; )
            bytes.write(b);
        // ISO-8859-1 turns each byte into one char, and the limit -1 keeps empty trailing entries
        // so that entry numbers line up.
        return new String(bytes.toByteArray(), "ISO-8859-1").split(";", -1);
    }

    private static void assertEntry(String[] entries, int entry, int[] glyphs)
    {
        // The loaders give glyph indices, so the expected entry is converted with the game's font.
        assertArrayEquals("entry " + entry, GameApp.font.toIndices(codes(entries[entry])), glyphs);
    }

    @Test
    public void eachLoaderPicksItsEntriesFromTheChosenLanguage() throws Exception
    {
        String[] eng = entries("/lang/eng");
        GameApp.langText.loadPauseMenuTexts();
        // The pause menu's six texts come from entries 0, 8, 5, 9, 10 and 11, in this order.
        int[] gameEntries = {0, 8, 5, 9, 10, 11};
        for (int i = 0; i < gameEntries.length; i++)
            assertEntry(eng, gameEntries[i], LangText.pauseMenuText[i]);
        GameApp.langText.loadStatusTexts();
        assertEntry(eng, 6, LangText.statusText[0]);
        assertEntry(eng, 7, LangText.statusText[1]);
        assertEntry(eng, 15, LangText.statusText[2]);
        int[][] dialog = GameApp.langText.loadDialogTexts();
        assertEntry(eng, 13, dialog[0]);
        assertEntry(eng, 14, dialog[1]);

        // Language 1 reads from the rus files, and finally sets it back to 0 for the other tests.
        LangText.langIndex = 1;
        try
        {
            String[] rus = entries("/lang/rus");
            GameApp.langText.loadSoundMenuTexts();
            assertEntry(rus, 12, LangText.soundMenuText[0]);
            assertEntry(rus, 10, LangText.soundMenuText[1]);
            assertEntry(rus, 11, LangText.soundMenuText[2]);
            // A scene line comes back as raw character codes, not glyph indices.
            assertArrayEquals(codes(entries("/lang/scene_rus")[1]), GameApp.langText.loadSceneLine(1));
        }
        finally
        {
            LangText.langIndex = 0;
        }
    }

    @Test
    public void pagerCountsPagesUpwardAndRenderPutsTheTextInItsImage()
    {
        TextPager pager = new TextPager();
        pager.width = 176;
        // Seven lines at 3 a page give pages of 3, 3 and 1, so a next page exists twice.
        pager.setLines(codes("A~B~C~D~E~F~G"));
        pager.setLinesPerPage(3);
        assertTrue(pager.hasNextPage());
        pager.nextPage();
        assertTrue(pager.hasNextPage());
        pager.nextPage();
        assertFalse(pager.hasNextPage());

        // Setting new lines starts again at the first page, and two lines fit on it.
        pager.setLines(codes("A~B"));
        assertFalse(pager.hasNextPage());

        pager.x = 5;
        pager.y = 90;
        // render sizes its image to the text, here two lines high.
        pager.render(codes("AB~CD"));
        assertFalse(pager.hasNextPage());
        Image page = (Image) Phone.get(pager, "pageImage");
        assertEquals(2 * GameApp.font.lineHeight, page.getHeight());
        assertTrue(Phone.textPixels(page, 0, 0, page.getWidth(), page.getHeight()) > 0);
        // the image holds the font's glyphs on black and nothing else
        pager.render(codes("A"));
        page = (Image) Phone.get(pager, "pageImage");
        int[] rgb = new int[page.getWidth() * page.getHeight()];
        page.getRGB(rgb, 0, page.getWidth(), 0, 0, page.getWidth(), page.getHeight());
        for (int i = 0; i < rgb.length; i++)
            assertTrue((rgb[i] & 0xFFFFFF) == 0 || (rgb[i] & 0xFFFFFF) == 0xFFF0C0);

        // a dialog's text, given with render after a text was paged forward, starts at its first line
        pager.setLines(codes("A~B~C~D~E~F~G"));
        pager.nextPage();
        pager.nextPage();
        pager.render(codes("AB~CD"));
        pager.setLinesPerPage(3);
        pager.drawPageLines();
        assertEquals(2, Phone.getInt(pager, "drawnLines"));
    }
}
