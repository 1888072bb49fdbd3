/*
 * Pages through the story with the right soft key. Each press moves to the next page, and a press
 * on the last page loads the second scene at page 0. The left soft key skips the rest and goes to
 * the main menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import org.junit.Test;

public class StoryTest
{
    @Test
    public void rightSoftKeyPagesThroughBothScenesAndLeftSkips()
    {
        Phone.boot();
        Phone.press(Phone.FIRE);
        Phone.waitFor("the sound choice", () -> LangText.soundMenuText != null);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitFor("the story", () -> Phone.get(GameApp.textPager, "lines") != null);
        // The first scene's lines are kept so that the switch to a new lines array can be seen.
        Object firstScene = Phone.get(GameApp.textPager, "lines");
        int pages = Phone.getInt(GameApp.textPager, "pageCount");

        for (int page = 1; page < pages; page++)
        {
            Phone.press(Phone.SOFT_RIGHT);
            assertEquals(page, Phone.getInt(GameApp.textPager, "currentPage"));
        }
        // A press past the last page loads the next scene instead of moving on a page.
        Phone.press(Phone.SOFT_RIGHT);
        assertNotSame(firstScene, Phone.get(GameApp.textPager, "lines"));
        assertEquals(0, Phone.getInt(GameApp.textPager, "currentPage"));

        Phone.press(Phone.SOFT_LEFT);
        Phone.waitForMenu();
    }
}
