import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.BeforeClass;
import org.junit.Test;

/** The Gifts table, ResourceIntReader on odd and missing data, and SaveData in RMS. */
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
        Gifts.clearGifts();
        for (int i = 0; i < 11; i++)
            Gifts.addGift(i % 4, 100 + i, 50);
        for (int i = 0; i < 10; i++)
            assertEquals(100 + i, Gifts.giftFrom[i]);

        Gifts.findGiftsFrom(100, 105);
        assertArrayEquals(new int[] {1, 2, 3, 4, -1, -1, -1, -1, -1, -1}, Gifts.giftIndexes);

        Gifts.removeGift(2);
        Gifts.addGift(3, 300, 60);
        assertEquals(300, Gifts.giftFrom[2]);
        assertEquals(3, Gifts.giftKinds[2]);
        assertEquals(60, Gifts.giftAmount[2]);
        Gifts.clearGifts();
    }

    @Test
    public void intReaderDropsAnOddTrailingByteAndGivesNoValuesForAMissingResource()
    {
        ResourceIntReader reader = new ResourceIntReader();
        assertArrayEquals(new int[] {5, -2}, reader.readIntArray("/odd.bin"));
        assertEquals(0, reader.readIntArray("/resources/missing.bin").length);
    }

    @Test
    public void saveDataKeepsTheLastSaveUntilCleared()
    {
        SaveData.clearStats();
        assertNull(SaveData.loadStats());
        SaveData.saveStats(3, 250, 40, 120);
        SaveData.saveStats(6, 180, 70, 210);
        assertArrayEquals(new int[] {6, 180, 70, 210}, SaveData.loadStats());
        SaveData.clearStats();
        assertNull(SaveData.loadStats());
    }
}
