/**
 * Keeps up to ten gifts in three parallel static arrays of x, y and kind, where -1 marks a free
 * slot. addGift allocates the arrays on first use and fills the first free slot. findGiftsFrom
 * lists the occupied slots whose x lies between two bounds in giftIndexes and counts them in
 * giftCount. removeGift frees one slot, and clearGifts drops the arrays so the next addGift starts
 * with ten empty slots.
 */
public final class Gifts
{
    public static int[] giftX = null;

    public static int[] giftY = null;

    public static int[] giftKinds = null;
    
    private static int giftCount = 0;
    
    public static int[] giftIndexes = new int[10];

    /**
     * Kinds 0 to 3 are worth 10; any other kind, including -1, is worth 1.
     */
    public static int getGiftValue(int kind)
    {
	switch (kind)
	{
	    case 0:
		return 10;
	    case 1:
		return 10;
	    case 2:
		return 10;
	    case 3:
		return 10;
	}

	return 1;
    }

    public static void addGift(int kind, int x, int y)
    {
	if (giftX == null)
	{
	    giftX = new int[10];
	    giftY = new int[10];
	    giftKinds = new int[10];

	    for (int i = 0; i < giftKinds.length; i++)
	    {
		giftX[i] = -1;
		giftY[i] = -1;
		giftKinds[i] = -1;
	    }
	}

	// When all ten slots are taken, the gift is not stored and nothing reports it.
	for (int j = 0; j < giftKinds.length; j++)
	{
	    if (giftKinds[j] == -1)
	    {
		giftX[j] = x;

		giftY[j] = y;

		giftKinds[j] = kind;

		break;
	    }
	}
    }

    public static void findGiftsFrom(int begin, int end)
    {
	// Unused entries are left at -1, so readers can stop at the first -1 or use giftCount.
	for (int i = 0; i < giftIndexes.length; i++)
	{
	    giftIndexes[i] = -1;
	}

	giftCount = 0;

	if (giftKinds != null)
	{
	    for (int j = 0; j < giftKinds.length; j++)
	    {
		// Both bounds are exclusive; with begin 0 and end 100, a gift at x 100 is not listed.
		if ((giftX[j] != -1) && (giftX[j] > begin) && (giftX[j] < end))
		{

		    if (giftCount < 10)
		    {
			giftIndexes[giftCount] = j;
		    }
		    else
		    {
			System.out.println("Gifts.findGiftsFrom(); Error");
		    }

		    giftCount += 1;
		}
	    }
	}
    }

    public static synchronized void removeGift(int giftIndex)
    {
	// After clearGifts, or with an index outside 0..9, these writes throw.
	giftX[giftIndex] = -1;

	giftY[giftIndex] = -1;

	giftKinds[giftIndex] = -1;
    }
    
    public static synchronized void clearGifts()
    {
	giftX = null;

	giftY = null;

	giftKinds = null;
    }
}
