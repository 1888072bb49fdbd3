/*
 * Checks the game's data helpers outside of play: the fixed-size Gifts table, reading ints from
 * resources, the two LevelData drawing passes and saving stats in RMS. The MIDlet boots once so
 * that the statics and the record store these classes use exist. Gifts and RMS keep their contents
 * between tests, so those cases clear them before and after.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The Gifts table, ResourceIntReader on odd and missing data, LevelData's two passes and SaveData in RMS. */
public class DataRulesTest
{
    @BeforeClass
    public static void boot()
    {
        Phone.boot();
    }

    @Test
    public void giftsTableDropsTheEleventhAndFindsWithinExclusiveBounds()
    {
        // The gift table is static, so it is emptied first; eleven adds into ten slots must drop
        // the last one, which leaves x 100 to 109.
        Gifts.clearGifts();
        for (int i = 0; i < 11; i++)
            Gifts.addGift(i % 4, 100 + i, 50);
        for (int i = 0; i < 10; i++)
            assertEquals(100 + i, Gifts.giftX[i]);

        // Both bounds are exclusive: x 100 and 105 are left out, so slots 1 to 4 are found and the
        // rest of the result is filled with -1.
        Gifts.findGiftsFrom(100, 105);
        assertArrayEquals(new int[] {1, 2, 3, 4, -1, -1, -1, -1, -1, -1}, Gifts.giftIndexes);

        // Removing slot 2 frees it, and the next add fills that slot with kind, x and y.
        Gifts.removeGift(2);
        Gifts.addGift(3, 300, 60);
        assertEquals(300, Gifts.giftX[2]);
        assertEquals(3, Gifts.giftKinds[2]);
        assertEquals(60, Gifts.giftY[2]);
        Gifts.clearGifts();
    }

    @Test
    public void intReaderDropsAnOddTrailingByteAndGivesNoValuesForAMissingResource()
    {
        ResourceIntReader reader = new ResourceIntReader();
        // The resource has an odd byte count; the trailing byte that cannot make a whole value is
        // dropped, and values come out signed.
        assertArrayEquals(new int[] {5, -2}, reader.readIntArray("/odd.bin"));
        // A missing resource gives an empty array, not null.
        assertEquals(0, reader.readIntArray("/resources/missing.bin").length);
    }

    @Test
    public void worldOneObjectsAreDrawnByOneOfTheTwoPasses()
    {
        // Building LevelData creates its static tables before the test fills them in.
        new LevelData();
        // a mutable image starts white
        Image object = Image.createImage(10, 10);
        LevelData.x = new int[] {20, 60};
        LevelData.y = new int[] {100, 100};
        // Ids 36 and 37 belong to world one, and each must be drawn by either the background or
        // the foreground pass.
        LevelData.id = new int[] {36, 37};
        for (int i = 0; i < 2; i++)
        {
            LevelData.objectImages[LevelData.id[i]] = object;
            LevelData.objectImagesWidth[LevelData.id[i]] = LevelData.objectImagesHeight[LevelData.id[i]] = 10;
        }
        // The screen is black, so any white found at an object's centre, x plus 5 and y 105, came
        // from one of the two passes.
        Image screen = Image.createImage(176, 208);
        GameScreen.graphics = screen.getGraphics();
        GameScreen.graphics.setColor(0);
        GameScreen.graphics.fillRect(0, 0, 176, 208);
        GameScreen.levelNumber = 1;
        LevelData.drawBackground(0, 0, 176);
        LevelData.drawForeground(0, 0, 176);

        int[] rgb = new int[1];
        for (int i = 0; i < 2; i++)
        {
            screen.getRGB(rgb, 0, 1, LevelData.x[i] + 5, 105, 1, 1);
            assertEquals("id " + LevelData.id[i], 0xFFFFFF, rgb[0] & 0xFFFFFF);
        }
    }

    @Test
    public void saveDataKeepsTheLastSaveUntilCleared()
    {
        // RMS keeps records across tests, so stats are cleared first and again at the end; of two
        // saves only the second is loaded.
        SaveData.clearStats();
        assertNull(SaveData.loadStats());
        SaveData.saveStats(3, 250, 40, 120);
        SaveData.saveStats(6, 180, 70, 210);
        assertArrayEquals(new int[] {6, 180, 70, 210}, SaveData.loadStats());
        SaveData.clearStats();
        assertNull(SaveData.loadStats());
    }
}
